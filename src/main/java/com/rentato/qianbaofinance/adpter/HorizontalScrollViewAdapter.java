/*
 * Feeds banner images to a horizontally scrolling view: each row is one ImageView showing the
 * banner's image through the application's shared image loader, or the built-in home_banner
 * drawable when the image URL is empty. Banners with a non-empty detail URL open
 * HomeBannerActivity with the whole BannerModel in a Bundle, and isFastDoubleClick filters
 * repeated taps. options stays null until initData is called, and getView passes whatever value is
 * set at that moment.
 */
package com.rentato.qianbaofinance.adpter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.HomeBannerActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.model.BannerModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.UiUtils;

import java.util.List;

public class HorizontalScrollViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held by reference; getCount throws if it is null.
	 */
	private List<BannerModel> mDatas;
	private DisplayImageOptions options;

	public HorizontalScrollViewAdapter(Context context, List<BannerModel> mDatas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	/**
	 * 初始化加载图片参数
	 */
	public void initData(DisplayImageOptions options) {
		// Must be called before rows are bound for these options to take effect on them.
		this.options = options;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_index_gallery_item, parent, false);
			viewHolder.mImg = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Skips binding when the list is empty, though getCount is then 0 and no row is requested.
		if (mDatas != null && mDatas.size() > 0) {
			String imageUrl = mDatas.get(position).getImgUrl();
			String detailUrl = mDatas.get(position).getDetailUrl();
			if (TextUtils.isEmpty(imageUrl)) {
				// Logs "true====" under tag "QB" before falling back to the built-in image.
				Log.d("QB", TextUtils.isEmpty(imageUrl) + "====");
				viewHolder.mImg.setImageResource(R.drawable.home_banner);
			} else {
				QianbaoApp.imageLoader.displayImage(mDatas.get(position).getImgUrl(), viewHolder.mImg, options);
			}
			// Only banners with a detail URL get a click listener here.
			if (!TextUtils.isEmpty(detailUrl)) {
				viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!UiUtils.isFastDoubleClick()) {
							Bundle bundle = new Bundle();
							// Passed as a Serializable, so the detail screen gets the whole banner
							// model rather than single fields.
							bundle.putSerializable("BannerModel", mDatas.get(position));
							ActivityUtil.next((Activity) mContext, HomeBannerActivity.class, bundle, -1);
						}
					}
				});
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView mImg;
	}
}
