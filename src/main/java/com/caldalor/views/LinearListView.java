/*
 * Rebuilds all children from the adapter on every populate. setAdapter moves the data-set observer
 * to the new adapter and populates, and each later change or invalidation of the data populates
 * again. Each child gets a click listener that reports its position and the adapter's item id. The
 * listener field is read at click time, so a listener set after populating still applies.
 */
package com.caldalor.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every item of a ListAdapter as a child (for a list inside a
 * ScrollView). It lays out again when the adapter's data changes. Vertical unless the layout
 * says otherwise.
 */
public class LinearListView extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical is set only when the layout gives no android:orientation, since LinearLayout's
        // own default is horizontal.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering keeps changes in the old adapter from rebuilding this view after it is
            // replaced.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void populate() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        boolean vertical = getOrientation() == VERTICAL;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final int position = i;
            // A null convertView is passed, so the adapter builds a new view for every item on
            // each populate; no views are recycled.
            View child = mAdapter.getView(i, null, this);
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(LinearListView.this, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            // Children without layout params fill the width in a vertical layout and the height in
            // a horizontal one, and wrap the other dimension.
            if (child.getLayoutParams() == null) {
                addView(child, new LayoutParams(vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                        vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                addView(child);
            }
        }
    }
}
