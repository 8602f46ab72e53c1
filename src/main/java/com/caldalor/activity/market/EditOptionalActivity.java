/*
 * Lets the user reorder and delete their saved product list held by OptionDao. Products from the
 * DAO fill a drag-sortable, multi-choice list. A drop moves the item and its check state in the
 * adapter and then writes the whole new order back to the DAO. Check changes refresh the "删除(n)"
 * counter, the select-all row toggles every check, and the delete row asks for confirmation,
 * deletes the checked products through the DAO and reloads. initData must run after initView,
 * since it fills mAdapter.
 */
package com.caldalor.activity.market;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.adapter.EditOptionalAdapter;
import com.caldalor.dao.OptionDao;
import com.caldalor.entity.Product;
import com.caldalor.utils.DialogUtil;
import com.caldalor.views.ComTitleView;
import com.caldalor.views.drag.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/***行情编辑*/
@SuppressLint("ResourceAsColor")
public class EditOptionalActivity extends BaseActivity {


    private EditOptionalActivity mContext;

    private ComTitleView mComTitleView;
    private TextView checkAll;
    private ImageView delete;
    private TextView deleteNum;

    private DragSortListView mDragSortListView;
    private EditOptionalAdapter mAdapter;
    private List<Product> options = new ArrayList<>();
    /**
     * Created in onCreate before initView and initData, which both reach it.
     */
    private OptionDao optionDao = null;
    private TextView checkAll_text;
    private LinearLayout linearlayot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_optional);
        mContext = this;

        optionDao = new OptionDao(getApplicationContext());
        initView();
        initData();
    }

    @SuppressLint("NewApi")
    public void initView() {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditOptionalActivity.this.finish();
            }
        });


        // 拖动列表
        mDragSortListView = (DragSortListView) findViewById(R.id.drag_list_view);
        mDragSortListView.setChoiceMode(DragSortListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new EditOptionalAdapter(this, options);
        mDragSortListView.setAdapter(mAdapter);
        mDragSortListView.setDropListener(onDrop);
        mAdapter.changeListener = checkChangeListener;

        checkAll = (TextView) findViewById(R.id.checkAll);
        delete = (ImageView) findViewById(R.id.delete);
        deleteNum = (TextView) findViewById(R.id.delete_number);

        checkAll_text = (TextView) findViewById(R.id.checkAll_text);
        linearlayot = (LinearLayout)findViewById(R.id.linearlayot);

        LinearLayout linearlayot_right = (LinearLayout)findViewById(R.id.linearlayot_right);
        linearlayot_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens when no item is checked; the list is final so the dialog
                // callback can delete exactly what was checked when the row was tapped.
                final List<Product> deleteOptionals = mAdapter.getCheckItems();
                if (deleteOptionals != null && deleteOptionals.size() > 0) {
                    DialogUtil.createToastDialog(mContext, "确定删除所选项？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The list is reloaded from the DAO so it reflects the database. The
                            // counter label is set back to zero and the select-all row is
                            // deselected.
                            optionDao.deleteUserOption(deleteOptionals);
                            initData();
                            deleteNum.setText("删除(0)");
                            linearlayot.setSelected(false);
                        }
                    }, null).show();
                }
            }
        });

        linearlayot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The select-all row's own selected state holds the select-all mode and flips on
                // every tap. With 5 items, selecting gives "删除(5)" and deselecting gives "删除(0)".
                boolean isSelect = !v.isSelected();

                v.setSelected(isSelect);
                mAdapter.setChecks(isSelect);
                if(isSelect){
                    deleteNum.setText("删除(" + mAdapter.getCount() + ")");
                }else{
                    deleteNum.setText("删除(0)");
                }
            }
        });
    }

    /**
     * If the query returns null, the previous options list is kept and set on the adapter again.
     */
    public void initData() {
        List<Product> myOptions = optionDao.queryAllUserOptions();
        if (myOptions != null) {
            options = myOptions;
        }
        mAdapter.setItems(options);
    }

    /**
     * dragList的拖动监听
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop onto the same position is ignored. Otherwise, with [A,B,C] and from 0 to 2,
            // removing A gives [B,C] and inserting at 2 gives [B,C,A]. updateCheck then gets both
            // indices, and the full reordered list is stored.
            if (from != to) {
                Product item = mAdapter.getItem(from);
                mAdapter.remove(item);
                mAdapter.insert(item, to);
                mAdapter.updateCheck(from, to);
                mAdapter.notifyDataSetChanged();
                // 拖拽完成后更新数据库中的数据
                optionDao.updateDrag(mAdapter.getItems());
            }
        }
    };

    private EditOptionalAdapter.CheckChangeListener checkChangeListener = new EditOptionalAdapter.CheckChangeListener() {
        @Override
        public void checkChange() {
            // Called by the adapter on each check change; the label always shows the adapter's
            // current checked count.
            deleteNum.setText("删除(" + mAdapter.getCheckCount() + ")");
        }
    };
}
