/*
 * Renders job applications as rows with the poster's avatar, a permission badge, the job title and
 * a three-step progress track: resume received, resume viewed and interview result. isRead and
 * status together choose each step's dot background and text. Timed step texts come from
 * formatStatusText, which puts a relative time before a colored message. Child views are found
 * once per inflated row and kept in a ViewHolder in the row's tag.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.obnerio.R;
import com.obnerio.model.UserApplyedBean;
import com.obnerio.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserApplyedAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Raw list; getView casts every element to UserApplyedBean.
     */
    protected List applyList;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig displayConfig;

    public UserApplyedAdapter(Context context, ArrayList applyList) {
        bitmapUtils = new BitmapUtils(context);
        displayConfig = new BitmapDisplayConfig();
        displayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
        displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.icon_cat));
        this.context = context;
        this.applyList = applyList;
    }

    /**
     * Appends the relative time for date as plain text, then msg colored over its whole length, so
     * only the message takes the color. SPAN_EXCLUSIVE_EXCLUSIVE keeps text added at the span's
     * edges uncolored. For example, a date with msg " 收到你的简历" and rgb(102, 204, 0) yields the time
     * text followed by that message in green.
     */
    private SpannableStringBuilder formatStatusText(long date, String msg, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(DateTimeUtil.formatRelativeTime(date));
        SpannableString coloredMsg = new SpannableString(msg);
        coloredMsg.setSpan(new ForegroundColorSpan(color), 0, coloredMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(coloredMsg);
        return spannableStringBuilder;
    }

    @Override
    public int getCount() {
        return applyList.size();
    }

    @Override
    public Object getItem(int position) {
        return applyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder is built only for a freshly inflated row and stored as its tag; recycled
        // rows read it back, so they must come from this adapter's own layout.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.user_applyed_item, null);
            viewHolder = new ViewHolder();
            viewHolder.head = ((ImageView) convertView.findViewById(R.id.head));
            viewHolder.userLevel = ((ImageView) convertView.findViewById(R.id.user_level));
            viewHolder.content = ((TextView) convertView.findViewById(R.id.content));
            viewHolder.title = ((TextView) convertView.findViewById(R.id.title));
            viewHolder.status1Icon = ((TextView) convertView.findViewById(R.id.status1_icon));
            viewHolder.status2Icon = ((TextView) convertView.findViewById(R.id.status2_icon));
            viewHolder.status3Icon = ((TextView) convertView.findViewById(R.id.status3_icon));
            viewHolder.status1Text = ((TextView) convertView.findViewById(R.id.status1_text));
            viewHolder.status2Text = ((TextView) convertView.findViewById(R.id.status2_text));
            viewHolder.status3Text = ((TextView) convertView.findViewById(R.id.status3_text));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UserApplyedBean applyedBean = (UserApplyedBean) applyList.get(position);
        // Avatar loads use the 100 by 100 cap and show icon_cat on failure.
        bitmapUtils.display(viewHolder.head, applyedBean.head, displayConfig);
        // The content line joins the nickname, the fixed text " 发布于" and the relative time of
        // jobCreateTime.
        viewHolder.content.setText(applyedBean.nickname + " 发布于" + DateTimeUtil.formatRelativeTime(applyedBean.jobCreateTime));
        viewHolder.title.setText(applyedBean.title);

        // Only permission 2 and permission 1 set a badge image; the transparent one clears a badge
        // left on a recycled row.
        if (applyedBean.permission == 2) {
            viewHolder.userLevel.setImageResource(R.drawable.lan_v);
        } else if (applyedBean.permission == 1) {
            viewHolder.userLevel.setImageResource(R.drawable.huang_v);
        } else {
            viewHolder.userLevel.setImageResource(R.drawable.transparent);
        }

        // isRead 0 lights only the first dot green and gives the last two steps fixed text. A
        // value other than 0 or 1 leaves all three steps as a recycled row last set them.
        if (applyedBean.isRead == 0) {
            viewHolder.status1Icon.setBackgroundResource(R.drawable.btn_round_green);
            viewHolder.status2Icon.setBackgroundResource(R.drawable.btn_round_gray);
            viewHolder.status3Icon.setBackgroundResource(R.drawable.btn_round_gray);
            // Green here is rgb(102, 204, 0), the same color every positive step message uses.
            viewHolder.status1Text.setText(formatStatusText(applyedBean.date, " 收到你的简历", Color.rgb(102, 204, 0)));
            viewHolder.status2Text.setText("简历还未查看");
            viewHolder.status3Text.setText("没有面试通知");
        } else if (applyedBean.isRead == 1) {
            // Once viewed, status picks the third step: 30 makes all dots green with the invite
            // time, 40 turns the third dot and its message red, and any other status leaves it
            // gray with fixed text.
            if (applyedBean.status == 30) {
                viewHolder.status1Icon.setBackgroundResource(R.drawable.btn_round_green);
                viewHolder.status2Icon.setBackgroundResource(R.drawable.btn_round_green);
                viewHolder.status3Icon.setBackgroundResource(R.drawable.btn_round_green);
                viewHolder.status1Text.setText(formatStatusText(applyedBean.date, " 收到你的简历", Color.rgb(102, 204, 0)));
                viewHolder.status2Text.setText(formatStatusText(applyedBean.seeTime, " 查看你的简历", Color.rgb(102, 204, 0)));
                viewHolder.status3Text.setText(formatStatusText(applyedBean.inviteTime, " 邀请你参加面试", Color.rgb(102, 204, 0)));
            } else if (applyedBean.status == 40) {
                viewHolder.status1Icon.setBackgroundResource(R.drawable.btn_round_green);
                viewHolder.status2Icon.setBackgroundResource(R.drawable.btn_round_green);
                viewHolder.status3Icon.setBackgroundResource(R.drawable.btn_round_red);
                viewHolder.status1Text.setText(formatStatusText(applyedBean.date, " 收到你的简历", Color.rgb(102, 204, 0)));
                viewHolder.status2Text.setText(formatStatusText(applyedBean.seeTime, " 查看你的简历", Color.rgb(102, 204, 0)));
                // The red message still uses inviteTime as its time.
                viewHolder.status3Text.setText(formatStatusText(applyedBean.inviteTime, " 抱歉,你不符合需求", Color.rgb(255, 102, 102)));
            } else {
                viewHolder.status1Icon.setBackgroundResource(R.drawable.btn_round_green);
                viewHolder.status2Icon.setBackgroundResource(R.drawable.btn_round_green);
                viewHolder.status3Icon.setBackgroundResource(R.drawable.btn_round_gray);
                viewHolder.status1Text.setText(formatStatusText(applyedBean.date, " 收到你的简历", Color.rgb(102, 204, 0)));
                viewHolder.status2Text.setText(formatStatusText(applyedBean.seeTime, " 查看你的简历", Color.rgb(102, 204, 0)));
                viewHolder.status3Text.setText("没有面试通知");
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when the row is inflated.
     */
    class ViewHolder {
        TextView content;
        ImageView head;
        TextView status1Icon;
        TextView status1Text;
        TextView status2Icon;
        TextView status2Text;
        TextView status3Icon;
        TextView status3Text;
        TextView title;
        ImageView userLevel;
    }
}
