/*
 * Binds adviser entries to item_adviser rows. Each row shows an avatar that Glide loads from an
 * upload path followed by attnewnamepic, with ic_user_logo shown if the load fails. The name,
 * level and introduction go into three text views.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.caldalor.R;
import com.caldalor.entity.AdviserEntity;
import com.caldalor.utils.ViewHolder;

import java.util.List;

public class AdviserAdapter extends ArrayAdapter<AdviserEntity.AdviserObjectEntity> {

    private LayoutInflater mInflater;

    public AdviserAdapter(Context context, List<AdviserEntity.AdviserObjectEntity> objects) {
        // The resource id is 0 because getView inflates item_adviser itself and never uses
        // ArrayAdapter's default view creation.
        super(context, 0, objects);
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdviserEntity.AdviserObjectEntity adviserObjectEntity = getItem(position);
        if (convertView == null) {
            // A row is inflated only when no recycled view is supplied. Otherwise the recycled row
            // is rebound below.
            convertView = mInflater.inflate(R.layout.item_adviser, null);
        }
        RoundedImageView iv_user = ViewHolder.get(convertView, R.id.iv_user);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_pos = ViewHolder.get(convertView, R.id.tv_postion);
        TextView tv_intro = ViewHolder.get(convertView, R.id.tv_intro);

        // The image address is the upload path with attnewnamepic appended. If that load fails,
        // Glide shows ic_user_logo instead.
        Glide.with(getContext()).load("http://203.0.113.10/admin/resources/upload/" + adviserObjectEntity.attnewnamepic).error(R.drawable.ic_user_logo).into(iv_user);
        tv_name.setText(adviserObjectEntity.name);
        tv_pos.setText(adviserObjectEntity.level);
        tv_intro.setText(adviserObjectEntity.introduction);

        return convertView;
    }
}
