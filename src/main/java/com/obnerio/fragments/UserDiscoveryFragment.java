/*
 * Shows one user's projects for a given list type, paged through the projectList request that
 * carries that type and user id. parseResponse keeps the whole decoded result while returning only
 * its project array. onActivityResult applies changes sent back from a detail screen: it removes a
 * deleted row, or copies new comment, praise and praised values into the matching bean, then
 * refreshes the adapter.
 */
package com.obnerio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.annotations.SerializedName;
import com.obnerio.R;
import com.obnerio.adapter.MainDiscoveryAdapter;
import com.obnerio.global.Config;
import com.obnerio.model.DiscoveryBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

public class UserDiscoveryFragment extends BaseListFrag {

    private String userId;
    private int type;
    public DiscoveryResult discoveryResult;

    public static UserDiscoveryFragment newInstance(String userId, int type) {
        UserDiscoveryFragment f = new UserDiscoveryFragment();
        f.type = type;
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
        return Config.baseUrl + "/soaapi/v1/soap/user.php?act=projectList&type=" + type + "&userId=" + userId + "&token=" + StateUtil.getTicket() + "&pageIndex=" + pageIndex + "&pageSize=" + PAGE_SIZE;
    }

    @Override
    public Object parseResponse(String response) {
        ArrayList<DiscoveryBean> result = null;
        try {
            discoveryResult = JSONUtil.gson.fromJson(response, DiscoveryResult.class);
            result = discoveryResult.projects;
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public BaseAdapter createAdapter(ArrayList<Object> mDatas) {
        return new MainDiscoveryAdapter(activity, mDatas, type);
    }

    @Override
    public String getListTag() {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 15, RESULT_OK and a type extra equal to this fragment's
        // type are handled; since the default is -1, a result without a type extra is skipped
        // unless the type is -1.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra("type", -1) == type) {
            if (data.hasExtra("delete")) {
                try {
                    // The int overload of remove drops the row at that index; a missing or
                    // out-of-range position throws and is caught, so nothing changes, and both
                    // paths return without calling super.
                    dataList.remove(data.getIntExtra("position", -1));
                    adapter.notifyDataSetChanged();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                int position = data.getIntExtra("position", -1);
                if (position >= 0 && dataList != null && position < dataList.size()) {
                    DiscoveryBean bean = (DiscoveryBean) dataList.get(position);
                    // The bean is updated only if its id still matches the returned id; each value
                    // falls back to the current one when its extra is absent, so a missing
                    // praiseCount keeps the old count.
                    if (bean.getId().equals(data.getStringExtra("id"))) {
                        bean.setCommentCount(data.getIntExtra("commentCount", bean.getCommentCount()));
                        bean.setPraiseCount(data.getIntExtra("praiseCount", bean.getPraiseCount()));
                        bean.setIsPraised(data.getIntExtra("isPraised", bean.getIsPraised()));
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gson target for the response object; its projectList array lands in projects.
     */
    public class DiscoveryResult {
        @SerializedName("projectList")
        public ArrayList<DiscoveryBean> projects;
    }
}
