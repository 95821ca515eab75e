/*
 * Shows a paged list of users for a given user id, with the kind of list chosen by an intent flag.
 * onCreate binds the views, then initViews reads the extras and wires up the adapter and the
 * load-more listener, then loadList(true) fetches the first page. Each load sends a GET and parses
 * a FollowResult. It then appends to or replaces userList, the list the adapter also holds, and
 * stops further loading once a page comes back short.
 */
package com.obnerio.activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.adapter.UserFollowAdapter;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.global.Config;
import com.obnerio.model.FollowResult;
import com.obnerio.model.UserFollowBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import java.util.ArrayList;

public class FollowedListActivity extends BaseActivity {

    Toolbar toolbar;
    LoadMoreListView listView;


    UserFollowAdapter adapter;
    ArrayList<UserFollowBean> userList;
    private String userId;
    /**
     * Sent as the flag query value and passed to the adapter; initViews reads it from the intent
     * with a default of 1, which also selects the first of the two titles.
     */
    private int flag = 1;
    /**
     * One-based index of the last page requested; loadList moves it before each request.
     */
    private int page = 1;

    private void loadList(final boolean isRefresh) {
        // The page index is assigned inside the expression: a refresh sets page to 1 and a
        // load-more pre-increments it, so with page at 2 the URL asks for pageIndex=3 and page
        // stays 3.
        String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=noticeList&flag=" + flag + "&userId=" + userId + "&token=" + StateUtil.getTicket()
                + "&pageIndex=" + (isRefresh ? (page = 1) : (++page)) + "&pageSize=" + 15;
        HttpUtils httpUtils = new HttpUtils();
        // A zero cache expiry keeps a repeated URL, such as a retried page, from being answered
        // from the response cache.
        httpUtils.configCurrentHttpCacheExpiry(0L);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showToast("获取数据失败！");
                // A failed load-more steps the page back, so the next try asks for the same page.
                if (!isRefresh) {
                    page--;
                }
                listView.finishLoading();
            }

            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                RequestInterceptor.handleResponse(FollowedListActivity.this, stringResponseInfo.result);
                try {
                    FollowResult result = JSONUtil.gson.fromJson(stringResponseInfo.result, FollowResult.class);
                    // 15 matches pageSize in the URL, so a shorter page means there is nothing
                    // more; for example, 7 users on page 3 turns load-more off.
                    if (result.userList.size() < 15) {
                        listView.setCanLoadMore(false);
                    }
                    // A refresh replaces the entries instead of appending, and clearing the same
                    // list the adapter holds keeps the two in step.
                    if (isRefresh) {
                        userList.clear();
                    }
                    userList.addAll(result.userList);
                    adapter.notifyDataSetChanged();
                    listView.finishLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        flag = getIntent().getIntExtra("flag", 1);
        userId = getIntent().getStringExtra("userId");
        setSupportActionBar(toolbar);
        toolbar.setBackgroundResource(R.color.color_head);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(flag == 1 ? "关注" : "粉丝");
        userList = new ArrayList<>();
        adapter = new UserFollowAdapter(this, userList, flag);
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadList(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow);
        ButterKnife.inject(this);
        initViews();
        loadList(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
