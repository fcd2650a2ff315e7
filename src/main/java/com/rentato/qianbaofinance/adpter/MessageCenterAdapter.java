/*
 * Binds member messages to rows and handles taps on them. Each row shows the topic and publish
 * date, and its title colour depends on the message status. A click starts MessageContentActivity
 * with the message id in a bundle under "messageId".
 */
package com.rentato.qianbaofinance.adpter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.MessageContentActivity;
import com.rentato.qianbaofinance.model.MessageCenterModel;
import com.rentato.qianbaofinance.util.ActivityUtil;

import java.util.List;

/**
 * Member messages. An unread message (status "1") shows a dark title, a read one a grey title.
 * Tapping a row opens the message.
 */
public class MessageCenterAdapter extends BaseAdapter {

    private List<MessageCenterModel> list;
    private Context context;

    public MessageCenterAdapter(List<MessageCenterModel> list, Context context) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message_center, null);
            holder.topic = (TextView) convertView.findViewById(R.id.tv_message_topic);
            holder.pubDate = (TextView) convertView.findViewById(R.id.tv_message_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.topic.setText(list.get(position).getTopic());
        holder.pubDate.setText(list.get(position).getPubDate());
        // Both branches set a colour, so a recycled row never keeps the previous message's colour.
        // Any status other than "1", including null, gets grey.
        if ("1".equals(list.get(position).getStatus())) {
            holder.topic.setTextColor(Color.parseColor("#141414"));
        } else {
            holder.topic.setTextColor(Color.parseColor("#969696"));
        }
        // A new listener is set on every bind so that it captures this row's current position; a
        // recycled row's old listener is replaced.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("messageId", list.get(position).getId());
                // The cast throws ClassCastException when a row is tapped if the adapter was built
                // with a context that is not an Activity.
                ActivityUtil.next((Activity) context, MessageContentActivity.class, bundle, -1);
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView topic;
        TextView pubDate;
    }
}
