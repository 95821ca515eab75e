/*
 * Shows stored push messages. On open it cancels pending push notifications and lists the unread
 * messages from PushNewsDao. A footer row, when tapped, appends read messages page by page, and
 * later pages come from the list's load-more callback. Tapping a row opens either a post detail or
 * a user home screen, depending on the message type. A copy of the unread list taken on entry lets
 * onDestroy mark those messages read and then broadcast type 0 to the discovery and main menu
 * fragments.
 */
package com.obnerio.activitys;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.BaseActivity;
import com.obnerio.R;
import com.obnerio.custom.LoadMoreListView;
import com.obnerio.db.news.NewsHelp;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.fragments.DiscoveryFragment;
import com.obnerio.fragments.MainMeunFragment;
import com.obnerio.model.PushNewsBean;
import com.obnerio.receiver.PushReceiver;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.ViewHolderUtil;
import com.obnerio.utils.ViewUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class PushMsgActivity extends BaseActivity {
    private BitmapUtils bitmapUtils;
    PushMsgAdapter adapter;
    LoadMoreListView listView;
    /**
     * Next read-message page to request. The footer tap asks for the current value, which is 1,
     * and each load-more call pre-increments it, so the second request is for page 2.
     */
    int page = 1;
    /**
     * Rows behind the adapter: unread messages first, then read pages appended in the order they
     * load. The item click handler and getView index into it directly.
     */
    ArrayList<PushNewsBean> news;
    /**
     * Shallow clone of the unread list, taken before any read pages are appended. onDestroy marks
     * only these beans as read, so rows added from read pages are not updated.
     */
    private ArrayList<PushNewsBean> newsSnapshot;
    TextView footerView;

    /**
     * 显示未读的消息，并可点击加载更早的已读消息
     */
    private void setupViews() {

        // 清除所有推送通知
        if (PushReceiver.notificationIds != null && PushReceiver.notificationIds.size() > 0) {
            // Cancels each id recorded in PushReceiver's shared notificationIds, then clears that
            // collection so the same ids are not cancelled again on a later open.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            for (Integer id : PushReceiver.notificationIds) {
                nm.cancel(id);
            }
            PushReceiver.notificationIds.clear();

        }

        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        try {
            news = ((PushNewsDao) NewsHelp.getHelper().getDao(PushNewsBean.class))
                    .getUnReadNews();
            // The clone is taken right after the query, while news still holds only unread
            // messages.
            newsSnapshot = (ArrayList<PushNewsBean>) news.clone();
            adapter = new PushMsgAdapter();
            listView.setAdapter(adapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        bitmapUtils = new BitmapUtils(this);
        // The footer is built in code, 40dp tall with 10dp left padding, and is added after the
        // adapter is set.
        footerView = new TextView(this);
        footerView.setText("点击获取更早之前的消息...");
        footerView.setBackgroundResource(R.color.divider);
        AbsListView.LayoutParams layoutLp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(PushMsgActivity.this, 40));
        footerView.setPadding(ViewUtils.dip2px(PushMsgActivity.this, 10), 0, 0, 0);
        footerView.setGravity(Gravity.CENTER_VERTICAL);
        footerView.setLayoutParams(layoutLp);
        listView.addFooterView(footerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The footer sits at position news.size(), so this bound ignores footer clicks.
                // For example, with 3 messages the footer is position 3, and 3 - 1 >= 3 is false.
                if (news.size() - 1 >= position) {
                    PushNewsBean bean = news.get(position);
                    // Types 6 and 7 open the post detail with the dongtai id as a string, and type
                    // 8 opens the sender's home. Any other type does nothing.
                    switch (bean.getType()) {
                        case 6:
                        case 7:

                            Intent detailIntent = new Intent(PushMsgActivity.this,
                                    DiscoveryDetaiAty.class);
                            detailIntent.putExtra("id",
                                    bean.getDongtai_id() + "");
                            startActivity(detailIntent);
                            break;
                        case 8:
                            Intent intent = new Intent(PushMsgActivity.this, UserHomeActivity.class);
                            intent.putExtra("userId", bean.getUserId() + "");
                            startActivity(intent);
                            break;
                    }
                }
            }
        });

        footerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 加载已读的消息
                try {
                    ArrayList<PushNewsBean> list = ((PushNewsDao) NewsHelp.getHelper()
                            .getDao(PushNewsBean.class)).getReadNewsByPage(page);
                    news.addAll(list);
                    adapter.notifyDataSetChanged();
                    // The footer is removed after the first load, so this click path runs once.
                    // Further pages come only through the load-more listener.
                    listView.removeFooterView(footerView);

                    // A page shorter than 10 rows is treated as the last one. For example, 10 rows
                    // leave load-more enabled, while 4 rows switch it off.
                    if (list.size() < 10) {
                        listView.setCanLoadMore(false);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The load-more listener is only installed once the footer has been tapped, so
                // before that no read pages are fetched.
                listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

                    public void onLoadMore() {
                        try {
                            ArrayList<PushNewsBean> list = ((PushNewsDao) NewsHelp.getHelper()
                                    .getDao(PushNewsBean.class)).getReadNewsByPage(++page);
                            news.addAll(list);
                            adapter.notifyDataSetChanged();
                            // finishLoading is called after the rows are appended and the adapter
                            // is notified.
                            listView.finishLoading();

                            if (list.size() < 10) {
                                listView.setCanLoadMore(false);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pushmsg);
        listView = (LoadMoreListView) findViewById(R.id.listview);

        setupViews();
    }

    class PushMsgAdapter extends BaseAdapter {

        private PushMsgAdapter() {
        }

        /**
         * The count covers message rows only; the list adds the footer after them.
         */
        public int getCount() {
            return news.size();
        }

        public Object getItem(int position) {
            return news.get(position);
        }

        /**
         * Row ids are simply positions.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a new row is inflated from adapter_push_msg.
            if (convertView == null) {
                convertView = View.inflate(PushMsgActivity.this, R.layout.adapter_push_msg, null);
            }

            ImageView head = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.head);
            TextView nickName = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.nickname);
            ImageView picIv = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.pic);
            TextView content = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.content);
            ImageView praise = (ImageView) ViewHolderUtil.findViewCached(convertView, R.id.praise);
            TextView dateTv = (TextView) ViewHolderUtil.findViewCached(convertView, R.id.date);

            final PushNewsBean bean = news.get(position);

            // The listener is set again on every bind, so a recycled row's avatar opens the user
            // of the bean it now shows.
            head.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(PushMsgActivity.this, UserHomeActivity.class);
                    intent.putExtra("userId", bean.getUserId() + "");
                    startActivity(intent);

                }
            });

            // A time of 0 or less shows an empty date instead of a relative time.
            dateTv.setText(bean.getTime() > 0 ? DateTimeUtil.formatRelativeTime(bean.getTime())
                    : "");
            bitmapUtils.display(head, bean.getPhoto_url());
            nickName.setText(bean.getNickname() != null ? bean.getNickname() : "");

            // Sex 1 uses the project_name color; any other value uses sex_famale.
            nickName.setTextColor(bean.getSex() == 1 ? getResources().getColorStateList(
                    R.color.project_name) : getResources().getColorStateList(R.color.sex_famale));
            // Type 7 shows the picture and praise icon and hides the text. Type 6 shows the
            // picture and text. Type 8 removes the picture entirely with GONE.
            if (bean.getType() == 7) {
                picIv.setVisibility(View.VISIBLE);
                content.setVisibility(View.INVISIBLE);
                praise.setVisibility(View.VISIBLE);
                bitmapUtils.display(picIv, bean.getPic());
                content.setText(bean.getContent());
            } else if (bean.getType() == 6) {
                picIv.setVisibility(View.VISIBLE);
                content.setVisibility(View.VISIBLE);
                praise.setVisibility(View.INVISIBLE);
                content.setText(bean.getContent());
                bitmapUtils.display(picIv, bean.getPic());
            } else if (bean.getType() == 8) {
                praise.setVisibility(View.INVISIBLE);
                content.setVisibility(View.VISIBLE);
                picIv.setVisibility(View.GONE);
                content.setText(bean.getContent());
            }

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 将进入页面时的未读消息均设为已读
        try {
            // Each bean from the entry snapshot is set to IS_Read and updated individually. The
            // first SQLException stops the loop, leaving later beans unchanged.
            final Iterator<PushNewsBean> it = newsSnapshot.iterator();
            while (it.hasNext()) {
                PushNewsBean bean = it.next();
                bean.setIsRead(PushNewsDao.IS_Read);
                NewsHelp.getHelper().getDao(PushNewsBean.class).update(bean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Both broadcasts go out after the database updates, each carrying type 0.
        Intent clearEvent = new Intent(
                DiscoveryFragment.receiveMsgAction);
        clearEvent.putExtra("type", 0);
        sendBroadcast(clearEvent);
        sendBroadcast(new Intent(MainMeunFragment.redIconAction).putExtra("type", 0));
    }
}
