/*
 * Handles one invite-list request and remembers whether it was a refresh or a load-more. On
 * success a refresh replaces the contents of the shared items list and installs a fresh adapter,
 * while a load-more appends to the same list and turns paging off after a short page.
 */
package com.obnerio.fragments;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.obnerio.adapter.WorkInviteAdapter;
import com.obnerio.model.WorkInviteBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;

class WorkInviteFragment$3 extends RequestCallBack<String> {
    final WorkInviteFragment fragment;
    final boolean refresh;

    WorkInviteFragment$3(WorkInviteFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // Shows the message passed by the HTTP library, then stops the refresh spinner. A failed
        // load-more steps the page back, so the next scroll asks for the same page again.
        ToastUtil.showToast(msg);
        if (fragment.refreshLayout.isRefreshing())
            fragment.refreshLayout.setRefreshing(false);
        if (!refresh)
            fragment.page--;
        fragment.listView.finishLoading();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // The interceptor sees the raw response before decoding; any exception while decoding or
        // updating the list is caught and printed.
        RequestInterceptor.handleResponse(fragment.getActivity(), responseInfo.result);
        try {
            ArrayList<WorkInviteBean> result = JSONUtil.gson.fromJson(responseInfo.result, new WorkInviteFragment$3$1(this).getType());
            if (refresh) {
                // Clearing and refilling the same items list keeps it shared with the fragment, so
                // later load-mores append to what the new adapter shows.
                fragment.items.clear();
                fragment.items.addAll(result);
                fragment.adapter = new WorkInviteAdapter(fragment.getActivity(), fragment.items);
                fragment.listView.setAdapter(fragment.adapter);
                // A refresh starts paging again, which a short page may have turned off.
                fragment.listView.setCanLoadMore(true);
                if (fragment.refreshLayout.isRefreshing())
                    fragment.refreshLayout.setRefreshing(false);
            } else {
                fragment.items.addAll(result);
                fragment.listView.finishLoading();
                // 15 matches the pageSize in the request URL: a page with fewer rows, say 9, means
                // there are no more pages, so loading more stays off until the next refresh.
                if (result.size() < 15)
                    fragment.listView.setCanLoadMore(false);
                fragment.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
