/*
 * Adapts a list of IncomeModel entries to list rows showing name, amount and trade date, and
 * reuses recycled rows through a view holder.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.model.IncomeModel;

import java.util.List;

/**
 * Income and expense entries of the selected month: name, amount and date.
 */
public class AccountXListAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes made to the caller's list show up after notifyDataSetChanged;
     * a null list makes getCount throw.
     */
    private List<IncomeModel> list;
    private Context context;

    public AccountXListAdapter(List<IncomeModel> list, Context context) {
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
        // The position serves as the id, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; its three text views are looked
        // up once and kept in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the layout_ attributes on the row's root view.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account_xlist, null);
            holder.optionName = (TextView) convertView.findViewById(R.id.tv_income_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_income_amount);
            holder.tradeDate = (TextView) convertView.findViewById(R.id.tv_income_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.optionName.setText(list.get(position).getOptionName());
        holder.amount.setText(list.get(position).getAmount());
        holder.tradeDate.setText(list.get(position).getTradeDate());
        return convertView;
    }

    class ViewHolder {
        TextView optionName;
        TextView amount;
        TextView tradeDate;
    }
}
