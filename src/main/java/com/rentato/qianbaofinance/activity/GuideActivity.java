/*
 * Shows a four-page swipeable introduction and then leaves it, either to the main screen or back
 * to whatever started it. onCreate inflates the pages, hands the same list to a pager adapter, and
 * makes tapping a page advance one page. Page changes move the pointer view's selected index. Back
 * press and onClick both run close(), and what close() does depends on the isFromSplash extra read
 * at creation.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.view.Pointer;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager mGuideViewPager;
    /**
     * Read once in onCreate from the "isFromSplash" intent extra, defaulting to false; close()
     * branches on it.
     */
    private boolean isFromSplash;

    private Pointer pointer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);

        mGuideViewPager = (ViewPager) findViewById(R.id.guide);

        final ArrayList<View> views = new ArrayList<View>();
        views.add(getLayoutInflater().inflate(R.layout.guide_page1_layout, null));
        views.add(getLayoutInflater().inflate(R.layout.guide_page2_layout, null));
        views.add(getLayoutInflater().inflate(R.layout.guide_page3_layout, null));
        views.add(getLayoutInflater().inflate(R.layout.guide_page4_layout, null));

        mGuideViewPager.setAdapter(new GuideAdapter(this, views));
        mGuideViewPager.setCurrentItem(0);
        // Tapping any page moves to the next one. On the last page (index 3 of 4 views) the check
        // 3 < 3 fails and nothing happens, so leaving the guide needs close().
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mGuideViewPager.getCurrentItem() < views.size() - 1) {
                        mGuideViewPager.setCurrentItem(mGuideViewPager.getCurrentItem() + 1);
                    }
                }
            });
        }

        pointer = (Pointer) findViewById(R.id.pointer_layout);
        // The pointer gets the page count and two drawables here; onPageSelected then keeps its
        // index in step with the pager.
        pointer.initUI(this, views.size(), R.drawable.pointer, R.drawable.pointer_);
        mGuideViewPager.setOnPageChangeListener(this);
    }

    /**
     * Serves the pre-inflated views by position. The list is copied at construction, so later
     * changes to the caller's list do not reach the adapter.
     */
    private class GuideAdapter extends PagerAdapter {
        private List<View> viewList = new ArrayList<View>();

        public GuideAdapter(Context context, ArrayList<View> views) {
            viewList.addAll(views);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        /**
         * Pages are never removed from the pager, so each view stays attached once it has been
         * added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Because destroyItem detaches nothing, a page revisited after leaving the offscreen
            // range may already have the pager as parent, and ViewGroup.addView then throws
            // IllegalStateException. That exception is discarded and the same view is returned.
            try {
                ((ViewPager) container).addView(viewList.get(position));
            } catch (Exception e) {
            }

            return viewList.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        pointer.setCurrentIndex(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void close() {
        // When launched from the splash, close() marks the guide as seen and opens the main
        // screen. Otherwise it simply finishes and returns to the previous screen.
        if (isFromSplash) {
            SharedPreferences sharedPreferences = this.getSharedPreferences("gesture", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("guide1", "guide1");
            editor.putString("guide2", "guide2");
            editor.putString("guide3", "guide3");
            editor.putString("guide4", "guide4");
            // commit() writes synchronously, so the four keys are stored before the next activity
            // starts.
            editor.commit();

            Bundle b = new Bundle();
            b.putInt("xian", 1);
            // MainActivity receives "xian" = 1 in its bundle and opens with fade-in and fade-out
            // animations.
            ActivityUtil.next(this, MainActivity.class, b, 0, R.anim.fade_in, R.anim.fade_out, true);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    public void onClick(View v) {
        close();
    }
}
