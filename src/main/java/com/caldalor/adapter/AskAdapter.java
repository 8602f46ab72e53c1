/*
 * Lists the question-and-answer rows for one adviser. The adviser passed to the constructor
 * supplies the avatar, name and level shown on every row. Each row's own entry supplies the reply
 * time, question and reply. The avatar is loaded by Glide from an upload path plus attnewnamepic,
 * with ic_user_logo shown if the load fails.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldalor.R;
import com.caldalor.entity.AdviserEntity;
import com.caldalor.entity.AskEntity;
import com.caldalor.utils.ViewHolder;

import java.util.List;

public class AskAdapter extends ArrayAdapter<AskEntity.QuestObjectEntity> {

    private LayoutInflater mInflater;
    /**
     * Shared by all rows and dereferenced in every getView call, so it must be non-null.
     */
    private AdviserEntity.AdviserObjectEntity mAdviserObjectEntity;

    public AskAdapter(Context context, AdviserEntity.AdviserObjectEntity adviserObjectEntity, List<AskEntity.QuestObjectEntity> askEntities) {
        // The resource id is 0 because getView inflates item_ask itself.
        super(context, 0, askEntities);
        mInflater = LayoutInflater.from(context);
        mAdviserObjectEntity = adviserObjectEntity;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AskEntity.QuestObjectEntity questObjectEntity = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ask, null);
        }
        ImageView iv_user = ViewHolder.get(convertView, R.id.iv_user);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_pos = ViewHolder.get(convertView, R.id.tv_postion);
        TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
        TextView tv_qes = ViewHolder.get(convertView, R.id.tv_qes);
        TextView tv_reply = ViewHolder.get(convertView, R.id.tv_reply);

        // Every row loads the same adviser image, so the image differs from row to row only if the
        // adviser passed in changes.
        Glide.with(getContext()).load("http://203.0.113.10/admin/resources/upload/" + mAdviserObjectEntity.attnewnamepic).error(R.drawable.ic_user_logo).into(iv_user);
        tv_name.setText(mAdviserObjectEntity.name);
        tv_pos.setText(mAdviserObjectEntity.level);
        tv_time.setText(questObjectEntity.replytime);
        tv_qes.setText(questObjectEntity.question);
        tv_reply.setText(questObjectEntity.reply);

        return convertView;
    }
}
