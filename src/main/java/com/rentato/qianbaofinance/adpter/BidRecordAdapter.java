/*
 * Binds investment records to list rows and reuses recycled rows. When a row is first inflated,
 * its three text views are looked up once and kept in a ViewHolder stored as the row's tag; later
 * binds read them back from the tag. The item id is simply the position.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.model.InvestRecordModel;

import java.util.List;

/**
 * Investments made in one product: investor, amount and time.
 */
public class BidRecordAdapter extends BaseAdapter {

    private List<InvestRecordModel> list;
    private Context context;

    public BidRecordAdapter(List<InvestRecordModel> list, Context context) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's layout_ attributes are not applied by a
            // parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bid_record, null);
            holder.investor = (TextView) convertView.findViewById(R.id.tv_investor);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_invest_amount);
            holder.time = (TextView) convertView.findViewById(R.id.tv_invest_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.investor.setText(list.get(position).getMobilePhone());
        // The raw amount is followed by the 元 suffix, so an amount of 1000 shows as "1000元". The
        // investor column shows the model's mobile phone as given.
        holder.amount.setText(list.get(position).getInvestAmount() + "元");
        holder.time.setText(list.get(position).getCreateDate());
        return convertView;
    }

    class ViewHolder {
        TextView investor;
        TextView amount;
        TextView time;
    }
}
