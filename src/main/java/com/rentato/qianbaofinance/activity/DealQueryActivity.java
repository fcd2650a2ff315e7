/*
 * Shows a transaction query screen with five tabs, each paging to its own fragment in a ViewPager.
 * Tapping a tab label or swiping changes the page. onPageSelected then recolours the labels and
 * slides a cursor image under the new tab. The cursor's step width is measured once from the first
 * label and is kept in one. currIndex holds the page the cursor last moved to.
 */
package com.rentato.qianbaofinance.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.fragment.AllFragment;
import com.rentato.qianbaofinance.fragment.BackFragment;
import com.rentato.qianbaofinance.fragment.BidFragment;
import com.rentato.qianbaofinance.fragment.CashFragment;
import com.rentato.qianbaofinance.fragment.RechargeFragment;
import com.rentato.qianbaofinance.util.UiUtils;

/**
 * 交易查询Activity
 */
public class DealQueryActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Cursor step per tab in pixels, set by initImageView; it stays 0 until initImageView runs,
     * and while it is 0 the cursor never moves.
     */
    int one = 0;
    int two = 0;
    private TextView allText;
    private TextView rechargeText;
    private TextView cashText;
    private TextView bidText;
    private TextView backText;
    private Fragment allFragment;
    private Fragment rechargeFragment;
    private Fragment cashFragment;
    private Fragment bidFragment;
    private Fragment backFragment;
    private ViewPager viewPager;
    private ImageView cursor;
    /**
     * Page the cursor currently sits under; onPageSelected uses it as the start of the next slide.
     */
    private int currIndex = 0;
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_query);
        initTitle("交易查询");
        setIconBack();
        // initViews must run before initImageView, because initImageView measures allText, which
        // is only looked up here.
        initViews();
        initImageView();
    }

    /**
     * 初始化imageView
     */
    public void initImageView() {
        cursor = (ImageView) findViewById(R.id.cursor);
        // An UNSPECIFIED spec with size 0 lets the label report its natural width in onCreate,
        // before any layout pass has given it a real width.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        allText.measure(w, h);
        int width = allText.getMeasuredWidth();
        int d = UiUtils.dp2px(40);
        // The step is a fixed 40dp gap plus the first label's width. For example, if dp2px(40)
        // gives 80 and the label measures 60, one is 140.
        one = d + width;
        two = d * 2 + width * 3;
    }

    public void initViews() {
        allText = (TextView) findViewById(R.id.text_all);
        allText.setOnClickListener(this);
        rechargeText = (TextView) findViewById(R.id.text_recharge);
        rechargeText.setOnClickListener(this);
        cashText = (TextView) findViewById(R.id.text_cash);
        cashText.setOnClickListener(this);
        bidText = (TextView) findViewById(R.id.text_bid);
        bidText.setOnClickListener(this);
        backText = (TextView) findViewById(R.id.text_back);
        backText.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        fm = getSupportFragmentManager();
        // The count of 5 matches the five tab labels and the five cases in getItem.
        DealPagerAdapter adapter = new DealPagerAdapter(fm, 5);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Set by hand because the page-change listener is registered only afterwards, so page 0
        // never fires onPageSelected.
        allText.setTextColor(Color.parseColor("#fe4a4a"));
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the page is switched here; the new colours and the cursor move come from
        // onPageSelected when the page actually changes.
        switch (v.getId()) {
            case R.id.text_all:
                viewPager.setCurrentItem(0);
                break;
            case R.id.text_recharge:
                viewPager.setCurrentItem(1);
                break;
            case R.id.text_cash:
                viewPager.setCurrentItem(2);
                break;
            case R.id.text_bid:
                viewPager.setCurrentItem(3);
                break;
            case R.id.text_back:
                viewPager.setCurrentItem(4);
                break;
            default:
                break;
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case gives the highlight colour to exactly one label and the grey value to the
        // other four, so only the selected tab stands out.
        switch (position) {
            case 0:
                allText.setTextColor(Color.parseColor("#fe4a4a"));
                rechargeText.setTextColor(Color.parseColor("#969696"));
                cashText.setTextColor(Color.parseColor("#969696"));
                bidText.setTextColor(Color.parseColor("#969696"));
                backText.setTextColor(Color.parseColor("#969696"));
                break;
            case 1:
                allText.setTextColor(Color.parseColor("#969696"));
                rechargeText.setTextColor(Color.parseColor("#fe4a4a"));
                cashText.setTextColor(Color.parseColor("#969696"));
                bidText.setTextColor(Color.parseColor("#969696"));
                backText.setTextColor(Color.parseColor("#969696"));
                break;
            case 2:
                allText.setTextColor(Color.parseColor("#969696"));
                rechargeText.setTextColor(Color.parseColor("#969696"));
                cashText.setTextColor(Color.parseColor("#fe4a4a"));
                bidText.setTextColor(Color.parseColor("#969696"));
                backText.setTextColor(Color.parseColor("#969696"));
                break;
            case 3:
                allText.setTextColor(Color.parseColor("#969696"));
                rechargeText.setTextColor(Color.parseColor("#969696"));
                cashText.setTextColor(Color.parseColor("#969696"));
                bidText.setTextColor(Color.parseColor("#fe4a4a"));
                backText.setTextColor(Color.parseColor("#969696"));
                break;
            case 4:
                allText.setTextColor(Color.parseColor("#969696"));
                rechargeText.setTextColor(Color.parseColor("#969696"));
                cashText.setTextColor(Color.parseColor("#969696"));
                bidText.setTextColor(Color.parseColor("#969696"));
                backText.setTextColor(Color.parseColor("#fe4a4a"));
                break;
            default:
                break;
        }
        // The start x is read from the old currIndex before it is overwritten. With one = 140,
        // going from page 1 to page 3 slides the cursor from 140 to 420 pixels.
        Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
        currIndex = position;
        // The animation does not move the view itself. Fill-after keeps the cursor drawn at the
        // end offset; without it, the cursor would snap back under the first tab.
        animation.setFillAfter(true);
        animation.setDuration(200);
        cursor.startAnimation(animation);
    }


    /**
     * Viewpager适配器
     */
    public class DealPagerAdapter extends FragmentPagerAdapter {

        /**
         * Number of pages the pager may request; getItem returns a fragment only for 0 to 4.
         */
        private int size;

        public DealPagerAdapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its FragmentManager has no fragment
            // for that position yet. Each call builds a new fragment, and the matching field keeps
            // the latest one.
            switch (position) {
                case 0:
                    allFragment = new AllFragment();
                    return allFragment;
                case 1:
                    rechargeFragment = new RechargeFragment();
                    return rechargeFragment;
                case 2:
                    cashFragment = new CashFragment();
                    return cashFragment;
                case 3:
                    bidFragment = new BidFragment();
                    return bidFragment;
                case 4:
                    backFragment = new BackFragment();
                    return backFragment;
                default:
                    break;
            }
            // Positions outside 0 to 4 yield null; with size 5 the pager never asks for them.
            return null;
        }

        @Override
        public int getCount() {
            return size;
        }
    }

}
