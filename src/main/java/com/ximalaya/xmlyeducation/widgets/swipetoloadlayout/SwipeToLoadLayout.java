/*
 * Lets the user drag the content down past its top to start a refresh, or up past its bottom to
 * load more. Header, target and footer are all shifted by one shared offset in onLayout. Touch
 * handling moves status from IDLE to SWIPING once a drag passes the touch slop in a direction the
 * target cannot scroll. A release beyond the trigger distance calls startLoading, which pins the
 * offset, sets REFRESHING or LOADING_MORE and calls the listener. The caller ends that state with
 * setRefreshing(false) or setLoadingMore(false), which resets to IDLE. A header or footer that
 * implements SwipeStateListener receives the pull callbacks.
 */
package com.ximalaya.xmlyeducation.widgets.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ximalaya.xmlyeducation.R;

/**
 * Pull down to refresh, pull up to load more. Children: the header (id swipe_refresh_header, a
 * SwipeRefreshHeaderLayout), the scrolling target (id swipe_target, else the first other child) and the footer
 * (id swipe_load_more_footer, a SwipeLoadMoreFooterLayout). Header and footer may be left out.
 */
public class SwipeToLoadLayout extends ViewGroup {

    /**
     * The content moves half as far as the finger: a 200 px drag gives an offset of 100.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int IDLE = 0;
    private static final int SWIPING = 1;
    private static final int REFRESHING = 2;
    private static final int LOADING_MORE = 3;

    private View headerView;
    private View targetView;
    private View footerView;
    private SwipeRefreshListener refreshListener;
    private SwipeLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * Any state other than IDLE blocks both a new drag and a start through setRefreshing or
     * setLoadingMore.
     */
    private int status = IDLE;
    // > 0 while the header is pulled down, < 0 while the footer is pulled up
    private int offset;
    // true while the current swipe pulls the header, false while it pulls the footer
    private boolean swipeDown;
    /**
     * The y of the last ACTION_DOWN, whether it was seen in onInterceptTouchEvent or in
     * onTouchEvent. Every drag distance is measured from here, not from the point where the slop
     * was crossed.
     */
    private float downY;
    private final int touchSlop;
    /**
     * 64dp in pixels. It is used when the header or footer is missing or measures 0 high.
     */
    private final int defaultTrigger;
    // stands for a missing header or footer
    private final SwipeStateListener noView;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultTrigger = (int) (64 * getResources().getDisplayMetrics().density);
        // Not added as a child here, so its callbacks have no effect on screen.
        noView = new SwipeRefreshHeaderLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.swipe_refresh_header);
        targetView = findViewById(R.id.swipe_target);
        footerView = findViewById(R.id.swipe_load_more_footer);
        // without a swipe_target, the first other child is the scrolling target
        for (int i = 0; targetView == null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The loop condition checks targetView, so the first non-header, non-footer child
            // wins.
            if (child != headerView && child != footerView) {
                targetView = child;
            }
        }
    }

    public void setOnRefreshListener(SwipeRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(SwipeLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return status == REFRESHING;
    }

    public boolean isLoadingMore() {
        return status == LOADING_MORE;
    }

    /**
     * true starts a refresh as if the header had been pulled (the listener is called);
     * false ends a running one.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            // The call is ignored while disabled or while any drag, refresh or load is running.
            // Two calls with true therefore reach the listener once.
            if (refreshEnabled && status == IDLE) {
                pullState(headerView).onPullStart();
                startLoading(true);
            }
        } else if (status == REFRESHING) {
            // False ends only a running refresh. It never cancels a load-more.
            finish(headerView);
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (loadMoreEnabled && status == IDLE) {
                // Same path as setRefreshing, but through the footer.
                pullState(footerView).onPullStart();
                startLoading(false);
            }
        } else if (status == LOADING_MORE) {
            finish(footerView);
        }
    }

    /**
     * Pins the offset at the trigger height. With a 120 px header the offset is 120, so the header
     * shows fully and the content moves down 120; for the footer it is -120. status is set before
     * the listener runs, so a listener that calls setRefreshing(false) or setLoadingMore(false) at
     * once does end the state.
     */
    private void startLoading(boolean refresh) {
        status = refresh ? REFRESHING : LOADING_MORE;
        View view = refresh ? headerView : footerView;
        offset = refresh ? trigger(view) : -trigger(view);
        // onLayout applies the new offset.
        requestLayout();
        if (refresh) {
            if (headerView instanceof HeaderPullListener) {
                ((HeaderPullListener) headerView).onHeaderPull();
            }
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            if (footerView instanceof FooterPullListener) {
                ((FooterPullListener) footerView).onFooterPull();
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * onPullEnd comes before the reset, and onPullReset after the offset returns to 0 and a layout
     * is requested.
     */
    private void finish(View view) {
        SwipeStateListener state = pullState(view);
        state.onPullEnd();
        status = IDLE;
        offset = 0;
        requestLayout();
        state.onPullReset();
    }

    private int trigger(View view) {
        // A missing header at density 2 gives 128 px (64dp). Otherwise the trigger is the view's
        // natural height from onMeasure.
        return view != null && view.getMeasuredHeight() > 0 ? view.getMeasuredHeight() : defaultTrigger;
    }

    /**
     * A null view, or one not implementing SwipeStateListener, maps to noView, so callers never
     * check for null.
     */
    private SwipeStateListener pullState(View view) {
        if (view instanceof SwipeStateListener) {
            return (SwipeStateListener) view;
        }
        return noView;
    }

    /**
     * dy is the finger's distance from downY, positive downward. Example: slop 16 and dy 20 with
     * the target already at its top starts a header pull. Both directions cannot hold at once,
     * because dy cannot be both above slop and below -slop. The method returns true only when it
     * starts a drag now.
     */
    private boolean beginSwipe(float dy) {
        if (status != IDLE) {
            return false;
        }
        boolean down = dy > touchSlop && refreshEnabled
                && (targetView == null || !targetView.canScrollVertically(-1));
        boolean up = dy < -touchSlop && loadMoreEnabled
                && (targetView == null || !targetView.canScrollVertically(1));
        if (down || up) {
            status = SWIPING;
            swipeDown = down;
            pullState(down ? headerView : footerView).onPullStart();
        }
        return down || up;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event is left to the children, so taps and scrolls on the target still work.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return false;
        }
        // Once beginSwipe starts a drag, this layout takes the rest of the gesture from the
        // target.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && beginSwipe(ev.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Returning true keeps move and up events coming when no child took the down
                // event.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Goes ahead if a drag is already running, or starts one for a gesture that
                // arrived here directly.
                if (status == SWIPING || beginSwipe(dy)) {
                    boolean down = swipeDown;
                    // Clamped so a header drag reversed above its start stays at 0 and never turns
                    // into a footer pull. Example: dy 300 gives 150; dy -40 during a header drag
                    // gives 0.
                    offset = down ? Math.max(0, (int) (dy * DRAG_RATE)) : Math.min(0, (int) (dy * DRAG_RATE));
                    pullState(down ? headerView : footerView).onPullProgress(Math.abs(offset), false, true);
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release decides by distance. With a 120 px header, a 260 px drag (offset 130)
                // starts a refresh, while a 200 px drag (offset 100) snaps back.
                if (status == SWIPING) {
                    View view = swipeDown ? headerView : footerView;
                    pullState(view).onPullRelease();
                    // Reset to IDLE first. startLoading then sets REFRESHING or LOADING_MORE.
                    status = IDLE;
                    if (Math.abs(offset) >= trigger(view)) {
                        // The sign of the offset picks refresh (header) or load-more (footer).
                        startLoading(offset > 0);
                    } else {
                        offset = 0;
                        requestLayout();
                        pullState(view).onPullReset();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Content children get the layout's exact size. Header and footer are measured with an
     * UNSPECIFIED height, so their natural height becomes the trigger distance.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == targetView || (child != headerView && child != footerView)) {
                child.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            } else {
                child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    /**
     * The header's bottom edge sits at the offset, hidden above the top while the offset is 0. The
     * footer starts at height + offset. Example: height 1000, offset -120 and a 120 px footer put
     * the footer at 880–1000 and the content at -120–880.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                child.layout(0, offset - child.getMeasuredHeight(), width, offset);
            } else if (child == footerView) {
                child.layout(0, height + offset, width, height + offset + child.getMeasuredHeight());
            } else {
                child.layout(0, offset, width, height + offset);
            }
        }
    }
}
