/*
 * Binds TextLinkInfo entries to item_live rows. The title is rendered as HTML, and created_at is
 * shown as an "HH:mm" time through DateUtil.formatDate.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.entity.TextLinkInfo;
import com.caldalor.utils.AppViewHolder;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveAdapter extends ArrayAdapter<TextLinkInfo> {

    List<TextLinkInfo> objects;
    Context context;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public LiveAdapter(Context context, int resource, List<TextLinkInfo> objects) {
        super(context, resource, objects);
        this.objects = objects;
        this.context = context;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_live, null);
        }
        // Reads from the list handed to super, so positions match getItem.
        TextLinkInfo item = objects.get(position);
        TextView tv_content = AppViewHolder.get(convertView, R.id.tv_content);
        TextView tv_time = AppViewHolder.get(convertView, R.id.tv_time);

        // A null title becomes "" before Html.fromHtml styles it.
        tv_content.setText(Html.fromHtml(ConvertUtil.NVL(item.getTitle(), "")));
        // Seconds times 1000 gives milliseconds, e.g. "1500000000" becomes 1500000000000L. A null
        // or non-numeric value throws, and tv_time is cleared.
        try {
            // created_at is in seconds
            tv_time.setText(DateUtil.formatDate(new Date(Long.parseLong(item.getCreated_at()) * 1000L),"HH:mm"));
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing the text keeps a recycled row from showing the previous item's time.
            tv_time.setText("");
        }
        return convertView;
    }
}
