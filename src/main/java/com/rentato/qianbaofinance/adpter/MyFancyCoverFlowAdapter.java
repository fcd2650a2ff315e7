package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.AccountActivity;
import com.rentato.qianbaofinance.francyconverflow.FancyCoverFlow;
import com.rentato.qianbaofinance.francyconverflow.FancyCoverFlowAdapter;
import com.rentato.qianbaofinance.model.AccoutDetailModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Cover-flow pages of monthly income and spending. Every page reads only the first list entry, and
 * its register date ("yyyy-MM-dd") sets both the page count and each page's month.
 */
public class MyFancyCoverFlowAdapter extends FancyCoverFlowAdapter 
{
	
    private List<AccoutDetailModel> AccoutList;
    public MyFancyCoverFlowAdapter(Context context,List<AccoutDetailModel> AccoutList) {
        mContext = context;
        this.AccoutList=AccoutList;
        
    }

    private Context mContext;

    /**
     * Inflates a new view on every call and does not reuse convertView. The item is three quarters
     * of the screen wide, e.g. 1080 px gives 810 px.
     */
    @Override
    public View getCoverFlowItem(int position, View convertView,
            ViewGroup parent) 
    {	
        View view = LayoutInflater.from(mContext).inflate(R.layout.text, null);
        
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);    
        
        int width = wm.getDefaultDisplay().getWidth();
        view.setLayoutParams(new FancyCoverFlow.LayoutParams(width*3/4, FancyCoverFlow.LayoutParams.WRAP_CONTENT));
        TextView tv_nian=(TextView) view.findViewById(R.id.tv_nian);
        TextView tv_yue=(TextView) view.findViewById(R.id.tv_yue);
        TextView yue_chu=(TextView) view.findViewById(R.id.yue_chu);
        TextView yue_di=(TextView) view.findViewById(R.id.yue_di);
        TextView tv3=(TextView) view.findViewById(R.id.tv3);
        TextView tv5=(TextView) view.findViewById(R.id.tv5);
        TextView tv9=(TextView) view.findViewById(R.id.tv9);
        TextView tv4=(TextView) view.findViewById(R.id.tv4);
       
        // The page's month: the register month, moved on by the page index when
        // AccountActivity.tag is 2.
        int pageMonth = 0;
        
        if(AccoutList !=null&& AccoutList.size()>0){
		AccoutDetailModel amd =AccoutList.get(0);
        String registerDate=amd.getRegisterDate();
        String[] s=registerDate.split("-");
        // The raw month text is shown unless the branch below replaces it.
        String yyue=s[1];
        int nian=Integer.parseInt(s[0]);

        // parseInt reads the zero padding as decimal, e.g. "03" gives 3 and "10" gives 10.
        int  month=Integer.parseInt(s[1]);
        pageMonth=month;
       	   switch(AccountActivity.tag){
            
           case 2:
        	   // The page's month is the register month plus the page index, e.g. month 3 on page
        	   // 2 gives month 5 and the label "05"; past December it goes on in the next year, e.g.
        	   // month 11 on page 2 gives January of the next year and "01".
        	   pageMonth=month+position;
        	   nian=nian+(pageMonth-1)/12;
        	   pageMonth=(pageMonth-1)%12+1;
        	   yyue=pageMonth+"";
        	   if(pageMonth<10) yyue="0"+yyue;
        	   break;
        	  
           
               }
        
       	
       	tv_nian.setText("."+nian);
       	tv_yue.setText(yyue);
       	yue_chu.setText(yyue+"月"+"01"+"-");
       	Calendar rightNow = Calendar.getInstance();
	    // clear() resets every field, so only the year and month set below decide the month
	    // length.
	    rightNow.clear();
	    rightNow.set(Calendar.YEAR, nian);
	    rightNow.set(Calendar.MONTH, pageMonth-1);//这里month减1，是因为Calendar中0代表一月了，1代表二月了
	        // Number of days in the page's month, e.g. April gives 30.
	        int endday =rightNow.getActualMaximum(Calendar.DAY_OF_MONTH) ;
       	yue_di.setText(yyue+"月"+endday+"日");
       	tv3.setText("¥"+amd.getTotalIn());
       	tv5.setText("¥"+amd.getTotalOut());
       	tv9.setText("收入:");
       	tv4.setText("支出:");
      }
        return view;
    }
    
    @Override
    public int getCount()
    {
    	
    	// With no entries there is still one page, shown empty.
    	int count=1;
        if(AccoutList !=null&& AccoutList.size()>0){
    	AccoutDetailModel amd =AccoutList.get(0);
    	String registerDate=amd.getRegisterDate();
        String[] s=registerDate.split("-");
       
       	// Months are counted with their years, so a register date in an earlier year counts too;
       	// parseInt reads the zero padding as decimal.
       	int month = Integer.parseInt(s[0])*12+Integer.parseInt(s[1]);
           System.out.println("devlog11=="+month);
       	 Date dt=new Date();
         SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
         String nowDate=sdf.format(dt);
         String[] s2=nowDate.split("-");
         int currentmonth = Integer.parseInt(s2[0])*12+Integer.parseInt(s2[1]);
        // One page per month from the register month to the current month inclusive, e.g. register
        // month 3 and current month 5 give 3 pages, and 2015-11 to 2016-02 gives 4.
        count=currentmonth-month+1;
   	
   	
    }  
    	return  count;
	      
    }

    @Override
    public Object getItem(int i) {
        // The position itself stands in for the item.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
