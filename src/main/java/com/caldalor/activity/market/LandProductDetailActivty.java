/*
 * Shows chart fragments for one product, passed as the "object" extra, with five tabs: minute,
 * five-day, day, week and month. onCreate sets the layout only when the product is present.
 * initViews colors the title from the "color" extra and picks the start tab from the "cycle"
 * extra, with minute as the default. performClick then drives onClick, which moves the selection
 * and replaces the fragment container. On finish, the selected tab is returned as a cycle string
 * with result code 10, using the same strings the "cycle" extra accepts.
 */
package com.caldalor.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.entity.Product;
import com.caldalor.fragment.market.FiveDayKlineFragment;
import com.caldalor.fragment.market.KLineFragment;
import com.caldalor.fragment.market.TimesFragment;
import com.caldalor.utils.ConvertUtil;

public class LandProductDetailActivty extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LandProductDetailAct";
    LandProductDetailActivty context = this;
    Product productObj;

    View tv_1m;

    View tv_5d;

    View tv_day;     //日线

    View tv_week;    //周线

    View tv_month;    //月K

    View selectView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without the extra, no layout is set and no views are found, so selectView stays null and
        // finish skips the result.
        productObj = (Product) getIntent().getSerializableExtra("object");
        if (productObj != null) {
            setContentView(R.layout.activity_land_productdetail);
            initViews();
            initListener();
            initName();
        }
    }

    void initName() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (tv_title != null){
            tv_title.setText(ConvertUtil.NVL(productObj.getName(), ""));
        }
    }


    public void initViews() {
        View titleView = findViewById(R.id.titleView);
        // 0, which is also the default when the extra is missing, picks color_opt_lt; any other
        // value picks color_opt_gt.
        int color = getIntent().getIntExtra("color", 0);
        if (titleView != null) {
            if (color == 0) {
                titleView.setBackgroundColor(getResources().getColor(R.color.color_opt_lt));
            } else {
                titleView.setBackgroundColor(getResources().getColor(R.color.color_opt_gt));
            }
        }

        tv_1m = findViewById(R.id.tv_1m);
        selectView = tv_1m;
        tv_5d = findViewById(R.id.tv_5d);      // 5日线
        tv_day = findViewById(R.id.tv_day);     // 日K线
        tv_week = findViewById(R.id.tv_week);    // 周K线
        tv_month = findViewById(R.id.tv_month);    // 月K线

        tv_1m.setOnClickListener(this);
        tv_5d.setOnClickListener(this);
        tv_day.setOnClickListener(this);
        tv_week.setOnClickListener(this);
        tv_month.setOnClickListener(this);

        // Matching is exact and case-sensitive: "DAY" selects the day tab, while "day", an unknown
        // value or a missing extra keep the minute tab.
        String cycle = getIntent().getStringExtra("cycle");
        if (cycle != null) {
            if (cycle.equals("FIVEDAY"))
                selectView = tv_5d;
            if (cycle.equals("DAY"))
                selectView = tv_day;
            if (cycle.equals("WEEK"))
                selectView = tv_week;
            if (cycle.equals("MONTH"))
                selectView = tv_month;
        }
        selectView.setSelected(true);
        // The click goes through onClick, which deselects and reselects the same view and loads
        // the first fragment into the container.
        selectView.performClick();
    }


    public void initListener() {

    }

    @Override
    public void onClick(View view) {
        int rid = view.getId();
        if (rid == R.id.tv_1m) {
            selectView.setSelected(false);
            selectView = view;
            selectView.setSelected(true);

            replaceFragment(getMinuteFragment(), false);

        } else if (rid == R.id.tv_5d) {
            selectView.setSelected(false);
            selectView = view;
            selectView.setSelected(true);

            replaceFragment(getFiveDaysFragment(), false);

        } else if (rid == R.id.tv_day) {
            selectView.setSelected(false);
            selectView = view;
            selectView.setSelected(true);

            replaceFragment(getFragment("DAY"), false);

        } else if (rid == R.id.tv_week) {
            selectView.setSelected(false);
            selectView = view;
            selectView.setSelected(true);

            replaceFragment(getFragment("WEEK"), false);

        } else if (rid == R.id.tv_month) {
            selectView.setSelected(false);
            selectView = view;
            selectView.setSelected(true);

            replaceFragment(getFragment("MONTH"), false);

        }
    }

    /*** K线 */
    protected Fragment getFragment(String cycleCode) {
        Bundle bundle = new Bundle();
        bundle.putString("cycle", cycleCode);
        bundle.putString("code", productObj.getCode());
        bundle.putString("source", "");

        return KLineFragment.newInstance(bundle);
    }

    /*** 分时 */
    protected Fragment getMinuteFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("code", productObj.getCode());
        bundle.putString("closed", productObj.getClosePrice());
        bundle.putString("type", productObj.getType());
        return TimesFragment.newInstance(bundle);
    }

    /*** 五日分时 */
    protected Fragment getFiveDaysFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("code", productObj.getCode());
        bundle.putString("closed", productObj.getClosePrice());

        return FiveDayKlineFragment.newInstance(bundle);
    }

    /**
     * replace swaps out whatever fragment is in the container. Every call here passes false, so
     * Back leaves the activity instead of returning to the previous tab.
     */
    protected void replaceFragment(Fragment fragment, boolean isAddStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        if (isAddStack) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
    }

    void initTVvalue(Product obj) {

    }


    @Override
    public void finish() {
        // MINUTE covers the tv_1m tab. The other tabs map to the strings initViews reads, for
        // example the week tab returns "WEEK".
        String cycle = "MINUTE";

        // selectView is null only when no product was passed, so the activity closes without
        // setting a result.
        if (selectView == null) {
            super.finish();
            return;
        }
        if (selectView.equals(tv_5d))
            cycle = "FIVEDAY";
        if (selectView.equals(tv_day))
            cycle = "DAY";
        if (selectView.equals(tv_week))
            cycle = "WEEK";
        if (selectView.equals(tv_month))
            cycle = "MONTH";

        setResult(10, new Intent().putExtra("cycle", cycle));

        super.finish();
    }


}
