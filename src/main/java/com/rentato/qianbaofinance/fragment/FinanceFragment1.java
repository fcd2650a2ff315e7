/*
 * Shows a list of finance products under a looping banner carousel, both fetched through
 * FinanceRequest with JsonCallback replies. onCreateView builds the loading animations, the banner
 * pager and the list headers in initViews, then starts one product page request and one banner
 * request. Pull-to-refresh, the retry button and setPosition reload page 1, while pull-up asks for
 * the next page. The shared field loadOrRefresh is set before each product request and read when
 * the reply arrives, to decide between replacing and appending rows; page tracks the last page
 * asked for. A Handler moves the banner on every sleepTime ms, and drags, onStop and onResume
 * pause and restart it.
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

public class FinanceFragment1 extends BackFragment implements ViewPager.OnPageChangeListener, XListView.IXListViewListener, FinanceFragment.setSection {
    private View view;
    private ViewPager viewPager;                //广告栏ViewPager
    /**
     * Replaced in initBanner by the number of banners returned; the pager then holds this many
     * real pages plus two copies.
     */
    private int viewPagerSize = 4;              //广告栏图片数量
    private ArrayList<FinanceProductModel> financeProductList = new ArrayList<>();
    private ArrayList<BannerModel> bannerList = new ArrayList<>();
    private ImageView[] indicatorViews;
    private LinearLayout pointIndicator;
    /**
     * Index into indicatorViews of the dot currently highlighted; -1 means none is recorded yet,
     * so onPageSelected dims nothing.
     */
    private int oldPosition = -1;
    /**
     * Advanced by one on each handler message and resynced to the selected pager item in
     * onPageSelected, so auto-play continues from wherever a swipe left off.
     */
    private int currentIndex = 0;           // 当前页面
    private Handler handler;
    public boolean isRun = true;           //是否开始轮播（默认开始轮播）
    private int sleepTime = 4000;          //轮播时间4s
    private Activity activity;
    protected String fpProductType = "1";   //产品类型
    private String position = "2";          //banner图所属位置
    private String imgType = "";            //banner图片类型
    private AnimationDrawable animationDrawable;
    private AnimationDrawable smallAnimationDrawable;
    private XListView xListView;
    private ImageView loadImage;
    private ImageView smallLoadImage;
    private RelativeLayout loadFrame;
    private Button refreshBtn;
    FinanceProductAdapter adapter;
    BannerAdapter bannerAdapter;            //广告栏Badapter
    private RelativeLayout viewPagerLayout;
    private RelativeLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private DisplayImageOptions options;            //缓存图片
    private ImageLoader imageLoader;
    private RelativeLayout smallLoadLayout;
    /**
     * Number of the last product page requested; onLoadMore raises it before asking and the error
     * path lowers it again.
     */
    private int page;
    private int count;
    private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
    /**
     * Real banners plus the two wrap-around copies, e.g. 4 banners give 6 pages.
     */
    private int bannerImgsize = 0;
    private ImageView bannerNoNet;
    /**
     * Mirrors the hint passed to setUserVisibleHint and only gates the empty-page toast.
     */
    private boolean isVisibleToUser = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_finance_1, container, false);
        activity = getActivity();
        page = 1;
        imgType = "02";
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.banner_jin) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.banner_jin)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.banner_jin)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型8888是最高质量的
                .displayer(new FadeInBitmapDisplayer(388))
                .build();//构建完成
        // Every message, whatever its what value, moves the banner one page forward with animation
        // and queues the next one sleepTime ms later, so a single message keeps the cycle going
        // until removeCallbacksAndMessages clears it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                currentIndex++;
                viewPager.setCurrentItem(currentIndex, true);
                handler.sendEmptyMessageDelayed(2, sleepTime);
            }
        };
        // initViews posts the animation starts through handler, so the handler has to be created
        // before this call.
        initViews(view);
        // Marks the first product reply as a refresh, so it replaces the list rather than
        // appending to it.
        loadOrRefresh = "refresh";
        getListPoduct("1", "15", fpProductType);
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


    //布局初始化
    public void initViews(View view) {

        xListView = (XListView) view.findViewById(R.id.xListView);
        noNetLayout = (RelativeLayout) view.findViewById(R.id.no_net_layout);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data_layout);

        // A small loading row that the retry button adds as a list header; both product callbacks
        // remove it again.
        smallLoadLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.small_load_layout, null);
        smallLoadImage = (ImageView) smallLoadLayout.findViewById(R.id.myloading_image_id);
        smallLoadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        smallAnimationDrawable = (AnimationDrawable) smallLoadImage.getDrawable();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                smallAnimationDrawable.start();
            }
        }, 50);

        refreshBtn = (Button) view.findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retry reloads page 1 and shows the small loading row as a header until the reply
                // or the error removes it.
                page = 1;
                loadOrRefresh = "refresh";
                getListPoduct("1", "15", fpProductType);
                xListView.addHeaderView(smallLoadLayout);
            }
        });

        loadFrame = (RelativeLayout) view.findViewById(R.id.frame_layout);
        // The full-screen loading frame stays visible until the first product reply or error hides
        // it.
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

        View pagerView = LayoutInflater.from(getActivity()).inflate(R.layout.finance_fragment_viewpager, null);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.bid_record_head_layout_, null);

        viewPager = (ViewPager) pagerView.findViewById(R.id.viewPager);
        viewPagerLayout = (RelativeLayout) pagerView.findViewById(R.id.viewPager_layout);
        bannerNoNet = (ImageView) pagerView.findViewById(R.id.viewPager_no_net);
        pointIndicator = (LinearLayout) pagerView.findViewById(R.id.point_indicator);

        DisplayMetrics dm = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Banner height scales with screen height by 218/1280 in integer arithmetic, e.g. a 1920
        // px tall screen gives 1920*218/1280 = 327 px; the no-network placeholder gets the same
        // size, so swapping the two keeps the layout.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(
                dm.widthPixels, dm.heightPixels * 218 / 1280));

        bannerNoNet.setLayoutParams(new LinearLayout.LayoutParams(
                dm.widthPixels, dm.heightPixels * 218 / 1280));

        adapter = new FinanceProductAdapter(financeProductList, activity);
        // The banner pager becomes the first header and the second header row sits below it;
        // product rows follow both.
        xListView.addHeaderView(pagerView);
        xListView.addHeaderView(v);

        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
    }

    //------------------------------------------------------------------------------------获取banner
    public void getListBanner(String position, String imgType) {
        // Each call makes a new request, and its reply rebuilds the banner from scratch.
        FinanceRequest request = new FinanceRequest(activity);
        Type type = new TypeToken<List<BannerModel>>() {
        }.getType();

        request.setCallback(new JsonCallback<List<BannerModel>>() {
            @Override
            public void onError(Request request, String e) {
                // A failed banner load also ends the pull-to-refresh spinner, because onRefresh
                // starts this request along with the product one; the placeholder image then takes
                // the pager's place.
                xListView.stopRefresh();
                bannerNoNet.setVisibility(View.VISIBLE);
                bannerNoNet.setBackgroundResource(R.drawable.banner_jin);
                viewPagerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(boolean success, List<BannerModel> t, String message) throws IOException {
                //清空图片集合，避免重复加载图片
                bannerList.clear();
                // Old page views and dots are dropped first, so a refresh does not stack a second
                // set of pages onto the first.
                mImageViews.clear();
                pointIndicator.removeAllViews();
                xListView.stopRefresh();
                bannerNoNet.setVisibility(View.GONE);
                viewPagerLayout.setVisibility(View.VISIBLE);
                if (success) {
                    // No banners: the placeholder is shown instead of the pager.
                    if (t.size() == 0) {
                        bannerNoNet.setVisibility(View.VISIBLE);
                        bannerNoNet.setBackgroundResource(R.drawable.banner_jin);
                        viewPagerLayout.setVisibility(View.GONE);
                    } else if (t.size() == 1) {
                        // Exactly one banner: a single page with no wrap-around copies, no dots
                        // and no page-change listener, held by a local adapter rather than the
                        // bannerAdapter field.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

                        final ImageView imageView = new ImageView(activity);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.home_banner));
                        mImageViews.add(imageView);
                        BannerAdapter adapter = new BannerAdapter(activity, mImageViews);
                        imageLoader.displayImage(t.get(0).getImgUrl(), mImageViews.get(0), options);
                        mImageViews.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, HomeBannerActivity.class);
                                Bundle bundle = new Bundle();
                                // The detail screen opens only when the banner has a detail URL;
                                // otherwise the tap does nothing.
                                String url = t.get(0).getDetailUrl();
                                if (url != null) {
                                    bundle.putSerializable("BannerModel", t.get(0));
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                }
                            }
                        });
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(1);
                    } else {
                        // Two or more banners go through the looping carousel.
                        bannerList.addAll(t);
                        initBanner(bannerList);
                    }
                } else {
                    // The pages were cleared above; as on a network error the placeholder replaces
                    // the pager.
                    bannerNoNet.setVisibility(View.VISIBLE);
                    bannerNoNet.setBackgroundResource(R.drawable.banner_jin);
                    viewPagerLayout.setVisibility(View.GONE);
                }
            }
        });
        request.getBanner(position, imgType, fpProductType, type);
    }

    //-----------------------------------------------------------------------------------------banner栏
    public void initBanner(List<BannerModel> bannerList) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        //初始化广告栏图像
        viewPagerSize = bannerList.size();
        //1,2,3,4,容器加入两张图后为6张
        bannerImgsize = viewPagerSize + 2;
        // Every page, copies included, starts with the home_banner drawable until its own image
        // arrives.
        for (int i = 0; i < bannerImgsize; i++) {
            final ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.home_banner));
            mImageViews.add(imageView);
        }

        // Kept in a field so the image-load callbacks can notify it after filling the copy pages.
        bannerAdapter = new BannerAdapter(activity, mImageViews);

        //初始化小圆点
        indicatorViews = new ImageView[viewPagerSize];
        // Reset so the first selection in the new set dims no stale index left from an earlier,
        // possibly longer, set.
        oldPosition = -1;

        for (int i = 0; i < viewPagerSize; i++) {
            final ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UiUtils.dp2px(5), UiUtils.dp2px(5));
            p.setMargins(UiUtils.dp2px(4f), UiUtils.dp2px(3f), UiUtils.dp2px(4f), UiUtils.dp2px(8f));
            imageView.setLayoutParams(p);
            indicatorViews[i] = imageView;
            if (i == 0) {
                indicatorViews[i].setBackgroundResource(R.drawable.shape_point_1);
            } else {
                indicatorViews[i].setBackgroundResource(R.drawable.shape_point_2);
            }
            pointIndicator.addView(indicatorViews[i]);
        }
        // Slot i from 1 to bannerImgsize-2 shows banner i-1; slots 0 and bannerImgsize-1 get no
        // request of their own and receive bitmaps from the callback below.
        for (int i = 0; i < bannerImgsize; i++) {
            if (i > 0 && i < (bannerImgsize - 1)) {
                final int index = i;
                final BannerModel homeBanner = bannerList.get(index - 1);

                imageLoader.displayImage(homeBanner.getImgUrl(), mImageViews.get(i), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The copies are filled from the real pages once those load. With 4
                        // banners, the bitmap of slot 1 (first banner) is also put into slot 5,
                        // and the bitmap of slot 4 (last banner) into slot 0, so the jump in
                        // onPageScrolled shows the same picture.
                        if (index == 1) {
                            mImageViews.get(bannerImgsize - 1).setImageBitmap(loadedImage);
                            bannerAdapter.notifyDataSetChanged();
                        }
                        if (index == bannerImgsize - 2) {
                            mImageViews.get(0).setImageBitmap(loadedImage);
                            bannerAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
                // Only real slots get a click listener; the copy slots at both ends have none.
                mImageViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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
        // Replaces ViewPager's private mScroller field by reflection with a FixedSpeedScroller, so
        // page changes, the automatic ones included, scroll through it; if the field cannot be
        // set, the exception is ignored and the default scroller stays.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            field.set(viewPager, scroller);
        } catch (Exception e) {
        }
        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Starts on slot 1, the first real banner, rather than on the copy at slot 0.
        viewPager.setCurrentItem(1);
    }

    //------------------------------------------------------------------------------------获取理财产品列表
    public void getListPoduct(String pageNo, String pageSize, String fpProductType) {
        // Reply handling depends on loadOrRefresh and page, which the caller sets before calling
        // this.
        FinanceRequest request = new FinanceRequest(activity);
        Type type = new TypeToken<List<FinanceProductModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<FinanceProductModel>>() {
            @Override
            public void onError(Request request, String e) {
                xListView.stopRefresh();
                // A failed load-more gives its page back, so the next pull-up asks for it again.
                xListView.stopLoadMore();
                if (loadOrRefresh.equals("load")) {
                    page = page - 1;
                }
                loadFrame.setVisibility(View.GONE);
                xListView.removeHeaderView(smallLoadLayout);
                // Rows already shown stay after a failure; only an empty list is swapped for the
                // no-network layout.
                if (financeProductList.size() < 1) {
                    UiUtils.stopAniDrawable(animationDrawable);
                    xListView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(boolean success, List<FinanceProductModel> t, String message) throws IOException {
                UiUtils.stopAniDrawable(animationDrawable);
                loadFrame.setVisibility(View.GONE);
                xListView.setVisibility(View.VISIBLE);
                noNetLayout.setVisibility(View.GONE);

                noDataLayout.setVisibility(View.GONE);
                xListView.removeHeaderView(smallLoadLayout);
                // A refresh clears the old rows before adding the new page; a load keeps them and
                // appends.
                if (loadOrRefresh.equals("refresh")) {
                    financeProductList.clear();
                    adapter.notifyDataSetChanged();
                }
                xListView.stopRefresh();
                xListView.stopLoadMore();
                if (success) {
                    count = t.size();
                    // The page size asked for is 15, so a full page enables pull-up. Example: page
                    // 3 returning 7 rows turns pull-up off and, since page > 1, shows the
                    // no-more-data footer.
                    if (count >= 15) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);//false为隐藏脚布局的内容
                        if (page > 1) {
                            xListView.setFooterNoData();
                        }
                    }
                    // The toast appears only while this fragment is the one shown to the user.
                    if (count == 0 && isVisibleToUser) {
                        MyDialog.showToast(activity, "暂无更多数据");
                    }
                    financeProductList.addAll(t);
                    // Checks the whole list, not just this page: only when nothing at all has
                    // loaded is the empty layout shown, and pull-to-refresh is then turned off.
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
        request.getListProductRequest(pageNo, pageSize, fpProductType, type);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Kept for the empty-page toast in getListPoduct.
        this.isVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 因为本例中光点从最左边重置到外循环后的最右边时肉眼可能会短时间内看到，所以选择在第一页时，重置（注：pageIndex = 1为第一页）
        if (positionOffset == 0) {
            // With offset 0 the pager rests exactly on a page. Landing on copy slot 0 jumps
            // without animation to slot viewPagerSize, the real last banner, and landing on copy
            // slot viewPagerSize+1 jumps to slot 1. With 4 banners: slot 0 goes to 4, and slot 5
            // goes to 1.
            if (position == 0) {
                viewPager.setCurrentItem(viewPagerSize, false);
            } else if (position == viewPagerSize + 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Copy slots are skipped, so the dot stays put until the jump lands on the matching real
        // slot. Slot p highlights dot p-1, e.g. slot 3 lights dot 2.
        if (position > 0 && position < viewPagerSize + 1) {
            //设置广告栏光标
            indicatorViews[position - 1].setBackgroundResource(R.drawable.shape_point_1);
            if (oldPosition != -1) {
                indicatorViews[oldPosition].setBackgroundResource(R.drawable.shape_point_2);
            }
            oldPosition = position - 1;
        }
        // Recorded for every position, copies included, so the handler's next step starts from the
        // visible slot.
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        /**
         *   state：1：表示正在滑动
         *   state：2：表示正在滑向最终位置
         *   state：0：什么都没做
         */
        if (state == 1) {
            // State 1 is a user drag: auto-play stops, and every pending message and posted
            // runnable in handler is removed.
            isRun = false;
            handler.removeCallbacksAndMessages(null);
        } else if (state == 0) {
            if (!isRun) {
                isRun = true;
                // When the pager settles after a drag, auto-play resumes with a fresh delay; the
                // isRun check means only a drag restarts it, not an idle that follows an automatic
                // move.
                handler.sendEmptyMessageDelayed(2, sleepTime);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume queues an advance message, which starts the auto-play cycle.
        handler.sendEmptyMessageDelayed(2, sleepTime);
    }

    @Override
    public void onStop() {
        // Removes the queued advance and any posted runnables, so the carousel stops while the
        // fragment is stopped.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Holds either "refresh" or "load"; it is set just before each product request and read when
     * that request's reply or error arrives.
     */
    private String loadOrRefresh = "";

    @Override
    public void onRefresh() {

        // 做快速点击判断
        if (Utils.isFastDoubleClick()) {
            // A second pull within the quick-repeat window only closes the spinner, without
            // reloading.
            xListView.stopRefresh();
        } else {
            // A refresh reloads page 1 of products and the banner set; the banner reply rebuilds
            // the dots.
            pointIndicator.removeAllViews();
            page = 1;
            loadOrRefresh = "refresh";
            getListPoduct("1", "15", fpProductType);
            getListBanner(position, imgType);
        }
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; the error path lowers it again if the
        // request fails.
        page = page + 1;
        loadOrRefresh = "load";
        getListPoduct(page + "", "15", fpProductType);
    }
}
