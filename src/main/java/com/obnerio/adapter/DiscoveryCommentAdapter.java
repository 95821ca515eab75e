/*
 * List adapter that renders discovery comments with the author's avatar, nickname, relative date
 * and text, and prefixes replies with the target's nickname. The comment list is held by
 * reference, so changes the caller makes appear once the adapter is notified. Tapping an avatar
 * opens that author's home screen.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.obnerio.R;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.model.CommentBean;
import com.obnerio.utils.DateTimeUtil;

import java.util.ArrayList;

public class DiscoveryCommentAdapter extends BaseAdapter {

    private BitmapUtils bitmapUtils;
    protected Context context;
    protected ArrayList<Object> comments;
    private BitmapDisplayConfig displayConfig;

    public DiscoveryCommentAdapter(Context context, ArrayList commentBeans) {
        bitmapUtils = new BitmapUtils(context);
        this.context = context;
        comments = commentBeans;
        displayConfig = new BitmapDisplayConfig();
        // Avatars are decoded at no more than 100×100 and fall back to icon_cat when loading
        // fails.
        displayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
        displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.icon_cat));
    }

    @Override
    public int getCount() {
        Log.i("postComment2Net", "" + comments.size());
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so its views and the avatar listener belong only to
        // this position.
        convertView = View.inflate(context, R.layout.main_discovery_comment_item, null);

        TextView contentText = (TextView) convertView.findViewById(R.id.content);
        TextView nickNameText = (TextView) convertView.findViewById(R.id.nickname);
        TextView dateText = (TextView) convertView.findViewById(R.id.date);
        final CommentBean comment = (CommentBean) comments.get(position);

        SpannableStringBuilder content = new SpannableStringBuilder();
        ImageView headView = (ImageView) convertView.findViewById(R.id.head);

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userId", comment.getFromUserId());
                context.startActivity(intent);
            }
        });

        // An empty avatar URL leaves the layout's default image.
        if (!TextUtils.isEmpty(comment.getFromUserHead())) {
            bitmapUtils.display(headView, comment.getFromUserHead(), displayConfig);
        }

        // Replies read as "回复 nickname: text"; without a target nickname only the text is shown.
        if (!TextUtils.isEmpty(comment.getToUserNickname())) {
            content.append("回复 ");
            content.append(comment.getToUserNickname());
            content.append(": ");
        }

        content.append(comment.getContent());

        contentText.setText(content);
        nickNameText.setText(comment.getFromUserNickname());
        dateText.setText(DateTimeUtil.formatRelativeTime(comment.getDate()));

        return convertView;
    }

}
