/*
 * Moves a header and the first non-header child by one integer offset, set by finger drags and by
 * a ValueAnimator, and steps a RefreshState machine from it. Touches pass through
 * onInterceptTouchEvent and onTouchEvent to startDragIfAllowed, which asks the RefreshListener
 * before a drag begins; each move updates offset and state and tells every RefreshHeader through
 * onMove. On release, onRelease picks refresh, load or spring-back, and a close animation that
 * runs to 0 ends in reset, the only way back to RESET, the single state from which a new drag or
 * autoRefresh may begin.
 */
package com.rallevel.library.widget.refresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新布局
 * <p>
 * The header view sits above the content and comes down with the pull; releasing past the
 * header's height refreshes (RefreshListener.onRefresh) until refreshComplete(). A pull up that the
 * listener allows (canLoadMore) calls onLoadMore on release and springs back.
 */
public class RefreshFrameLayout extends FrameLayout {

    /**
     * Offset grows by finger travel divided by 1.8, so a 90 px pull moves the header 50 px.
     */
    private static final float RESISTANCE = 1.8f;
    /**
     * Length in ms of every offset animation, opening or closing.
     */
    private static final int DURATION = 300;

    private View headerView;
    private final List<RefreshHeader> refreshHeaders = new ArrayList<>();
    private RefreshListener refreshListener;
    /**
     * Stays COMPLETE while springing back; only reset returns it to RESET.
     */
    private RefreshState state = RefreshState.RESET;

    private boolean refreshEnabled = true;
    private boolean contentMovable = true;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Fixed when a drag starts; picks the clamp side and the load or refresh states for the whole
     * drag.
     */
    private boolean pullingUp;
    /**
     * Positive when pulled down, negative when pulled up, 0 at rest; applyOffset turns it into
     * translationY.
     */
    private int offset;
    private ValueAnimator offsetAnimator;

    public RefreshFrameLayout(Context context) {
        this(context, null);
    }

