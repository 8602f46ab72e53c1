/*
 * Binds NewsItem entries to item_home_list rows. The row image is shown only when the item has a
 * picture URL. The title and intro are rendered as HTML. The creation time is passed to
 * DateUtil.formatDate4Video with a "yyyy-MM-dd HH:mm:ss" pattern.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldalor.R;
import com.caldalor.entity.NewsItem;
import com.caldalor.utils.AppViewHolder;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.DateUtil;
import com.caldalor.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class HomeItemAdapter extends ArrayAdapter<NewsItem> {

    List<NewsItem> objects;
    Context context;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private boolean isShowTime = false;

    public HomeItemAdapter(Context context, int resource, List<NewsItem> objects, boolean isShowTime) {
        super(context, resource, objects);
        this.objects = objects;
        this.context = context;
        this.isShowTime = isShowTime;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_home_list, null);
        }
        NewsItem item = objects.get(position);
        ImageView iconImg = AppViewHolder.get(convertView, R.id.iconImg);
        TextView tv_name = AppViewHolder.get(convertView, R.id.tv_title);
        TextView tv_subname = AppViewHolder.get(convertView, R.id.tv_content);
        TextView txt_time = AppViewHolder.get(convertView, R.id.tv_time);

        // Both branches set visibility because rows are recycled. Clearing the drawable in the
        // empty case keeps a previous row's picture from showing up.
        if (StringUtil.isEmpty(item.getPic())) {
            iconImg.setVisibility(View.GONE);
            iconImg.setImageDrawable(null);
        } else {
            iconImg.setVisibility(View.VISIBLE);
            // Glide loads the picture URL straight into the row's image view.
            Glide.with(getContext()).load(item.getPic()).into(iconImg);
        }

        tv_name.setText(Html.fromHtml(ConvertUtil.NVL(item.getTitle(), "")));
        tv_subname.setText(Html.fromHtml(ConvertUtil.NVL(item.getIntro(), "")));
        // The pattern differs from CategoryListAdapter's because this item's creation time is
        // stored in another text layout.
        txt_time.setText(DateUtil.formatDate4Video(ConvertUtil.NVL(item.getCreateTime(),""),"yyyy-MM-dd HH:mm:ss"));
        return convertView;
    }
}
