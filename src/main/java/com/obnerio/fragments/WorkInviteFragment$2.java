/*
 * Load-more listener for the invite list: reaching the end calls loadPage(false), which requests
 * the next page.
 */
package com.obnerio.fragments;

import com.obnerio.custom.LoadMoreListView;

class WorkInviteFragment$2 implements LoadMoreListView.OnLoadMoreListener {
    final WorkInviteFragment fragment;

    WorkInviteFragment$2(WorkInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore() {
        fragment.loadPage(false);
    }
}
