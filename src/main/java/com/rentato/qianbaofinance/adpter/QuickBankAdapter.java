/*
 * Binds bank names to the rows of a picker and reports the tapped bank back by calling setBankName
 * on the hosting activity with the bank's name and code. The activity passed to the constructor
 * also inflates the rows. It must be a QuickSignActivity, or the cast in the click listener
 * throws.
 */
package com.rentato.qianbaofinance.adpter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.QuickSignActivity;
import com.rentato.qianbaofinance.model.QuickSignBankModel;

import java.util.List;

/**
 * Banks of the quick-pay bank picker. Tapping a row hands its name and code to QuickSignActivity,
 * which also closes the picker.
 */
public class QuickBankAdapter extends BaseAdapter {

    private Activity activity;
    private List<QuickSignBankModel> list;

    public QuickBankAdapter(Activity activity, List<QuickSignBankModel> list) {
        this.activity = activity;
        this.list = list;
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
        TextView name;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_quick_bank, null);
            name = (TextView) convertView.findViewById(R.id.tv_quick_bank_name);
            // The text view itself is the tag and is read back when the row is reused.
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(list.get(position).getBankName());
        // The listener is replaced on every bind, so it uses this row's current position rather
        // than the position from when the view was created.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((QuickSignActivity) activity).setBankName(list.get(position).getBankName(),
                        list.get(position).getBankCode());
            }
        });
        return convertView;
    }
}
