/*
 * Shows a pull-to-refresh list of finance products under a looping banner carousel, and loads both
 * from the server through FinanceRequest callbacks. onCreateView builds the image options and the
 * auto-advance handler, then calls initViews, which wires up the list and its headers and asks for
 * the first product page, and then calls getListBanner. Banner pages are padded with a copy at
 * each end, so onPageScrolled can jump silently from a copy to the real page and the carousel
 * seems endless. The shared fields page and loadOrRefresh decide whether a product response
 * replaces the list or is appended to it. The handler advances the carousel every sleepTime ms,
 * pauses while the user drags, and is cleared in onStop.
 */
package com.rentato.qianbaofinance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.HomeBannerActivity;
import com.rentato.qianbaofinance.adpter.BannerAdapter;
import com.rentato.qianbaofinance.adpter.FinanceProductAdapter;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.BannerModel;
import com.rentato.qianbaofinance.model.FinanceProductModel;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.FixedSpeedScroller;
import com.rentato.qianbaofinance.widget.indicator.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FinanceFragment3 extends BackFragment implements
        ViewPager.OnPageChangeListener, XListView.IXListViewListener, FinanceFragment.setSection {
    private XListView xListView;
    private Activity activity;
    /**
     * Number of real banners. initBanner overwrites the starting 4, and it sets the wrap bounds
     * used by onPageScrolled and onPageSelected.
     */
    private int viewPagerSize = 4;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ArrayList<FinanceProductModel> financeProductList = new ArrayList<>();
    private ArrayList<BannerModel> bannerList = new ArrayList<>();
    private Handler handler;
    /**
     * Index into indicatorViews of the lit dot, not a page index. It is -1 until the first page of
     * each new set of dots is selected.
     */
    private int oldPosition = -1;
    /**
     * Pager item the handler advances from; onPageSelected keeps it in step with swipes and silent
     * jumps.
     */
    private int currentIndex = 0;
    /**
     * False only between a drag and the next idle state, so an idle reached by an automatic scroll
     * does not queue a second advance message.
     */
    public boolean isRun = true;
    /**
     * Delay in milliseconds between automatic banner advances.
     */
    private int sleepTime = 4000;
    /**
     * 1-based number of the last product page requested; onLoadMore raises it before requesting
     * and a failed load-more lowers it again.
     */
    private int page;
    private String fpProductType = "0";
    private String position = "2";
    private String imgType = "";

    FinanceProductAdapter adapter;
    private ImageView loadImage;
    private AnimationDrawable animationDrawable;
    private RelativeLayout noNetLayout, noDataLayout, loadFrame, viewPagerLayout;
    private Button refreshBtn;
    private View view;
    /**
     * Size of the last successful product response, compared with the page size of 15.
     */
    private int count;
    /**
     * Pages backing the banner adapter; kept across refreshes and cleared in the banner response
     * before new pages are built.
     */
    private ArrayList<ImageView> mImageViews = new ArrayList<>();
    private ImageView[] indicatorViews;
    BannerAdapter bannerAdapter;
    /**
     * Real banners plus the two wrap copies, e.g. 3 banners give 5 pages.
     */
    private int bannerImgsize = 0;
    private LinearLayout pointIndicator;
    private ViewPager viewPager;
    /**
     * Mirrors setUserVisibleHint and only gates the "no more data" toast.
     */
    private boolean isVisibleToUser = false;
    private RelativeLayout smallLoadLayout;
    private ImageView smallLoadImage;
    private AnimationDrawable smallAnimationDrawable;
    /**
     * "refresh" makes the next product response replace the list; "load" makes it append, and an
     * error then undoes the page increment.
     */
    private String loadOrRefresh = "";
    private ImageView bannerNoNet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_finance_3, container, false);
        activity = getActivity();
        page = 1;
        imgType = "02";
        imageLoader = ImageLoader.getInstance();
        // One banner drawable stands in while loading, for an empty URI and on failure; images are
        // cached in memory and on disk, decoded as RGB_565 at two bytes per pixel, and faded in
        // over 388 ms.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_xin) // resource or
                // drawable
                .showImageForEmptyUri(R.drawable.banner_xin) // resource or
                // drawable
                .showImageOnFail(R.drawable.banner_xin) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(388)).build();
        // Auto-advances the banner and reschedules itself
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                currentIndex++;
                // currentIndex can reach the trailing copy page; onPageScrolled then jumps back to
                // the first real page.
                viewPager.setCurrentItem(currentIndex, true);
                // The message's what value is ignored; each message queues the next, so the chain
                // runs until removeCallbacksAndMessages clears it.
                handler.sendEmptyMessageDelayed(2, sleepTime);

            }
        };

        // Must run after the handler exists, since initViews posts to it, and before
        // getListBanner, whose callbacks use the views found here.
        initViews(view);
        getListBanner(position, imgType);

        return view;
    }

    @Override
    public void setPosition(int position) {
        if (xListView != null) {
            xListView.setSelection(0);
            page = 1;
            loadOrRefresh = "refresh";
            getListPoduct("1", "15", fpProductType);
        }
    }

    public void initViews(View view) {
        xListView = (XListView) view.findViewById(R.id.xListView);
        noNetLayout = (RelativeLayout) view.findViewById(R.id.no_net_layout);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data_layout);
        // Inflated with no parent because it is only used as a list header, added by the retry
        // button and removed by any product response or error.
        smallLoadLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.small_load_layout, null);
        smallLoadImage = (ImageView) smallLoadLayout.findViewById(R.id.myloading_image_id);
        smallLoadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        smallAnimationDrawable = (AnimationDrawable) smallLoadImage.getDrawable();
        // The spinner animation is started 50 ms later on the main thread instead of at once.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                smallAnimationDrawable.start();
            }
        }, 50);

        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry starts from page 1 in refresh mode and shows the small spinner header
                // until the request ends.
                page = 1;
                loadOrRefresh = "refresh";
                getListPoduct("1", "15", fpProductType);
                xListView.addHeaderView(smallLoadLayout);
            }
        });

        loadFrame = (RelativeLayout) view.findViewById(R.id.frame_layout);
        // Full-screen loader stays visible until the first product response or error hides it.
        loadFrame.setVisibility(View.VISIBLE);
        loadImage = (ImageView) view.findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                animationDrawable.start();
            }
        }, 50);
        // Both layouts are inflated with no parent because they become list headers: the carousel
        // and then a second header below it.
        View pagerView = LayoutInflater.from(getActivity()).inflate(R.layout.finance_fragment_viewpager, null);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.bid_record_head_layout_, null);
        viewPager = (ViewPager) pagerView.findViewById(R.id.viewPager);
        viewPagerLayout = (RelativeLayout) pagerView.findViewById(R.id.viewPager_layout);

        bannerNoNet = (ImageView) pagerView.findViewById(R.id.viewPager_no_net);

        pointIndicator = (LinearLayout) pagerView.findViewById(R.id.point_indicator);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Banner height is 218/1280 of the screen height, truncated, e.g. 1920 px tall gives
        // 1920*218/1280 = 327 px; width is the full screen.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, (dm.heightPixels * 218) / 1280));
        bannerNoNet.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, (dm.heightPixels * 218) / 1280));

        adapter = new FinanceProductAdapter(financeProductList, activity);
        xListView.addHeaderView(pagerView);
        xListView.addHeaderView(v);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        loadOrRefresh = "refresh";
        // The first page of 15 products is requested as part of setting up the views.
        getListPoduct("1", "15", fpProductType);

    }

    /**
     * Fetches the banners and chooses the display by count: none, one page without wrap copies or
     * dots, or the full looping carousel.
     */
    public void getListBanner(String position, String imgType) {
        FinanceRequest request = new FinanceRequest(activity);
        Type listType = new TypeToken<List<BannerModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<BannerModel>>() {
            @Override
            public void onError(Request request, String e) {
                // Also ends the pull-to-refresh spinner, since onRefresh starts this request as
                // well; the static placeholder replaces the pager.
                xListView.stopRefresh();
                bannerNoNet.setVisibility(View.VISIBLE);
                bannerNoNet.setBackgroundResource(R.drawable.banner_xin);
                viewPagerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(boolean flag, final List<BannerModel> response, String message) throws IOException {
                // Old pages, image views and dots are dropped first so that repeated refreshes do
                // not stack pages or indicators.
                bannerList.clear();
                mImageViews.clear();
                pointIndicator.removeAllViews();

                xListView.stopRefresh();
                bannerNoNet.setVisibility(View.GONE);
                viewPagerLayout.setVisibility(View.VISIBLE);
                if (flag) {

                    if (response.size() == 0) {
                        bannerNoNet.setVisibility(View.VISIBLE);
                        bannerNoNet.setBackgroundResource(R.drawable.banner_xin);
                        viewPagerLayout.setVisibility(View.GONE);
                    } else if (response.size() == 1) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewPager.LayoutParams.FILL_PARENT,
                                ViewPager.LayoutParams.FILL_PARENT);
                        ImageView imageView = new ImageView(activity);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.home_banner));
                        mImageViews.add(imageView);
                        BannerAdapter adapter = new BannerAdapter(activity, mImageViews);
                        imageLoader.displayImage(response.get(0).getImgUrl(), mImageViews.get(0), options);
                        mImageViews.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(activity, HomeBannerActivity.class);
                                Bundle bundle = new Bundle();
                                String url = response.get(0).getDetailUrl();
                                // Only a banner with a detail URL opens HomeBannerActivity, which
                                // gets the whole model as a Serializable extra under
                                // "BannerModel".
                                if (url != null) {
                                    bundle.putSerializable("BannerModel", response.get(0));
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        viewPager.setAdapter(adapter);
                        // Item 1 is past the end of a one-page adapter; ViewPager clamps it to its
                        // only page.
                        viewPager.setCurrentItem(1);
                    } else {
                        bannerList.addAll(response);
                        initBanner(bannerList);
                    }
                } else {
                    // The pages were cleared above; as on a network error the placeholder replaces
                    // the pager.
                    bannerNoNet.setVisibility(View.VISIBLE);
                    bannerNoNet.setBackgroundResource(R.drawable.banner_xin);
                    viewPagerLayout.setVisibility(View.GONE);
                }
            }
        });
        request.getBanner(position, imgType, fpProductType, listType);
    }

    /**
     * Builds n + 2 pages where page i (1..n) shows banner i-1, page 0 repeats the last banner and
     * page n+1 repeats the first, e.g. 3 banners give [b3, b1, b2, b3, b1].
     */
    public void initBanner(List<BannerModel> bannerList) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewPager.LayoutParams.FILL_PARENT,
                ViewPager.LayoutParams.FILL_PARENT);
        viewPagerSize = bannerList.size();
        // One extra page at each end for endless scrolling
        bannerImgsize = viewPagerSize + 2;
        for (int i = 0; i < bannerImgsize; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Every page, the two copies included, starts with the home_banner drawable until its
            // image or a copied bitmap replaces it.
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.home_banner));
            mImageViews.add(imageView);
        }
        bannerAdapter = new BannerAdapter(activity, mImageViews);
        // One dot per real banner, with the first lit to match the starting page 1.
        indicatorViews = new ImageView[viewPagerSize];
        // The lit dot of an earlier set may lie past the new dots.
        oldPosition = -1;
        for (int i = 0; i < viewPagerSize; i++) {
            ImageView indicatorView = new ImageView(activity);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    UiUtils.dp2px(5),
                    UiUtils.dp2px(5));
            p.setMargins(UiUtils.dp2px(4), UiUtils.dp2px(3), UiUtils.dp2px(4), UiUtils.dp2px(8));
            indicatorView.setLayoutParams(p);
            indicatorViews[i] = indicatorView;
            if (i == 0) {
                indicatorViews[i].setBackgroundResource(R.drawable.shape_point_1);
            } else {
                indicatorViews[i].setBackgroundResource(R.drawable.shape_point_2);
            }
            pointIndicator.addView(indicatorViews[i]);
        }
        for (int i = 0; i < bannerImgsize; i++) {
            if (i > 0 && i < bannerImgsize - 1) {
                final int index = i;
                // Page i maps to banner i-1; the copy pages are skipped here and get their bitmaps
                // from the completion callback.
                final BannerModel homeBanner = bannerList.get(index - 1);
                imageLoader.displayImage(homeBanner.getImgUrl(), mImageViews.get(i), options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View loadedImage, Bitmap loadedBitmap) {
                                //动态更新内容的viewpager
                                if (index == 1) {
                                    mImageViews.get(bannerImgsize - 1).setImageBitmap(loadedBitmap);
                                    bannerAdapter.notifyDataSetChanged();
                                }
                                if (index == (bannerImgsize - 2)) {
                                    mImageViews.get(0).setImageBitmap(loadedBitmap);
                                    bannerAdapter.notifyDataSetChanged();
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        }
                );
                // Only real pages get a click listener; the copies are shown only briefly before
                // the silent jump.
                mImageViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, HomeBannerActivity.class);
                        Bundle bundle = new Bundle();
                        if (homeBanner.getDetailUrl() != null) {
                            bundle.putSerializable("BannerModel", homeBanner);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
        // Swaps ViewPager's private mScroller field for a FixedSpeedScroller by reflection; if
        // that fails the exception is swallowed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
        }

        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Starts on the first real banner so a backward swipe can reach the copy at page 0.
        viewPager.setCurrentItem(1);
    }

    /**
     * Requests one product page; page number and size are sent as strings, and loadOrRefresh, set
     * by the caller, picks replace or append.
     */
    public void getListPoduct(String pagerNo, String pageSize, String productType) {
        FinanceRequest request = new FinanceRequest(activity);
        Type listType = new TypeToken<List<FinanceProductModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<FinanceProductModel>>() {
            @Override
            public void onError(Request request, String e) {
                // Both spinners are stopped because the request may come from pull-to-refresh or
                // from pull-up load-more.
                xListView.stopRefresh();
                // A failed load-more gives its page back, so the next pull-up asks for it again.
                xListView.stopLoadMore();
                if (loadOrRefresh.equals("load")) {
                    page--;
                }
                loadFrame.setVisibility(View.GONE);
                xListView.removeHeaderView(smallLoadLayout);
                // The no-network layout only replaces an empty list; products already shown stay
                // visible after a failed request.
                if (financeProductList.size() < 1) {
                    UiUtils.stopAniDrawable(animationDrawable);
                    xListView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(boolean flag, List<FinanceProductModel> response, String message) throws IOException {
                //下载完成了之后的处理方式
                UiUtils.stopAniDrawable(animationDrawable);
                loadFrame.setVisibility(View.GONE);
                xListView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                xListView.removeHeaderView(smallLoadLayout);
                // Clearing only happens once a response arrives, so a refresh that fails leaves
                // the old list in place.
                if (loadOrRefresh.equals("refresh")) {
                    financeProductList.clear();
                    adapter.notifyDataSetChanged();
                }
                xListView.stopRefresh();
                xListView.stopLoadMore();
                if (flag) {
                    count = response.size();
                    // A full page of 15 suggests more may follow, so pull-up stays on; a short
                    // page ends paging, and the footer shows no data only past page 1, e.g. page 3
                    // returning 7 items.
                    if (count >= 15) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                        if (page > 1) {
                            xListView.setFooterNoData();
                        }
                    }

                    // An empty page raises the toast only while the fragment is visible to the
                    // user.
                    if (count == 0 && isVisibleToUser) {
                        MyDialog.showToast(activity, "暂无更多数据");
                    }
                    financeProductList.addAll(response);
                    // An empty list after appending shows the no-data layout and also turns
                    // pull-to-refresh off.
                    if (financeProductList.size() == 0) {
                        xListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        xListView.setPullRefreshEnable(false);
                    } else {
                        xListView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.getListProductRequest(pagerNo, pageSize, productType, listType);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset == 0) {
            if (position == 0) {
                viewPager.setCurrentItem(viewPagerSize, false);
            } else if (position == (viewPagerSize + 1)) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 小圆点的显示
        if (position > 0 && position < (viewPagerSize + 1)) {
            indicatorViews[position - 1].setBackgroundResource(R.drawable.shape_point_1);
            if (oldPosition != -1) {
                indicatorViews[oldPosition].setBackgroundResource(R.drawable.shape_point_2);
            }
            //保存住不变
            oldPosition = position - 1;
        }
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isRun = false;
            handler.removeCallbacksAndMessages(null);
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (isRun == false) {
                isRun = true;
                handler.sendEmptyMessageDelayed(2, sleepTime);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the advance chain each time the fragment resumes; onStop clears it.
        handler.sendEmptyMessageDelayed(2, sleepTime);
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // A second pull within the double-click window only closes the refresh header and sends no
        // request.
        if (Utils.isFastDoubleClick()) {
            xListView.stopRefresh();
        } else {
            // Reloads the first product page and the banners; the banner response rebuilds the
            // dots.
            pointIndicator.removeAllViews();
            page = 1;
            loadOrRefresh = "refresh";
            getListPoduct("1", "15", fpProductType);
            getListBanner(position, imgType);
        }

    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; onError lowers it again in "load" mode,
        // e.g. from 2, page 3 is requested and on failure page returns to 2.
        page++;
        loadOrRefresh = "load";
        getListPoduct(page + "", "15", fpProductType);
    }

}
