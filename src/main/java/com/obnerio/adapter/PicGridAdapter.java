/*
 * Fills a grid with square image cells, itemSize pixels per side, one per URL in picUrls. Each
 * call builds a new RelativeLayout holding a center-cropped ImageView and ignores convertView.
 * Tapping a cell opens PhotoGalleryActivity with the whole URL list and the tapped index.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.obnerio.R;
import com.obnerio.activitys.PhotoGalleryActivity;
import com.obnerio.utils.StringUtils;

import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter {

    private BitmapUtils bitmapUtils;
    protected ArrayList<String> picUrls;
    protected Context context;
    private int itemSize;
    BitmapDisplayConfig displayConfig;

    public PicGridAdapter(Context context, ArrayList<String> imgUrls, int itemSize) {
        this.context = context;
        picUrls = imgUrls;
        this.itemSize = itemSize;
        bitmapUtils = new BitmapUtils(context);
        displayConfig = new BitmapDisplayConfig();
        displayConfig.setBitmapMaxSize(new BitmapSize(150, 150));
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid instead of a NullPointerException.
        return picUrls != null ? picUrls.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return picUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RelativeLayout layout = new RelativeLayout(context);

        // AbsListView.LayoutParams is the type the grid expects on its direct children; both sides
        // are itemSize.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
        // These defaults are set on the shared BitmapUtils on every call, so they also apply to
        // every later display call of this instance.
        bitmapUtils.configDefaultLoadingImage(context.getResources().getDrawable(R.drawable.color_divide));
        bitmapUtils.configDefaultAutoRotation(true);
        layout.setLayoutParams(params);

        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundResource(R.color.backgroud);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(imageView);
        // Shows a thumbnail from the URL rewritten by insertAfterLastSlash with the prefix s_,
        // decoded at most 150 by 150 per the config.
        bitmapUtils.display(imageView, StringUtils.insertAfterLastSlash(picUrls.get(position), "s_"), displayConfig);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoGalleryActivity.class);
                // The gallery gets the unmodified URLs; position is final, so the listener keeps
                // the index of this cell.
                intent.putExtra("piclist", picUrls);
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        return layout;
    }
}
