/*
 * Shows project team entries as rows with title, optional summary, formatted time and a banner
 * image sized from the screen width at a 2:1 ratio. Summary and image are hidden when empty, and a
 * row opens a web view of its team only when the entry has content.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.obnerio.ArtsApplication;
import com.obnerio.R;
import com.obnerio.activitys.WebViewActivity;
import com.obnerio.model.TeamBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.ViewHolderUtil;
import com.obnerio.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 约艺向导项目团队
 */
public class YYGHTeamAdapter extends BaseAdapter {

    Context context;
    private ArrayList<TeamBean> teams;
    private BitmapUtils bitmapUtils;

    /**
     * The list is stored by reference, so the caller's later changes appear after
     * notifyDataSetChanged.
     */
    public YYGHTeamAdapter(Context context, ArrayList<TeamBean> teams) {
        this.context = context;
        this.teams = teams;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null)
            view = View.inflate(context, R.layout.adapter_yygh_team, null);
        TextView title = ViewHolderUtil.findViewCached(view, R.id.team_title);
        TextView summary = ViewHolderUtil.findViewCached(view, R.id.team_content);
        // The image spans the screen width minus 50dp, at half that height; if dip2px gives 150
        // for 50dp, a 1080-pixel screen yields a 930 by 465 image.
        int imgWidth = ArtsApplication.screenWidth - (ViewUtils.dip2px(context,50.0F));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth/2);
        TextView time = ViewHolderUtil.findViewCached(view, R.id.team_time);
        ImageView photo = ViewHolderUtil.findViewCached(view, R.id.team_img);
        photo.setLayoutParams(layoutParams);
        final TeamBean team = teams.get(position);
        title.setText(team.title);
        if (!TextUtils.isEmpty(team.summary)) {
            summary.setVisibility(View.VISIBLE);
            summary.setText(team.summary);
        } else {
            summary.setVisibility(View.GONE);
        }
        time.setText(DateTimeUtil.formatDateTime(team.add_time));
        if (!TextUtils.isEmpty(team.img_url)) {
            BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
            // The decode limit of 720 by 360 keeps the same 2:1 ratio as the view.
            displayConfig.setBitmapMaxSize(new BitmapSize(720, 360)); //压缩图片
            photo.setVisibility(View.VISIBLE);
            bitmapUtils.display(photo, team.img_url,displayConfig);
        } else {
            // GONE removes the image's space, so a row without a picture collapses.
            photo.setVisibility(View.GONE);
        }


        // 有内容时才可点击进入详情
        if (TextUtils.isEmpty(team.content)) {
            // A recycled row may still hold an earlier listener; disabling the view stops taps
            // from firing it, because a disabled view does not perform clicks.
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // The whole bean is passed as an extra, so TeamBean has to be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("team", team);
                    context.startActivity(intent);
                }
            });
        }

        return view;
    }
}
