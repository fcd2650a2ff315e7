/*
 * Shows HomeProductModel2 items grouped by area name, with the same row binding as the finance
 * list plus group headings, spacers and a pinned group header. Items of one area must be adjacent:
 * needAreaName shows a heading on a row whose area differs from the row before, and the spacer is
 * hidden just before a new area starts. onScroll forwards the first visible position to
 * XListView.controlPinnedHeader, and the pinned header methods read the item two positions before
 * the position they are given. getPinnedHeaderState relies on isMove to report when the next group
 * reaches the header.
 */
package com.rentato.qianbaofinance.adpter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.ProductDetailActivity;
import com.rentato.qianbaofinance.model.HomeProductModel2;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.view.ProgressView;
import com.rentato.qianbaofinance.widget.indicator.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class HomeProductAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		XListView.PinnedHeaderAdapter {

	private Context context;
	private ArrayList<HomeProductModel2> list;

	public HomeProductAdapter(Context context, ArrayList<HomeProductModel2> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HomeProductModel2 getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_product, null);
			holder.from = (TextView) convertView.findViewById(R.id.text_from);
			holder.areaName = (TextView) convertView.findViewById(R.id.areaName);
			holder.areaImage = (ImageView) convertView.findViewById(R.id.areaImage);
			holder.layout_areaName = (LinearLayout) convertView.findViewById(R.id.layout_areaName);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.layoutContent = (RelativeLayout) convertView.findViewById(R.id.layout_content);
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
			holder.spaceLayout = (LinearLayout) convertView.findViewById(R.id.space_layout);
			holder.iconBank = (ImageView) convertView.findViewById(R.id.icon_bank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebound on every call so a recycled view opens the product now at this position; the
		// Activity cast means the context must be an Activity.
		holder.layoutContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("productId", list.get(position).getId());
				b.putString("productType", list.get(position).getFpProductType());
				b.putString("title", list.get(position).getTitle());
				ActivityUtil.next((Activity) context, ProductDetailActivity.class, b, -1);
			}
		});
		holder.title.setText(list.get(position).getTitle());
		holder.interestRate.setText(list.get(position).getInterestRate());
		String raiseProgress = list.get(position).getRaiseProgress();
		Double d = Double.parseDouble(raiseProgress);
		// Progress is a fraction: "0.456" gives 45.6, formatted by "##0" to "46" and shown as
		// "46%", while the bar below gets 45.6 of 100.
		String s = fm.format(d * 100);
		holder.raiseProgress.setText(s + "%");
		holder.progressBar.setMaxCount(100);
		holder.progressBar.setCurrentCount(Float.parseFloat(raiseProgress) * 100);
		// The spacer shows when the next row is in the same area or this is the last row, and
		// hides just before a new area; for areas A, A, B rows 0 and 2 show it and row 1 does not.
		// A null area on this row throws.
		if (position < list.size() - 1
				&& list.get(position).getAreaName().equals(list.get(position + 1).getAreaName())) {
			holder.spaceLayout.setVisibility(View.VISIBLE);
		} else if (position == list.size() - 1) {
			holder.spaceLayout.setVisibility(View.VISIBLE);
		} else {
			holder.spaceLayout.setVisibility(View.GONE);
		}
		String productType = list.get(position).getFpProductType();
		// Visibility is set in both branches because recycled views keep their previous state.
		if (productType.equals("0")) {
			holder.newHand.setVisibility(View.VISIBLE);
		} else {
			holder.newHand.setVisibility(View.GONE);
		}
		if (productType.equals("2")) {
			holder.from.setVisibility(View.VISIBLE);
			holder.iconBank.setVisibility(View.VISIBLE);
			holder.from.setText(list.get(position).getProductSource());
		} else {
			holder.from.setVisibility(View.GONE);
			holder.iconBank.setVisibility(View.GONE);
		}
		// Unit "1" is labelled in days, "2" in months; other units leave the recycled texts
		// unchanged.
		if (list.get(position).getBorrowExpiredUnit().equals("1")) {
			holder.borrowExpired.setText(list.get(position).getBorrowExpired());
			holder.borrowExpired_unit.setText(" 天");
		} else if (list.get(position).getBorrowExpiredUnit().equals("2")) {
			holder.borrowExpired.setText(list.get(position).getBorrowExpired());
			holder.borrowExpired_unit.setText(" 个月");
		}
		// 产品状态 16筹款中,18已满标,19还款中,29已还清
		String status = list.get(position).getProductStatus();
		// Each matched status shows one button and hides the rest; "35" shares the "29" label, and
		// unknown statuses keep whatever the recycled view showed.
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
		// Shown only on the first row of each area, so the heading appears once per group.
		if (needAreaName(position)) {
			holder.layout_areaName.setVisibility(View.VISIBLE);
			holder.areaName.setText(list.get(position).getAreaName());
		} else {
			holder.layout_areaName.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Overwritten on every getView call, so it only refers to the row being bound during that
	 * call.
	 */
	ViewHolder holder;

	class ViewHolder {
		RelativeLayout layoutContent;
		ImageView iconBank;
		ImageView areaImage, newHand;
		TextView areaName, from, title, interestRate, borrowExpired, borrowExpired_unit, raiseProgress;
		Button productStatus, productStatus1, productStatus2, productStatus3;
		ProgressView progressBar;
		LinearLayout spaceLayout, layout_areaName;
	}

	/**
	 * Whole-number percentages, no fraction digits.
	 */
	private DecimalFormat fm = new DecimalFormat("##0");

	/**
	 * 悬停分组头的状态：0 隐藏，1 显示，2 被下一分组顶起
	 *
	 * @param position
	 * @return
	 */
	@Override
	public int getPinnedHeaderState(int position) {
		// Positions 0 and 1 always give 0 and position 2 gives 1; from 3 on the header reads item
		// position minus two, so position 5 returns 2 when items 3 and 4 have different areas and
		// 1 otherwise.
		if ((getCount() == 0) || (position < 0)) {
			return 0;

		}
		if (position < 2) {
			return 0;
		}
		if (position == 2) {
			return 1;
		}
		if (isMove(position - 2)) {
			return 2;
		} else {
			return 1;
		}
	}

	/**
	 * 判断当前项与下一项是否属于不同分组
	 * 
	 * @param position
	 * @return
	 */
	public boolean isMove(int position) {
		// False for the last item, for a null area on either side, and for equal areas; true only
		// when both areas are present and differ.
		boolean isMove = false;
		HomeProductModel2 model = getItem(position);
		// The last item has no next item.
		HomeProductModel2 nextModel = position + 1 < getCount() ? getItem(position + 1) : null;
		if (model != null && nextModel != null) {
			String sort = model.getAreaName();
			String nextSort = nextModel.getAreaName();
			if (sort != null && nextSort != null && !sort.equals(nextSort))
				isMove = true;
		}
		return isMove;
	}

	@Override
	public void configurePinnedHeader(View headerView, int position, int alpha) {
		// Position 0 uses item 0, position 1 changes nothing, and larger positions use item
		// position minus two, matching getPinnedHeaderState; an empty area leaves the header text
		// as it was, and the header view must be a LinearLayout.
		if (position == 0) {
			HomeProductModel2 model = getItem(position);// 获取当前的name
			String sort = model.getAreaName();
			if (!TextUtils.isEmpty(sort)) {
				LinearLayout header = (LinearLayout) headerView;
				TextView tv = (TextView) header.findViewById(R.id.areaName_header);
				tv.setText(sort);
			}
		} else if (position > 1) {
			HomeProductModel2 model = getItem(position - 2);
			String sort = model.getAreaName();
			if (!TextUtils.isEmpty(sort)) {
				LinearLayout header = (LinearLayout) headerView;
				TextView tv = (TextView) header.findViewById(R.id.areaName_header);
				tv.setText(sort);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Other list types are ignored, since only XListView has controlPinnedHeader.
		if (view instanceof XListView) {
			((XListView) view).controlPinnedHeader(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 判断当前item是否需要显示它所在分类的名字
	 * 
	 * @param position
	 * @return
	 */
	private boolean needAreaName(int position) {
		// Row 0 always gets a heading; later rows get one only when their area differs from the
		// previous row's, so for A, A, B rows 0 and 2 do, and a null area on either side
		// suppresses it.
		if (position == 0) {
			return true; // 首个节点一定要显示
		} else if (position < 0) {
			return false;
		} else {
			String categoryTitle = null;
			String preCategoryTitle = null;

			HomeProductModel2 productInfo4Index = getItem(position);
			HomeProductModel2 productInfo4PreIndex = getItem(position - 1);

			if (productInfo4Index == null || productInfo4PreIndex == null) {
				return false;
			} else {
				categoryTitle = productInfo4Index.getAreaName();
				preCategoryTitle = productInfo4PreIndex.getAreaName();

				if (categoryTitle == null || preCategoryTitle == null) {
					return false;
				} else {
					return !categoryTitle.equals(preCategoryTitle);
				}
			}
		}
	}
}
