/*
 * Text-and-progress refresh header: during a pull it shows one prompt below footerHeight and a
 * release prompt at or past it, and onHeaderPull shows a loading prompt with the progress bar
 * visible. When isLoadMoreEnd is set, each callback except onPullRelease writes the fixed at-top
 * message instead and leaves the progress bar as it was.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.xmlyeducation.R;
import com.ximalaya.xmlyeducation.widgets.swipetoloadlayout.SwipeRefreshHeaderLayout;

public class ClassicRefreshHeaderView extends SwipeRefreshHeaderLayout {

    private TextView loadMoreText;
    private ProgressBar progressBar;
    private boolean isLoadMoreEnd = false;
    private int footerHeight;

    public ClassicRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // footerHeight is the pull distance at which the prompt switches; with 60 px, a 59 px pull
        // shows the pulling text and a 60 px pull the release text.
        footerHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_classic);
    }

    /**
     * 设置是否记载结束
     *
     * @param loadMoreEnd
     */
    public void setIsLoadMoreEnd(boolean loadMoreEnd) {
        // Only the flag changes; the text follows on the next callback.
        isLoadMoreEnd = loadMoreEnd;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views are looked up after inflation, so the callbacks need onFinishInflate to have
        // run first.
        loadMoreText = findViewById(R.id.tvLoadMore);
        progressBar = findViewById(R.id.progressbar);

    }

    @Override
    public void onPullStart() {
        if (isLoadMoreEnd) {
            loadMoreText.setText("已经到顶啦O(∩_∩)O！");
        }
    }

    @Override
    public void onPullProgress(int pullDistance, boolean criticalPointReached, boolean pullDistanceBack) {
        if (isLoadMoreEnd) {
            loadMoreText.setText("已经到顶啦O(∩_∩)O！");
            return;
        }
        // Once criticalPointReached is true, the text and progress bar are left as they are.
        if (!criticalPointReached) {
            progressBar.setVisibility(GONE);
            if (pullDistance >= footerHeight) {
                loadMoreText.setText("松开下拉刷新");
            }else {
                loadMoreText.setText("正在下拉…");
            }
        }
    }

    @Override
    public void onPullEnd() {
        if (isLoadMoreEnd) {
            loadMoreText.setText("已经到顶啦O(∩_∩)O！");
            return;
        }
        // Hides the progress bar that onHeaderPull showed.
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onPullReset() {
        if (isLoadMoreEnd) {
            loadMoreText.setText("已经到顶啦O(∩_∩)O！");
            return;
        }
    }

    @Override
    public void onHeaderPull() {
        if (isLoadMoreEnd) {
            loadMoreText.setText("已经到顶啦O(∩_∩)O！");
            return;
        }
        loadMoreText.setText("正在下拉刷新...");
        progressBar.setVisibility(VISIBLE);

    }

    @Override
    public void onPullRelease() {
    }
}
