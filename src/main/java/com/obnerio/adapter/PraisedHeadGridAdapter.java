/*
 * Shows each entry of userList as a 30 dp square RoundCornerImageView avatar in a grid, building a
 * new view per call. Entries must be SimpleUser objects, since getView casts them. Only users with
 * a non-empty head URL get an image and a click listener that opens UserHomeActivity with their
 * id.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.obnerio.R;
import com.obnerio.activitys.UserHomeActivity;
import com.obnerio.custom.RoundCornerImageView;
import com.obnerio.model.SimpleUser;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ViewUtils;

import java.util.ArrayList;

public class PraisedHeadGridAdapter extends BaseAdapter {

    protected Context context;
    /**
     * Raw list; getView casts each element to SimpleUser, so any other type throws
     * ClassCastException.
     */
    protected ArrayList userList;
    private int itemSize;
    private BitmapDisplayConfig displayConfig;
    private BitmapUtils bitmapUtils;

    public PraisedHeadGridAdapter(Context context, ArrayList praiseList, int itemSize) {
        bitmapUtils = new BitmapUtils(context);
        this.context = context;
        userList = praiseList;
        this.itemSize = itemSize;
        displayConfig = new BitmapDisplayConfig();
        displayConfig.setBitmapMaxSize(new BitmapSize(100, 100));
        // Loads that fail show icon_cat, and decoded bitmaps are capped at 100 by 100.
        displayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.icon_cat));
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RoundCornerImageView imageView = new RoundCornerImageView(context);
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewUtils.dip2px(context, 30.0F), ViewUtils.dip2px(context, 30.0F)));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        final SimpleUser user = (SimpleUser) userList.get(position);

        // With a null or empty head URL the cell stays blank and clicks do nothing.
        if (!TextUtils.isEmpty(user.getHeadUrl())) {
            // The URL is rewritten by StringUtils.replaceUnderscoreSuffix with 160 before loading.
            bitmapUtils.display(imageView, StringUtils.replaceUnderscoreSuffix(user.getHeadUrl(), "160"), displayConfig);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user is captured by the listener, so each cell opens the home page of its
                    // own user.
                    Intent intent = new Intent(context, UserHomeActivity.class);
                    intent.putExtra("userId", user.getId());
                    context.startActivity(intent);
                }
            });
        }
        return imageView;
    }
}
