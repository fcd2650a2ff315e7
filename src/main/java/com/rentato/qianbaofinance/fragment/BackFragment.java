/*
 * Shows a paged list of trade records of type "5" for the stored member id, asking FinanceRequest
 * for 15 rows per page. onCreateView builds the views in initViews and then requests page 1.
 * onRefresh, the retry button and onLoadMore also go through getTradeDetails, whose callback
 * flattens the grouped response into dealList, the list the adapter was built over. The page
 * counter, the last row count and the loadOrRefresh mode are shared between these callers and the
 * callback, so each caller sets them before sending. Placeholder layouts for no network and no
 * data are swapped into the list's parent at index 1.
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

public class BackFragment extends BaseFragment implements XListView.IXListViewListener{
    /**
     * Backing list handed to the adapter in initViews; it is cleared and appended to in place,
     * never reassigned, so notifyDataSetChanged sees each change.
     */
    private List<DealRecordModel2> dealList = new ArrayList<DealRecordModel2>();
    private View fragmentView;
    /**
     * Number of flattened rows in the last successful response; onLoadMore uses it to decide
     * whether another page may exist.
     */
    private  int count;
    private XListView xListView;
    private RelativeLayout.LayoutParams params;
    private DealQueryItemAdapter adapter;
    /**
     * Read once when the fragment object is created, so this instance keeps using that value.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    /**
     * 1-based page of the last request; onLoadMore raises it before sending and onError lowers it
     * again after a failed load.
     */
    private int page=1;
    private RelativeLayout noNetLayout,loadFrame,noDataLayout;
    private LinearLayout parent;
    private Button refreshBtn;
    private AnimationDrawable animationDrawable;
    private Handler handler=new Handler();
    private ImageView loadImage;
    /**
     * Either "refresh" (replace the rows) or "load" (append); the callback reads it when the
     * response arrives, not when the request was sent.
     */
    private String loadOrRefresh="";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_all, container, false);
        initViews();
        // dealList and page are fields that outlive the view, so they are reset whenever the view
        // is rebuilt.
        dealList.clear();
        page = 1;
        loadOrRefresh="refresh";
        getTradeDetails(memberId,"1","15","5");
        return fragmentView;
    }

    public void initViews() {
        xListView = (XListView) fragmentView.findViewById(R.id.xListView);
        // Scrolling header added above the rows, separate from the pinned header.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.invest_view, null);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_deal_record_header, xListView, false);
        params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadFrame = (RelativeLayout) fragmentView.findViewById(R.id.frame_layout);
        loadFrame.setVisibility(View.VISIBLE);
        loadImage = (ImageView) fragmentView.findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        animationDrawable = (AnimationDrawable)loadImage.getDrawable();
        // The frame animation is started from a runnable posted 50 ms later rather than during
        // view creation, so it runs once the image is in place.
        handler.postDelayed(new Runnable(){
            public void run() {
                animationDrawable.start();
            }
        }, 50);
        // Inflated without a parent; getTradeDetails attaches and detaches these as needed.
        noNetLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_net_layout, null);
        noDataLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.no_data_layout, null);
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadOrRefresh="refresh";
                getTradeDetails(memberId, "1", "15", "5");
                // Both callbacks hide the loading frame again.
                loadFrame.setVisibility(View.VISIBLE);
            }
        });
        adapter = new DealQueryItemAdapter(dealList,getActivity());
        xListView.setPinnedHeader(headerView);
        xListView.setOnScrollListener(adapter);
        xListView.addHeaderView(view);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        // Placeholders are inserted into this parent, so the layout must nest the list directly in
        // a LinearLayout or this cast fails.
        parent = (LinearLayout) xListView.getParent();
    }

    /**
     * The memberId parameter shadows the field; paging values go out as strings, e.g. page 3 is
     * sent as "3".
     */
    public void getTradeDetails(String memberId,String pageNo,String pageSize,String tradeType){
        // Removing both placeholders first keeps at most one in the parent; adding a view that
        // already has a parent would throw.
        parent.removeView(noNetLayout);
        parent.removeView(noDataLayout);
        FinanceRequest financeRequest=new FinanceRequest(getActivity());
        // Gson needs the full generic type List<DealRecordModel>, which a plain class literal
        // cannot express.
        Type type = new TypeToken<List<DealRecordModel>>() {}.getType();
        financeRequest.setCallback(new JsonCallback<List<DealRecordModel>>() {
            @Override
            public void onError(Request request, String error) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // Undoes onLoadMore's increment so the next load asks for the same page again; a
                // failed refresh leaves page at 1.
                if(loadOrRefresh.equals("load")){
                    page--;
                }
                loadFrame.setVisibility(View.GONE);
                parent.addView(noNetLayout,1, params);
            }
            @Override
            public void onResponse(boolean isOk, List<DealRecordModel> data, String errorMsg) throws IOException {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // A refresh replaces the rows; a load keeps them and appends the new rows below.
                if(loadOrRefresh.equals("refresh")){
                    dealList.clear();
                }
                loadFrame.setVisibility(View.GONE);
                if(isOk){
                    //按tiele数据解析
                    List<DealRecordModel2> newList=new ArrayList<DealRecordModel2>();
                    // Each group's items become rows carrying the group title: groups "A" with 3
                    // items and "B" with 2 give 5 rows, three titled "A" then two titled "B". data
                    // must be non-null whenever isOk is true.
                    for(int i=0;i<data.size();i++){
                        String areaTitle=data.get(i).getTitle();
                        for(int y=0;y<data.get(i).getItem().size();y++){
                            DealRecordModel2 model2=new DealRecordModel2();
                            model2.setTitle(areaTitle);
                            model2.setOptionName(data.get(i).getItem().get(y).getOptionName());
                            model2.setAmount(data.get(i).getItem().get(y).getAmount());
                            model2.setTradeDate(data.get(i).getItem().get(y).getTradeDate());
                            model2.setTradeStatus(data.get(i).getItem().get(y).getTradeStatus());
                            newList.add(model2);
                        }
                    }
                    count=newList.size();
                    // A full page of 15 or more rows allows another load. Fewer rows end paging,
                    // and after the first page the footer shows that nothing more is left.
                    if (count >= 15) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                        if (page> 1) {
                            xListView.setFooterNoData();
                        }
                    }
                    dealList.addAll(newList);
                    // The no-data placeholder appears only when the whole list is empty, not when
                    // a later page adds nothing.
                    if(dealList.size()==0){
                        parent.addView(noDataLayout, 1, params);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    MyDialog.showToast(getActivity(), errorMsg);
                    // Paging stops on a server-reported failure; a refresh may already have
                    // cleared the list, so the adapter is still notified.
                    xListView.setPullLoadEnable(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        financeRequest.queryTradeDetails(memberId,pageNo,pageSize,tradeType,type);
    }
    @Override
    public void onRefresh() {
        // A second refresh in quick succession only stops the indicator and sends nothing.
        if (Utils.isFastDoubleClick()) {
            xListView.stopRefresh();
            return;
        } else {
            page = 1;
            loadOrRefresh="refresh";
            getTradeDetails(memberId,"1","15","5");
        }
    }

    @Override
    public void onLoadMore() {
        // With integer division this holds only when count is at least 15. For example, count 14
        // gives 0 + 1 = 1, so nothing is loaded. Count 15 gives 1 + 1 = 2, so page goes from 1 to
        // 2 and "2" is requested.
        if (1< count / 15 + 1) {
            page += 1;
            loadOrRefresh="load";
            getTradeDetails(memberId,page+"","15","5");
        }
    }
}
