package com.rentato.qianbaofinance.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.AccountActivity;
import com.rentato.qianbaofinance.model.AccoutDetailModel;
import com.rentato.qianbaofinance.util.UiUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;

	private List<AccoutDetailModel> AccoutList;
	private   int screenWidth;
	public ImageAdapter(Context c, List<AccoutDetailModel> AccoutList) {
		mContext = c;
		this.AccoutList =AccoutList;
		screenWidth= mContext.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public int getCount() {
		
		// With a null or empty list one page is shown. Otherwise there is one page per month from
		// the register month to the current month: registered "2016-03-08" and now May 2016 gives
		// 5 - 3 + 1 = 3 pages, and now February 2017 gives 12 + 2 - 3 + 1 = 12.
		int count=1;
		if(AccoutList!=null&&AccoutList.size()>0){
			AccoutDetailModel amd=AccoutList.get(0);
			// The register date must be "year-month-…" separated by "-", since index 1 is read as
			// the month.
			String [] strings =amd.getRegisterDate().split("-");
			// 月份可能带前导0，直接按十进制解析
			int month=Integer.parseInt(strings[0])*12+Integer.parseInt(strings[1]);
			System.out.println("tester11=="+month);
			Date now =new Date();
			SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd");
			String[] nowParts =format.format(now).split("-");
			int currentMonth=Integer.parseInt(nowParts[0])*12+Integer.parseInt(nowParts[1]);
			System.out.println("tester22=="+currentMonth);
			count=currentMonth-month+1;
			
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 View   view = View.inflate(mContext, R.layout.text, null);
		 TextView tv =(TextView) view.findViewById(R.id.tv);
		 TextView tv3 =(TextView) view.findViewById(R.id.tv3);
		 TextView tv5 =(TextView) view.findViewById(R.id.tv5);
		 TextView tv9 =(TextView) view.findViewById(R.id.tv9);
		 TextView tv4 =(TextView) view.findViewById(R.id.tv4);
			//tag=2 时月份按页的位置往后推，满12个月进到下一年
		 int height= UiUtils.dp2px(170);
			// Each page is 70% of the screen width and 170dp tall, e.g. 1080px wide gives 756px.
			view.setLayoutParams(new Gallery.LayoutParams((int) (screenWidth*0.7f), height));

		 if(AccoutList!=null&&AccoutList.size()>0){
			 AccoutDetailModel amd=AccoutList.get(0);
			String [] strings =amd.getRegisterDate().split("-");
			String monthText=    strings [1];
			String yearText=strings[0];
			// The month text is rewritten only when tag is 2. Then position is added, going on into
			// the next year past December: "03" at position 2 shows "05", and "11" at position 2
			// shows "01" of the next year. In every other case the raw month text is shown.
			if(strings[1].length()>0){
				int month=Integer.parseInt(strings[1]);
				if(AccountActivity.tag==2){
					int shownMonth=month+position;
					yearText=String.valueOf(Integer.parseInt(strings[0])+(shownMonth-1)/12);
					shownMonth=(shownMonth-1)%12+1;
					String shownMonthText=String.valueOf(shownMonth);
					monthText=shownMonth<10?"0"+shownMonthText:shownMonthText;
				}
			
				
			}
			tv.setText(yearText+"年"+monthText+"月份");
			tv3.setText("¥"+amd.getTotalIn());
			tv5.setText("¥"+amd.getTotalOut());
			tv9.setText("收入:");
			tv4.setText("支出:");
		}
		return view;
	}

	public float getScale(boolean focused, int offset) {
		// The scale halves with each step of offset: 0 gives 1, 1 gives 0.5, 2 gives 0.25.
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
		}
}
