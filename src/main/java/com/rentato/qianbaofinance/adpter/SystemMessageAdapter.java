/*
 * Binds system notices to rows, using a ViewHolder with topic and date views, and on a tap starts
 * SysMessageContentActivity with the notice id under "messageId". Unlike the member message list,
 * no read state or colour is applied, and the date shown is the model's operate date.
 */
package com.rentato.qianbaofinance.adpter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.SysMessageContentActivity;
import com.rentato.qianbaofinance.model.SystemMessageModel;
import com.rentato.qianbaofinance.util.ActivityUtil;

import java.util.List;

/**
 * Notices (系统公告): title and date. Tapping a row opens the notice.
 */
public class SystemMessageAdapter extends BaseAdapter {

    private List<SystemMessageModel> list;
    private Context context;

    public SystemMessageAdapter(List<SystemMessageModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_message, null);
            holder.topic = (TextView) convertView.findViewById(R.id.tv_notice_topic);
            holder.date = (TextView) convertView.findViewById(R.id.tv_notice_date);
            // The holder is kept as the tag, so recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.topic.setText(list.get(position).getTopic());
        holder.date.setText(list.get(position).getOperateDate());
        // Set again on every bind so that the captured position matches the row now shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("messageId", list.get(position).getId());
                // The context must be an Activity; with any other context this cast throws when a
                // row is tapped.
                ActivityUtil.next((Activity) context, SysMessageContentActivity.class, bundle, -1);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView topic;
        TextView date;
    }
}
