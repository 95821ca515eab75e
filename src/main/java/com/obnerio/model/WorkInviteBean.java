/*
 * Serializable invite record made up of plain public fields, with no key renaming.
 */
package com.obnerio.model;

import java.io.Serializable;

public class WorkInviteBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String photoUrl, nickname,title, region_name, pic,link_man,link_mob,address,locationtitle;
    
    public String town;
    
    public long id,view_time,chanceId,create_time;

    /**
     * user_id is an int here, while id, chanceId and the time fields are longs.
     */
    public int is_read,apply_id,permission,user_id;
}
