/*
 * Binds a list of NewsBean items to rows of the adapter_main_message_new layout, choosing the row
 * shape from the bean's type. Type 2 shows a bottom bar with the nickname and a countdown to the
 * signup end time, either as plain text or beside a thumbnail. Every other type shows a header
 * with a type icon, the hint text and an unread marker. Rows are recycled across types, so each
 * branch sets the visibility of the views it toggles. Item ids are simply list positions.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.obnerio.R;
import com.obnerio.db.push.PushNewsDao;
import com.obnerio.model.NewsBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ViewHolderUtil;

import java.util.ArrayList;

public class MainMessageAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NewsBean> newsList;
    private BitmapUtils bitmapUtils;
    private long startTime;

    public MainMessageAdapter(ArrayList<NewsBean> newsList, Context context) {
        bitmapUtils = new BitmapUtils(context);
        this.newsList = newsList;
        this.context = context;
        startTime = SystemClock.currentThreadTimeMillis();
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list has none to recycle; the child views are then
        // fetched through ViewHolderUtil on every call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_main_message_new, null);
        }

        RelativeLayout headLayout = ViewHolderUtil.findViewCached(convertView, R.id.head_layout);
        RelativeLayout bottomLayout = ViewHolderUtil.findViewCached(convertView, R.id.bottom_layout);
        TextView publishName = ViewHolderUtil.findViewCached(convertView, R.id.publish_name);
        TextView spreadNum = ViewHolderUtil.findViewCached(convertView, R.id.spread_num);
        TextView time = ViewHolderUtil.findViewCached(convertView, R.id.lastTime);
        TextView title = ViewHolderUtil.findViewCached(convertView, R.id.news_title);
        TextView memo = ViewHolderUtil.findViewCached(convertView, R.id.news_memo);
        ImageView icon = ViewHolderUtil.findViewCached(convertView, R.id.news_icon);
        ImageView iconRead = ViewHolderUtil.findViewCached(convertView, R.id.news_icon_read);
        ImageView smallImg = ViewHolderUtil.findViewCached(convertView, R.id.small_img);

        NewsBean newsBean = newsList.get(position);

        title.setText(newsBean.getTitle());
        // Hidden up front so that only the type 2 picture branch shows it; otherwise a recycled
        // row could keep a countdown from an earlier item.
        spreadNum.setVisibility(View.GONE);

        if (newsBean.getType() == 2) {
            bottomLayout.setVisibility(View.VISIBLE);
            publishName.setVisibility(View.VISIBLE);
            publishName.setText(newsBean.getNickname());
            headLayout.setVisibility(View.GONE);
            memo.setVisibility(View.GONE);

            // TextUtils.isEmpty is true for null or empty, so a missing picture puts the countdown
            // in the time view. With a picture, the countdown moves into spreadNum with a clock
            // drawable and the thumbnail is shown.
            if (TextUtils.isEmpty(newsBean.getPic())) {
                smallImg.setVisibility(View.GONE);
                time.setVisibility(View.VISIBLE);
                time.setText(DateTimeUtil.formatCountdown(newsBean.getBaoming_end_time()));
            } else {
                time.setVisibility(View.GONE);
                smallImg.setVisibility(View.VISIBLE);
                spreadNum.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.time_default),
                        null, null, null);
                spreadNum.setVisibility(View.VISIBLE);

                spreadNum.setText(DateTimeUtil.formatCountdown(newsBean.getBaoming_end_time()));
                // The thumbnail URL is the pic value passed through
                // StringUtils.insertAfterLastSlash with the prefix s_.
                bitmapUtils.display(smallImg, StringUtils.insertAfterLastSlash(newsBean.getPic(), "s_"));
            }
        } else {
            memo.setVisibility(View.VISIBLE);
            memo.setText(newsBean.getHint());
            headLayout.setVisibility(View.VISIBLE);
            if (newsBean.getIsRead() == PushNewsDao.UNREAD) {
                iconRead.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
                // shift between read and unread items.
                iconRead.setVisibility(View.INVISIBLE);
            }
            smallImg.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);

            // Only types 1, 3, 4 and 5 set an icon; any other non-2 type keeps whatever icon the
            // recycled row last held.
            if (newsBean.getType() == 1) {
                icon.setImageResource(R.drawable.home_invite);
            } else if (newsBean.getType() == 3) {
                icon.setImageResource(R.drawable.home_message);
            } else if (newsBean.getType() == 4) {
                icon.setImageResource(R.drawable.home_team);
            } else if (newsBean.getType() == 5) {
                icon.setImageResource(R.drawable.home_resume);
            }
        }
        return convertView;
    }
}
