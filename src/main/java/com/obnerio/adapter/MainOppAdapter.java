/*
 * Binds a list of OppNewsBean items to rows of the adapter_main_message_new layout, always in the
 * bottom-bar shape: title, publisher nickname and a countdown to the signup end time. When the
 * bean has a picture, the countdown sits beside a thumbnail in spreadNum instead of the time view.
 * Fields are read directly from the bean, and item ids are list positions.
 */
package com.obnerio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.obnerio.R;
import com.obnerio.model.OppNewsBean;
import com.obnerio.utils.DateTimeUtil;
import com.obnerio.utils.StringUtils;
import com.obnerio.utils.ViewHolderUtil;

import java.util.ArrayList;

public class MainOppAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<OppNewsBean> oppNewsList;
    private BitmapUtils bitmapUtils;
    BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();

    public MainOppAdapter(ArrayList<OppNewsBean> oppNewsList, Context context) {
        displayConfig.setBitmapMaxSize(new BitmapSize(200, 200));
        this.oppNewsList = oppNewsList;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return oppNewsList.size();
    }

    @Override
    public Object getItem(int position) {
        return oppNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled row; this adapter never changes the layout's
            // header views.
            convertView = View.inflate(context, R.layout.adapter_main_message_new, null);
        }

        RelativeLayout bottomLayout = ViewHolderUtil.findViewCached(convertView, R.id.bottom_layout);
        TextView publishName = ViewHolderUtil.findViewCached(convertView, R.id.publish_name);
        TextView spreadNum = ViewHolderUtil.findViewCached(convertView, R.id.spread_num);
        TextView time = ViewHolderUtil.findViewCached(convertView, R.id.lastTime);
        TextView title = ViewHolderUtil.findViewCached(convertView, R.id.news_title);
        ImageView smallImg = ViewHolderUtil.findViewCached(convertView, R.id.small_img);

        OppNewsBean oppNewsBean = oppNewsList.get(position);

        title.setText(oppNewsBean.title);
        // Hidden first so only the picture branch shows it, clearing any countdown a recycled row
        // carried.
        spreadNum.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        publishName.setVisibility(View.VISIBLE);
        publishName.setText(oppNewsBean.nickname);

        // A null or empty pic selects the text-only countdown in the time view.
        if (TextUtils.isEmpty(oppNewsBean.pic)) {
            smallImg.setVisibility(View.GONE);
            time.setVisibility(View.VISIBLE);
            time.setText(DateTimeUtil.formatCountdown(oppNewsBean.baoming_end_time));
        } else {
            time.setVisibility(View.GONE);
            smallImg.setVisibility(View.VISIBLE);
            // The clock drawable goes on the left of the countdown text, with nothing on the other
            // sides.
            spreadNum.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.time_default),
                    null, null, null);
            spreadNum.setVisibility(View.VISIBLE);
            spreadNum.setText(DateTimeUtil.formatCountdown(oppNewsBean.baoming_end_time));
            // Loads the thumbnail from the pic URL rewritten by StringUtils.insertAfterLastSlash
            // with the prefix s_.
            bitmapUtils.display(smallImg, StringUtils.insertAfterLastSlash(oppNewsBean.pic, "s_"));
        }

        return convertView;
    }
}
