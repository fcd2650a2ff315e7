/*
 * Shows the member's income and expense history as a swipeable strip of monthly summary cards,
 * from the registration month to the current one, above a paged list of records for the selected
 * month. Every request goes through details(). Its reply may append that month's card, on the
 * first load sizes the strip from the registration date, rebuilds the pager via init(), and
 * replaces or extends the list according to loadFlag. Page swipes, pull-to-refresh and load-more
 * all derive curDate by stepping back from the current month, send it, then reset curDate to the
 * current month so the next derivation starts from there.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.AccountXListAdapter;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.AccountIncomeModel;
import com.rentato.qianbaofinance.model.AccoutDetailModel;
import com.rentato.qianbaofinance.model.IncomeModel;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DateUtil;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.GalleryViewPager.ClipViewPager;
import com.rentato.qianbaofinance.view.GalleryViewPager.RecyclingPagerAdapter;
import com.rentato.qianbaofinance.view.GalleryViewPager.ScalePageTransformer;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 *收支明细
 */
public class AccountActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Read once when the activity instance is built and sent with every request.
	 */
	private String memberId = DataUtils.getPreferences("memberId", "");
	/**
	 * Never assigned here, so the first load and the retry button send an empty date.
	 */
	private String date = "";
	private ClipViewPager clipViewPager;
	public static int tag = 1;
	private ClipAdapter adapter;
	/**
	 * Card count, counting both the registration month and the current month. It stays 1 until the
	 * first reply arrives.
	 */
	private int allMonth = 1;// 总共跨多少个月份；
	private int nowYear;
	private int nowMon;
	private int pagerIndex; // 当前点击的item位置
	private String curDate = "";
	/**
	 * Last position that triggered a load, so selecting the same card again does not reload.
	 */
	private int index;
	private XListView xListView;
	private AccountXListAdapter xAdapter;
	private List<AccountIncomeModel> accountList = new ArrayList<AccountIncomeModel>();
	private   List<IncomeModel> xList = new ArrayList<IncomeModel>();
	private RelativeLayout xlistLayout;
	private RelativeLayout nodataLayout;
	/**
	 * Reset to 1 on refresh or page change, raised by load-more, and rolled back if load-more
	 * fails.
	 */
	private	 int page =1; //分页起始点
	/**
	 * "refresh" makes the reply replace the list; "load" makes it append.
	 */
	private	 String loadFlag="refresh";//判断刷新加载更多
	private RelativeLayout noNetLayout;
	private Button btnRefresh;
	private RelativeLayout allLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_);
		initTitle("收支明细");
		setIconBack();
		Calendar c = Calendar.getInstance();
		nowYear = c.get(Calendar.YEAR);
		nowMon = c.get(Calendar.MONTH)+1; //Calendar.MONTH返回从0开始
		// Zero-pad the month so curDate is always "yyyy-MM", which details() slices at 0..4 and
		// 5..7.
		if(nowMon<10){
			curDate = nowYear +"-0"+nowMon;
		}else{
			curDate = nowYear +"-"+nowMon;
		}		
		initViews();
		// Offline only swaps the layouts; the request below is still sent.
		if(!Utils.isNetWork(getApplicationContext())){
			noNetLayout.setVisibility(View.VISIBLE);
			allLayout.setVisibility(View.GONE);
		}
		loadFlag="refresh";
		details(date,"first",curDate,"");
	}

	public void initViews() {
		noNetLayout = (RelativeLayout) findViewById(R.id.no_net_layout);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isNetWork(getApplicationContext())){
					noNetLayout.setVisibility(View.VISIBLE);
					allLayout.setVisibility(View.GONE);
				}else{
					noNetLayout.setVisibility(View.GONE);
					allLayout.setVisibility(View.VISIBLE);
					// Same arguments as onCreate, so "first" recomputes the month count and
					// rebuilds the pager.
					details(date,"first",curDate,"");
				}
			
			}
		});
		allLayout = (RelativeLayout) findViewById(R.id.all_layout);
		nodataLayout = (RelativeLayout) findViewById(R.id.nodata_layout);
		xlistLayout = (RelativeLayout) findViewById(R.id.xlistview_layout);
		clipViewPager = (ClipViewPager) findViewById(R.id.clip_pager);
		clipViewPager.setPageTransformer(true, new ScalePageTransformer());
		xListView = (XListView) findViewById(R.id.xListView);
		xAdapter = new AccountXListAdapter(xList, this);
		xListView.setAdapter(xAdapter);
		xListView.setXListViewListener(this);
	}

	/**
	 * Runs after every reply and builds a new adapter each time, so the cards are redrawn from
	 * accountList. On "first" it jumps to the last card, the current month, and installs the page
	 * listener once; otherwise it restores the last loaded position.
	 */
	public void init(final String s) {
		adapter = new ClipAdapter(AccountActivity.this);
		clipViewPager.setAdapter(adapter);
		/******* 这种方式可随意控制viewpager当月数目 *********/
		adapter.setMax(allMonth);
		// Keeps every card alive instead of re-inflating pages while swiping.
		clipViewPager.setOffscreenPageLimit(allMonth);   
		if(s.equals("first")){
			clipViewPager.setCurrentItem(allMonth - 1);    
			pagerIndex = allMonth - 1;
			index = allMonth - 1;			
		}else{
			clipViewPager.setCurrentItem(index);
		}
		/*******监听viewpager********/
		if(s.equals("first")){
			clipViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				
				}
				@Override
				public void onPageSelected(int position) {		
					Log.d("QB", position + "--position");
					xListView.setSelection(0);					
					pagerIndex = position;
					if(index!=position){
						page=1;
						loadFlag="refresh";
						if (pagerIndex == allMonth - 1) {	

							if(nowMon<10){
								curDate = nowYear +"-0"+nowMon;
							}else{
								curDate = nowYear +"-"+nowMon;
							}							
						} else {
							// Card p lies allMonth - 1 - p months back, so DateUtil.dateFormat is
							// applied that many times to the current-month string. For example,
							// allMonth 4 and position 1 give 2 applications.
							for(int i =0;i<(allMonth - pagerIndex - 1);i++){
								curDate = DateUtil.dateFormat(curDate);															
							}		
						}
					// An empty lFlag lets the reply add this month's card; curDate is reset
					// afterwards.
					details(curDate,"",curDate,"");	
					if(nowMon<10){
						curDate = nowYear +"-0"+nowMon;
					}else{
						curDate = nowYear +"-"+nowMon;
					}	
					index = position;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			}	
	  }

	private void details(final String date, final String first, final String curDate, final String lFlag) {
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<AccoutDetailModel>() {

			@Override
			public void onError(Request request, String e) {
				xListView.stopLoadMore();
				// 加载更多失败时退回页码, 下次上拉重新请求这一页
				if (loadFlag.equals("load")) {
					page--;
				}
				xListView.stopRefresh();
				MyDialog.dismissProgressDialog();
				MyDialog.showToast(AccountActivity.this, "网络异常，请稍后重试");
			}

			@Override
			public void onResponse(boolean flag, AccoutDetailModel accountDetail,
					String message) throws IOException {
				MyDialog.dismissProgressDialog();
				xListView.stopLoadMore();
				xListView.stopRefresh();
				// Uses the curDate parameter, which shadows the field and holds the month this
				// request was for.
				AccountIncomeModel m = new AccountIncomeModel(
						accountDetail.getTotalIn(), accountDetail.getTotalOut(), curDate
								.substring(0, 4), curDate.substring(5, 7));
				// A summary card is added only for an empty lFlag, meaning the first load and page
				// switches; refresh and load-more pass loadFlag instead. Card k is the month k months
				// back, which the adapter reads by position, so only the next month in line is added.
				if(lFlag.equals("") && (nowYear - Integer.parseInt(m.getCurYear())) * 12 + nowMon
						- Integer.parseInt(m.getCurMon()) == accountList.size()){
					// For example, with the current month 3 and a reply for month 1 of the same
					// year, the offset is 2. The card is added only when size is 2, so a repeated
					// month is never added twice.
					accountList.add(m);
				}
				if(first.equals("first")){
					String regDate = accountDetail.getRegisterDate();				
					int regYear = Integer.parseInt(regDate.substring(0, 4));
					int regMon = Integer.parseInt(regDate.substring(5, 7));
					// Counts both ends. Registered in month 11 of the previous year, with the
					// current month 2, gives (1 * 12 + (2 - 11)) + 1 = 4 cards.
					allMonth = ((nowYear - regYear) * 12 + (nowMon-regMon))+1;
				}				
				init(first);
				List<IncomeModel> list = accountDetail.getList();
				if(loadFlag.equals("refresh")){
					xList.clear();
				}
				if(list!=null&&list.size()>0){
					xlistLayout.setVisibility(View.VISIBLE);
					nodataLayout.setVisibility(View.GONE);
					xList.addAll(list);
					// Fewer than the 15 rows requested means this was the last page, so pull-up
					// loading is turned off.
					if(list.size()<15){	
						xListView.setPullLoadEnable(false);						
					}else{
						xListView.setPullLoadEnable(true);						
					}
				}else if(xList.size()>0){
					// An empty page after earlier rows only ends load-more and keeps the rows
					// already shown.
					xListView.setPullLoadEnable(false);
				}else{
					xlistLayout.setVisibility(View.GONE);
					nodataLayout.setVisibility(View.VISIBLE);					
				}
				xAdapter.notifyDataSetChanged();
			}

		});
		// Asks for 15 rows. The page value is read here, after onRefresh or onLoadMore has already
		// changed it.
		request.details("15", memberId, page+"", date);
	}

	/**
	 * viewpager的adater
	 */
	public class ClipAdapter extends RecyclingPagerAdapter {
		private int max = 1;
		private final Context mContext;
		
		public ClipAdapter(Context context) {
			mContext = context;
		}

		public void setMax(int max) {
			this.max = max;
			// Makes the pager read getCount again after the size changes.
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup container) {			
			View view= LayoutInflater.from(mContext).inflate(R.layout.item_activity_account, null);			
			TextView month = (TextView)view.findViewById(R.id.month);
			TextView year = (TextView)view.findViewById(R.id.year);
			TextView interval = (TextView)view.findViewById(R.id.time_interval);
			TextView zhichu = (TextView)view.findViewById(R.id.zhichu);
			TextView shouru = (TextView)view.findViewById(R.id.shouru);
			// Cards exist only for the newest accountList.size() months. With allMonth 4 and 2
			// cards, positions 3 and 2 show list items 0 and 1, and positions 0 and 1 stay as
			// blank layouts.
			if(position>allMonth-accountList.size()-1){
			String m = accountList.get(allMonth - 1 - position).getCurMon();
			year.setText(accountList.get(allMonth - 1 - position).getCurYear());
			month.setText(m+".");
			zhichu.setText("￥"+accountList.get(allMonth - 1 - position).getTotalOut());
			shouru.setText("￥"+accountList.get(allMonth - 1 - position).getTotalIn());
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, Integer.parseInt(accountList.get(allMonth - 1 - position).getCurYear()));
				c.set(Calendar.MONTH,Integer.parseInt(accountList.get(allMonth - 1 - position).getCurMon())-1);
				// Length of the card's month, for example 28 or 29 for month 02 depending on the
				// year, used as the end of the date range.
				int day = c.getActualMaximum(Calendar.DAY_OF_MONTH);								
			interval.setText(m+"月01日-"+m+"月"+day+"日");
			}			
			return view;
		}	

		@Override
		public int getCount() {
			return max;
		}

	}

	@Override
	public void onRefresh() {
		page=1;
		loadFlag="refresh";
		Log.d("QB", pagerIndex + "---");
		getListData();
		
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; onError steps it back if the request fails.
		page++;	
		loadFlag="load";
		 getListData() ;
		
	}
	
	/**
	 * Same month derivation as a page swipe, but passes loadFlag as lFlag, so refresh and
	 * load-more never add a card.
	 */
	public void getListData() {
		if (pagerIndex == allMonth - 1) {	

			if(nowMon<10){
				curDate = nowYear +"-0"+nowMon;
			}else{
				curDate = nowYear +"-"+nowMon;
			}							
		} else {
			for(int i =0;i<(allMonth - pagerIndex - 1);i++){
				curDate = DateUtil.dateFormat(curDate);															
			}		
		}
	details(curDate,"",curDate,loadFlag);	
	if(nowMon<10){
		curDate = nowYear +"-0"+nowMon;
	}else{
		curDate = nowYear +"-"+nowMon;
	}	
	
	}
}
