/*
 * Shows a pull-to-refresh, load-more list of work invites for a given type. onCreateView inflates
 * the layout, wires the refresh and load-more listeners, reads the type from the arguments and
 * loads page 1. loadPage builds the interList request and sends it with a new HttpUtils, passing
 * the refresh flag to the callback. That callback reads and writes items, page, adapter, listView
 * and refreshLayout directly.
 */
package com.obnerio.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.R;
import com.obnerio.adapter.WorkInviteAdapter;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.global.Config;
import com.obnerio.model.WorkInviteBean;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

public class WorkInviteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private int type;
    /**
     * Created once and kept for the fragment's life; the callback refills or appends to it rather
     * than replacing it.
     */
    ArrayList<WorkInviteBean> items = new ArrayList<>();
    int page = 1;
    SwipeRefreshLayout refreshLayout;
    LoadMoreListView listView;
    WorkInviteAdapter adapter = null;

    public static WorkInviteFragment newInstance(int type) {
        WorkInviteFragment frag = new WorkInviteFragment();
        frag.type = type;
        // Kept in the arguments too, so a fragment restored after recreation keeps its type.
        Bundle args = new Bundle();
        args.putInt("type", type);
        frag.setArguments(args);
        return frag;
    }

    private void initViews(View v) {
        listView = (LoadMoreListView) v.findViewById(R.id.work_invite_list);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.work_invite_refresh);
        refreshLayout.setOnRefreshListener(new WorkInviteFragment$1(this));
        listView.setOnLoadMoreListener(new WorkInviteFragment$2(this));
    }

    @Override
    public void onRefresh() {

    }

    public void loadPage(final boolean refresh) {
        // For example, a refresh requests page 1, and a load-more after page 2 requests page 3.
        // The page advances before the request; a failed load-more steps it back.
        page = refresh ? 1 : (page + 1);
        // Type 1 sends is_old=1; any other type sends 0.
        int isOld = type == 1 ? 1 : 0;
        String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=interList&token=" + StateUtil.getTicket() + "&pageSize=15&pageIndex=" + page + "&is_old=" + isOld;
        Log.i("WorkInviteFragment",url);
        new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new WorkInviteFragment$3(this, refresh));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_work_invite, null);
        initViews(v);
        // Read before loadPage so the first request's is_old uses it; getArguments must be
        // non-null, so the fragment should come from newInstance.
        type = getArguments().getInt("type");
        loadPage(true);
        return v;
    }
}
