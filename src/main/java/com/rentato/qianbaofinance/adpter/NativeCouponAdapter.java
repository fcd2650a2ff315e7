/*
 * Binds the coupons offered for an investment to list rows, showing type, description, amount and
 * validity period, and styles each row by its record's selected flag. A selected coupon gets the
 * chosen background drawable, orange amount and symbol text, a visible check image and a white
 * card. An unselected one gets the muted drawable and colours, a hidden check image and a light
 * grey card. It takes part in XListView's pinned-header scheme only nominally: the header state is
 * always 0, so no header is shown.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.model.CouponByInvestModel;
import com.rentato.qianbaofinance.widget.indicator.XListView;

import java.util.List;

public class NativeCouponAdapter extends BaseAdapter implements
        XListView.PinnedHeaderAdapter {

    private Context context;
    private List<CouponByInvestModel> list;

    /**
     * Keeps the caller's list itself; toggling isSelected on its records restyles their rows the
     * next time getView binds them.
     */
    public NativeCouponAdapter(List<CouponByInvestModel> list, Context context) {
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

    /**
     * Reassigned by each getView call; changeBackground acts on whatever it holds at that moment.
     */
    ViewHolder holder;

    @Override
    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        // New rows inflate the layout and cache their views in the tag; recycled rows reuse them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_native_coupon, null);
            holder.typeName = (TextView) convertView
                    .findViewById(R.id.typeName_text);
            holder.desc = (TextView) convertView.findViewById(R.id.desc_text);
            holder.time = (TextView) convertView
                    .findViewById(R.id.startTime_text);
            holder.amount = (TextView) convertView
                    .findViewById(R.id.amount_text);
            holder.choosedImage = (ImageView) convertView
                    .findViewById(R.id.choosed_image);
            holder.symbol = (TextView) convertView.findViewById(R.id.symbol_text);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
            holder.couponLayout = (RelativeLayout) convertView.findViewById(R.id.background_coupon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.typeName.setText(list.get(position).getTypeName());
        holder.desc.setText(list.get(position).getDesc());
        holder.amount.setText(list.get(position).getAmount());
        holder.time.setText("有效期：" + list.get(position).getStartTime() + " - "
                + list.get(position).getEndTime());
        // Both branches set every styled property, so a recycled row never keeps the look of the
        // other state.
        if (list.get(position).isSelected()) {
            holder.layout.setBackgroundResource(R.drawable.background_coupon);
            holder.amount.setTextColor(Color.parseColor("#ff6733"));
            holder.symbol.setTextColor(Color.parseColor("#ff6733"));
            holder.choosedImage.setVisibility(View.VISIBLE);
            holder.couponLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            holder.layout.setBackgroundResource(R.drawable.background_coupon_unchoosed);
            holder.amount.setTextColor(Color.parseColor("#ffd2c2"));
            holder.symbol.setTextColor(Color.parseColor("#ffd2c2"));
            holder.choosedImage.setVisibility(View.GONE);
            holder.couponLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView typeName;
        TextView desc;
        TextView time;
        TextView amount;
        ImageView choosedImage;
        TextView symbol;
        RelativeLayout layout;
        RelativeLayout couponLayout;
    }

    /**
     * Sets the chosen background on the holder left by the most recent getView call; the position
     * argument is not read.
     */
    public void changeBackground(int position) {
        holder.layout.setBackgroundResource(R.drawable.background_coupon);
    }

    /**
     * Always 0, the value the pinned-header contract uses for a hidden header, so
     * configurePinnedHeader below has nothing to fill in.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        return 0;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position, int alpha) {

    }

}
