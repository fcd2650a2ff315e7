/*
 * Hosts three child fragment pages in a ViewPager under three text tabs, with a guide overlay that
 * shows only when guide is non-empty. Tapping a tab selects its page, and onPageSelected colours
 * the chosen tab red and the others grey, calls setPosition(0) on that page's child if it exists,
 * and slides the cursor image. Fifty milliseconds after the view is created, the pager moves to
 * the index given through setSelected, or to page 2 if none was given. The adapter's getItem
 * stores each child it creates in fragment1..fragment3, which is how onPageSelected reaches them.
 */
package com.rentato.qianbaofinance.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseFragment;
import com.rentato.qianbaofinance.util.UiUtils;

public class FinanceFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ImageView imageView;
    private TextView jinqianbao, yinqianbao, xinshoubiao;
    private ViewPager viewPager;
    private View view;
    private FragmentManager fm;
    private FinanceFragment1 fragment1;
    private FinanceFragment2 fragment2;
    private FinanceFragment3 fragment3;
    /**
     * Page the cursor currently sits on, used as the start point of the next cursor animation.
     */
    private int currIndex = 0;// 当前页卡编号
    private RelativeLayout g_finance;
    /**
     * Horizontal distance the cursor moves per page, in pixels, set in initImageView.
     */
    int one = 0;// 页卡1 -> 页卡2 偏移量
    int two = 0;// 页卡1 -> 页卡3 偏移量
    /**
     * Cleared when the overlay is tapped.
     */
    private String guide = "";

    /**
     * -1 means no page was requested; the delayed Runnable in initViews reads it, so setSelected
     * must be called before that Runnable runs to take effect on this view.
     */
    private int financeIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.finance_fragment_view, container, false);
        initViews(view);
        initImageView(view);
        return view;
    }

    private void initViews(View view) {
        g_finance = (RelativeLayout) view.findViewById(R.id.g_finance);
        if (!"".equals(guide) && guide != null) {
            g_finance.setVisibility(View.VISIBLE);
        }
        g_finance.setOnClickListener(this);
        jinqianbao = (TextView) view.findViewById(R.id.jinqianbao);
        jinqianbao.setOnClickListener(this);
        yinqianbao = (TextView) view.findViewById(R.id.yinqianbao);
        yinqianbao.setOnClickListener(this);
        xinshoubiao = (TextView) view.findViewById(R.id.xinshoubiao);
        xinshoubiao.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        fm = getChildFragmentManager();

        FinancePagerAdapter adapter = new FinancePagerAdapter(fm, 3);
        viewPager.setAdapter(adapter);
        // The first tab starts red to match page 0 until the delayed setCurrentItem triggers
        // onPageSelected.
        jinqianbao.setTextColor(Color.parseColor("#ff3c3c"));
        // With three pages a limit of 3 keeps every page alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(this);
        // Moving to a different page fires onPageSelected, which updates the tab colours and the
        // cursor.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (financeIndex != -1) {
                    viewPager.setCurrentItem(financeIndex);
                } else {
                    viewPager.setCurrentItem(2);
                }
            }
        }, 50L);
    }


    public void setSelected(int index) {
        financeIndex = index;

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void initImageView(View view) {

        // Unspecified measure specs give the tab's natural width before layout has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        jinqianbao.measure(w, h);
        int width = jinqianbao.getMeasuredWidth();
        int padding_left = UiUtils.dp2px(30);
        imageView = (ImageView) view.findViewById(R.id.cursor);
        // If the tab is 120 px wide and 30 dp is 90 px, one is 210, so page 2 puts the cursor at
        // 420 px.
        one = padding_left + width;
        two = padding_left * 2 + width * 3;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.g_finance:
                g_finance.setVisibility(View.GONE);
                guide = "";

                break;
            case R.id.jinqianbao:
                viewPager.setCurrentItem(0);
                break;
            case R.id.yinqianbao:
                viewPager.setCurrentItem(1);
                break;
            case R.id.xinshoubiao:
                viewPager.setCurrentItem(2);
                break;
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                jinqianbao.setTextColor(Color.parseColor("#ff3c3c"));
                yinqianbao.setTextColor(Color.parseColor("#555555"));
                xinshoubiao.setTextColor(Color.parseColor("#555555"));
                if (fragment1 != null) {
                    fragment1.setPosition(0);
                }
                break;
            case 1:
                yinqianbao.setTextColor(Color.parseColor("#ff3c3c"));
                jinqianbao.setTextColor(Color.parseColor("#555555"));
                xinshoubiao.setTextColor(Color.parseColor("#555555"));
                if (fragment2 != null) {
                    fragment2.setPosition(0);
                }
                break;
            case 2:
                xinshoubiao.setTextColor(Color.parseColor("#ff3c3c"));
                jinqianbao.setTextColor(Color.parseColor("#555555"));
                yinqianbao.setTextColor(Color.parseColor("#555555"));
                if (fragment3 != null) {
                    fragment3.setPosition(0);
                }
                break;
        }
        /**动画图片偏移量*/
        Animation animation = new TranslateAnimation(one * currIndex, one * position, 0, 0);
        // Updated only after the animation is built, because the start point needs the old index.
        currIndex = position;
        // Without fillAfter the cursor would snap back to its layout position when the 200 ms
        // animation ends.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(200);
        imageView.startAnimation(animation);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    public class FinancePagerAdapter extends FragmentPagerAdapter {
        private int size;

        public FinancePagerAdapter(FragmentManager fm, int size) {
            super(fm);
            this.size = size;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Each created child is also kept in its field so onPageSelected can call
                    // setPosition on it; positions outside 0 to 2 return null.
                    fragment = fragment1 = new FinanceFragment1();
                    break;
                case 1:
                    fragment = fragment2 = new FinanceFragment2();
                    break;
                case 2:
                    fragment = fragment3 = new FinanceFragment3();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return size;
        }
    }

    /**
     * 回调接口，返回第一个显示的position
     */
    public interface setSection {
        void setPosition(int position);
    }
}
