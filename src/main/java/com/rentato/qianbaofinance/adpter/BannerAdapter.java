/*
 * Pages a ViewPager over a list of image views that the caller owns. instantiateItem attaches the
 * view at the position to the container and returns that view as the page key. isViewFromObject
 * matches by identity, and destroyItem detaches the same view, so a view sits in the container
 * only while its page is live.
 */
package com.rentato.qianbaofinance.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Banner pager over image views built and loaded by the caller, one page per view.
 */
public class BannerAdapter extends PagerAdapter {

    private List<ImageView> imageViews;

    public BannerAdapter(Context context, List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
