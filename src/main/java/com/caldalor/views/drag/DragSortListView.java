/*
 * Tracks a drag with mFrom and mTo: a long click starts it at the pressed row, each move sets mTo
 * to the row under the finger, and the release ends it. While a drag runs, onTouchEvent consumes
 * every event, and dispatchDraw paints a half-transparent snapshot of the row at the finger's
 * height. mY is refreshed on each touch event, so startDrag measures the grab offset from the last
 * position the finger reported.
 */
package com.caldalor.views.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered: long-press a row, drag it (a copy follows the finger)
 * and release; the DropListener then hears drop(from, to) with the adapter positions.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    /**
     * INVALID_POSITION here means no drag is in progress; both onTouchEvent and dispatchDraw check
     * it.
     */
    private int mFrom = INVALID_POSITION;
    private int mTo = INVALID_POSITION;
    private float mY;
    /**
     * Distance from the row's top to the finger at the grab, e.g. a row at top 200 grabbed at y
     * 230 gives 30, so the snapshot keeps the same spot under the finger.
     */
    private float mGrabOffset;
    private Bitmap mDragBitmap;
    private final Paint mDragPaint = new Paint();

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragPaint.setAlpha(180);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    private void startDrag(View row, int position) {
        mFrom = position;
        mTo = position;
        mGrabOffset = mY - row.getTop();
        // A row that is not laid out has no size to copy; the drag then runs without a snapshot.
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(mDragBitmap));
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mY = ev.getY();
        if (mFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition(getWidth() / 2, (int) mY);
                // Between rows pointToPosition finds nothing. Above the first child the target
                // becomes the first visible row, and below the last child the last visible row;
                // otherwise mTo keeps its value.
                if (position != INVALID_POSITION) {
                    mTo = position;
                } else if (getChildCount() > 0 && mY < getChildAt(0).getTop()) {
                    mTo = getFirstVisiblePosition();
                } else if (getChildCount() > 0 && mY > getChildAt(getChildCount() - 1).getBottom()) {
                    mTo = getLastVisiblePosition();
                }
                // Within the top or bottom eighth of the list it scrolls a sixteenth of the height
                // per move, e.g. a list 800 px high scrolls 50 px when the finger is above y 100.
                if (mY < getHeight() / 8) {
                    smoothScrollBy(-getHeight() / 16, 50);
                } else if (mY > getHeight() * 7 / 8) {
                    smoothScrollBy(getHeight() / 16, 50);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dropped = ev.getActionMasked() == MotionEvent.ACTION_UP;
                int from = mFrom, to = mTo;
                mFrom = INVALID_POSITION;
                mDragBitmap = null;
                invalidate();
                // the list's own gesture ends without a click
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                // A cancel ends the drag without telling the listener; only a release reports the
                // move, even when from equals to.
                if (dropped && mDropListener != null) {
                    mDropListener.drop(from, to);
                }
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFrom != INVALID_POSITION && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mY - mGrabOffset, mDragPaint);
        }
    }
}
