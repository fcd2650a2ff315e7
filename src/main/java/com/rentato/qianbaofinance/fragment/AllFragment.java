/*
 * Shows the member's trade records in a list that can be pulled to refresh and to load more,
 * fetching them from the server one page of 15 at a time. onCreateView inflates the layout, calls
 * initViews and then requests page 1. getTradeDetails sends the request, and its callback flattens
 * the grouped reply into rows that are added to dealList, the same list the adapter displays. The
 * fields page, loadOrRefresh and count carry state from one call to the next: they decide whether
 * the callback clears or appends, whether a failed load rolls the page back, and whether loading
 * more is allowed. initViews has to run before getTradeDetails, because the callback uses parent,
 * loadFrame and the two overlay layouts.
 */
package com.rentato.qianbaofinance.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.DealQueryItemAdapter;
import com.rentato.qianbaofinance.base.BaseFragment;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.DealRecordModel;
import com.rentato.qianbaofinance.model.DealRecordModel2;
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
 * Registered at the setXListViewListener call, so the list calls onRefresh and onLoadMore itself.
 */
public class AllFragment extends BaseFragment implements XListView.IXListViewListener{

    private View fragmentView;

    private XListView xListView;
    private RelativeLayout.LayoutParams params;

    /**
     * The adapter gets this exact list, so the code changes it in place and then calls
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private List<DealRecordModel2> dealList = new ArrayList<DealRecordModel2>();//交易查询数据
    private DealQueryItemAdapter adapter;

    /**
     * Read once when the fragment object is constructed, so a later change to the stored
     * preference does not reach this instance.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");//用户id

    /**
     * The 1-based page last requested. onLoadMore raises it before its request, and a failed load
     * lowers it again.
     */
    private int page = 1;//页数


    private LinearLayout parent;//父布局
    private RelativeLayout loadFrame;//蒙版
    private ImageView loadImage;//加载gif图
    private Button refreshBtn;//刷新界面
    private RelativeLayout noDataLayout;//无数据
    private RelativeLayout noNetLayout;//无网

    private AnimationDrawable animationDrawable;

    private Handler handler = new Handler();

    /**
     * "refresh" makes the callback clear dealList before adding rows. "load" appends, and on error
     * rolls the page back. The initial empty value does neither.
     */
    private String loadOrRefresh = "";//加载或刷新

    /**
     * The number of rows flattened from the last successful reply only, not a running total.
     * onLoadMore uses it to judge whether another page may exist.
     */
    private int count;//加载数据总数

