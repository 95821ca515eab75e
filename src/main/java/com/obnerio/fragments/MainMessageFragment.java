/*
 * Shows a message screen: an optional banner header built from cached banner JSON, and a list of
 * news rows read page by page from a local database and refreshed from a push-list request.
 * newsList is the one list the adapter reads, so every path (database page load, refresh,
 * load-more, live chat update, row removal) changes it in place and then notifies the adapter.
 * When the chat client is not yet connected, its listeners are registered later through the
 * application's connect callback. An incoming text message rewrites the type 3 row and moves it to
 * the top, but only while receiveMessages is set. Clicking a row opens a screen chosen by its type
 * and saves its read state. A type 2 row can come back through onActivityResult to be removed.
 */
package com.obnerio.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.obnerio.ArtsApplication;
import com.obnerio.R;
import com.obnerio.activitys.ChanceDetailActivity;
import com.obnerio.activitys.ResumeListActivity;
import com.obnerio.activitys.WorkInviteActivity;
import com.obnerio.activitys.YYGHTeamActivity;
import com.obnerio.adapter.MainMessageAdapter;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.db.news.NewsDao;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.global.Config;
import com.obnerio.holder.HomePictureHolder;
import com.obnerio.model.BannerBean;
import com.obnerio.model.NewsBean;
import com.obnerio.utils.JSONUtil;
import com.obnerio.utils.NetCheckUtil;
import com.obnerio.utils.RequestInterceptor;
import com.obnerio.utils.StateUtil;
import com.obnerio.utils.ToastUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongService;
import io.rong.message.TextMessage;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own pull-to-refresh and row-click listener; setListeners registers both on the views
 * found in initViews.
 */
