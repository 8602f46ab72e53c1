/*
 * Brings header and footer into view by scrolling this layout itself: a negative scrollY reveals
 * the header, a positive one the footer, and zero shows only the content. onInterceptTouchEvent
 * takes a gesture once it passes the touch slop in a direction pullDirection allows. onTouchEvent
 * then scrolls with the finger through pull, and the release either starts a refresh or load or
 * animates back. The header and footer states record what is running, since REFRESHING on the
 * header means a refresh and on the footer a load. The complete methods reset those states.
 */
package com.caldalor.views.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.caldalor.views.pulltorefresh.ILoadingLayout.State;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. Negative paddings
 * keep header and footer out of sight; pulling scrolls this layout to show them. Pulling down at
 * the top past the header's height and releasing starts a refresh (onPullDownToRefresh), pulling
 * up at the end past the footer starts loading more (onPullUpToRefresh); the complete calls end
 * them.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves the content by this fraction of its own travel. */
    private static final float OFFSET_RADIO = 2.5f;
    /**
     * The direction of the current gesture, chosen once and kept in mPull until up or cancel.
     */
    private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private OnRefreshListener<T> mListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private float mLastY = -1;
    private int mPull = PULL_NONE;
    private ValueAnimator mAnimator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new LoadingLayout(context, true);
        mFooter = new LoadingLayout(context, false);
        // The subclass method runs from this constructor, before the subclass's own fields are
        // initialised.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeader.getContentSize()));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mFooter.getContentSize()));
        // Negative top and bottom padding equal to the header and footer heights place them just
        // outside the visible area, e.g. a 60 px header lies from -60 to 0, so scrollY -60 shows
        // all of it.
        setPadding(0, -mHeader.getContentSize(), 0, -mFooter.getContentSize());
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content shows its top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    /** True when the content shows its end, so a pull up may start. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeader.setLastUpdatedLabel(label);
    }

    public boolean isPullRefreshing() {
        return mHeader.getState() == State.REFRESHING;
    }

    public boolean isPullLoading() {
        return mFooter.getState() == State.REFRESHING;
    }

    /** After delayMillis shows the header refreshing and calls onPullDownToRefresh. */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        // Posting runs the start on the UI thread after the delay; startRefreshing leaves a
        // refresh that is already running alone.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startRefreshing(smoothScroll);
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        if (isPullRefreshing()) {
            mHeader.setState(State.RESET);
            if (getScrollY() < 0) {
                scrollToY(0, true);
            }
        }
    }

    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            mFooter.setState(State.RESET);
            if (getScrollY() > 0) {
                scrollToY(0, true);
            }
        }
    }

    private void startRefreshing(boolean smoothScroll) {
        if (isPullRefreshing()) {
            return;
        }
        mHeader.setState(State.REFRESHING);
        scrollToY(-mHeader.getContentSize(), smoothScroll);
        if (mListener != null) {
            mListener.onPullDownToRefresh(this);
        }
    }

    private void startLoading() {
        mFooter.setState(State.REFRESHING);
        scrollToY(mFooter.getContentSize(), true);
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    private void scrollToY(int y, boolean smooth) {
        // Any running animation is cancelled first, so two animators never drive scrollY at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!smooth) {
            scrollTo(0, y);
            return;
        }
        // Animates from the current scroll position to y in 150 ms, calling scrollTo on each
        // frame.
        mAnimator = ValueAnimator.ofInt(getScrollY(), y).setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Decides from a move of dy whether this gesture pulls the header or the footer. */
    private int pullDirection(float dy) {
        // Down is chosen when the header is already partly shown, or when the finger moves down
        // while the content is at its top; up is checked only when down is not chosen. A running
        // load blocks a pull down, and a running refresh blocks a pull up.
        if (mPullRefreshEnabled && !isPullLoading() && (getScrollY() < 0 || dy > 0 && isReadyForPullDown())) {
            return PULL_DOWN;
        }
        if (mPullLoadEnabled && !isPullRefreshing() && (getScrollY() > 0 || dy < 0 && isReadyForPullUp())) {
            return PULL_UP;
        }
        return PULL_NONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mPull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                // The direction is fixed once the finger has moved beyond the touch slop, and
                // mLastY moves to that point so the pull is measured from there, not from the
                // press.
                if (mPull == PULL_NONE && Math.abs(dy) > mTouchSlop) {
                    mLastY = ev.getY();
                    mPull = pullDirection(dy);
                }
                break;
            default:
                mPull = PULL_NONE;
        }
        // Returning true takes the rest of the gesture from the child; PULL_NONE leaves it with
        // the content view.
        return mPull != PULL_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // When the gesture reached this view without being intercepted, mPull is still
                // NONE, and the direction is decided on this move.
                if (mPull == PULL_NONE) {
                    mPull = pullDirection(dy);
                }
                if (mPull == PULL_DOWN) {
                    // The finger's move is divided by OFFSET_RADIO, e.g. dy 25 px moves scrollY by
                    // 10 px. The header's range is clamped to at most 0 and the footer's to at
                    // least 0, so a pull never crosses over.
                    pull(mHeader, Math.min(0, getScrollY() - (int) (dy / OFFSET_RADIO)), isPullRefreshing());
                } else if (mPull == PULL_UP) {
                    pull(mFooter, Math.max(0, getScrollY() - (int) (dy / OFFSET_RADIO)), isPullLoading());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull == PULL_DOWN) {
                    // The state that pull set tells whether the release came past the threshold.
                    if (mHeader.getState() == State.RELEASE_TO_REFRESH) {
                        startRefreshing(true);
                    } else {
                        if (!isPullRefreshing()) {
                            mHeader.setState(State.RESET);
                        }
                        // A refresh that is running keeps the header fully open; otherwise the
                        // layout scrolls back to 0.
                        scrollToY(isPullRefreshing() ? -mHeader.getContentSize() : 0, true);
                    }
                } else if (mPull == PULL_UP) {
                    if (mFooter.getState() == State.RELEASE_TO_REFRESH) {
                        startLoading();
                    } else {
                        if (!isPullLoading()) {
                            mFooter.setState(State.RESET);
                        }
                        scrollToY(isPullLoading() ? mFooter.getContentSize() : 0, true);
                    }
                }
                mPull = PULL_NONE;
                return true;
        }
        return false;
    }

    private void pull(LoadingLayout layout, int scrollY, boolean busy) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        scrollTo(0, scrollY);
        if (!busy) {
            // Scale is the pulled distance over the layout's height, e.g. 90 px of a 60 px header
            // gives 1.5 and RELEASE_TO_REFRESH, while exactly 1 stays PULL_TO_REFRESH. While busy,
            // the state and the fade are left as they are.
            float scale = Math.abs(scrollY) / (float) layout.getContentSize();
            layout.setState(scale > 1f ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
            layout.onPull(scale);
        }
    }
}
