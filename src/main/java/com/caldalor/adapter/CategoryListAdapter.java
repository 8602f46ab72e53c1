/*
 * Binds CategoryContent entries to item_category_list rows. The title and summary are rendered as
 * HTML. create_date is passed to DateUtil.formatDate4Video together with a parse pattern, and the
 * result is shown as the row's time.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.entity.CategoryList;
import com.caldalor.utils.AppViewHolder;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class CategoryListAdapter extends ArrayAdapter<CategoryList.CategoryContent> {

    List<CategoryList.CategoryContent> objects;
    Context context;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private boolean isShowTime = false;

    public CategoryListAdapter(Context context, List<CategoryList.CategoryContent> objects, boolean isShowTime) {
        // The resource id is 0 because getView inflates the row layout itself.
        super(context, 0, objects);
        this.objects = objects;
        this.context = context;
        this.isShowTime = isShowTime;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_category_list, null);
        }
        // Reads from the same list handed to super, so positions line up with getItem.
        CategoryList.CategoryContent item = objects.get(position);
        ImageView view = AppViewHolder.get(convertView, R.id.iconImg);
        TextView tv_name = AppViewHolder.get(convertView, R.id.tv_title);
        TextView tv_subname = AppViewHolder.get(convertView, R.id.tv_content);
        TextView txt_time = AppViewHolder.get(convertView, R.id.tv_time);

        // Html.fromHtml turns tags and entities into styled text. A null field becomes "" first
        // through NVL.
        tv_name.setText(Html.fromHtml(ConvertUtil.NVL(item.title, "")));
        tv_subname.setText(Html.fromHtml(ConvertUtil.NVL(item.summary, "")));
        // The pattern handed to DateUtil matches the text produced by java.util.Date.toString(),
        // such as a weekday, month, day, time, zone and year.
        txt_time.setText(DateUtil.formatDate4Video(ConvertUtil.NVL(item.create_date, ""), "EEE MMM dd HH:mm:ss zzz yyyy"));
        return convertView;
    }
}
