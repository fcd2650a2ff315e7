/*
 * Builds the home screen inside a pull-to-refresh list. A header holds an auto-scrolling banner
 * pager, four recommendation entries and a dismissible notice, and below it sit product rows
 * grouped by area. onCreateView creates the main-thread handler first, wires the views, seeds
 * default entries and fires four independent requests (products, banners, recommendations,
 * notice), whose callbacks refill shared lists and swap placeholder layouts in and out. The banner
 * pager is made circular by a mirror page at each end that is silently swapped for its real page.
 * The handler advances the pager every sleepTime milliseconds from onResume until onStop, pausing
 * while the user drags, and pull-to-refresh repeats the four requests.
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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.HomeBannerActivity;
import com.rentato.qianbaofinance.activity.HomeNavActivity;
import com.rentato.qianbaofinance.activity.SysMessageContentActivity;
import com.rentato.qianbaofinance.adpter.BannerAdapter;
import com.rentato.qianbaofinance.adpter.HomeProductAdapter;
import com.rentato.qianbaofinance.base.BaseFragment;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.BannerModel;
import com.rentato.qianbaofinance.model.HomeProductModel;
import com.rentato.qianbaofinance.model.HomeProductModel2;
import com.rentato.qianbaofinance.model.ListHomeModel;
import com.rentato.qianbaofinance.model.SystemMessageModel;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DataUtils2;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.widget.indicator.FixedSpeedScroller;
import com.rentato.qianbaofinance.widget.indicator.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, page-change and list-refresh listener, so view clicks, pager
 * movement and pull-to-refresh all arrive at methods of this class.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, XListView.IXListViewListener {
    private DisplayImageOptions options;
    private LinearLayout recommendLayoutDefalut;
    private RelativeLayout viewPagerLayout;
    private LinearLayout pointIndicator;
    private ImageView bannerNoNet;
    private ViewPager viewPager;
    private ImageView imageViewFirst;
    private ImageView imageViewSecond;
    private ImageView imageViewThird;
    private ImageView imageViewFourth;
    private TextView textViewFirst;
    private TextView textViewSecond;
    private TextView textViewThird;
    private TextView textViewFourth;
    private XListView xListView;
    private RelativeLayout loadFrame;
    private RelativeLayout smallLoadLayout;
    private RelativeLayout noticeLayout;
    private RelativeLayout noticeClose;
    private RelativeLayout noticeCheck;
    private TextView noticeContent;
    private ImageView loadImage;
    private ImageView smallLoadImage;
    private AnimationDrawable animationDrawable;
    private AnimationDrawable smallAnimationDrawable;
    private HomeProductAdapter itemAdapter;
    /**
     * Rows handed to itemAdapter at construction; getIndexProduct clears and refills this list in
     * place and then notifies the adapter.
     */
    private ArrayList<HomeProductModel2> productList = new ArrayList<>();
    private ArrayList<BannerModel> bannerList = new ArrayList<>();
    /**
     * Recommendation entries for the four slots; onClick reads indexes 0 to 3, so the list must
     * hold at least four items, which initListData and the size check in getListHome keep true.
     */
    private ArrayList<ListHomeModel> homeList = new ArrayList<>();
    /**
     * Image type sent with both the banner and the recommendation requests; onCreateView sets it
     * before the first request.
     */
    private String imgType;
    /**
     * Index into indicatorViews of the lit dot, or -1 when no page has been selected since the
     * last reset in onRefresh.
     */
    private int oldPosition = -1;
    /**
     * Page the auto-advance handler moves on from; onPageSelected keeps it in step with swipes and
     * silent jumps.
     */
    private int currentIndex = 0;
    private ImageView[] indicatorViews = null;
    private Handler handler;
    /**
     * Delay in milliseconds between automatic banner advances.
     */
    private int sleepTime = 4000;
    /**
     * False only from the start of a user drag until the pager is idle again, so
     * onPageScrollStateChanged restarts the loop once per drag.
     */
    public boolean isRun = true;
    private Activity activity;
    private ImageLoader imageLoader;
    /**
     * Read from preferences once, when the fragment object is constructed, so getIndexProduct does
     * not see later changes to the stored member id.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    /**
     * Id of the notice currently shown; onClick stores it as dismissed when the notice is closed
     * or opened.
     */
    private String noticeId = "";
    /**
     * Pager pages, rebuilt on each banner response: one page for a single banner, or the banners
     * plus two mirror pages when there are more.
     */
    private ArrayList<ImageView> mImageViews = new ArrayList<>();
    /**
     * Page count of the circular pager, banner count plus 2; onPageScrolled and onPageSelected use
     * it to recognise the mirror pages.
     */
    private int bannerImgsize = 0;
    private View mContentView;
    private View view;
    /**
     * Number of real banners, which is also the number of indicator dots.
     */
    private int viewPagerSize;
    private RelativeLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private Button refreshBtn;

    private RelativeLayout recommendLayout1;
    private RelativeLayout recommendLayout2;
    private RelativeLayout recommendLayout3;
    private RelativeLayout recommendLayout4;
    BannerAdapter bannerAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_fragment, container, false);
        activity = getActivity();
        imageLoader = ImageLoader.getInstance();
        // Every image shown through these options uses home_banner while loading, for an empty uri
        // and on failure, is decoded as RGB_565 and fades in over 388 ms.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.home_banner) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.home_banner)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.home_banner) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(388))
                .build();// 构建完成
        // The handler must exist before initViews, which posts the loading-animation starts
        // through it. Each message advances the pager one page with animation and schedules the
        // next, so one message starts a self-repeating loop; msg.what is not checked, and
        // removeCallbacksAndMessages(null) is what stops the loop.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                currentIndex++;
                viewPager.setCurrentItem(currentIndex, true);

                handler.sendEmptyMessageDelayed(2, sleepTime);
            }
        };
        initViews(view);
        // imgType is set before the banner and recommendation requests read it, and initListData
        // seeds the defaults before any response can replace them.
        imgType = "03";
        initListData();
        getIndexProduct();
        getListBanner("1", imgType);
        getListHome();
        getSystemMessage();
        return view;
    }

    /**
     * Inflates the header layouts that stay detached until needed (small loader, no-network,
     * no-data), finds the fixed views and installs mContentView as the list's header; it relies on
     * handler and activity already being set.
     */
    private void initViews(View view) {
        //智能小加载页面
        smallLoadLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.small_load_layout, null);
        smallLoadImage = (ImageView) smallLoadLayout.findViewById(R.id.myloading_image_id);
        smallLoadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        smallAnimationDrawable = (AnimationDrawable) smallLoadImage.getDrawable();
        // The frame animation is started 50 ms later through the main-thread handler rather than
        // at once, so it runs only after onCreateView has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                smallAnimationDrawable.start();
            }
        }, 50);

        //智能小加载无网络页面
        noNetLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_net_layout_small, null);
        noDataLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_data_layout, null);
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        // The retry button re-requests products and shows the small loader as a header;
        // getIndexProduct removes the no-network header and either callback removes the loader
        // again.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIndexProduct();
                xListView.addHeaderView(smallLoadLayout);
            }
        });

        xListView = (XListView) view.findViewById(R.id.xListView);
        loadFrame = (RelativeLayout) view.findViewById(R.id.frame_layout);
        // The full-screen loader stays visible until a product response arrives, or until a
        // product error occurs while no rows exist.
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

        noticeLayout = (RelativeLayout) view.findViewById(R.id.notice_layout);
        noticeLayout.setOnClickListener(this);
        noticeClose = (RelativeLayout) view.findViewById(R.id.imageX);
        noticeClose.setOnClickListener(this);
        noticeCheck = (RelativeLayout) view.findViewById(R.id.checkNotice);
        noticeCheck.setOnClickListener(this);
        noticeContent = (TextView) view.findViewById(R.id.notice_content);

        //首页广告图和推荐项目
        mContentView = LayoutInflater.from(activity).inflate(R.layout.home_fragment_view, null);
        recommendLayoutDefalut = (LinearLayout) mContentView.findViewById(R.id.recommendLayout_defalut);
        viewPagerLayout = (RelativeLayout) mContentView.findViewById(R.id.viewPager_layout);
        bannerNoNet = (ImageView) mContentView.findViewById(R.id.viewPager_no_net);
        viewPager = (ViewPager) mContentView.findViewById(R.id.viewPager);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Banner height is the fraction 276/1280 of the screen height, multiplied before dividing
        // so integer division loses little; a 1920 px tall screen gives 1920*276/1280 = 414 px,
        // and the width is the full screen width.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels * 276 / 1280));
        bannerNoNet.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels, dm.heightPixels * 276 / 1280));

        recommendLayout1 = (RelativeLayout) mContentView.findViewById(R.id.layout_1);
        recommendLayout1.setOnClickListener(this);
        imageViewFirst = (ImageView) mContentView.findViewById(R.id.image_first);
        textViewFirst = (TextView) mContentView.findViewById(R.id.text_first);
        recommendLayout2 = (RelativeLayout) mContentView.findViewById(R.id.layout_2);
        recommendLayout2.setOnClickListener(this);
        imageViewSecond = (ImageView) mContentView.findViewById(R.id.image_second);
        textViewSecond = (TextView) mContentView.findViewById(R.id.text_second);
        recommendLayout3 = (RelativeLayout) mContentView.findViewById(R.id.layout_3);
        recommendLayout3.setOnClickListener(this);
        imageViewThird = (ImageView) mContentView.findViewById(R.id.image_third);
        textViewThird = (TextView) mContentView.findViewById(R.id.text_third);
        recommendLayout4 = (RelativeLayout) mContentView.findViewById(R.id.layout_4);
        recommendLayout4.setOnClickListener(this);
        imageViewFourth = (ImageView) mContentView.findViewById(R.id.image_fourth);
        textViewFourth = (TextView) mContentView.findViewById(R.id.text_fourth);

        // Inflated against the list for its layout parameters but not attached, then given to the
        // list as its pinned header.
        View headerView = LayoutInflater.from(activity).inflate(R.layout.item_home_product_header, xListView, false);
        xListView.setPinnedHeader(headerView);
        itemAdapter = new HomeProductAdapter(activity, productList);
        xListView.addHeaderView(mContentView);
        xListView.setAdapter(itemAdapter);
        // The adapter also receives the list's scroll events.
        xListView.setOnScrollListener(itemAdapter);
        xListView.setXListViewListener(this);

        pointIndicator = (LinearLayout) mContentView.findViewById(R.id.point_indicator);

    }

    /**
     * Appends the four default entries without clearing, so callers must empty homeList first when
     * it already holds entries, as onRefresh does.
     */
    public void initListData() {
        ListHomeModel model = new ListHomeModel("活动中心", "http://m.finance-app.example/activity/a?from=app");
        ListHomeModel model1 = new ListHomeModel("推荐有礼", "http://m.finance-app.example/app/invite?from=app");
        ListHomeModel model2 = new ListHomeModel("新手礼包", "http://m.finance-app.example/activity/a?from=app");
        ListHomeModel model3 = new ListHomeModel("公司简介", "http://m.finance-app.example/company?qbfrom=app");
        homeList.add(model);
        homeList.add(model1);
        homeList.add(model2);
        homeList.add(model3);
    }

    /**
     * 获取产品信息
     */
    private void getIndexProduct() {
        // Drops any placeholder header left by an earlier failure and re-enables pull refresh,
        // which onError turns off when nothing could be shown.
        xListView.removeHeaderView(noNetLayout);
        xListView.removeHeaderView(noDataLayout);
        xListView.setPullRefreshEnable(true);
        FinanceRequest request = new FinanceRequest(activity);
        request.setCallback(new JsonCallback<HomeProductModel>() {
            @Override
            public void onError(Request request, String e) {
                xListView.stopRefresh();
                xListView.removeHeaderView(smallLoadLayout);
                // Rows already shown are kept on a failed refresh; only when there are none does
                // the no-network header with its retry button take over, and pull refresh is
                // disabled so only that button retries.
                if (productList.size() < 1) {
                    UiUtils.stopAniDrawable(animationDrawable);
                    loadFrame.setVisibility(View.GONE);
                    xListView.addHeaderView(noNetLayout);
                    xListView.setPullRefreshEnable(false);
                }
            }

            @Override
            public void onResponse(boolean flag, HomeProductModel module, String msg) throws IOException {
                UiUtils.stopAniDrawable(animationDrawable);
                loadFrame.setVisibility(View.GONE);
                xListView.removeHeaderView(smallLoadLayout);
                // The list is cleared before flag is checked, so a response with flag false leaves
                // it empty, and the adapter is told so at once.
                productList.clear();
                itemAdapter.notifyDataSetChanged();
                if (flag) {
                    // Each area's data rows become flat rows tagged with the area name, in server
                    // order. With isNewHand false, area A holding types "0","1" and area B holding
                    // "2", productList gets A1 then B2 and newList gets A0, giving the final order
                    // A1, B2, A0.
                    ArrayList<HomeProductModel2> newList = new ArrayList<>();
                    boolean isNewHand = module.isNewHand();
                    int size = module.getProduct().size();
                    for (int i = 0; i < size; i++) {
                        String areaName = module.getProduct().get(i).getAreaName();
                        int dataSize = module.getProduct().get(i).getDatas().size();
                        for (int y = 0; y < dataSize; y++) {
                            HomeProductModel2 model = new HomeProductModel2();
                            model.setAreaName(areaName);
                            model.setId(module.getProduct().get(i).getDatas().get(y).getId());
                            model.setInterestRate(module.getProduct().get(i).getDatas().get(y).getInterestRate());
                            model.setTitle(module.getProduct().get(i).getDatas().get(y).getTitle());
                            model.setBorrowAmount(module.getProduct().get(i).getDatas().get(y).getBorrowAmount());
                            model.setBorrowExpired(module.getProduct().get(i).getDatas().get(y).getBorrowExpired());
                            model.setBorrowExpiredUnit(module.getProduct().get(i).getDatas().get(y).getBorrowExpiredUnit());
                            model.setFpProductType(module.getProduct().get(i).getDatas().get(y).getFpProductType());
                            model.setProductSource(module.getProduct().get(i).getDatas().get(y).getProductSource());
                            model.setProductStatusName(module.getProduct().get(i).getDatas().get(y).getProductStatusName());
                            model.setProductStatus(module.getProduct().get(i).getDatas().get(y).getProductStatus());
                            model.setInvestedAmount(module.getProduct().get(i).getDatas().get(y).getInvestedAmount());
                            model.setRaiseProgress(module.getProduct().get(i).getDatas().get(y).getRaiseProgress());
                            model.setSurplus(module.getProduct().get(i).getDatas().get(y).getSurplus());

                            //isNewHand 为 false 时新手标排在列表末尾
                            if (isNewHand) {
                                productList.add(model);
                            } else {
                                //0 新手标
                                if (module.getProduct().get(i).getDatas().get(y).getFpProductType().equals("0")) {
                                    newList.add(model);
                                } else {
                                    productList.add(model);
                                }
                            }
                        }
                    }
                    if (!isNewHand) {
                        // Inserting at productList.size() appends the held-back rows after every
                        // other row.
                        productList.addAll(productList.size(), newList);
                    }
                    itemAdapter.notifyDataSetChanged();
                }

            }
        });
        request.getIndexProduct(memberId);
    }

    /**
     * 获取banner
     */
    public void getListBanner(String position, String imgType) {
        FinanceRequest request = new FinanceRequest(activity);
        // The Gson type token for List<BannerModel> is passed to the request along with the
        // callback.
        Type type = new TypeToken<List<BannerModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<BannerModel>>() {
            @Override
            public void onError(Request request, String e) {
                xListView.stopRefresh();
                bannerNoNet.setVisibility(View.VISIBLE);
                viewPagerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(boolean flag, final List<BannerModel> list, String msg) throws IOException {
                // Both lists are emptied before rebuilding so no page from a previous response
                // survives; mImageViews is refilled by whichever branch below applies.
                bannerList.clear();
                mImageViews.clear();
                xListView.stopRefresh();
                bannerNoNet.setVisibility(View.GONE);
                viewPagerLayout.setVisibility(View.VISIBLE);
                if (flag) {
                    // An empty list shows the placeholder image in place of the pager.
                    if (list.size() == 0) {
                        bannerNoNet.setVisibility(View.VISIBLE);
                        bannerNoNet.setBackgroundResource(R.drawable.banner_no_net);
                        viewPagerLayout.setVisibility(View.GONE);
                    } else if (list.size() == 1) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewPager.LayoutParams.FILL_PARENT,
                                ViewPager.LayoutParams.FILL_PARENT);
                        ImageView imageView = new ImageView(activity);
                        imageView.setLayoutParams(params);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.home_banner));
                        mImageViews.add(imageView);
                        BannerAdapter adapter = new BannerAdapter(activity, mImageViews);
                        imageLoader.displayImage(list.get(0).getImgUrl(), mImageViews.get(0), options);
                        mImageViews.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, HomeBannerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("BannerModel", list.get(0));
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                            }
                        });
                        viewPager.setAdapter(adapter);
                        viewPager.setCurrentItem(1);
                    } else {
                        // Two or more banners build the circular pager from bannerList, refilled
                        // here from the response.
                        bannerList.addAll(list);
                        initBanner(bannerList);
                    }
                } else {
                    // The pager's pages were cleared above; as on a network error the placeholder
                    // replaces it.
                    bannerNoNet.setVisibility(View.VISIBLE);
                    viewPagerLayout.setVisibility(View.GONE);
                }
            }
        });
        request.getBanner(position, imgType, "", type);
    }

    /**
     * 获取首页推荐入口
     */
    public void getListHome() {
        FinanceRequest request = new FinanceRequest(activity);
        Type type = new TypeToken<List<ListHomeModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<ListHomeModel>>() {
            @Override
            public void onError(Request request, String e) {
                recommendLayoutDefalut.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(boolean flag, List<ListHomeModel> list, String msg) throws IOException {
                // Only a list of four or more entries replaces the defaults and fills the four
                // slots from its first four items; a shorter list keeps the defaults so onClick's
                // indexes stay valid. The recommendation layout is shown either way.
                if (flag) {
                    if (list.size() > 3) {
                        homeList.clear();
                        homeList.addAll(list);
                        setImage(imageViewFirst,textViewFirst,0);
                        setImage(imageViewSecond,textViewSecond,1);
                        setImage(imageViewThird,textViewThird,2);
                        setImage(imageViewFourth,textViewFourth,3);
                        recommendLayoutDefalut.setVisibility(View.VISIBLE);
                    } else {
                        recommendLayoutDefalut.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
        request.getListHome(imgType, type);
    }

    /**
     * 获取系统消息
     */
    public void getSystemMessage() {
        FinanceRequest request = new FinanceRequest(activity);
        request.setCallback(new JsonCallback<SystemMessageModel>() {

            @Override
            public void onError(Request request, String e) {
                noticeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(boolean flag, SystemMessageModel module, String msg) throws IOException {
                // The notice is shown only when the message has an id different from the one
                // stored as dismissed: stored "5" with id "7" shows it, and after it is dismissed
                // a later fetch returning "7" hides it. A false flag or a null module leaves
                // visibility unchanged.
                if (flag) {
                    if (module != null) {
                        if (module.getId() != null) {
                            if (DataUtils2.getPreferences("noticeId", "").equals(module.getId())) {
                                noticeLayout.setVisibility(View.GONE);
                            } else {
                                noticeId = module.getId();
                                noticeLayout.setVisibility(View.VISIBLE);
                                noticeContent.setText(module.getTopic());
                                noticeContent.requestFocus();
                            }
                        } else {
                            noticeLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        request.getSystemMessage();
    }

    /**
     * Builds a circular pager for n of two or more banners. There are n + 2 pages: pages 1..n show
     * banners 0..n-1, page 0 mirrors the last banner and page n+1 the first, so a swipe past
     * either end lands on a copy that onPageScrolled swaps for the real page. It also appends n
     * dots to pointIndicator, which must be empty beforehand, and opens on page 1.
     */
    public void initBanner(List<BannerModel> list) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewPager.LayoutParams.FILL_PARENT,
                ViewPager.LayoutParams.FILL_PARENT);
        viewPagerSize = list.size();
        bannerImgsize = viewPagerSize + 2;
        // Every page starts with the default banner drawable; the mirror pages get a real image
        // only when their source page finishes loading.
        for (int i = 0; i < bannerImgsize; i++) {
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.home_banner));
            mImageViews.add(imageView);
        }
        bannerAdapter = new BannerAdapter(activity, mImageViews);
        indicatorViews = new ImageView[viewPagerSize];
        for (int i = 0; i < viewPagerSize; i++) {
            ImageView imageView = new ImageView(activity);
            // Each dot is 5 dp square with 4 dp side margins, 3 dp above and 8 dp below; the first
            // starts lit to match page 1.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UiUtils.dp2px(5.0f), UiUtils
                    .dp2px(5.0f));
            p.setMargins(UiUtils.dp2px(4.0f), UiUtils.dp2px(3.0f), UiUtils.dp2px(4.0f), UiUtils.dp2px(8.0f));
            imageView.setLayoutParams(p);
            indicatorViews[i] = imageView;

            if (i == 0) {
                indicatorViews[i].setBackgroundResource(R.drawable.shape_point_1);
            } else {
                indicatorViews[i].setBackgroundResource(R.drawable.shape_point_2);
            }
            pointIndicator.addView(indicatorViews[i]);
        }
        for (int i = 0; i < bannerImgsize; i++) {
            // The mirror pages, 0 and bannerImgsize-1, are skipped here: they get no load and no
            // click listener of their own.
            if (i > 0 && i < bannerImgsize - 1) {
                final int index = i;
                // Page i shows banner i-1; index and homeBanner are final copies so the callbacks
                // see this iteration's values.
                final BannerModel homeBanner = list.get(i - 1);
                imageLoader.displayImage(list.get(i - 1).getImgUrl(), mImageViews.get(i), options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // When page 1 finishes loading, its bitmap is copied to the last mirror
                        // page; when page bannerImgsize-2 finishes, its bitmap goes to page 0.
                        // With 3 banners bannerImgsize is 5, so page 1 feeds page 4 and page 3
                        // feeds page 0.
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

                mImageViews.get(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, HomeBannerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("BannerModel", homeBanner);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }
                });
            }
        }
        try {
            // Replaces ViewPager's private mScroller field by reflection with a
            // FixedSpeedScroller; if the field is missing or cannot be set, the exception is
            // ignored and the default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
        }

        // The adapter is set only after every page exists, and page 1 is selected so the pager
        // opens on the first real banner with its mirror page to the left.
        viewPager.setAdapter(bannerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Once a scroll settles exactly on a mirror page, the pager jumps without animation to the
        // real page it copies. With 3 banners, settling on page 4 jumps to page 1 and settling on
        // page 0 jumps to page 3.
        if (positionOffset == 0) {
            if (position == 0) {
                viewPager.setCurrentItem(bannerImgsize - 2, false);
            } else if (position == bannerImgsize - 1) {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a mirror page changes no dot; the previous dot stays lit until the jump
        // selects its real page. Otherwise dot position-1 is lit and the dot lit before, if any,
        // is dimmed.
        if (position > 0 && position < bannerImgsize - 1) {
            indicatorViews[position - 1].setBackgroundResource(R.drawable.shape_point_1);
            if (oldPosition != -1) {
                indicatorViews[oldPosition].setBackgroundResource(R.drawable.shape_point_2);
            }
            oldPosition = position - 1;
        }
        // currentIndex follows every selection, silent jumps included, so the next automatic
        // advance continues from the real page.
        currentIndex = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager's dragging state and 0 its idle state. A drag removes every pending
        // handler message, which stops the auto-advance loop, and the next idle state after a drag
        // sends one message to restart it; idle states without a preceding drag schedule nothing
        // because isRun is still true.
        if (state == 1) {
            isRun = false;
            handler.removeCallbacksAndMessages(null);
        } else if (state == 0) {
            if (!isRun) {
                isRun = true;
                handler.sendEmptyMessageDelayed(2, sleepTime);
            }
        }
    }

    /**
     * Loads entry position's image into iv and its topic into tv; each call clears the backgrounds
     * of all four slot images, so after getListHome's four calls none keeps a background.
     */
    public void setImage(ImageView iv, TextView tv, int position){
        imageLoader.displayImage(homeList.get(position).getImgUrl(), iv, options);
        imageViewFirst.setBackgroundResource(0);
        imageViewSecond.setBackgroundResource(0);
        imageViewThird.setBackgroundResource(0);
        imageViewFourth.setBackgroundResource(0);
        tv.setText(homeList.get(position).getTopic());
    }

    @Override
    public void onClick(View v) {
        // A click that comes too soon after the previous one, as UiUtils.isFastDoubleClick judges,
        // is ignored.
        if (!UiUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.imageX:
                    // Storing noticeId makes getSystemMessage hide this same notice on later
                    // fetches.
                    noticeLayout.setVisibility(View.GONE);
                    DataUtils2.putPreferences("noticeId", noticeId);
                    break;
                case R.id.checkNotice:
                    noticeLayout.setVisibility(View.GONE);
                    DataUtils2.putPreferences("noticeId", noticeId);
                    Intent i = new Intent(activity, SysMessageContentActivity.class);
                    i.putExtra("messageId", noticeId);
                    startActivity(i);
                    break;
                // Each slot opens HomeNavActivity with the entry at its index; homeList holds at
                // least four entries, so these reads stay in range.
                case R.id.layout_1: {
                    Intent intent = new Intent(activity, HomeNavActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", homeList.get(0));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
                case R.id.layout_2: {
                    Intent intent = new Intent(activity, HomeNavActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", homeList.get(1));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
                case R.id.layout_3: {
                    Intent intent = new Intent(activity, HomeNavActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", homeList.get(2));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
                case R.id.layout_4: {
                    Intent intent = new Intent(activity, HomeNavActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("model", homeList.get(3));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the auto-advance loop each time the fragment resumes.
        handler.sendEmptyMessageDelayed(2, sleepTime);
    }


    @Override
    public void onStop() {
        // Removing every callback and message drops the loop's next message and any animation
        // start still pending.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onRefresh() {
        // Dot state and default entries are reset before re-requesting, because the banner
        // response builds fresh dots and the recommendation response may keep the defaults;
        // pointIndicator is emptied so initBanner does not append a second set of dots.
        oldPosition = -1;
        homeList.clear();
        initListData();
        pointIndicator.removeAllViews();
        getIndexProduct();
        getListBanner("1", imgType);
        getListHome();
        getSystemMessage();
    }

    @Override
    public void onLoadMore() {

    }
}
