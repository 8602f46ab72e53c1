/*
 * Inflates the header or footer layout and keeps its views. setState sets the progress bar's
 * visibility and the hint text from the state, and onPull changes only the content's transparency.
 * PullToRefreshBase reads getState to tell whether a refresh or a load is running.
 */
package com.caldalor.views.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldalor.R;

/**
 * The header (pull down to refresh) or footer (pull up to load more) of PullToRefreshBase: a
 * progress bar, a hint that follows the state and, in the header, the last-updated label.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final boolean mHeader;
    private final View mContent;
    private final View mProgress;
    private final TextView mHint;
    private final View mTimeRow;
    private final TextView mTime;
    /**
     * Starts as NONE and becomes RESET before the constructor returns.
     */
    private State mState = State.NONE;

    LoadingLayout(Context context, boolean header) {
        super(context);
        mHeader = header;
        inflate(context, header ? R.layout.pull_to_refresh_header : R.layout.pull_to_refresh_footer, this);
        mContent = findViewById(R.id.ptr_content);
        mProgress = findViewById(R.id.ptr_progress);
        mHint = (TextView) findViewById(R.id.ptr_hint);
        mTimeRow = findViewById(R.id.ptr_time_row);
        mTime = (TextView) findViewById(R.id.ptr_time);
        setState(State.RESET);
    }

    @Override
    public int getContentSize() {
        // The full height comes from dimensions; PullToRefreshBase uses it as the child's height,
        // as the hidden padding and as the pull distance that starts a refresh.
        return getResources().getDimensionPixelSize(mHeader ? R.dimen.ptr_header_height : R.dimen.ptr_footer_height);
    }

    /**
     * Alpha runs from 0.3 with no pull to 1 at scale 1, e.g. scale 0.5 gives 0.65; larger scales
     * are clamped at 1.
     */
    @Override
    public void onPull(float scale) {
        // fades in while pulled, full once the pull would start the refresh
        mContent.setAlpha(Math.min(1f, 0.3f + 0.7f * scale));
    }

    @Override
    public void setState(State state) {
        mState = state;
        mProgress.setVisibility(state == State.REFRESHING || state == State.LOADING ? VISIBLE : GONE);
        // Clears any fade left by onPull, so every state change shows the content fully.
        mContent.setAlpha(1f);
        int text;
        switch (state) {
            case RELEASE_TO_REFRESH:
                text = mHeader ? R.string.ptr_release_refresh : R.string.ptr_release_load;
                break;
            case REFRESHING:
            case LOADING:
                text = mHeader ? R.string.ptr_refreshing : R.string.ptr_loading;
                break;
            case NO_MORE_DATA:
                text = R.string.ptr_no_more;
                break;
            default:
                text = mHeader ? R.string.ptr_pull_down : R.string.ptr_pull_up;
        }
        mHint.setText(text);
    }

    @Override
    public State getState() {
        return mState;
    }

    void setLastUpdatedLabel(CharSequence label) {
        // A layout without a ptr_time view ignores the label; an empty or null label hides the
        // whole time row.
        if (mTime != null) {
            mTime.setText(label);
            mTimeRow.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
        }
    }
}
