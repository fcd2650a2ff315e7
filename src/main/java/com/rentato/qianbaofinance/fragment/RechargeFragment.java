/*
 * Shows a paged, pull-to-refresh list of trade records, always requested with trade type "2" and a
 * page size of 15. Each response is a list of titled groups. The callback flattens it into one
 * DealRecordModel2 row per item, each carrying its group title for the adapter's pinned header.
 * loadOrRefresh and page are shared between the request and its callback and decide whether rows
 * replace or extend dealList and how paging is undone on error. Empty and offline states are shown
 * by inserting layouts into the list's parent.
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

public class RechargeFragment extends BaseFragment implements XListView.IXListViewListener{
    /**
     * Number of flattened rows in the last successful page. It decides whether load-more stays
     * enabled.
     */
    private int count;
    private View fragmentView;
    private List<DealRecordModel2> dealList = new ArrayList<>();
    private XListView xListView;
    private DealQueryItemAdapter adapter;
    /**
     * Read once, when the fragment object is constructed.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    private int page = 1;
    private Handler handler = new Handler();
    /**
     * Either "refresh" (replace rows) or "load" (append rows). It must be set before
     * getTradeDetails, because the callback reads it.
     */
    private String loadOrRefresh = "";
    private RelativeLayout noNetLayout,loadFrame,noDataLayout;
    private Button refreshBtn;
    private RelativeLayout.LayoutParams params;
    private AnimationDrawable animationDrawable;
    private ImageView loadImage;
    private LinearLayout parent;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_all, container,false);
        initViews();
        // Initial load: rows are cleared and the first page is requested in refresh mode.
        dealList.clear();
        page = 1;
        loadOrRefresh = "refresh";
        getTradeDetails(memberId, "1", "15", "2");
        return fragmentView;
    }

    /**
     * Builds the list, adds an extra header view, attaches a pinned header, and registers the
     * adapter as the scroll listener. It also prepares, but does not attach, the no-network and
     * no-data layouts. Their retry button reloads page 1 and shows the loading frame again.
     */
    public void initViews() {
        xListView = (XListView) fragmentView.findViewById(R.id.xListView);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.invest_view, null);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_deal_record_header, xListView, false);
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);


        loadFrame = (RelativeLayout) fragmentView.findViewById(R.id.frame_layout);
        loadFrame.setVisibility(View.VISIBLE);
        loadImage = (ImageView) fragmentView.findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        // The loading animation is started in a post delayed by 50 ms, not inline, so it runs
        // after this setup has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        }, 50);
        noNetLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_net_layout, null);
        noDataLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_data_layout, null);
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadOrRefresh = "refresh";
                getTradeDetails(memberId, "1", "15", "2");
                loadFrame.setVisibility(View.VISIBLE);
            }
        });

        adapter = new DealQueryItemAdapter(dealList, getActivity());
        xListView.setPinnedHeader(headerView);
        xListView.setOnScrollListener(adapter);
        xListView.addHeaderView(view);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        // The list's parent is the LinearLayout into which the empty and error layouts are
        // inserted.
        parent = (LinearLayout) xListView.getParent();
    }

    /**
     * Sends one page request and handles the reply. Both status layouts are removed first so each
     * request starts from a bare list. This also means that a later addView does not get a view
     * that already has a parent.
     */
    public void getTradeDetails(String memberId, String pageNo, String pageSize, String tradeType) {
        parent.removeView(noNetLayout);
        parent.removeView(noDataLayout);
        FinanceRequest request = new FinanceRequest(getActivity());
        Type type = new TypeToken<List<DealRecordModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<DealRecordModel>>() {
            @Override
            public void onError(Request request, String e) {

                xListView.stopRefresh();
                xListView.stopLoadMore();
                if (loadOrRefresh.equals("load")) {
                    // A failed load-more undoes the page++ from onLoadMore, so the next attempt
                    // asks for the same page.
                    page--;
                }
                loadFrame.setVisibility(View.GONE);
                // Inserted at index 1 of the parent with full-size params.
                parent.addView(noNetLayout, 1, params);
            }

            @Override
            public void onResponse(boolean response, List<DealRecordModel> list, String msg) throws IOException {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // Rows are cleared only on refresh, so a load-more reply is appended.
                if (loadOrRefresh.equals("refresh")) {
                    dealList.clear();
                }
                loadFrame.setVisibility(View.GONE);
                if (response) {
                    List<DealRecordModel2> sub = new ArrayList<>();
                    // Flattening example: groups A with 2 items and B with 1 item become 3 rows
                    // titled A, A, B.
                    for (int i = 0; i < list.size(); i++) {
                        String areaTitle = list.get(i).getTitle();
                        for (int y = 0; y < list.get(i).getItem().size(); y++) {
                            DealRecordModel2 model2 = new DealRecordModel2();
                            model2.setTitle(areaTitle);
                            model2.setOptionName(list.get(i).getItem().get(y).getOptionName());
                            model2.setAmount(list.get(i).getItem().get(y).getAmount());
                            model2.setTradeDate(list.get(i).getItem().get(y).getTradeDate());
                            model2.setTradeStatus(list.get(i).getItem().get(y).getTradeStatus());
                            sub.add(model2);
                        }
                    }
                    count = sub.size();
                    // A full page of 15 flattened rows suggests more may exist. Fewer disables
                    // load-more, and the "no more data" footer is set only when this was not the
                    // first page.
                    if (count >= 15) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                        if (page > 1) {
                            xListView.setFooterNoData();
                        }
                    }
                    dealList.addAll(sub);
                    // The empty layout is shown only when the whole list is empty, not when a
                    // later page returns nothing.
                    if (dealList.size() == 0) {
                        parent.addView(noDataLayout, 1, params);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // The server's message is shown. If this was a refresh, dealList has already
                    // been cleared above, so the list becomes empty.
                    MyDialog.showToast(getActivity(), msg);
                    xListView.setPullLoadEnable(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.queryTradeDetails(memberId, pageNo, pageSize, tradeType, type);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A too-quick repeat only stops the refresh spinner and keeps the current rows.
        if (Utils.isFastDoubleClick()){
            xListView.stopRefresh();
            return;
        }else {
            page = 1;
            loadOrRefresh="refresh";
           getTradeDetails(memberId, "1", "15", "2");
        }
    }
    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // The same as count >= 15. For count 15, 15/15+1=2 is greater than 1, so the next page
        // loads. For count 14, 0+1=1 is not, so nothing happens.
        if (1 < (count / 15 + 1)) {
            page++;
            loadOrRefresh = "load";
            getTradeDetails(memberId, page + "", "15", "2");
        }
    }
}
