/*
 * Binds loan products to list rows showing title, rate, term, a funding percentage with a progress
 * bar, a badge for product type "0", and a status icon chosen by the status name.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.model.FinanceModel;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceAdapter extends BaseAdapter {
	private List<FinanceModel> list;
	/**
	 * A single holder field is reused by every getView call. It is reassigned at the start of each
	 * call, so it only refers to the row currently being bound.
	 */
	private ViewHolder holder;
	private Context context;
	/**
	 * Formats the percentage with exactly two decimals, for example 25 becomes "25.00".
	 */
	private DecimalFormat fm = new DecimalFormat("##0.00");
	private Map<String, String> map = new HashMap<String, String>();

	public FinanceAdapter(List<FinanceModel> list, Context context) {
		this.list = list;
		this.context = context;
		map.put("16", "筹款中");
		map.put("18", "已满标");
		map.put("19", "还款中");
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_finance, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_option_name);
			holder.newImage = (ImageView) convertView.findViewById(R.id.iv_new);
			holder.statusImage = (ImageView) convertView.findViewById(R.id.iv_buy);
			holder.interestRate = (TextView) convertView.findViewById(R.id.tv_invest_rate);
			holder.borrowTime = (TextView) convertView.findViewById(R.id.tv_borrow_time);
			holder.scheduleText = (TextView) convertView.findViewById(R.id.tv_schedule_);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getTitle());
		holder.interestRate.setText(list.get(position).getInterestRate());
		// The amounts are parsed from strings, so they must be numeric. Invested 2500 over
		// borrowed 10000 gives 0.25, shown as "25.00%", and the bar gets 25. A zero borrow amount
		// gives an infinite percentage whose formatted text Integer.parseInt cannot parse.
		Double invest = Double.parseDouble(list.get(position).getInvestedAmount());
		Double borrow = Double.parseDouble(list.get(position).getBorrowAmount());
		Double progress = (invest / borrow);
		Double progressPercent = progress * 100;
		String data = fm.format(progressPercent);
		holder.scheduleText.setText(data + "%");
		// The bar takes a whole number, so the percentage is rounded to no decimals before
		// parsing.
		holder.progressBar.setProgress(Integer.parseInt(new DecimalFormat("0").format(progressPercent)));
		// The badge visibility is set on both branches, so a recycled row never keeps the last
		// row's badge.
		if (list.get(position).getFpProductType().equals("0")) {
			holder.newImage.setVisibility(View.VISIBLE);
		} else {
			holder.newImage.setVisibility(View.GONE);
		}
		// A unit of "1" shows the term in days. Any other unit shows it in months.
		if (list.get(position).getBorrowExpiredUnit().equals("1")) {
			holder.borrowTime.setText(list.get(position).getBorrowExpired() + "天");
		} else {
			holder.borrowTime.setText(list.get(position).getBorrowExpired() + "月");
		}
		// Only the three listed status names change the icon and bar drawable. Any other status
		// leaves whatever the recycled row last showed.
		String status = list.get(position).getProductStatusName();
		if (status.equals("筹款中")) {
			holder.statusImage.setBackgroundResource(R.drawable.icon_buy);
			holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar));
		} else if (status.equals("已满标")) {
			holder.statusImage.setBackgroundResource(R.drawable.icon_sell_over);
			holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_1));
		} else if(status.equals("还款中")){
			holder.statusImage.setBackgroundResource(R.drawable.icon_repay);
			holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_1));
		}
		return convertView;
	}

	class ViewHolder {
		TextView title, interestRate, borrowTime, scheduleText;
		ImageView newImage, statusImage;
		ProgressBar progressBar;
	}

}
