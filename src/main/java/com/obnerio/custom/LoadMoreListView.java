/*
 * Extends ListView with a footer that shows either a progress bar or a no-more message, and calls
 * an OnLoadMoreListener when the user scrolls to the end. The view registers itself as its own
 * scroll listener, records the scroll state, and forwards both scroll callbacks to any listener
 * set through setOnScrollListener. A load stays in progress until the caller invokes
 * finishLoading. setCanLoadMore decides whether reaching the end starts a load or shows the
 * no-more text. When a SwipeRefreshLayout is attached, refresh is enabled only while the first row
 * sits flush with the top.
 */
package com.obnerio.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnerio.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private RelativeLayout footerView;
    private TextView noMoreText;
    private ProgressBar loadingProgress;
    private LayoutInflater inflater;
    /**
     * Set when a load is triggered and cleared only by finishLoading, so repeated onScroll calls
     * at the bottom do not call the listener a second time.
     */
    private boolean loading = false;
    private OnLoadMoreListener loadMoreListener;
    private OnScrollListener scrollListener;
    private boolean canLoadMore = true;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Last state reported to onScrollStateChanged; onScroll starts a load only while this is not
     * idle.
     */
    private int scrollState;

    public LoadMoreListView(Context context) {
        super(context);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        noMoreText = (TextView) footerView.findViewById(R.id.no_more_textView);
        loadingProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progressBar);
        this.addFooterView(footerView);
        // Calls the ListView method directly, because this class overrides setOnScrollListener to
        // store the caller's listener instead.
        super.setOnScrollListener(this);
    }

    public void loadMore(){
        Log.d("LoadMoreListView", "onLoadMore");
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void finishLoading() {
        // The owner of the load listener calls this once its data has arrived; no further load is
        // triggered before then.
        loading = false;
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // The refresh layout is updated only while row 0 is visible; once that row scrolls off,
        // the enabled state from the last update stays.
        if(refreshLayout != null && firstVisibleItem == 0){
            View firstChild = view.getChildAt(0);
            if(firstChild != null && firstChild.getTop() == 0){
                refreshLayout.setEnabled(true);
            }else{
                refreshLayout.setEnabled(false);
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if(loadMoreListener != null){
            // When every item fits on screen there is nothing more to scroll to, so both footer
            // views are hidden and no load starts.
            if(visibleItemCount == totalItemCount){
                loadingProgress.setVisibility(View.GONE);
                noMoreText.setVisibility(View.GONE);
            }else{
                // True once the last visible position reaches the total, for example first 12 +
                // visible 8 >= total 20; the footer counts as an item in these numbers.
                boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;
                if(!loading && loadMore && scrollState != SCROLL_STATE_IDLE){
                    if(!canLoadMore){
                        noMoreText.setVisibility(View.VISIBLE);
                    }else{
                        loadingProgress.setVisibility(View.VISIBLE);
                        noMoreText.setVisibility(View.INVISIBLE);
                        loading = true;
                        loadMore();
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setCanLoadMore(boolean canLoadMore){
        this.canLoadMore = canLoadMore;
        // Hides the message so it reappears only when the user next scrolls to the end while
        // loading is turned off.
        noMoreText.setVisibility(View.INVISIBLE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The listener is stored rather than passed to ListView, so this view keeps receiving
        // scroll callbacks and forwards them.
        scrollListener = l;
    }

    public void setRefreshLayout(SwipeRefreshLayout layout){
        refreshLayout = layout;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
