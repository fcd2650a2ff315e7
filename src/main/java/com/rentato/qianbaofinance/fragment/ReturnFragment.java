package com.rentato.qianbaofinance.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
 * 回款明细
 */
public class ReturnFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * The adapter is built over this same list object in initViews, so rows are only cleared and
     * appended in place.
     */
    private View view;
    private List<DealRecordModel2> dealList = new ArrayList<DealRecordModel2>();
    /**
     * Read once when the fragment is constructed; a member change afterwards is not picked up by
     * this instance.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    private int page = 1;
    private DealQueryItemAdapter adapter;
    private XListView xListView;
    /**
     * Number of flattened rows in the last successful response, not groups; onLoadMore pages on
     * only when it is at least 15.
     */
    private int count ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all, container, false);
        initViews();
        // dealList is a field and outlives a recreated view, so it is emptied before the first
        // page to avoid appending to old rows, and the page goes back to 1 with it.
        dealList.clear();
        page = 1;
        // Arguments are pageNo, pageSize and tradeType; this screen always asks for trade type 6
        // in pages of 15.
        getTradeDetails(memberId, "1", "15", "6");
        return view;
    }

    public void getTradeDetails( String memberId,String pageNo,String  pageSize,String tradeType){
        FinanceRequest financeRequest=new FinanceRequest(getActivity());
        // Gson parses the response body into this list type.
        Type type = new TypeToken<List<DealRecordModel>>(){}.getType();
        financeRequest.setCallback(new JsonCallback<List<DealRecordModel>>() {
            @Override
            public void onError(Request request, String errorMsg) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // A failed load more gives its page back, so the next pull-up asks for it again.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onResponse(boolean status, List<DealRecordModel> data, String message) throws IOException {
                // One callback serves both refresh and load more, so both indicators are stopped.
                xListView.stopRefresh();
                xListView.stopLoadMore();
                if(status){
                    // flatten the grouped records into one row per item, each carrying its group title
                    List<DealRecordModel2> dealRecord=new ArrayList<DealRecordModel2>();
                    DealRecordModel2 dealrecord2=null;
                    for(int i = 0; i < data.size(); i++){
                        String areaTitle = data.get(i).getTitle();
                        for (int y = 0; y < data.get(i).getItem().size(); y++){
                            dealrecord2=new DealRecordModel2();
                            dealrecord2.setTitle(areaTitle);
                            dealrecord2.setOptionName(data.get(i).getItem().get(y).getOptionName());
                            dealrecord2.setAmount(data.get(i).getItem().get(y).getAmount());
                            dealrecord2.setTradeDate(data.get(i).getItem().get(y).getTradeDate());
                            dealrecord2.setTradeStatus(data.get(i).getItem().get(y).getTradeStatus());
                            dealRecord.add(dealrecord2);
                        }
                    }
                    count = dealRecord.size();
                    // Load more stays on only after a full page of 15 rows; a shorter page is
                    // taken as the last one.
                    if(count>=15){
                        xListView.setPullLoadEnable(true);
                    }else{
                        xListView.setPullLoadEnable(false);
                    }
                    // Appends: the first load and refresh clear dealList beforehand, while load
                    // more adds after the rows already shown.
                    dealList .addAll(dealRecord);
                    adapter.notifyDataSetChanged();
                }else{
                    MyDialog.showToast(getActivity(),message);
                    // After a failed response load more is switched off until a later success
                    // turns it back on.
                    xListView.setPullLoadEnable(false);
                }

            }
        });
        financeRequest.queryTradeDetails(memberId, pageNo, pageSize, tradeType, type);
    }

    public void initViews(){
        xListView = (XListView) view.findViewById(R.id.xListView);
        // fragment_all's loading frame covers the list; this screen has no loading animation, so it is hidden.
        view.findViewById(R.id.frame_layout).setVisibility(View.GONE);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.invest_view, null);
        View pinnedHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_deal_record_header, xListView, false);
        adapter = new DealQueryItemAdapter(dealList, getActivity());
        xListView.setPinnedHeader(pinnedHeaderView);
        xListView.setOnScrollListener(adapter);
        xListView.addHeaderView(headerView);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        // Load more starts disabled; the first response enables it only if a full page came back.
        xListView.setPullLoadEnable(false);
    }

    @Override
    public void onRefresh() {
        // On a fast repeated pull the spinner is stopped and the reload skipped, so the list is
        // not cleared and fetched twice.
        if(Utils.isFastDoubleClick()){
            xListView.stopRefresh();
            return;
        }
        dealList.clear();
        adapter.notifyDataSetChanged();
        // Reset so the next load more asks for page 2.
        page =1;
        getTradeDetails(memberId, "1", "15", "6");
    }

    @Override
    public void onLoadMore() {
        int num=15;
        // count/15+1 exceeds 1 exactly when count >= 15, e.g. count 15 gives 2, count 14 gives 1.
        if(1< (count/num+1)){
            page++;
            // page is sent as text because the request takes string parameters.
            getTradeDetails(memberId, "" + page, "15", "6");
        }
    }
}
