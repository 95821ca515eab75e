/*
 * Full-screen popup with a two-level category picker. The left list shows top-level categories
 * from StateUtil. Tapping one fills the right list with that category's children and animates the
 * right panel in. Tapping a child hands it to the registered OnCateItemClickListener and
 * dismisses; tapping the background dismisses with no selection. Both adapters wrap topCates and
 * subCates directly, so the right list is updated by refilling subCates in place and notifying the
 * adapter.
 */
package com.obnerio.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obnerio.R;
import com.obnerio.adapter.CateSortAdapter;
import com.obnerio.model.CateBean;
import com.obnerio.utils.StateUtil;

import java.util.ArrayList;

public class CatePopupWindow extends PopupWindow {

    public static int MODE_DEFAULT = 1;
    public static int MODE_ALT = 2;
    Context context;

    ArrayList<CateBean> topCates;
    ArrayList<CateBean> subCates;
    private CateSortAdapter leftAdapter;
    CateSortAdapter rightAdapter;
    private ArrayList<CateBean> allCates;  // 二级分类数据
    /**
     * When level is 0, loadData puts an "all" entry with cate_id 0 at the head of the top-level
     * list.
     */
    private int level;  // 层级
    private int mode = MODE_DEFAULT;    // 展开模式

    private ListView leftList;
    ListView rightList;
    private RelativeLayout backgroundLayout;
    FrameLayout rightLayout;

    public CatePopupWindow(Context context, int level) {
        this.context = context;
        this.level = level;
        View base = View.inflate(context, R.layout.list_popupwindow, null);
        leftList = (ListView) base.findViewById(R.id.list_left);
        rightList = (ListView) base.findViewById(R.id.list_right);
        backgroundLayout = (RelativeLayout) base.findViewById(R.id.background);
        rightLayout = (FrameLayout) base.findViewById(R.id.list_right_layout);
        setContentView(base);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(this.context.getResources().getDrawable(R.color.alterdialog_tran_gray));//设置灰色背景
        setFocusable(true);
        setOutsideTouchable(true);

        // loadData must run after the views are found above, because it attaches adapters and
        // click listeners to them.
        loadData();
    }

    private void loadData() {
        allCates = StateUtil.getCateSecondList();
        topCates = StateUtil.getCateTotalList();
        // A null result from StateUtil becomes an empty list, so the adapter and the add below
        // still work.
        if (topCates == null) {
            topCates = new ArrayList<CateBean>();
        }

        if (level == 0) {
            // 添加顶级分类的“全部”选项
            CateBean topCate = new CateBean();
            topCate.cate_id = 0;
            topCate.cate_name = "全部分类";
            topCates.add(0, topCate);
        }

        leftAdapter = new CateSortAdapter(context, topCates);
        leftList.setAdapter(leftAdapter);
        // subCates is created once and refilled on each left tap; rightAdapter is built lazily
        // around this same list, so a new list here would disconnect it.
        subCates = new ArrayList<CateBean>();
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int pos, long id) {
                if (rightAdapter == null) {
                    rightAdapter = new CateSortAdapter(context, subCates);
                }
                rightList.setAdapter(rightAdapter);
                // Left row pos indexes topCates because leftAdapter wraps that list, including the
                // prepended "all" entry at 0.
                loadSubCates(topCates.get(pos));
                rightAdapter.notifyDataSetChanged();
                rightLayout.setVisibility(View.VISIBLE);
                // The four-float constructor takes absolute pixel deltas, so the panel moves from
                // 1 pixel right back to its place over one second.
                TranslateAnimation animation = new TranslateAnimation(1.0f, 0f, 0f, 0f);
                animation.setDuration(1000);
                rightLayout.startAnimation(animation);
            }
        });
        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                if (itemClickListener != null) {
                    // Row pos maps straight to subCates because rightAdapter wraps that list.
                    itemClickListener.onCateSelected(subCates.get(pos));
                }
                // The popup closes on every right-list tap, whether or not a listener is set.
                dismiss();
            }
        });
        backgroundLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // 根据顶级分类加载二级分类
    private void loadSubCates(CateBean topCate) {
        subCates.clear();
        // cate_id 0 is the "all" top entry, so its sub list begins with its own "all" item,
        // followed by any categories whose parent_id is 0.
        if (topCate.cate_id == 0) {
            // 顶级分类的“全部”选项
            CateBean subCate = new CateBean();
            subCate.cate_id = 0;
            subCate.cate_name = "全部分类";
            subCates.add(subCate);
        }
        // The size test holds for any list, so an empty allCates just leaves subCates as filled
        // above.
        if (allCates != null && allCates.size() >= 0) {
            for (CateBean sub : allCates) {
                // The children keep allCates' order; for a top category with id 5, every entry
                // with parent_id 5 is added.
                if (topCate.cate_id == sub.parent_id) {
                    subCates.add(sub);
                }
            }
        }
    }

    public interface OnCateItemClickListener {
        public void onCateSelected(CateBean cate);
    }

    /**
     * Stays null until setOnCateItemClickListener is called; taps then only dismiss.
     */
    OnCateItemClickListener itemClickListener;

    public void setOnCateItemClickListener(OnCateItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
