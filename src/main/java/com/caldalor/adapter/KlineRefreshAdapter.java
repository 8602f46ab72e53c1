/*
 * One row class serves two settings lists, and the type field decides which. A row is either a
 * section label or a selectable option. An option shows the iv_show_pic mark when it matches the
 * value stored in AppSetting. For type 0, label rows have time -2. For type 1, label rows have
 * normal -100.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.config.AppSetting;
import com.caldalor.entity.KlineCycle;
import com.caldalor.utils.AppViewHolder;
import com.caldalor.utils.ConvertUtil;

import java.util.List;

public class KlineRefreshAdapter extends ArrayAdapter<KlineCycle> {

    List<KlineCycle> objects;
    Context context;
    // 0: refresh interval list, 1: sub-chart index list
    int type;

    public KlineRefreshAdapter(Context context, int resource, List<KlineCycle> objects, int type) {
        super(context, resource, objects);
        this.objects = objects;
        this.context = context;
        this.type = type;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_kline_refresh, null);

        }
        // Reads from the list handed to super, so positions match getItem.
        KlineCycle item = objects.get(position);

        TextView tv_lable = AppViewHolder.get(convertView, R.id.tv_lable);
        TextView tv_name = AppViewHolder.get(convertView, R.id.tv_name);
        ImageView iv_show_pic = AppViewHolder.get(convertView, R.id.iv_show_pic);
        RelativeLayout rl_content = AppViewHolder.get(convertView, R.id.rl_content);
        // The label is hidden first and then shown only for marker items. This reset is needed
        // because recycled rows may have shown a label before.
        if (tv_lable != null) {
            tv_lable.setVisibility(View.GONE);
            tv_lable.setText(ConvertUtil.NVL(item.getName(), ""));
            if (type == 0 && item.getTime() == -2) {
                tv_lable.setVisibility(View.VISIBLE);
            } else if (type == 1 && -100 == item.getNormal()) {
                tv_lable.setVisibility(View.VISIBLE);
            }
        }
        if (iv_show_pic != null) {
            iv_show_pic.setVisibility(View.GONE);
            if (type == 0) {
                // Refresh options are matched on both time and code. A "WIFI" item is marked when
                // its time equals getRefreshTimeWifi, and a "NOTWIFI" item when its time equals
                // getRefreshTime234G. One list can therefore mark one option in each network
                // group.
                if ((AppSetting.getInstance(context).getRefreshTimeWifi() == item.getTime() && "WIFI".equals(item.getCode()))
                        || (AppSetting.getInstance(context).getRefreshTime234G() == item.getTime() && "NOTWIFI".equals(item.getCode()))) {
                    iv_show_pic.setVisibility(View.VISIBLE);
                }
            } else if (type == 1) {
                // A sub-chart option is marked when its normal value equals the stored
                // getKlineNormalSubChart.
                if (AppSetting.getInstance(context).getKlineNormalSubChart() == item.getNormal())
                    iv_show_pic.setVisibility(View.VISIBLE);
            }
        }

        if (tv_name != null) {
            tv_name.setVisibility(View.VISIBLE);
            // rl_content is used without a null check, so it must exist whenever tv_name does. It
            // is hidden for label rows, so those rows show only the label.
            rl_content.setVisibility(View.VISIBLE);
            if (tv_lable != null && tv_lable.getVisibility() == View.VISIBLE) {
                rl_content.setVisibility(View.GONE);
            }
            tv_name.setText(ConvertUtil.NVL(item.getName(), ""));
        }

        return convertView;
    }
}
