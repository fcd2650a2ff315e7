/*
 * Drives a four-tab bottom navigation for MainActivity. Four public page methods map to indexes 0
 * to 3 and all pass through select. In one fragment transaction, select hides every fragment
 * created so far, creates the chosen one on its first visit or shows it again, swaps the tab
 * icons, records an analytics event and sets QianbaoApp.istiao. setInit must run before any select
 * call, because setIcon dereferences the four button fields that it fills. setFinanceIndex stores
 * the wanted finance list tab so it is applied at once, or when the finance fragment is first
 * built.
 */
package com.rentato.qianbaofinance.viewmodel;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.fragment.AssetFragment;
import com.rentato.qianbaofinance.fragment.FinanceFragment;
import com.rentato.qianbaofinance.fragment.HomeFragment;
import com.rentato.qianbaofinance.fragment.MoreFragment;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.view.MyDialog;

import org.robobinding.annotation.PresentationModel;

@PresentationModel
public class MainViewModel {

	/**
	 * Tab keys passed to setIcon; a string matching none of them leaves every icon unchanged.
	 */
	public static final String HOME = "HOME";
	public static final String FINANCE = "FINANCE";
	public static final String SAFE = "SAFE";
	public static final String MY = "MY";

	private RadioButton homeBtn;
	private RadioButton financeBtn;
	private RadioButton safeBtn;
	private RadioButton myBtn;

	/**
	 * Each fragment field stays null until its tab is first selected; after that the same instance
	 * is reused and only hidden or shown.
	 */
	private HomeFragment homeFragment;// 首页
	private FinanceFragment financeFragment;// 我要理财
	private AssetFragment assetFragment;// 我的资产
	private MoreFragment moreFragment;// 更多
	private FragmentManager fm;
	
	private MainActivity activity;

	/**
	 * Only stores the activity and its support FragmentManager; views are looked up later in
	 * setInit.
	 */
	public MainViewModel(MainActivity activity) {
         this.activity=activity;
         fm = activity.getSupportFragmentManager();
	}
	
	public void homePage(){
		select(0);
	}
	
	public void financePage(){
		select(1);
	}
	
	public void safePage(){
		select(2);
	}
	
	public void myPage(){
		select(3);
	}

	public void setInit() {
		// The buttons come from the activity's current layout; findViewById returns null for a
		// missing id, and setIcon would then fail on that button.
		homeBtn = (RadioButton) activity.findViewById(R.id.homePage_id);
		financeBtn = (RadioButton) activity
				.findViewById(R.id.financePage_id);
		safeBtn = (RadioButton) activity.findViewById(R.id.safePage_id);
		myBtn = (RadioButton) activity.findViewById(R.id.myPage_id);
	}

	public void click(int index) {

	}
	
	/**
	 * -1 means no list tab has been requested, so select passes nothing to a newly created finance
	 * fragment.
	 */
	private int financeIndex = -1;
	
	/**
	 * 赋值要显示的列表标签
	 * @param fi
	 */
	public void setFinanceIndex(int fi){
		// If the finance fragment does not exist yet, the value is only stored. For example,
		// setFinanceIndex(2) followed by financePage() makes select call setSelected(2) on the new
		// fragment.
		this.financeIndex = fi;
		// 理财页已建好时，直接把它的列表切到新的标签
		if (financeFragment != null) {
			financeFragment.setSelected(fi);
			// The fragment's view is null until it has been created, so in that window only
			// setSelected is applied and the ViewPager is left alone.
			if (financeFragment.getView() != null) {
				((ViewPager) financeFragment.getView().findViewById(R.id.viewPager)).setCurrentItem(fi);
			}
		}
	}

