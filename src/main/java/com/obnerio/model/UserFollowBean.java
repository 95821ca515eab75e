/*
 * Serializable follow-list entry parsed by Gson, which maps photoUrl, user_id, gender and
 * cate_name onto head, uid, sex and jobName.
 */
package com.obnerio.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserFollowBean implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("photoUrl")
    public String head;
    @SerializedName("user_id")
    public String uid;
    @SerializedName("gender")
    public int sex;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("cate_name")
    public String jobName;
    public int permission,jifen;
    /**
     * isFollowed and mutually are separate int flags, and nothing here keeps them consistent with
     * each other.
     */
    @SerializedName("is_fans")
    public int isFollowed;
    public String accountofIM;
    public int mutually;

}