public class MainMessageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
    View rootView;
    LoadMoreListView listView;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Assigned once in loadNewsFromDb and then only cleared, appended to or reordered, so the
     * adapter built on it keeps seeing the current rows.
     */
    ArrayList<NewsBean> newsList;
    /**
     * One-based database page, shared by refresh and load-more: fetchPushList resets it to 1 and
     * each load-more raises it by one.
     */
    int page = 1;
    private Activity activity;
    MainMessageAdapter adapter;
    NewsDao newsDao;
    HomePictureHolder pictureHolder;
    ArrayList<BannerBean> banners;
    private ArtsApplication app;
    /**
     * Gates the live chat-row update. A click on a type 3 row clears it and onResume sets it
     * again.
     */
    boolean receiveMessages = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_message, container, false);
        initViews(rootView);
        // With a cached banner list the header is added here, before loadNewsFromDb sets the
        // adapter. Without one, the banners arrive later through fetchBanners.
        loadCachedBanners();
        try {
            // Must come before loadNewsFromDb, which reads through newsDao, as do refresh,
            // load-more and row clicks.
            newsDao = (NewsDao) NewsHelp.getHelper().getDao(NewsBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        loadNewsFromDb();
        // app must be assigned before initRongIm, since the not-connected branch uses it, and
        // activity too, since the message listener it may register at once uses it.
        app = (ArtsApplication) getActivity().getApplication();
        activity = getActivity();
        try {
            initRongIm();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setListeners();
        // Without a network the list shows only the rows already stored in the database.
        if (NetCheckUtil.isNetworkAvailable()) {
            fetchPushList();
        } else {
            ToastUtil.showToast("网络未连接！");
        }
        return rootView;
    }

    private void initRongIm() throws Exception {
        // Registers at once when the client reports CONNECTED. Otherwise it asks the application
        // for a token and registers from the onConnected callback.
        if (RongIM.getInstance() != null && RongIM.getInstance().getCurrentConnectionStatus() == RongIM.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            registerRongListeners();
        } else {
            app.setConnectListener(new ArtsApplication.OnRongImConnectListener() {
                @Override
                public void onConnected() {
                    registerRongListeners();
                }
            });
            app.requestRongToken(false);
        }
    }

    private void initViews(View root) {
        swipeRefresh = (SwipeRefreshLayout) root
                .findViewById(R.id.fragment_main_message_swipe_container);
        // 设置下拉动画的几个颜色
        swipeRefresh.setColorScheme(android.R.color.holo_blue_dark,
                android.R.color.holo_blue_bright, android.R.color.holo_blue_light,
                android.R.color.holo_green_dark);
        listView = (LoadMoreListView) root.findViewById(R.id.message_list);
    }

    /**
     * Installs two listeners on the RongIM instance: one reacting to connection status changes,
     * one turning incoming text messages into an update of the chat row.
     */
    final void registerRongListeners() {
        RongIM.getInstance().setConnectionStatusListener(new RongIM.ConnectionStatusListener() {
            @Override
            public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus status) {
                switch (status) {
                    case KICKED_OFFLINE_BY_OTHER_CLIENT:
                        // Being logged in elsewhere only shows a toast, and no reconnect is
                        // started for it.
                        ToastUtil.showToast("您的账号已在其他设备登陆！");
                        break;
                    case NETWORK_UNAVAILABLE:
                        try {
                            // 网络未连接，请检查网络
                            Intent intent = new Intent(getActivity(), RongService.class);
                            // The service is asked to reconnect through an action built from the
                            // package name plus ".CONNECTION", with conn_type 1.
                            intent.setAction(getActivity().getPackageName() + ".CONNECTION");
                            intent.putExtra("conn_type", 1);
                            getActivity().startService(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case DISCONNECTED:
                        try {
                            ArtsApplication app = (ArtsApplication) getActivity().getApplication();
                            // A plain disconnect is answered by reconnecting through the
                            // application.
                            app.connectRongIM();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        RongIM.getInstance().setReceiveMessageListener(new RongIM.OnReceiveMessageListener() {

            @Override
            public void onReceived(RongIMClient.Message message, int left) {
                RongIMClient.MessageContent content = message.getContent();
                // Only text messages update the list; other content types are ignored.
                if (content instanceof TextMessage) {
                    if (receiveMessages) {
                        final TextMessage msg = (TextMessage) content;
                        // This listener runs on RongIM's thread, so the list the adapter reads is
                        // changed on the UI thread, through the activity kept in onCreateView:
                        // getActivity() is null once the fragment is detached.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (newsList.size() > 0) {
                                    for (NewsBean bean : newsList) {
                                        // The first type 3 row is the one that mirrors the chat.
                                        if (bean.getType() == 3) {
                                            bean.setTime(System.currentTimeMillis());
                                            // The hint joins the client's total unread count and
                                            // the latest text, e.g. 3 and "hi" give "3条未读消息:hi".
                                            bean.setHint(RongIM.getInstance()
                                                    .getTotalUnreadCount() + "条未读消息:" + msg.getContent());
                                            bean.setIsRead(PushNewsDao.UNREAD);
                                            // Moves the row to index 0. The break right after the
                                            // update ends the loop, so iteration never goes on
                                            // over the changed list.
                                            newsList.remove(bean);
                                            newsList.add(0, bean);
                                            try {
                                                // Writes the new time, hint and unread state back,
                                                // so the next database page read keeps them.
                                                NewsHelp.getHelper().getDao(NewsBean.class).update(bean);
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        }
                                    }
                                }
                                // This runs even when no type 3 row exists.
                                adapter.notifyDataSetChanged();
                            }
                        });

                        Log.d("MainMessageFragment", "onReceived-TextMessage:" + msg.getContent());
                        Log.d("MainMessageFragment", "onReceived-TextMessage:" + msg.getPushContent());
                    }
                }
            }
        });
    }

    final void loadCachedBanners() {
        // StateUtil holds the banner JSON, and fetchBanners stores into it and calls back here.
        String bannerJson = StateUtil.getBannerList();
        if (!TextUtils.isEmpty(bannerJson)) {
            banners = JSONUtil.gson.fromJson(bannerJson, new TypeToken<ArrayList<BannerBean>>() {
            }.getType());
            // Drops banners of type 1. The i-- keeps the index on the element that shifted into
            // the removed slot, e.g. types [1, 1, 2] leave [2].
            for (int i = 0; i < banners.size(); i++) {
                if (banners.get(i).type == 1) {
                    banners.remove(i);
                    i--;
                }
            }
            // The header is added only when at least one banner remains.
            if (banners.size() > 0) {
                pictureHolder = new HomePictureHolder(getActivity());
                pictureHolder.setData(banners);
                pictureHolder.setRefreshLayout(swipeRefresh);
                listView.addHeaderView(pictureHolder.getView());
            }

        } else {
            // An empty cache starts one network fetch. On success the result is stored and this
            // method runs again with the cache filled.
            fetchBanners();
        }
    }

    private void loadNewsFromDb() {
        // Reads page 1, since page starts at 1. A null result becomes an empty list, so the
        // adapter always gets a list.
        newsList = newsDao.getNewsListByPage(page);
        if (newsList == null) {
            newsList = new ArrayList<NewsBean>();
        }
        adapter = new MainMessageAdapter(newsList, getActivity());
        listView.setAdapter(adapter);
    }

    private void fetchBanners() {
        HttpUtils http = new HttpUtils();
        // Expiry 0 keeps xUtils from answering this GET from its HTTP cache.
        http.configCurrentHttpCacheExpiry(0);
        String url = Config.baseUrl + "/soaapi/v1/soap/club.php?act=special";
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                StateUtil.setBannerList(responseInfo.result);
                loadCachedBanners();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    private void fetchPushList() {
        // A refresh starts over at page 1 and replaces the whole list with that page.
        page = 1;
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        // The time parameter sends the time stored after the previous successful refresh.
        String url = Config.baseUrl + "/soaapi/v1/soap/base.php?act=pushList"
                + "&token=" + StateUtil.getTicket()
                + "&time=" + StateUtil.getNewsTime();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                RequestInterceptor.handleResponse(getActivity(), responseInfo.result);
                // Stops the pull-to-refresh spinner before parsing, so it ends whether or not
                // parsing succeeds.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                try {
                    ArrayList<NewsBean> pushed = JSONUtil.gson.fromJson(responseInfo.result, new TypeToken<ArrayList<NewsBean>>() {
                    }.getType());
                    // New pushes are written to the database first. The shown list is then rebuilt
                    // from database page 1, not from the response itself.
                    if (pushed != null && pushed.size() > 0) {
                        newsDao.insertNews(pushed);
                    }
                    final ArrayList<NewsBean> beans = newsDao.getNewsListByPage(page);
                    newsList.clear();
                    newsList.addAll(beans);
                    adapter.notifyDataSetChanged();
                    // Re-enables load-more, since an earlier short page may have turned it off.
                    listView.setCanLoadMore(true);
                    // Saved only after the list is rebuilt. An exception in the block skips it, so
                    // the next request sends the same time again.
                    StateUtil.setNewsTime(System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                swipeRefresh.setRefreshing(false);
                Log.i("MainMessageFragment", msg);
            }
        });
    }

    private void setListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // Returning true marks the long press handled, so no item click follows it.
                handleLongPress((int) id);
                return true;
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Reads the next database page and appends it. A page under 10 rows stops further
                // loading, e.g. 23 stored rows load as 10, 10, 3 and stop after the 3.
                page++;
                ArrayList<NewsBean> list = newsDao.getNewsListByPage(page);
                newsList.addAll(list);
                adapter.notifyDataSetChanged();
                listView.finishLoading();
                if (list.size() < 10) {
                    listView.setCanLoadMore(false);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
    }

    // Long press is consumed without further action.
    private void handleLongPress(int id) {

    }

    /**
     * Removes every row whose message id matches, notifying the adapter after each removal. The
     * iterator allows removal while walking the list.
     */
    public void removeNewsById(long id) {
        Iterator<NewsBean> iterator = newsList.iterator();
        while (iterator.hasNext()) {
            if (id == iterator.next().getMessageId()) {
                iterator.remove();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1111 is the one used when opening the chance detail screen for a type 2
        // row. RESULT_OK with an "id" extra removes that row.
        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            // The id travels as a string, made with String.valueOf from the message id, and is
            // parsed back to long here.
            removeNewsById(Long.valueOf(id));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // position counts the header views first, so the list index is position minus their
        // number. The size check keeps that index inside the list.
        if (newsList.size() > position - listView.getHeaderViewsCount()) {
            NewsBean bean = newsList.get(position - listView.getHeaderViewsCount());//header view
            // Each known type marks the row read and opens its own screen; unknown types open
            // nothing.
            switch (bean.getType()) {
                case 1:
                    bean.setIsRead(PushNewsDao.IS_Read);
                    startActivity(new Intent(getActivity(), WorkInviteActivity.class));
                    break;
                case 2: {
                    bean.setIsRead(PushNewsDao.IS_Read);
                    Intent intent = new Intent(getActivity(), ChanceDetailActivity.class);
                    intent.putExtra("id", String.valueOf(bean.getMessageId()));
                    // Started for a result, so the detail screen can return the id of a row to
                    // remove.
                    startActivityForResult(intent, 1111);
                }
                break;
                case 3:
                    // Pauses live chat-row updates while the conversation list is open.
                    receiveMessages = false;
                    bean.setIsRead(PushNewsDao.IS_Read);
                    RongIM.getInstance().startConversationList(getActivity());
                    break;
                case 4:
                    bean.setIsRead(PushNewsDao.IS_Read);
                    startActivity(new Intent(getActivity(), YYGHTeamActivity.class));
                    // Only this branch redraws at once; the other types rely on the redraw in
                    // onResume after returning.
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    bean.setIsRead(PushNewsDao.IS_Read);
                    startActivity(new Intent(getActivity(), ResumeListActivity.class));
                    break;
                default:
                    break;
            }
            // Runs for every row in range, unknown types included: the hint is reset and the read
            // state is saved through the DAO.
            bean.setHint("暂无新消息");
            newsDao.updateReadNews(bean);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner stops paging while the screen is not shown; onResume starts it again.
        if (pictureHolder != null) {
            pictureHolder.autoPlay.stop();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the full network refresh, whose success and failure callbacks both
        // stop the spinner.
        fetchPushList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables chat updates, then redraws rows whose read state or hint changed while
        // another screen was shown.
        receiveMessages = true;
        if (adapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (pictureHolder != null) {
            pictureHolder.autoPlay.start();
        }
    }

}