    public RefreshFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A layout that names RefreshFrameLayout itself gets a plain header (a spinner), so its pull
     * refreshes too; subclasses set theirs in their constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (headerView == null) {
            FrameLayout header = new FrameLayout(getContext());
            // 60 dp, e.g. 180 px at density 3; the same value getRefreshDistance falls back to.
            header.setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
            header.addView(new ProgressBar(getContext()), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // Added after the inflated children, so getContentView still returns the first XML
            // child.
            setHeaderView(header);
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    /**
     * The header is added as a child; it stays GONE while nothing is pulled.
     */
    public void setHeaderView(View header) {
        // Removing the old header keeps a single header child; passing null leaves none, and
        // autoRefresh and drags then do nothing.
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        if (header != null) {
            header.setVisibility(GONE);
            addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void addRefreshHeader(RefreshHeader header) {
        // Null and already registered headers are ignored, so each one gets every callback once.
        if (header != null && !refreshHeaders.contains(header)) {
            refreshHeaders.add(header);
        }
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    /**
     * true: the content moves down with the header; false: the header slides over the content.
     */
    public void enableContentView(boolean enable) {
        contentMovable = enable;
        applyOffset();
    }

    /**
     * Opens the header and refreshes as if the user had pulled.
     */
    public void autoRefresh() {
        // Only from RESET, so it can't restart a refresh or cut into a drag or spring-back.
        if (state != RefreshState.RESET || headerView == null || refreshListener == null) {
            return;
        }
        // Measures the header first so startRefresh opens it to its real height.
        showHeader();
        startRefresh();
    }

    /**
     * 刷新完成，收起头部
     */
    public void refreshComplete() {
        if (state != RefreshState.REFRESHING) {
            return;
        }
        // Set before animating, because reset at the end of the close does nothing while
        // REFRESHING.
        state = RefreshState.COMPLETE;
        for (RefreshHeader header : refreshHeaders) {
            header.onRefreshComplete(this);
        }
        animateOffsetTo(0);
    }

    public void finishRefresh() {
        refreshComplete();
    }

    public void finishRefreshing() {
        refreshComplete();
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                return child;
            }
        }
        return null;
    }

    private int getRefreshDistance() {
        // The header's measured height, or 60 dp when there is no header or it hasn't been
        // measured yet.
        int height = headerView == null ? 0 : headerView.getMeasuredHeight();
        return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void showHeader() {
        if (headerView != null && headerView.getVisibility() != VISIBLE) {
            headerView.setVisibility(VISIBLE);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // Measured at once with exact width and free height, so getRefreshDistance and
            // onLayout have its height before the requested layout pass runs.
            headerView.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 头部放在内容上方，随 offset 平移进入可见区域
        if (headerView != null && headerView.getVisibility() != GONE) {
            int headerHeight = headerView.getMeasuredHeight();
            headerView.layout(getPaddingLeft(), getPaddingTop() - headerHeight,
                    getPaddingLeft() + headerView.getMeasuredWidth(), getPaddingTop());
        }
        // Re-applies the translations after every layout so header and content match offset.
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled layout never takes the gesture, leaving every touch to its children.
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfAllowed(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Stays false until a move passes the slop in an allowed direction; once true the rest of
        // the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                // Claiming DOWN keeps MOVE events coming here when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfAllowed(ev.getY());
                    // The move that starts a drag doesn't shift the offset; startDragIfAllowed set
                    // lastY to it, so the next move's delta starts there.
                    return dragging;
                }
                float delta = (ev.getY() - lastY) / RESISTANCE;
                lastY = ev.getY();
                // Pull limited to half the view's height, e.g. 800 for 1600 px; three refresh
                // distances when not laid out yet.
                int max = getHeight() > 0 ? getHeight() / 2 : getRefreshDistance() * 3;
                int target = (int) (offset + delta);
                // Each direction stops at 0, so reversing a pull down past its start can't turn it
                // into a pull up.
                offset = pullingUp ? Math.max(-max, Math.min(0, target)) : Math.min(max, Math.max(0, target));
                updatePullState();
                applyOffset();
                notifyMove(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Headers hear the finger lift before onRelease changes state to REFRESHING or
                    // COMPLETE.
                    for (RefreshHeader header : refreshHeaders) {
                        header.onPullEnd(this);
                    }
                    onRelease();
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    private void startDragIfAllowed(float y) {
        float dy = y - downY;
        // No drag while refreshing or springing back, since state leaves RESET until reset runs.
        if (Math.abs(dy) <= touchSlop || state != RefreshState.RESET || refreshListener == null) {
            return;
        }
        View content = getContentView();
        if (content == null || headerView == null) {
            return;
        }
        // refreshEnabled gates only pulling down; pulling up depends on canLoadMore alone.
        if (dy > 0 && refreshEnabled && refreshListener.canRefresh(this, content, headerView)) {
            pullingUp = false;
            showHeader();
        } else if (dy < 0 && refreshListener.canLoadMore(this, content, headerView)) {
            pullingUp = true;
        } else {
            return;
        }
        dragging = true;
        lastY = y;
        // Keeps parents such as scrolling lists from taking the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void updatePullState() {
        // With a 180 px distance, a pull-down offset of 120 gives PULL_TO_REFRESH and 200 gives
        // RELEASE_TO_REFRESH; -200 gives RELEASE_TO_LOAD when pulling up.
        boolean past = Math.abs(offset) >= getRefreshDistance();
        if (pullingUp) {
            state = past ? RefreshState.RELEASE_TO_LOAD : RefreshState.PULL_TO_LOAD;
        } else {
            state = past ? RefreshState.RELEASE_TO_REFRESH : RefreshState.PULL_TO_REFRESH;
        }
    }

    private void onRelease() {
        if (state == RefreshState.RELEASE_TO_REFRESH) {
            startRefresh();
        } else if (state == RefreshState.RELEASE_TO_LOAD) {
            // Load more springs back at once and calls onLoadMore without waiting for
            // refreshComplete.
            state = RefreshState.COMPLETE;
            animateOffsetTo(0);
            refreshListener.onLoadMore(this);
        } else {
            // Released short of the distance: spring back with no listener call.
            state = RefreshState.COMPLETE;
            animateOffsetTo(0);
        }
    }

    private void startRefresh() {
        state = RefreshState.REFRESHING;
        // A non-zero target, so the end of this animation never calls reset and the header stays
        // open.
        animateOffsetTo(getRefreshDistance());
        for (RefreshHeader header : refreshHeaders) {
            header.onRefreshing(this);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void animateOffsetTo(final int target) {
        if (offsetAnimator != null) {
            // Cancelling also fires the old animator's end callback; its canceled flag below keeps
            // that from resetting.
            offsetAnimator.cancel();
        }
        offsetAnimator = ValueAnimator.ofInt(offset, target);
        offsetAnimator.setDuration(DURATION);
        offsetAnimator.addUpdateListener(animation -> {
            offset = (int) animation.getAnimatedValue();
            applyOffset();
            notifyMove(false);
        });
        offsetAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a close that ran to its end resets; e.g. refreshComplete during the opening
                // animation cancels it, and the new close resets instead.
                if (!canceled && target == 0) {
                    reset();
                }
            }
        });
        offsetAnimator.start();
    }

    private void reset() {
        // Does nothing while REFRESHING, so a refresh ends only through refreshComplete.
        if (state == RefreshState.REFRESHING) {
            return;
        }
        offset = 0;
        applyOffset();
        state = RefreshState.RESET;
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        for (RefreshHeader header : refreshHeaders) {
            header.onReset(this);
        }
    }

    private void applyOffset() {
        if (headerView != null) {
            // The header follows only downward offsets; a pull up leaves it in place.
            headerView.setTranslationY(Math.max(offset, 0));
        }
        View content = getContentView();
        if (content != null) {
            // Content always follows pull-ups, but follows pull-downs only when contentMovable;
            // e.g. offset 100 with it false moves the header 100 and the content 0.
            content.setTranslationY(contentMovable || offset < 0 ? offset : 0);
        }
    }

    private void notifyMove(boolean isDragging) {
        int distance = getRefreshDistance();
        // Capped at 100 so it fits in a byte; e.g. offset 90 over a distance of 180 gives 50.
        byte percent = (byte) Math.min(100, Math.abs(offset) * 100 / distance);
        for (RefreshHeader header : refreshHeaders) {
            header.onMove(this, isDragging, percent, state);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelled first, so no pending animation frame moves the offset after the reset below.
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        // 未在刷新中的头部直接收起，重新挂上时可再次下拉
        if (state != RefreshState.REFRESHING) {
            reset();
        }
    }
}