	public void select(int index) {
		// All changes for one tab switch go into this single transaction, which is committed at
		// the end.
		FragmentTransaction ft = fm.beginTransaction();
		// Hiding every existing fragment first leaves only the chosen one visible after commit.
		hideFragment(ft);
		Bundle bundle=new Bundle();
		bundle.putString("guide", activity.guide);
		switch (index) {
		case 0:
			QianbaoApp.istiao = false;
			setIcon(HOME);
			Minerix.sharedInstance().recordEvent(MinerixEventName.HOME_PAGE);
			if (homeFragment == null) {
                homeFragment = new HomeFragment();
                ft.add(R.id.main_content, homeFragment);
			} else {
				ft.show(homeFragment);
			}
            
			break;
		case 1:
			QianbaoApp.istiao = false;
			// The guide overlay is shown only when the guide2 entry in the gesture preferences
			// holds a non-empty value.
			SharedPreferences share=activity.getSharedPreferences("gesture", MainActivity.MODE_PRIVATE);
			String guide2=share.getString("guide2", "");
			if (!"".equals(guide2)) {
				activity.meng2.setVisibility(View.VISIBLE);
				activity.meng2.setImageResource(R.drawable.g_finance);
			}
			setIcon(FINANCE);
			Minerix.sharedInstance().recordEvent(MinerixEventName.FINANCIAL_PRODUCT_LIST_PAGE);
			if (financeFragment == null) {
                financeFragment = new FinanceFragment();
                ft.add(R.id.main_content, financeFragment);
                // A pending list tab is handed over only at creation; on later visits
                // setFinanceIndex applies changes itself.
                if (financeIndex != -1) {
					financeFragment.setSelected(financeIndex);
				}
			} else {
				ft.show(financeFragment);
			}
			
			break;
		case 2:
			// The asset tab is the only one that sets istiao to true; the other three tabs reset
			// it to false.
			QianbaoApp.istiao = true;
			setIcon(SAFE);
			Minerix.sharedInstance().recordEvent(MinerixEventName.SAFE_PAGE);
			String membId=DataUtils.getPreferences("memberId", "");
			SharedPreferences share3=activity.getSharedPreferences("gesture", MainActivity.MODE_PRIVATE);
			String guide3=share3.getString("guide3", "");
			// This overlay needs both a non-empty guide3 entry and a non-empty stored memberId.
			if (!"".equals(guide3)&&!"".equals(membId)) {
				activity.meng3.setVisibility(View.VISIBLE);
				activity.meng3.setImageResource(R.drawable.g_zichan);
			}
			if (assetFragment == null) {
                assetFragment = new AssetFragment();
                ft.add(R.id.main_content, assetFragment);
			} else {
				ft.show(assetFragment);
			}
			// The network check runs after the fragment is queued, so the asset tab still opens
			// and only a toast reports that the device is offline.
			if(!isNetworkAvailable()){
				  MyDialog.showToast(activity, "网络异常，请稍后重试");
			  }
			break;
		case 3:
			QianbaoApp.istiao = false;
			SharedPreferences share4=activity.getSharedPreferences("gesture", MainActivity.MODE_PRIVATE);
			String guide4=share4.getString("guide4", "");
			if (!"".equals(guide4)) {
				activity.meng4.setVisibility(View.VISIBLE);
				activity.meng4.setImageResource(R.drawable.g_more);
			}
			setIcon(MY);
			Minerix.sharedInstance().recordEvent(MinerixEventName.MINE_PAGE);
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				ft.add(R.id.main_content, moreFragment);
			}else {
				ft.show(moreFragment);
			}
			break;
		// An index outside 0 to 3 still hides all fragments and commits, leaving no page visible
		// and the icons unchanged.
		default:
			break;
		}
		ft.commit();
	}

	/**
	 * Only fragments that were already created are hidden, since the rest were never added to the
	 * manager.
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction) {
		if (homeFragment != null) {
			fragmentTransaction.hide(homeFragment);
		}

		if (financeFragment != null) {
			fragmentTransaction.hide(financeFragment);
		}
		if (assetFragment != null) {
			Log.d("QB", assetFragment.isHidden() + "--");
			fragmentTransaction.hide(assetFragment);
		}
		if (moreFragment != null) {
			fragmentTransaction.hide(moreFragment);
		}
	}

	/**
	 * 设置底部Btn的改变颜色
	 * 
	 * @param type
	 */
	private void setIcon(String type) {
		// All eight drawables are reloaded on each call. Each one gets bounds equal to its minimum
		// size, because setCompoundDrawables draws nothing for a drawable without bounds.
		Resources res = activity.getResources();
		Drawable homeShowIcon = res.getDrawable(R.drawable.index_selector);
		Drawable homeDefaultIcon = res.getDrawable(R.drawable.index_default);
		Drawable financeShowIcon = res.getDrawable(R.drawable.finance_selector);
		Drawable financeDefaultIcon = res
				.getDrawable(R.drawable.finance_default);
		Drawable safeShowIcon = res.getDrawable(R.drawable.safe_selector);
		Drawable safeDefaultIcon = res.getDrawable(R.drawable.safe_defalut);
		Drawable myShowIcon = res.getDrawable(R.drawable.my_selector);
		Drawable myDefaultIcon = res.getDrawable(R.drawable.my_default);

		// Each branch puts the selector icon on the chosen tab and the default icon on the other
		// three, always in the top position above the text.
		if (type.equals(HOME)) {
			homeShowIcon.setBounds(0, 0, homeShowIcon.getMinimumWidth(),
					homeShowIcon.getMinimumHeight());
			homeBtn.setCompoundDrawables(null, homeShowIcon, null, null);
			financeDefaultIcon.setBounds(0, 0,
					financeDefaultIcon.getMinimumWidth(),
					financeDefaultIcon.getMinimumHeight());
			financeBtn
					.setCompoundDrawables(null, financeDefaultIcon, null, null);
			safeDefaultIcon.setBounds(0, 0, safeDefaultIcon.getMinimumWidth(),
					safeDefaultIcon.getMinimumHeight());
			safeBtn.setCompoundDrawables(null, safeDefaultIcon, null, null);
			myDefaultIcon.setBounds(0, 0, myDefaultIcon.getMinimumWidth(),
					myDefaultIcon.getMinimumHeight());
			myBtn.setCompoundDrawables(null, myDefaultIcon, null, null);
		} else if (type.equals(FINANCE)) {
			homeDefaultIcon.setBounds(0, 0, homeDefaultIcon.getMinimumWidth(),
					homeDefaultIcon.getMinimumHeight());
			homeBtn.setCompoundDrawables(null, homeDefaultIcon, null, null);
			financeShowIcon.setBounds(0, 0,
					financeShowIcon.getMinimumWidth(),
					financeShowIcon.getMinimumHeight());
			financeBtn.setCompoundDrawables(null, financeShowIcon, null, null);
			safeDefaultIcon.setBounds(0, 0, safeDefaultIcon.getMinimumWidth(),
					safeDefaultIcon.getMinimumHeight());
			safeBtn.setCompoundDrawables(null, safeDefaultIcon, null, null);
			myDefaultIcon.setBounds(0, 0, myDefaultIcon.getMinimumWidth(),
					myDefaultIcon.getMinimumHeight());
			myBtn.setCompoundDrawables(null, myDefaultIcon, null, null);
		} else if (type.equals(SAFE)) {
			homeDefaultIcon.setBounds(0, 0, homeDefaultIcon.getMinimumWidth(),
					homeDefaultIcon.getMinimumHeight());
			homeBtn.setCompoundDrawables(null, homeDefaultIcon, null, null);
			financeDefaultIcon.setBounds(0, 0,
					financeDefaultIcon.getMinimumWidth(),
					financeDefaultIcon.getMinimumHeight());
			financeBtn
					.setCompoundDrawables(null, financeDefaultIcon, null, null);
			safeShowIcon.setBounds(0, 0, safeShowIcon.getMinimumWidth(),
					safeShowIcon.getMinimumHeight());
			safeBtn.setCompoundDrawables(null, safeShowIcon, null, null);
			myDefaultIcon.setBounds(0, 0, myDefaultIcon.getMinimumWidth(),
					myDefaultIcon.getMinimumHeight());
			myBtn.setCompoundDrawables(null, myDefaultIcon, null, null);
		} else if (type.equals(MY)) {
			homeDefaultIcon.setBounds(0, 0, homeDefaultIcon.getMinimumWidth(),
					homeDefaultIcon.getMinimumHeight());
			homeBtn.setCompoundDrawables(null, homeDefaultIcon, null, null);
			financeDefaultIcon.setBounds(0, 0,
					financeDefaultIcon.getMinimumWidth(),
					financeDefaultIcon.getMinimumHeight());
			financeBtn
					.setCompoundDrawables(null, financeDefaultIcon, null, null);
			safeDefaultIcon.setBounds(0, 0, safeDefaultIcon.getMinimumWidth(),
					safeDefaultIcon.getMinimumHeight());
			safeBtn.setCompoundDrawables(null, safeDefaultIcon, null, null);
			myShowIcon.setBounds(0, 0, myShowIcon.getMinimumWidth(),
					myShowIcon.getMinimumHeight());
			myBtn.setCompoundDrawables(null, myShowIcon, null, null);
		}
	}

	/**
	 * 判断网络是否透畅
	 * 
	 * @return
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(activity.CONNECTIVITY_SERVICE);
		// With no active network it returns false; otherwise it returns the active network's
		// availability flag.
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable();
		} else {
			return false;
		}
	}

}
