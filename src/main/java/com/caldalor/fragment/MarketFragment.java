/*
 * Hosts two child fragments in one container and keeps one of them shown, following the radio
 * group in the title bar. onCreateView reuses the children that the child FragmentManager already
 * holds under the tags "optional" and "stock", or adds both with the stock one hidden. The current
 * field then tracks which child is shown. notifyChildren combines the tab's own visibility with
 * that choice, so a child hears true only while the tab is on screen and it is the chosen one.
 */
package com.caldalor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.caldalor.R;
import com.caldalor.fragment.market.OptionalFragment;
import com.caldalor.fragment.market.StockFragment;
import com.caldalor.views.ComTitleView;

/**
 * 行情 tab: the title bar switches between 自选 (OptionalFragment) and 行情 (StockFragment), hosted
 * as child fragments that are shown and hidden. Only the shown one is told it is visible.
 */
public class MarketFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    /** The title bar's right button; both children point it at EditOptionalActivity. */
    public View btn_right;
    private OptionalFragment optionalFragment;
    private StockFragment stockFragment;
    private BaseFragment current;
    private boolean visible = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market, null);
        // Assigned before the children are added: they read it when they create their views.
        btn_right = ((ComTitleView) view.findViewById(R.id.main_title)).getRightView();
        RadioGroup rg_market = (RadioGroup) view.findViewById(R.id.rg_market);
        FragmentManager fm = getChildFragmentManager();
        // The children are looked up by tag first, so a view recreated after a restore reuses the
        // children the manager re-attached instead of adding a second pair.
        optionalFragment = (OptionalFragment) fm.findFragmentByTag("optional");
        stockFragment = (StockFragment) fm.findFragmentByTag("stock");
        // A new pair is made if either tag is missing. Both are added in one transaction, and the
        // stock child is hidden so the optional child shows first.
        if (optionalFragment == null || stockFragment == null) {
            optionalFragment = new OptionalFragment();
            stockFragment = new StockFragment();
            fm.beginTransaction().add(R.id.market_container, optionalFragment, "optional")
                    .add(R.id.market_container, stockFragment, "stock").hide(stockFragment).commit();
        }
        // The choice comes from the checked button rather than from which child is hidden, so a
        // restored radio state picks the matching child.
        current = rg_market.getCheckedRadioButtonId() == R.id.rb_stock ? stockFragment : optionalFragment;
        rg_market.setOnCheckedChangeListener(this);
        notifyChildren();
        return view;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        current = checkedId == R.id.rb_stock ? stockFragment : optionalFragment;
        getChildFragmentManager().beginTransaction().show(current)
                .hide(current == stockFragment ? optionalFragment : stockFragment).commit();
        notifyChildren();
    }

    @Override
    public void onFragmentVisible(boolean visible) {
        super.onFragmentVisible(visible);
        this.visible = visible;
        // Before onCreateView both children are still null, so the flag is only stored here;
        // onCreateView applies it later through notifyChildren.
        if (current != null) {
            notifyChildren();
        }
    }

    private void notifyChildren() {
        optionalFragment.onFragmentVisible(visible && current == optionalFragment);
        stockFragment.onFragmentVisible(visible && current == stockFragment);
    }
}
