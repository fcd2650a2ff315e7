/*
 * Binds a list of FinanceProductModel rows to recycled item views and opens ProductDetailActivity
 * when a row's content area is tapped. getView inflates item_finance_product only when no view is
 * recycled, caches its children in a ViewHolder stored as the view's tag, then rebinds every field
 * from the model at that position on each call. The raise progress string is read as a fraction,
 * shown as a whole-number percentage and fed to a ProgressView whose maximum is 100. The pinned
 * header methods always report state 0 and leave the header view untouched.
 */
package com.rentato.qianbaofinance.adpter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.ProductDetailActivity;
import com.rentato.qianbaofinance.model.FinanceProductModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.view.ProgressView;
import com.rentato.qianbaofinance.widget.indicator.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceProductAdapter extends BaseAdapter implements XListView.PinnedHeaderAdapter {
	/**
	 * Held by reference as passed in; getCount, getView and the click handler all read it live, so
	 * the caller's list must not shrink without notifying the adapter.
	 */
	private List<FinanceProductModel> list;
	/**
	 * Must be an Activity, because the row click handler casts it to one before starting the
	 * detail screen.
	 */
	private Context context;

	public FinanceProductAdapter(ArrayList<FinanceProductModel> list, Context context) {
		super();
		this.list = list;
		this.context = context;

		// The map field initializer runs before this constructor body, so map is already non-null
		// when these four status code and label pairs are added.
		map.put("16", "筹款中");
		map.put("18", "已满标");
		map.put("19", "还款中");
		map.put("29", "已还清");
	}

	@Override
	public int getCount() {
		// A null list makes this throw, so the constructor needs a non-null list.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when items move.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_finance_product, null);
			holder.from = (TextView) convertView.findViewById(R.id.text_from);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_content);
			holder.newHand = (ImageView) convertView.findViewById(R.id.newHand);
			holder.interestRate = (TextView) convertView.findViewById(R.id.interestRate);
			holder.borrowExpired = (TextView) convertView.findViewById(R.id.borrowExpired);
			holder.borrowExpired_unit = (TextView) convertView.findViewById(R.id.borrowExpired_unit);
			holder.raiseProgress = (TextView) convertView.findViewById(R.id.raiseProgress);
			holder.productStatus = (Button) convertView.findViewById(R.id.productStatus);
			holder.productStatus1 = (Button) convertView.findViewById(R.id.productStatus_1);
			holder.productStatus2 = (Button) convertView.findViewById(R.id.productStatus_2);
			holder.productStatus3 = (Button) convertView.findViewById(R.id.productStatus_3);
			holder.progressBar = (ProgressView) convertView.findViewById(R.id.progressBar);
			holder.iconBank = (ImageView) convertView.findViewById(R.id.icon_bank);
			// Storing the holder as the tag lets later calls with this recycled view skip every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is replaced on every bind, so a recycled view always opens the product now
		// at this position rather than the one it first showed; position is final so the anonymous
		// class can capture it.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("productId", list.get(position).getId());
				b.putString("productType", list.get(position).getFpProductType());
				b.putString("title", list.get(position).getTitle());
				// The extras carry id, product type and title for the detail screen.
				ActivityUtil.next((Activity) context, ProductDetailActivity.class, b, -1);
			}
		});
		holder.title.setText(list.get(position).getTitle());
		holder.interestRate.setText(list.get(position).getInterestRate());
		String raiseProgress = list.get(position).getRaiseProgress();
		// A non-numeric progress string throws NumberFormatException here and fails the whole row.
		Double d = Double.parseDouble(raiseProgress);
		// The value is a fraction: "0.456" becomes 45.6, and the "##0" pattern drops the fraction
		// with the default half-even rounding, giving "46" and then "46%".
		String s = fm.format(d * 100);
		holder.raiseProgress.setText(s + "%");
		holder.progressBar.setMaxCount(100);
		// The bar gets the unrounded value, 45.6 of 100 in the example above, so it can differ
		// slightly from the label.
		holder.progressBar.setCurrentCount(Float.parseFloat(raiseProgress) * 100);
		String productType = list.get(position).getFpProductType();
		// Both branches set visibility because a recycled view may still show the badge from its
		// previous item; a null product type throws here.
		if (productType.equals("0")) {
			holder.newHand.setVisibility(View.VISIBLE);
		} else {
			holder.newHand.setVisibility(View.GONE);
		}
		// Only type "2" shows the source text and bank icon; every other type hides both.
		if (productType.equals("2")) {
			holder.from.setVisibility(View.VISIBLE);
			holder.iconBank.setVisibility(View.VISIBLE);
			holder.from.setText(list.get(position).getProductSource());
		} else {
			holder.from.setVisibility(View.GONE);
			holder.iconBank.setVisibility(View.GONE);
		}
		// Unit "1" is labelled in days and "2" in months; any other unit leaves both texts as the
		// recycled view last had them.
		if (list.get(position).getBorrowExpiredUnit().equals("1")) {
			holder.borrowExpired.setText(list.get(position).getBorrowExpired());
			holder.borrowExpired_unit.setText(" 天");
		} else if (list.get(position).getBorrowExpiredUnit().equals("2")) {
			holder.borrowExpired.setText(list.get(position).getBorrowExpired());
			holder.borrowExpired_unit.setText(" 个月");
		}
		// 产品状态 16筹款中,18已满标,19还款中,29已还清
		String status = list.get(position).getProductStatus();
		// Each matched status shows exactly one of the four buttons and hides the other three;
		// "35" uses the same button and label as "29", and an unmatched status leaves the previous
		// buttons as they were.
		if (status.equals("16")) {
			holder.productStatus.setVisibility(View.VISIBLE);
			holder.productStatus1.setVisibility(View.GONE);
			holder.productStatus2.setVisibility(View.GONE);
			holder.productStatus3.setVisibility(View.GONE);
			holder.productStatus.setText("发售中");
		} else if (status.equals("18")) {
			holder.productStatus1.setVisibility(View.VISIBLE);
			holder.productStatus1.setText("已售罄");
			holder.productStatus.setVisibility(View.GONE);
			holder.productStatus2.setVisibility(View.GONE);
			holder.productStatus3.setVisibility(View.GONE);
		} else if (status.equals("19")) {
			holder.productStatus2.setVisibility(View.VISIBLE);
			holder.productStatus2.setText("还款中");
			holder.productStatus.setVisibility(View.GONE);
			holder.productStatus1.setVisibility(View.GONE);
			holder.productStatus3.setVisibility(View.GONE);
		} else if (status.equals("29")) {
			holder.productStatus3.setVisibility(View.VISIBLE);
			holder.productStatus3.setText("已结清");
			holder.productStatus.setVisibility(View.GONE);
			holder.productStatus2.setVisibility(View.GONE);
			holder.productStatus1.setVisibility(View.GONE);
		} else if (status.equals("35")) {
			holder.productStatus3.setVisibility(View.VISIBLE);
			holder.productStatus3.setText("已结清");
			holder.productStatus.setVisibility(View.GONE);
			holder.productStatus2.setVisibility(View.GONE);
			holder.productStatus1.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so rebinding does not search the view tree again.
	 */
	class ViewHolder {
		RelativeLayout layout;
		ImageView iconBank;
		ImageView newHand;
		TextView from, title, interestRate, borrowExpired, borrowExpired_unit, raiseProgress;
		Button productStatus, productStatus1, productStatus2, productStatus3;
		ProgressView progressBar;
	}

	/**
	 * No fraction digits, so percentages are shown as whole numbers.
	 */
	private DecimalFormat fm = new DecimalFormat("##0");
	private Map<String, String> map = new HashMap<String, String>();

	@Override
	public int getPinnedHeaderState(int position) {
		// Always 0, whatever the position.
		return 0;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {

	}
}
