/*
 * One screen serves two settings, chosen by the intent extra "type": 0, the default, lists refresh
 * intervals for mobile data and for Wi-Fi, and any other value lists sub-chart indicator choices.
 * initViews builds both lists but gives only the chosen one to KlineRefreshAdapter along with
 * type, and onCreate sets the matching title. Tapping a row stores the choice in AppSetting and
 * calls notifyDataSetChanged so the list redraws. Rows whose time is -2 or whose normal value is
 * -100 act as labels, and the click handler stores nothing for them.
 */
package com.caldalor.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.adapter.KlineRefreshAdapter;
import com.caldalor.config.AppSetting;
import com.caldalor.entity.KlineCycle;
import com.caldalor.kchart.entity.KLineNormal;
import com.caldalor.views.ComTitleView;

import java.util.ArrayList;
import java.util.List;

public class KlinRefreshSetActivity extends BaseActivity {
    ListView listView = null;
    int type = 0;
    KlinRefreshSetActivity context = this;
    private ComTitleView mComTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are built because initViews and the title choice both depend on
        // it.
        type = this.getIntent().getIntExtra("type", 0);

        setContentView(R.layout.activity_kline_refresh);

        initViews();
        initListener();
        if (0 == type) {
            mComTitleView.setComTitle(R.string.lable_refresh_market);
        } else {
            mComTitleView.setComTitle(R.string.lable_setting_kline);
        }
    }

    public void initViews() {
        mComTitleView = findViewById(R.id.main_title);
        this.listView = (ListView) findViewById(R.id.listview);
        List<KlineCycle> list = new ArrayList<KlineCycle>();
        // Section label for the rows below, built with -2, the time value the click handler skips.
        list.add(new KlineCycle("2G/3G/4G刷新频率", -2));
        // Per the labels, these values are seconds between refreshes, with -1 stored for no
        // refresh.
        list.add(new KlineCycle("不刷新", "NOTWIFI", -1));
        list.add(new KlineCycle("3秒", "NOTWIFI", 3));
        list.add(new KlineCycle("5秒", "NOTWIFI", 5));
        list.add(new KlineCycle("10秒", "NOTWIFI", 10));
        list.add(new KlineCycle("15秒", "NOTWIFI", 15));
        list.add(new KlineCycle("30秒", "NOTWIFI", 30));
        list.add(new KlineCycle("60秒", "NOTWIFI", 60));
        // The Wi-Fi rows below carry code "WIFI" and stop at 15 seconds, while the mobile rows
        // above go up to 60.
        list.add(new KlineCycle("Wi-Fi刷新频率", -2));
        list.add(new KlineCycle("不刷新", "WIFI", -1));
        list.add(new KlineCycle("3秒", "WIFI", 3));
        list.add(new KlineCycle("5秒", "WIFI", 5));
        list.add(new KlineCycle("10秒", "WIFI", 10));
        list.add(new KlineCycle("15秒", "WIFI", 15));

        List<KlineCycle> typeList = new ArrayList<KlineCycle>();
        // -100 marks this row as a label; the click handler ignores it.
        typeList.add(new KlineCycle("默认指标类型", -100, -100));
        // Each indicator constant is passed twice, and the click handler reads it back through
        // getNormal.
        typeList.add(new KlineCycle("成交量", KLineNormal.NORMAL_VOL, KLineNormal.NORMAL_VOL));
        typeList.add(new KlineCycle("MACD", KLineNormal.NORMAL_MACD, KLineNormal.NORMAL_MACD));
        typeList.add(new KlineCycle("RSI", KLineNormal.NORMAL_RSI, KLineNormal.NORMAL_RSI));
        typeList.add(new KlineCycle("KDJ", KLineNormal.NORMAL_KDJ, KLineNormal.NORMAL_KDJ));
        if (0 == type) {
            listView.setAdapter(new KlineRefreshAdapter(this, 0, list, type));
        } else {
            listView.setAdapter(new KlineRefreshAdapter(this, 0, typeList, type));
        }
    }

    public void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object comes from the adapter itself, so the position maps straight into
                // whichever list was set.
                KlineCycle klineCycle = (KlineCycle) parent.getAdapter().getItem(position);
                if (0 == type) {
                    // The Wi-Fi check comes first: tapping "5秒" under Wi-Fi (code WIFI, time 5)
                    // calls setRefreshTimeWifi(5), while the same label under mobile (code
                    // NOTWIFI) falls through to setRefreshTime234G(5). A -2 label row matches
                    // neither branch.
                    if (-2 != klineCycle.getTime() && "WIFI".equals(klineCycle.getCode())) {
                        AppSetting.getInstance(context).setRefreshTimeWifi(klineCycle.getTime());
                    } else if (-2 != klineCycle.getTime()) {
                        AppSetting.getInstance(context).setRefreshTime234G(klineCycle.getTime());
                    }
                } else {
                    // The -100 label row is skipped, so only real indicator rows change the stored
                    // sub-chart.
                    if (-100 != klineCycle.getNormal()) {
                        AppSetting.getInstance(context).setKlineNormalSubChart(klineCycle.getNormal());
                    }
                }
                KlineRefreshAdapter adapter = (KlineRefreshAdapter) listView.getAdapter();
                // Redraws the list after every tap, including taps on label rows that stored
                // nothing.
                adapter.notifyDataSetChanged();
            }
        });
    }

}
