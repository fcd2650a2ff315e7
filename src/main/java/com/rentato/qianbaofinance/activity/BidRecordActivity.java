/*
 * Shows one product's investment records as a paged list, with the product id taken from the
 * "productId" intent extra. onCreate builds the views and then asks for page 1 with a page size of
 * 15. Pull-to-refresh, load-more and the retry button all go through getDatas. The loadOrRefresh
 * flag tells the callback whether to replace the shared recordList, which backs the adapter, or to
 * append to it. A failed request inserts a no-network layout into the list's parent, and an
 * unsuccessful response with nothing shown inserts a no-data layout there.
 */
package com.rentato.qianbaofinance.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.BidRecordAdapter;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.InvestRecordModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.widget.indicator.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BidRecordActivity extends BaseActivity implements XListView.IXListViewListener {

	private BidRecordAdapter adapter;

	private String productId;

	/**
	 * page is the 1-based page number last asked for; count is the size of the last successful
	 * page and gates load-more.
	 */
	private int page;
	private int count;

	private RelativeLayout noNetLayout;
	private RelativeLayout noDataLayout;
	private RelativeLayout.LayoutParams params;
	private Button refreshBtn;
	
	private RelativeLayout loadFrame;

	private XListView xListView;
	private List<InvestRecordModel> recordList = new ArrayList<InvestRecordModel>();

	private Handler handler = new Handler();
	
	private LinearLayout parent;
	
	private ImageView loadImage;
	private AnimationDrawable animationDrawable;
	
	/**
	 * Holds "refresh" or "load"; it is set just before each getDatas call and read in that call's
	 * callback.
	 */
	private String loadOrRefresh = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid_record);
		
		initTitle("投资记录");
		setIconBack();
		
        productId = getIntent().getStringExtra("productId");
		
		initViews();
		
		page = 1;
		loadOrRefresh = "refresh";
		getDatas(productId, "1", "15");
	}

	private void initViews() {
		noNetLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.no_net_layout, null);
		noDataLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.no_data_layout, null);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page = 1;
				loadOrRefresh = "refresh";
				getDatas(productId, "1", "15");
				loadFrame.setVisibility(View.VISIBLE);
			}
		});

		loadFrame = (RelativeLayout) findViewById(R.id.frame_layout);
		loadFrame.setVisibility(View.VISIBLE);
		loadImage = (ImageView)findViewById(R.id.myloading_image_id);
		loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
		animationDrawable = (AnimationDrawable)loadImage.getDrawable();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				animationDrawable.start();
			}
		}, 50);

		View view = LayoutInflater.from(this).inflate(
				R.layout.bid_record_head_layout, null);

		adapter = new BidRecordAdapter(recordList, this);
		xListView = (XListView) this.findViewById(R.id.xListView);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(this);
		xListView.addHeaderView(view);
		// getDatas removes views from and adds views to this parent, so it must be assigned before
		// the first request in onCreate.
		parent = (LinearLayout)xListView.getParent();
		
	}

	public void getDatas(String productId, String pageNo, String pageSize) {
		// Removing both state layouts first means a repeated request never stacks a second copy
		// when it adds one back.
		parent.removeView(noNetLayout);
		parent.removeView(noDataLayout);
		FinanceRequest request = new FinanceRequest(this);
		Type type = new TypeToken<List<InvestRecordModel>>() {
		}.getType();
		request.setCallback(new JsonCallback<List<InvestRecordModel>>() {

			@Override
			public void onError(Request request, String e) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				// The page that failed is asked for again by the next load-more.
				if (loadOrRefresh.equals("load")) {
					// The page that failed is asked for again by the next load-more.
					page--;
				}
				loadFrame.setVisibility(View.GONE);
				// The layout is inserted at position 1 in the parent and fills it, per params.
				parent.addView(noNetLayout, 1, params);
			}

			@Override
			public void onResponse(boolean success, List<InvestRecordModel> list, String msg)
					throws IOException {
				// The clear happens before success is checked, so an unsuccessful refresh empties
				// the list and can then show the no-data layout.
				if(loadOrRefresh.equals("refresh")) {
					recordList.clear();
				}
				xListView.stopRefresh();
				xListView.stopLoadMore();
				loadFrame.setVisibility(View.GONE);
				if (success) {
					count = list.size();
					recordList.addAll(list);
					adapter.notifyDataSetChanged();
					// A full page of 15 means more may follow. A shorter page turns off load-more,
					// and only past page 1 does it mark the footer as having no more data.
					if (count >= 15) {
						xListView.setPullLoadEnable(true);
					}else{
						xListView.setPullLoadEnable(false);
						if (page > 1) {
							xListView.setFooterNoData();
						}
					}
				} else {
					adapter.notifyDataSetChanged();
					if(recordList.size() == 0) {
						parent.addView(noDataLayout, 1, params);
					}
				}
			}

		});
		request.productInvestRecord(productId, pageNo, pageSize, type);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// ActivityUtil.goBack runs first, and the key is still passed on to super.
			ActivityUtil.goBack(app.getCurrentActivity());
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/*****************************************刷新****************************************************/
	@Override
	public void onRefresh() {
		// A second trigger in quick succession only ends the refresh animation and sends no
		// request.
		if(Utils.isFastDoubleClick()){
			xListView.stopRefresh();
			return;
		}
		page = 1;
		loadOrRefresh = "refresh";
		// This resets the footer, which an earlier short page may have set to its no-data state.
		xListView.setFooterState();
		getDatas(productId, "1", "15");
	}

	@Override
	public void onLoadMore() {
		// With integer division this holds only when count >= 15. For example, count 15 gives 1 <
		// 2 (load), and count 14 gives 1 < 1 (no load).
		if(1<(count/15+1)){
			page++;
			loadOrRefresh = "load";
			getDatas(productId, "" + page, "15");
		}
	}
	
}
