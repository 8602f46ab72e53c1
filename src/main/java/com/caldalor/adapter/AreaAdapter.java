/*
 * Builds a product list mixing header rows and price rows. A product with a non-empty typeCode is
 * a header, and anything else is a content row. The two view types let the list recycle each
 * layout only for its own kind of row. A header's ll_more opens StockRanklistActivity with that
 * product's name and typeCode. A content row shows the name, a black price and a change rate whose
 * sign picks both its color and its "+" prefix.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.market.StockRanklistActivity;
import com.caldalor.entity.Product;
import com.caldalor.utils.AppViewHolder;
import com.caldalor.utils.ConvertUtil;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<Product> {

    List<Product> objects;
    Context context;
    /**
     * View type ids must stay in the range 0 to getViewTypeCount() - 1, which is 0 to 1 here.
     */
    int TYPE_TYPECODE = 0;
    int TYPE_CONTENT = 1;

    public AreaAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.objects = objects;
        this.context = context;
    }

    public int getItemViewType(int position) {
        // A typeCode of "sh" gives TYPE_TYPECODE (0). A null or "" typeCode becomes "" through NVL
        // and gives TYPE_CONTENT (1).
        return ConvertUtil.NVL(getItem(position).getTypeCode(), "").length() > 0 ? TYPE_TYPECODE : TYPE_CONTENT;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating only when convertView is null relies on the list recycling views of the same
        // type, which getItemViewType guarantees.
        if (convertView == null) {
            if (getItemViewType(position) == TYPE_TYPECODE) {
                convertView = View.inflate(context, R.layout.item_area_type, null);
            } else {
                convertView = View.inflate(context, R.layout.item_area_content, null);
            }
        }
        final Product updownItem = objects.get(position);
        TextView tv_name = AppViewHolder.get(convertView, R.id.tv_name);
        View ll_more = AppViewHolder.get(convertView, R.id.ll_more);
        TextView tv_subname = AppViewHolder.get(convertView, R.id.tv_subname);
        TextView tv_price = AppViewHolder.get(convertView, R.id.tv_price);
        TextView tv_changeRate = AppViewHolder.get(convertView, R.id.tv_changeRate);

        // Each of the two layouts holds only some of these ids, so every view is null-checked
        // before use.
        if (tv_name != null) {
            tv_name.setText(ConvertUtil.NVL(updownItem.getTitle(), ""));
        }
        // The listener is set again on every bind, so a recycled header opens the product it now
        // shows. updownItem is final so the listener can capture it.
        if (ll_more != null)
            ll_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, StockRanklistActivity.class);
                    intent.putExtra("name", updownItem.getName());
                    intent.putExtra("typeCode", updownItem.getTypeCode());
                    context.startActivity(intent);
                }
            });

        if (tv_subname != null) tv_subname.setText(ConvertUtil.NVL(updownItem.getName(), ""));
        if (tv_price != null) {
            tv_price.setText(ConvertUtil.NVL(updownItem.getPrice(), ""));

            tv_price.setTextColor(context.getResources().getColor(R.color.black));
        }

        if (tv_changeRate != null) {
            try {
                // A null rate is treated as "0" for the sign test. For example, "-1.25" gets
                // color_opt_lt and shows "-1.25%", while "0.8" gets color_opt_gt and shows
                // "+0.8%".
                if (Double.parseDouble(ConvertUtil.NVL(updownItem.getRate(), "0")) < 0) {
                    tv_changeRate.setTextColor(context.getResources().getColor(R.color.color_opt_lt));
                    tv_changeRate.setText(ConvertUtil.NVL(updownItem.getRate(), "") + "%");
                } else {
                    tv_changeRate.setTextColor(context.getResources().getColor(R.color.color_opt_gt));
                    tv_changeRate.setText("+" + ConvertUtil.NVL(updownItem.getRate(), "") + "%");
                }
            } catch (Exception e) {
                // Text that does not parse, such as "--", throws here and is shown as it is, with
                // no sign or "%".
                tv_changeRate.setText(ConvertUtil.NVL(updownItem.getRate(), ""));
                e.printStackTrace();
            }

        }

        return convertView;
    }
}
