/*
 * Backs a list of products with a parallel list of check states that must keep the same length and
 * order. setItems copies the input and clears every check, and getCheckItems pairs the two lists
 * by index. After a drag, remove and insert move the item and updateCheck must move its check the
 * same way; none of the three notifies the list. A check box click stores its state by position
 * and tells the optional listener.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.entity.Product;
import com.caldalor.utils.AppViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the watch-list editor: a check box, name, code and a drag handle. The check states are
 * kept beside the items; updateCheck moves one with its row after a drag.
 */
public class EditOptionalAdapter extends BaseAdapter {

    public interface CheckChangeListener {
        void checkChange();
    }

    /**
     * Optional; called after each check box click, so the owner can refresh counts such as
     * getCheckCount.
     */
    public CheckChangeListener changeListener;

    private final LayoutInflater mInflater;
    private final List<Product> mItems = new ArrayList<>();
    private final List<Boolean> mChecks = new ArrayList<>();

    public EditOptionalAdapter(Context ctx, List<Product> items) {
        mInflater = LayoutInflater.from(ctx);
        setItems(items);
    }

    /** Replaces the rows; every check is cleared. */
    public void setItems(List<Product> items) {
        // Copying first keeps the call correct even when items is the list getItems returned,
        // which clear would otherwise empty.
        List<Product> copy = new ArrayList<>(items);
        mItems.clear();
        mItems.addAll(copy);
        mChecks.clear();
        for (int i = 0; i < mItems.size(); i++) {
            mChecks.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it leave mChecks out of
     * step.
     */
    public List<Product> getItems() {
        return mItems;
    }

    public List<Product> getCheckItems() {
        List<Product> checked = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            if (mChecks.get(i)) {
                checked.add(mItems.get(i));
            }
        }
        return checked;
    }

    public int getCheckCount() {
        return getCheckItems().size();
    }

    public void setChecks(boolean all) {
        for (int i = 0; i < mChecks.size(); i++) {
            mChecks.set(i, all);
        }
        notifyDataSetChanged();
    }

    /** Moves the check state of the row at from to to, as remove and insert moved the row. */
    public void updateCheck(int from, int to) {
        // remove returns the state that was at from, and add puts it back at to within the
        // shortened list. Example: checks [T,F,F] with from 0 and to 2 become [F,F,T].
        mChecks.add(to, mChecks.remove(from));
    }

    public void remove(Product item) {
        // Removes by Product equality and leaves mChecks untouched.
        mItems.remove(item);
    }

    public void insert(Product item, int index) {
        mItems.add(index, item);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Product getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when it moves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_edit_optional, parent, false);
        }
        Product item = getItem(position);
        CheckBox cb = AppViewHolder.get(convertView, R.id.cb_edit_optional);
        TextView tv_name = AppViewHolder.get(convertView, R.id.tv_edit_optional_name);
        TextView tv_code = AppViewHolder.get(convertView, R.id.tv_edit_optional_code);
        tv_name.setText(item.getName());
        tv_code.setText(item.getCode());
        // Set before the listener is attached; a recycled view gets a new listener bound to this
        // position each time.
        cb.setChecked(mChecks.get(position));
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the box's state after the click has toggled it.
                mChecks.set(position, ((CheckBox) v).isChecked());
                if (changeListener != null) {
                    changeListener.checkChange();
                }
            }
        });
        return convertView;
    }
}
