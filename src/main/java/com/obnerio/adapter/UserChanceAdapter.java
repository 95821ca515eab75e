/*
 * Lists opportunities with title, relative posting time, received count and a status line. The
 * over flag, and for open posts the signup end time against the current clock, choose one of three
 * colored status texts. Child views are found once per inflated row and kept in a ViewHolder in
 * its tag.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnerio.R;
import com.obnerio.model.UserChanceBean;
import com.obnerio.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class UserChanceAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Raw list; getView casts each element to UserChanceBean.
     */
    protected List chanceList;

    public UserChanceAdapter(Context context, ArrayList chanceList) {
        this.context = context;
        this.chanceList = chanceList;
    }

    @Override
    public int getCount() {
        return chanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return chanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserChanceBean bean = (UserChanceBean) chanceList.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.user_chance_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = ((TextView) convertView.findViewById(R.id.title));
            viewHolder.receive = ((TextView) convertView.findViewById(R.id.receive));
            viewHolder.date = ((TextView) convertView.findViewById(R.id.date));
            viewHolder.statusMsg = ((TextView) convertView.findViewById(R.id.status_msg));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.title.setText(bean.title);
        viewHolder.date.setText(DateTimeUtil.formatRelativeTime(bean.create_time) + " 发布");

        // Counts at or below zero display as 0; for example, num -3 shows "0" and num 5 shows "5".
        if (bean.num <= 0) {
            viewHolder.receive.setText("0");
        } else {
            viewHolder.receive.setText(bean.num+"");
        }

        // signUpEndTime is compared directly with this wall-clock value in epoch milliseconds, so
        // both must use that unit.
        long currentTime = System.currentTimeMillis();

        // With over 1 the post reads as closed only when its end time is strictly earlier than
        // now; an equal time still shows as open. Any other over value shows the gray expired text
        // whatever the end time.
        if (bean.over == 1) {
            if (bean.signUpEndTime < currentTime) {
                viewHolder.statusMsg.setTextColor(Color.rgb(255, 102, 102));
                viewHolder.statusMsg.setText("已经截止申请");
            } else {
                viewHolder.statusMsg.setTextColor(Color.rgb(102, 204, 0));
                viewHolder.statusMsg.setText("正在接收申请");
            }
        } else {
            viewHolder.statusMsg.setTextColor(Color.rgb(102, 102, 102));
            viewHolder.statusMsg.setText("信息已过期");
        }

        return convertView;
    }

    class ViewHolder {
        TextView date;
        TextView statusMsg;
        TextView receive;
        TextView title;
    }
}