    /**
     * 获取视图
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_all , container , false);
        initViews();
        // Reset here because onCreateView can run again on the same fragment instance, and the old
        // rows would otherwise be shown twice.
        dealList.clear();
        page = 1;
        loadOrRefresh = "refresh";
        // Arguments are page "1", page size "15", trade type "1". The page field goes back to 1 with it.
        getTradeDetails(memberId,"1","15","1");//查询交易明细
        return fragmentView;
    }

    /**
     * 初始化数据
     */
    public void initViews(){
        xListView = (XListView) fragmentView.findViewById(R.id.xListView);
        // Added as an ordinary list header, while headerView becomes the pinned header.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.invest_view,null);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_deal_record_header, xListView, false);

        /**
         * 蒙版
         */
        params = new RelativeLayout.LayoutParams(RelativeLayout.
                LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        loadFrame = (RelativeLayout)fragmentView.findViewById(R.id.frame_layout);
        // Stays visible over the list until a reply or an error hides it.
        loadFrame.setVisibility(View.VISIBLE);

        loadImage = (ImageView)fragmentView.findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        //获取AnimationDrawable对象
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        //异步操作显示动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        },50);

        /**
         * 获取视图
         */
        noNetLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_net_layout,null);
        // Both overlays are inflated without a parent and are added into parent only when needed.
        noDataLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_data_layout,null);
        // The retry button exists only in the no-network overlay.
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);

        //数据刷新点击事件
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadOrRefresh = "refresh";//刷新
                getTradeDetails(memberId,"1","15","1");//查询交易明细
                // Shown again so the retry looks like the first load until the callback hides it.
                loadFrame.setVisibility(View.VISIBLE);
            }
        });

        adapter = new DealQueryItemAdapter(dealList,getActivity());
        xListView.setPinnedHeader(headerView);
        xListView.setOnScrollListener(adapter);
        xListView.addHeaderView(view);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        // The overlays are later inserted into this parent at index 1, just after its first child.
        parent = (LinearLayout) xListView.getParent();
    }

    /**
     * 查询交易明细
     * @param memberId
     * @param currentPage
     */
    public void getTradeDetails(String memberId,String currentPage,String pageSize,String tradeType){
        // Both are removed first because adding a view that already has a parent throws. This also
        // keeps the overlays from piling up across retries.
        parent.removeView(noNetLayout);
        parent.removeView(noDataLayout);
        FinanceRequest financeRequest = new FinanceRequest(getActivity());
        // TypeToken keeps the generic List<DealRecordModel> type so the reply can be parsed as
        // that list.
        Type tradeDetailsType = new TypeToken<List<DealRecordModel>>() {
        }.getType();
        financeRequest.setCallback(new JsonCallback<List<DealRecordModel>>() {

            @Override
            public void onError(Request request, String error) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                if (loadOrRefresh.equals("load")) {
                    // The page goes back so the next attempt asks for the same page. For example,
                    // if a load of page 2 fails, page returns to 1 and the next onLoadMore asks
                    // for page 2 again.
                    page--;
                }
                loadFrame.setVisibility(View.GONE);
                parent.addView(noNetLayout,1,params);
            }

            @Override
            public void onResponse(boolean success, List<DealRecordModel> response,
                                   String info) throws IOException {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // This clear also runs when success is false, so a failed refresh leaves an empty
                // list.
                if (loadOrRefresh.equals("refresh")) {
                    dealList.clear();
                }
                loadFrame.setVisibility(View.GONE);
                if (success) {
                    List<DealRecordModel2> newList = new ArrayList<DealRecordModel2>();
                    // Each group's items become rows that carry the group's title. For example,
                    // groups with 3 and 2 items give 5 rows, and the first 3 carry the first
                    // group's title.
                    for (int i = 0;i < response.size() ; i++){
                        String areaTitle = response.get(i).getTitle();
                        for (int y = 0 ; y < response.get(i).getItem().size() ; y++){
                            DealRecordModel2 dealRecordModel2 = new DealRecordModel2();
                            dealRecordModel2.setTitle(areaTitle);
                            dealRecordModel2.setOptionName(response.get(i).getItem().get(y).getOptionName());
                            dealRecordModel2.setAmount(response.get(i).getItem().get(y).getAmount());
                            dealRecordModel2.setTradeDate(response.get(i).getItem().get(y).getTradeDate());
                            dealRecordModel2.setTradeStatus(response.get(i).getItem().get(y).getTradeStatus());
                            newList.add(dealRecordModel2);
                        }
                    }
                    count = newList.size();
                    // 15 matches the page size sent. A full page means more may follow. A short
                    // page disables loading more, and its footer shows no-more-data only after
                    // page 1.
                    if(count>=15){
                        xListView.setPullLoadEnable(true);
                    }else{
                        xListView.setPullLoadEnable(false);
                        if(page>1){
                            xListView.setFooterNoData();
                        }
                    }
                    dealList.addAll(newList);
                    // The no-data overlay appears only when the whole accumulated list is empty,
                    // not when a later page comes back empty.
                    if (dealList.size() == 0) {
                        parent.addView(noDataLayout,1,params);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Shows the server's info text and turns off further loading.
                    MyDialog.showToast(getActivity(), info);
                    xListView.setPullLoadEnable(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        financeRequest.queryTradeDetails(memberId,currentPage,pageSize,tradeType,tradeDetailsType);
    }

    @Override
    public void onRefresh() {
        if (Utils.isFastDoubleClick()) {
            // stopRefresh is still needed here so the pull header does not keep spinning after an
            // ignored double pull.
            xListView.stopRefresh();
            return;
        }else {
            page = 1;
            loadOrRefresh = "refresh";
            getTradeDetails(memberId, page + "", "15", "1");//查询交易明细
        }
    }

    @Override
    public void onLoadMore() {
        // 上次返回满一页（15条及以上）时才加载下一页
        int maxPage = count / 15 + 1;
        if(1 < maxPage){
            page ++;
            loadOrRefresh = "load";
            getTradeDetails(memberId, page + "", "15","1");//查询交易明细
        }

    }
}
