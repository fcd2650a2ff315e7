/*
 * Shows a paged list of trade records of type "3" for the member id read from preferences, in an
 * XListView with a pinned header, pull-to-refresh and load-more. onCreateView, the retry button
 * and onRefresh each reset page to 1 and mark the request as "refresh", while onLoadMore
 * increments page and marks it "load". getTradeDetails sends the request, and its callback reads
 * the shared loadOrRefresh and page fields to decide whether to clear dealList or roll the page
 * back on error. Each response arrives as titled groups that are flattened into one row per item,
 * each row carrying its group's title, before the adapter is notified.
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

/***
 * 现金
 */
public class CashFragment extends BaseFragment implements XListView.IXListViewListener {
    private View fragmentView;
    private XListView xListView;
    /**
     * The adapter is built on this exact list, so it is cleared and appended in place and never
     * replaced.
     */
    private List<DealRecordModel2> dealList = new ArrayList<>();
    private DealQueryItemAdapter adapter;

    private RelativeLayout loadFrame;
    private RelativeLayout noNetLayout;
    private RelativeLayout noDataLayout;
    private ImageView loadImage;
    private AnimationDrawable animationDrawable;
    private LinearLayout parent;
    private Button refreshBtn;
    private RelativeLayout.LayoutParams params;

    /**
     * Read once when the fragment object is created, so a later change to the stored member id
     * does not reach this instance.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    /**
     * Row count of the last successful response after flattening; it decides whether load-more
     * stays enabled and whether onLoadMore fires a request.
     */
    private int count;
    private int page = 1;
    private Handler handler = new Handler();
    /**
     * Holds "refresh" or "load", set just before each request and read in the callback; one field
     * serves every request, so overlapping requests share it.
     */
    private String loadOrRefresh = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_all, container, false);
        initViews();
        dealList.clear();
        page = 1;
        loadOrRefresh = "refresh";
        // First page, 15 rows per page, trade type "3"; the retry button and onRefresh repeat the
        // same arguments.
        getTradeDetails(memberId, "1", 15 + "", "3");
        return fragmentView;
    }

    public void initViews() {
        xListView = (XListView) fragmentView.findViewById(R.id.xListView);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.invest_view, null);
        final View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_deal_record_header, xListView, false);// 设置item框的样式
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        loadFrame = (RelativeLayout) fragmentView.findViewById(R.id.frame_layout);
        loadFrame.setVisibility(View.VISIBLE);
        loadImage = (ImageView) fragmentView.findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        // The loading frame animation is started from a Runnable posted 50 ms later, not directly
        // during view creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        }, 50L);

        // Both state layouts are inflated detached and inserted into parent at index 1 only when
        // needed; getTradeDetails removes them before every request so neither is added twice.
        noNetLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_net_layout, null);
        noDataLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_data_layout, null);
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadOrRefresh = "refresh";
                getTradeDetails(memberId, "1", 15 + "", "3");
                loadFrame.setVisibility(View.VISIBLE);
            }
        });

        adapter = new DealQueryItemAdapter(dealList, getActivity());
        xListView.setPinnedHeader(headerView);// 设置悬浮头部VIEW
        xListView.setOnScrollListener(adapter);// 设置监听
        xListView.addHeaderView(view);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);

        // getTradeDetails uses parent, so initViews must run before any request, and the list's
        // container must be a LinearLayout for this cast to hold.
        parent = (LinearLayout) xListView.getParent();
    }

    public void getTradeDetails(String memberId, String pageNO, String pageSize, String tradeType) {

        parent.removeView(noNetLayout);
        parent.removeView(noDataLayout);
        FinanceRequest request = new FinanceRequest(getActivity());
        // The TypeToken keeps the generic List<DealRecordModel> type so the JSON can be parsed
        // into a typed list.
        Type responseType = new TypeToken<List<DealRecordModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<DealRecordModel>>() {
            @Override
            public void onError(Request request, String message) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // A failed load-more gives back its page number: if page 3 fails, page returns to
                // 2 and the next onLoadMore asks for page 3 again.
                if (loadOrRefresh.equals("load")) {
                    page--;
                }
                loadFrame.setVisibility(View.GONE);
                parent.addView(noNetLayout, 1, params);
            }

            @Override
            public void onResponse(boolean success, List<DealRecordModel> response, String message) throws IOException {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // On refresh the old rows are dropped only once a response arrives, so they stay
                // visible while the request is running.
                if (loadOrRefresh.equals("refresh")) {
                    dealList.clear();
                }
                loadFrame.setVisibility(View.GONE);
                if (success) {
                    List<DealRecordModel2> list = new ArrayList<>();

                    // Two groups holding 2 and 3 items give 5 rows, and the first 2 carry the
                    // first group's title.
                    for (int i = 0; i < response.size(); i++) {
                        String areaTitle = response.get(i).getTitle();

                        for (int y = 0; y < response.get(i).getItem().size(); y++) {
                            DealRecordModel2 model2 = new DealRecordModel2();
                            model2.setTitle(areaTitle);
                            model2.setOptionName(response.get(i).getItem().get(y).getOptionName());
                            model2.setAmount(response.get(i).getItem().get(y).getAmount());
                            model2.setTradeDate(response.get(i).getItem().get(y).getTradeDate());
                            model2.setTradeStatus(response.get(i).getItem().get(y).getTradeStatus());
                            list.add(model2);
                        }
                    }
                    //判断是否有下一页
                    count = list.size();
                    // 15 is the page size, so a full page means more may follow: 15 rows enable
                    // load-more, while 9 rows disable it and, past page 1, show the footer's
                    // no-data state.
                    if (count >= 15) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                        if (page > 1) {
                            xListView.setFooterNoData();
                        }
                    }
                    dealList.addAll(list);
                    // The empty view checks the whole accumulated list, so an empty later page
                    // keeps the earlier rows and shows no empty view.
                    if (dealList.size() == 0) {
                        parent.addView(noDataLayout, 1, params);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    // When a refresh fails this way, dealList was already cleared above, so the
                    // list shows empty without the no-data layout.
                    MyDialog.showToast(getActivity(), message);
                    xListView.setPullLoadEnable(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.queryTradeDetails(memberId, pageNO, pageSize, tradeType, responseType);
    }

    @Override
    public void onRefresh() {
        // A second refresh in quick succession only stops the indicator and sends no request.
        if (Utils.isFastDoubleClick()) {
            xListView.stopRefresh();
        } else {
            page = 1;
            loadOrRefresh = "refresh";
            getTradeDetails(memberId, "1", 15 + "", "3");
        }
    }

    @Override
    public void onLoadMore() {
        // Integer division makes this the same as count >= 15: count 15 gives 15/15+1 = 2 > 1 and
        // loads, count 14 gives 1 and does nothing.
        if (1 < count / 15 + 1) {
            page++;
            loadOrRefresh = "load";
            getTradeDetails(memberId, page + "", 15 + "", "3");
        }
    }
}
