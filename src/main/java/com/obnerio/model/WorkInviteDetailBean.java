/*
 * Serializable detail holder; user_id and chance_id are longs here, unlike the int user_id in
 * WorkInviteBean.
 */
package com.obnerio.model;

import java.io.Serializable;

public class WorkInviteDetailBean implements Serializable{

    private static final long serialVersionUID = 1L;
    public String address,nickname, photoUrl, title,reregion_name,link_man,link_mob,content;
    public long view_time,id,user_id,chance_id;
    public int sex,apply_id;
}
