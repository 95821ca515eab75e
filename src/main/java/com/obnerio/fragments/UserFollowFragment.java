/*
 * Pages through a user's follow list with the noticeList request, which carries the flag and the
 * user id from newInstance. parseResponse keeps the decoded wrapper in followResult and returns
 * its userList array, or null when decoding throws; createAdapter passes the same flag to
 * UserFollowAdapter.
 */
package com.obnerio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.annotations.SerializedName;
import com.obnerio.R;
import com.obnerio.adapter.UserFollowAdapter;
import com.obnerio.global.Config;
import com.obnerio.model.UserFollowBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

public class UserFollowFragment extends BaseListFrag {

    public FollowResult followResult;
    /**
     * Never changed in the shown code, so every request, adapter and list tag uses 1.
     */
    private int flag = 1;
    private String userId;

    public static UserFollowFragment newInstance(String userId) {
        UserFollowFragment f = new UserFollowFragment();
        f.userId = userId;
        return f;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_discovery, null);
    }

    @Override
    public String getRequestUrl(boolean isOperateRefresh) {
        if (isOperateRefresh) {
            pageIndex = 1;
        } else {
            pageIndex++;
        }
        return Config.baseUrl + "/soaapi/v1/soap/club.php?act=noticeList&flag=" + flag + "&userId=" + userId + "&token=" + StateUtil.getTicket() + "&pageIndex=" + pageIndex + "&pageSize=" + PAGE_SIZE;
    }

    @Override
    public Object parseResponse(String response) {
        RequestInterceptor.handleResponse(activity, response);
        ArrayList<UserFollowBean> result = null;
        try {
            followResult = JSONUtil.gson.fromJson(response, FollowResult.class);
            result = followResult.users;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public BaseAdapter createAdapter(ArrayList<Object> mDatas) {
        // Mode flag (1): on the own page an unfollowed row leaves the list.
        return new UserFollowAdapter(activity, mDatas, flag);
    }

    @Override
    public String getListTag() {
        // The tag joins user id and flag, so user 42 gives a tag ending in 42--1 and each user's
        // list gets its own tag.
        return "用户关注" + userId + "--" + flag;
    }

    public class FollowResult {
        @SerializedName("userList")
        public ArrayList<UserFollowBean> users;
    }
}
