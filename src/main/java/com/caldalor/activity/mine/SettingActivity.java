/*
 * Settings screen: it shows the stored push flag from AppSetting as an on/off switch image, shows
 * the app version and opens the k-line settings screens. onCreate inflates the layout, then runs
 * initViews, then initListener. initListener attaches a click listener to iv_show_pic, so it
 * depends on initViews having already found that view. The switch click and the initial draw both
 * read the flag from AppSetting.getInstance, so the image always comes from the stored value and
 * never from a local copy.
 */
package com.caldalor.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.config.AppSetting;
import com.caldalor.views.ComTitleView;

public class SettingActivity extends BaseActivity {

    /**
     * Inside the anonymous listeners, this refers to the listener, so they use this field whenever
     * they need the activity as a Context.
     */
    SettingActivity context = this;

    private ComTitleView mComTitleView;

    /**
     * Kept as a field because initViews finds the view and the switch listener later redraws it.
     */
    View iv_show_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // Must run before initListener, which dereferences iv_show_pic.
        initViews();

        initListener();

        mComTitleView.setComTitle("设置");
    }

    public void initViews() {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);

        iv_show_pic = findViewById(R.id.iv_show_pic);

        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        // Draws the switch from the stored flag, so the screen opens showing the current setting.
        if (AppSetting.getInstance(this).isPushenable()) {
            iv_show_pic.setBackgroundResource(R.drawable.icon_setting_switch_on);
        } else {
            iv_show_pic.setBackgroundResource(R.drawable.icon_setting_switch_off);
        }

        // The layout may lack this view. The version text gets a "V" prefix, so a version of "1.2"
        // shows as "V1.2".
        if (tv_version != null)
            tv_version.setText("V" + AppSetting.getInstance(this).getAppVersion());
    }

    public void initListener() {
        iv_show_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag: true is written as false and false as true.
                if (AppSetting.getInstance(context).isPushenable()) {
                    AppSetting.getInstance(context).setPushenable(false);
                } else {
                    AppSetting.getInstance(context).setPushenable(true);
                }
                // Reads the flag back after writing it, so the image follows whatever AppSetting
                // now reports.
                if (AppSetting.getInstance(context).isPushenable()) {
                    iv_show_pic.setBackgroundResource(R.drawable.icon_setting_switch_on);
                } else {
                    iv_show_pic.setBackgroundResource(R.drawable.icon_setting_switch_off);
                }
            }
        });

        // Each optional row gets a listener only if the layout contains it, so layouts without
        // these rows still work.
        View ll_kline_refresh = findViewById(R.id.ll_kline_refresh);
        if (ll_kline_refresh != null)
            ll_kline_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the same screen as the ll_kline_type row. The only difference between
                    // the two launches is the "type" extra: 0 here and 1 there.
                    startActivity(new Intent(context, KlinRefreshSetActivity.class).putExtra("type", 0));
                }
            });

        View ll_kline_type = findViewById(R.id.ll_kline_type);
        if (ll_kline_type != null)
            ll_kline_type.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, KlinRefreshSetActivity.class).putExtra("type", 1));
                }
            });

        View ll_kline_param = findViewById(R.id.ll_kline_param);
        if (ll_kline_param != null)
            ll_kline_param.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(context, KlineParamSetActivity.class).putExtra("type", 1));
                }
            });


        View ll_version = findViewById(R.id.ll_version);
        if (ll_version != null)
            ll_version.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

    }

}
