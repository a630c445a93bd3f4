// Stand-in for SmartRefreshLayout 1.x (not served here): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 下拉刷新、上拉加载的容器：内容到顶后下拉超过头部高度即刷新，到底后上拉超过尾部高度即加载更多；
 * autoRefresh()/autoLoadMore() 直接进入刷新/加载。进入时回调监听器，finishXxx 结束并复位。
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL_DOWN = 1;
    private static final int STATE_PULL_UP = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_LOADING = 4;

    private static DefaultRefreshInitializer sRefreshInitializer;
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    private RefreshHeader mRefreshHeader;
    private RefreshFooter mRefreshFooter;
    private View mRefreshContent;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;

    private int mState = STATE_NONE;
    private boolean mFooterNoMoreData;
    /**
     * Stored but never read: the library animates the content back over this duration, while this
     * stub moves it in one step through moveSpinner.
     */
    private int mReboundDuration = 300;
    private float mHeaderMaxDragRate = 2.5f;
    private float mDragRate = 0.5f;
    /**
     * Stored but never read: the library starts loading on its own when the content scrolls to the
     * bottom, which this stub never does; loading starts here only on a pull-up past the footer or
     * autoLoadMore().
     */
    private boolean mEnableAutoLoadMore = true;
    /**
     * Stored but never read, like mEnableOverScrollDrag: the library bounces or drags the content
     * past its edges when these flags are on, and this stub does neither.
     */
    private boolean mEnableOverScrollBounce = true;
    private boolean mEnableLoadMoreWhenContentNotFull = true;
    private boolean mEnableOverScrollDrag = false;

    private final int mTouchSlop;
    private final int mDefaultExtent;
    private float mDownY;
    private int mSpinner;

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer initializer) {
        sRefreshInitializer = initializer;
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultExtent = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        if (sRefreshInitializer != null) {
            sRefreshInitializer.initialize(context, this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupChildren();
    }

    private void setupChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mRefreshHeader == null && child instanceof RefreshHeader) {
                mRefreshHeader = (RefreshHeader) child;
            } else if (mRefreshFooter == null && child instanceof RefreshFooter) {
                mRefreshFooter = (RefreshFooter) child;
            } else if (mRefreshContent == null && !(child instanceof RefreshHeader) && !(child instanceof RefreshFooter)) {
                mRefreshContent = child;
            }
        }
        if (mRefreshHeader == null) {
            mRefreshHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(getContext(), this) : new DefaultView(getContext(), true);
            addEdgeView(mRefreshHeader.getView(), Gravity.TOP);
        }
        if (mRefreshFooter == null) {
            mRefreshFooter = sFooterCreator != null ? sFooterCreator.createRefreshFooter(getContext(), this) : new DefaultView(getContext(), false);
            addEdgeView(mRefreshFooter.getView(), Gravity.BOTTOM);
        }
        moveSpinner(mSpinner);
    }

    private void addEdgeView(View view, int gravity) {
        if (view.getParent() == this) return;
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveSpinner(mSpinner);
    }

    private int headerHeight() {
        View v = mRefreshHeader == null ? null : mRefreshHeader.getView();
        return v == null || v.getHeight() == 0 ? mDefaultExtent : v.getHeight();
    }

    private int footerHeight() {
        View v = mRefreshFooter == null ? null : mRefreshFooter.getView();
        return v == null || v.getHeight() == 0 ? mDefaultExtent : v.getHeight();
    }

    /**
     * spinner > 0 时内容下移露出头部，< 0 时上移露出尾部。
     */
    private void moveSpinner(int spinner) {
        mSpinner = spinner;
        if (mRefreshContent != null) mRefreshContent.setTranslationY(spinner);
        if (mRefreshHeader != null) {
            View header = mRefreshHeader.getView();
            header.setTranslationY(spinner - headerHeight());
            header.setVisibility(spinner > 0 ? VISIBLE : INVISIBLE);
        }
        if (mRefreshFooter != null) {
            View footer = mRefreshFooter.getView();
            footer.setTranslationY(spinner + footerHeight());
            footer.setVisibility(spinner < 0 ? VISIBLE : INVISIBLE);
        }
    }

    // ---- 手势 ----

    private boolean canPullDown() {
        return mRefreshContent == null || !mRefreshContent.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        if (mLoadMoreListener == null || mFooterNoMoreData) return false;
        if (mRefreshContent == null) return true;
        boolean atBottom = !mRefreshContent.canScrollVertically(1);
        boolean notFull = !mRefreshContent.canScrollVertically(-1);
        return atBottom && (!notFull || mEnableLoadMoreWhenContentNotFull);
    }

    /**
     * Drags are claimed only by intercepting touches; unlike the library, this stub has no
     * nested-scrolling support.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState != STATE_NONE) return mState == STATE_PULL_DOWN || mState == STATE_PULL_UP;
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && canPullDown()) {
                    mState = STATE_PULL_DOWN;
                    return true;
                }
                if (dy < -mTouchSlop && canPullUp()) {
                    mState = STATE_PULL_UP;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return mState == STATE_NONE;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - mDownY;
                if (mState == STATE_NONE) {
                    if (dy > mTouchSlop && canPullDown()) mState = STATE_PULL_DOWN;
                    else if (dy < -mTouchSlop && canPullUp()) mState = STATE_PULL_UP;
                }
                if (mState == STATE_PULL_DOWN) {
                    moveSpinner((int) Math.min(Math.max(0, dy * mDragRate), headerHeight() * mHeaderMaxDragRate));
                } else if (mState == STATE_PULL_UP) {
                    moveSpinner((int) Math.max(Math.min(0, dy * mDragRate), -footerHeight() * mHeaderMaxDragRate));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_PULL_DOWN) {
                    mState = STATE_NONE;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mSpinner >= headerHeight()) {
                        startRefresh();
                    } else {
                        moveSpinner(0);
                    }
                } else if (mState == STATE_PULL_UP) {
                    mState = STATE_NONE;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && -mSpinner >= footerHeight()) {
                        startLoadMore();
                    } else {
                        moveSpinner(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        mState = STATE_REFRESHING;
        moveSpinner(headerHeight());
        // 刷新时恢复"还有更多"
        if (mFooterNoMoreData) {
            mFooterNoMoreData = false;
            if (mRefreshFooter != null) mRefreshFooter.setNoMoreData(false);
        }
        if (mRefreshHeader != null) {
            mRefreshHeader.onStartAnimator(this, headerHeight(), (int) (headerHeight() * mHeaderMaxDragRate));
        }
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        mState = STATE_LOADING;
        moveSpinner(-footerHeight());
        if (mRefreshFooter != null) {
            mRefreshFooter.onStartAnimator(this, footerHeight(), (int) (footerHeight() * mHeaderMaxDragRate));
        }
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore(this);
        }
    }

    private void runDelayed(Runnable action, int delayed) {
        if (delayed <= 0) {
            action.run();
        } else {
            postDelayed(action, delayed);
        }
    }

    // ---- RefreshLayout ----

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setReboundDuration(int duration) {
        mReboundDuration = duration;
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        mHeaderMaxDragRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        mEnableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        mEnableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        mEnableLoadMoreWhenContentNotFull = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(0);
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        runDelayed(() -> {
            if (mState != STATE_REFRESHING) return;
            int duration = mRefreshHeader == null ? 0 : mRefreshHeader.onFinish(this, true);
            mState = STATE_NONE;
            runDelayed(() -> {
                if (mState == STATE_NONE) moveSpinner(0);
            }, duration);
        }, delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(0);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(int delayed) {
        runDelayed(() -> finishLoadMoreNow(false), delayed);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        runDelayed(() -> finishLoadMoreNow(true), 0);
        return this;
    }

    private void finishLoadMoreNow(boolean noMoreData) {
        if (noMoreData) {
            mFooterNoMoreData = true;
            if (mRefreshFooter != null) mRefreshFooter.setNoMoreData(true);
        }
        if (mState != STATE_LOADING) return;
        if (mRefreshFooter != null) mRefreshFooter.onFinish(this, true);
        mState = STATE_NONE;
        moveSpinner(0);
    }

    /**
     * Jumps straight into the refreshing state and calls the listener at once; the library first
     * animates the header open.
     */
    @Override
    public boolean autoRefresh() {
        if (mState != STATE_NONE) return false;
        startRefresh();
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (mState != STATE_NONE || mFooterNoMoreData || mLoadMoreListener == null) return false;
        startLoadMore();
        return true;
    }

    /**
     * 没有设置默认创建器时使用的文字头部/尾部。
     */
    private static class DefaultView extends TextView implements RefreshHeader, RefreshFooter {
        private final boolean header;
        private boolean noMoreData;

        DefaultView(Context context, boolean header) {
            super(context);
            this.header = header;
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setTextColor(0xff666666);
            setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
            setText(header ? "下拉可以刷新" : "上拉加载更多");
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
            setText(header ? "正在刷新..." : "正在加载...");
        }

        @Override
        public int onFinish(RefreshLayout refreshLayout, boolean success) {
            setText(header ? "下拉可以刷新" : noMoreData ? "没有更多数据了" : "上拉加载更多");
            return 0;
        }

        @Override
        public boolean setNoMoreData(boolean noMoreData) {
            this.noMoreData = noMoreData;
            setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
            return true;
        }
    }
}
