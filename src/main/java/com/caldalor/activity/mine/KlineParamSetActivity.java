/*
 * Lets the user edit chart indicator parameters. onCreate reads thirteen current values from
 * KParamConfig, inflates one labeled input row per name in a string array, and fills each row with
 * the value at the same index. The title's right button runs save, which parses each field, falls
 * back to the opened value for bad input, writes all thirteen back through KParamConfig setters
 * and finishes.
 */
package com.caldalor.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.kchart.util.KParamConfig;
import com.caldalor.views.ComTitleView;

/**
 * K线指标参数: edits the KParamConfig values that KLineFragment reads; the title's right button
 * saves them and closes the screen.
 */
public class KlineParamSetActivity extends BaseActivity {
    /**
     * Alias of this, used as the Context for the setters inside save.
     */
    KlineParamSetActivity context = this;
    private EditText[] edits;
    /**
     * Values as loaded when the screen opened; save uses them as fallbacks, index-aligned with
     * edits.
     */
    private int[] values;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kline_param_set);
        ComTitleView mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Same order as the labels in R.array.scr_kline_params.
        values = new int[]{KParamConfig.getSmaParam1(this), KParamConfig.getSmaParam2(this), KParamConfig.getSmaParam3(this),
                KParamConfig.getEmaParam(this), KParamConfig.getBollTParam(this), KParamConfig.getBollKParam(this),
                KParamConfig.getMacdTParam1(this), KParamConfig.getMacdTParam2(this), KParamConfig.getMacdKParam(this),
                KParamConfig.getKdjKParam(this), KParamConfig.getRsiParam1(this), KParamConfig.getRsiParam2(this),
                KParamConfig.getRsiParam3(this)};
        String[] names = getResources().getStringArray(R.array.scr_kline_params);
        LinearLayout ll_params = (LinearLayout) findViewById(R.id.ll_params);
        // Sized by the label array rather than by values, so the array must have exactly thirteen
        // names, or values[i] below or v[12] in save goes out of range.
        edits = new EditText[names.length];
        for (int i = 0; i < names.length; i++) {
            // Inflated against the parent for its layout params but not attached, then added
            // explicitly below.
            View row = getLayoutInflater().inflate(R.layout.item_kline_param, ll_params, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(names[i]);
            edits[i] = (EditText) row.findViewById(R.id.et_value);
            edits[i].setText(String.valueOf(values[i]));
            ll_params.addView(row);
        }
    }

    private void save() {
        int[] v = new int[edits.length];
        for (int i = 0; i < v.length; i++) {
            try {
                // Surrounding spaces are trimmed; an empty or non-numeric field throws and is
                // turned into 0.
                v[i] = Integer.parseInt(edits[i].getText().toString().trim());
            } catch (NumberFormatException e) {
                v[i] = 0;
            }
            // A field that is not a number, or below 1, keeps the value the screen opened with.
            if (v[i] < 1) {
                v[i] = values[i];
            }
        }
        // Example: "abc" at index 0 parses to 0, which is below 1, so SMA parameter 1 keeps its
        // opening value; "-5" also reverts, and "20" is saved as 20.
        KParamConfig.setSmaParam1(context, v[0]);
        KParamConfig.setSmaParam2(context, v[1]);
        KParamConfig.setSmaParam3(context, v[2]);
        KParamConfig.setEmaParam(context, v[3]);
        KParamConfig.setBollTParam(context, v[4]);
        KParamConfig.setBollKParam(context, v[5]);
        KParamConfig.setMacdTParam1(context, v[6]);
        KParamConfig.setMacdTParam2(context, v[7]);
        KParamConfig.setMacdKParam(context, v[8]);
        KParamConfig.setKdjKParam(context, v[9]);
        KParamConfig.setRsiParam1(context, v[10]);
        KParamConfig.setRsiParam2(context, v[11]);
        KParamConfig.setRsiParam3(context, v[12]);
        finish();
    }
}
