/*
 * Swipe-to-refresh listener that reloads the invite list from page 1 by calling loadPage(true) on
 * the fragment.
 */
package com.obnerio.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

class WorkInviteFragment$1 implements SwipeRefreshLayout.OnRefreshListener {
    final WorkInviteFragment fragment;

    WorkInviteFragment$1(WorkInviteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadPage(true);
    }
}
