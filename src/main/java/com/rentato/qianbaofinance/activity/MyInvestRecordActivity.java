/*
 * Lists the member's investments in a paged pull-to-refresh list with a pinned header. getDatas
 * requests one page of 15, and its callback flattens the server's grouped response (each group
 * title with its items) into MyInvestModel2 rows appended to investList for the adapter. page,
 * count and loadOrRefresh are shared between the triggers (onCreate, pull-to-refresh, retry
 * button, load-more) and the callback, which reads them when the response arrives. The no-network
 * and no-data views are inflated once and inserted into the list's container only while needed.
 * Each request removes both first.
 */
package com.rentato.qianbaofinance.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.MyInvestAdapter;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.MyInvestModel;
import com.rentato.qianbaofinance.model.MyInvestModel2;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的投资
 */
public class MyInvestRecordActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xListView;
    private MyInvestAdapter adapter;
    /**
     * Holds flattened rows, one per investment item, each carrying its group's title, rather than
     * the grouped models the server returns.
     */
    private List<MyInvestModel2> investList = new ArrayList<MyInvestModel2>();
    private String memberId = DataUtils.getPreferences("memberId", "");
    private LinearLayout parent;
    private RelativeLayout noDataLayout;
    private RelativeLayout noNetLayout;
    private Handler handler = new Handler();
    private RelativeLayout loadFrame;
    private String loadOrRefresh = "";         // 是加载还是刷新
    /**
     * Counts flattened rows, not groups, and is read by onLoadMore to decide whether another page
     * exists.
     */
    private int count;      // 最近一次加载返回的数据个数
    private RelativeLayout.LayoutParams params;
    private Button refreshBtn;
    private AnimationDrawable animationDrawable;
    private ImageView loadImage;
    /**
     * Starts at 1, the page the first load asks for. onLoadMore increments it before requesting.
     */
    private int page = 1;
    private MyInvestRecordActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invest_record);

        initTitle("我的投资");
        setIconBack();

        initViews();

        // 调用接口
        loadOrRefresh = "refresh";
        // Refresh mode here clears the still-empty list first, the same path a later
        // pull-to-refresh takes.
        getDatas("1", "15");
    }

    public void initViews() {
        xListView = (XListView) findViewById(R.id.xListView_my_invest);
        View view = LayoutInflater.from(this).inflate(R.layout.invest_view, null);
        // Inflated against xListView without attaching, so its layout params are resolved for the
        // list, then handed to setPinnedHeader.
        View headerView = LayoutInflater.from(this).inflate(R.layout.item_my_invest_record_header, xListView, false);
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadFrame = (RelativeLayout) findViewById(R.id.frame_layout);
        loadFrame.setVisibility(View.VISIBLE);
        loadImage = (ImageView) findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();

            }
        }, 50);
        // Both inflated without a parent so getDatas and its callback can add them to and remove
        // them from the list's container.
        noNetLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.no_net_layout, null);
        noDataLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.no_data_layout, null);
        // 无网络界面的刷新按钮
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        // Shows the loading frame again and re-requests page 1 in refresh mode.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOrRefresh = "refresh";

                getDatas("1", "15");
                loadFrame.setVisibility(View.VISIBLE);
            }
        });

        xListView.setPinnedHeader(headerView);          // 设置固定头布局
        adapter = new MyInvestAdapter(investList, activity);    // 绑定适配器
        // The adapter also receives the list's scroll events.
        xListView.setOnScrollListener(adapter);
        xListView.addHeaderView(view);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);    // 刷新和加载更多监听器

        // The container for the inserted views. Both go in at index 1, so that index depends on
        // the child order of activity_my_invest_record.
        parent = (LinearLayout) xListView.getParent();
    }

    /**
     * Page number and size are sent as strings; onLoadMore converts page with page + "".
     */
    public void getDatas(String pageNo, String pageSize) {
        // Removing both views first means each request starts from the bare list. removeView does
        // nothing for a view that is not attached.
        parent.removeView(noNetLayout);
        parent.removeView(noDataLayout);

        FinanceRequest request = new FinanceRequest(this);
        Type type = new TypeToken<List<MyInvestModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<MyInvestModel>>() {
            @Override
            public void onError(Request request, String e) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // The page that failed is asked for again by the next load-more.
                if (loadOrRefresh.equals("load")) {
                    page = page - 1;
                }
                // With rows already shown, a failure keeps them on screen and inserts no error
                // view.
                if (investList.size() < 1) {
                    loadFrame.setVisibility(View.GONE);
                    parent.addView(noNetLayout, 1, params);
                }
            }

            @Override
            public void onResponse(boolean isSuccess, List<MyInvestModel> response, String msg) throws IOException {
                // The clear runs before isSuccess is checked, so an unsuccessful refresh also
                // empties the list.
                if (loadOrRefresh.equals("refresh")) {
                    investList.clear();
                }
                xListView.stopRefresh();
                xListView.stopLoadMore();
                loadFrame.setVisibility(View.GONE);
                if (isSuccess) {
                    // For example, two groups with 3 and 2 items give 5 rows, each tagged with its
                    // group's title. count becomes 5, which is below 15, so load-more is disabled.
                    List<MyInvestModel2> newList = new ArrayList<MyInvestModel2>();
                    for (int i = 0; i < response.size(); i++) {
                        String areaTitle = response.get(i).getTitle();
                        for (int y = 0; y < response.get(i).getItem().size(); y++) {
                            MyInvestModel2 model2 = new MyInvestModel2();
                            model2.setAreaTitle(areaTitle);
                            model2.setTitle(response.get(i).getItem().get(y).getTitle());
                            model2.setBorrowExpired(response.get(i).getItem().get(y).getBorrowExpired());
                            model2.setBorrowExpiredUnit(response.get(i).getItem().get(y).getBorrowExpiredUnit());
                            model2.setCreateDate(response.get(i).getItem().get(y).getCreateDate());
                            model2.setInvestAmount(response.get(i).getItem().get(y).getInvestAmount());
                            model2.setProductStatus(response.get(i).getItem().get(y).getProductStatus());
                            model2.setHdbProductId(response.get(i).getItem().get(y).getHdbProductId());
                            model2.setMemberId(response.get(i).getItem().get(y).getMemberId());
                            newList.add(model2);
                        }
                    }
                    count = newList.size();
                    if (count >= 15) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);

                        // Page 1 never shows the no-more footer, even when it is short.
                        if (page > 1) {
                            xListView.setFooterNoData();
                        }
                    }
                    investList.addAll(newList);
                    // Only an empty list after a successful response shows the no-data view.
                    if (investList.size() == 0) {
                        parent.addView(noDataLayout, 1, params);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Shows the server's own msg and stops further load-more.
                    MyDialog.showToast(getApplicationContext(), msg);
                    xListView.setPullLoadEnable(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.investRecordRequest(memberId, pageNo, pageSize, type);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // A second pull right after the first only closes the refresh header.
        if (Utils.isFastDoubleClick()) {
            xListView.stopRefresh();
            return;
        }
        page = 1;
        loadOrRefresh = "refresh";
        getDatas("1", "15");
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // True only when count >= 15: with 15, 15/15+1 is 2, which is greater than 1; with 14, it
        // is 1, so nothing is requested.
        if (1 < count / 15 + 1) {
            page = page + 1;
            loadOrRefresh = "load";
            getDatas(page + "", "15");
        }
    }
}
