/*
 * Lets the user pick one coupon from the member's list and sends its amount, amount limit and
 * resource code back to the calling screen. onCreate builds the views and starts the first fetch;
 * pull-to-refresh and the retry button fetch again through the same method. Each response replaces
 * couponList, which the adapter shows, and resets index. Row taps and the confirm button then
 * share index to know which coupon to return. The no-network and no-coupon views are swapped in
 * and out of the list's parent as the fetch fails, comes back empty or succeeds.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.NativeCouponAdapter;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.CouponByInvestModel;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.widget.indicator.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NativeCouponActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
    private XListView xListView;
    /**
     * Read once when the activity is built, so a member change while it is open is not seen.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    private List<CouponByInvestModel> couponList = new ArrayList<CouponByInvestModel>();
    private NativeCouponAdapter adapter;
    private Button confirmBtn;
    private int index;
    private Button refreshBtn;
    private RelativeLayout loadFrame;
    private AnimationDrawable animationDrawable;
    private ImageView loadImage;
    private Handler handler = new Handler();
    private LinearLayout parent;
    private RelativeLayout.LayoutParams params;
    private View noCouponLayout;
    private RelativeLayout noNetLayout;
    private String resourceCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_coupon);
        initTitle("选择优惠券");
        // Resource code of the coupon chosen earlier. It is used to put that coupon first and
        // pre-select it.
        resourceCode = getIntent().getStringExtra("resourceCode");
        setIconBack();
        initViews();
        getMemberCouponListByStatus();
    }

    private void initViews() {
        // Both placeholder views are inflated with no parent so they can be added to and removed
        // from the list's parent at will.
        noNetLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.no_net_layout, null);
        noCouponLayout = LayoutInflater.from(this).inflate(R.layout.layout_no_coupon, null);
        params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the no-network view refetches and shows the loading frame again.
                getMemberCouponListByStatus();
                loadFrame.setVisibility(View.VISIBLE);
            }
        });

        loadFrame = (RelativeLayout)findViewById(R.id.frame_layout);
        loadFrame.setVisibility(View.VISIBLE);
        loadImage = (ImageView)findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        animationDrawable = (AnimationDrawable)loadImage.getDrawable();
        handler.postDelayed(new Runnable() {         //延时启动加载动画
            public void run() {
                animationDrawable.start();
            }
        }, 50);
        confirmBtn = (Button)findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(this);
        adapter = new NativeCouponAdapter(couponList, this);
        xListView = (XListView)findViewById(R.id.xListView);
        xListView.setPullLoadEnable(false);
        xListView.setXListViewListener(this);
        xListView.setAdapter(adapter);
        xListView.setXListViewListener(this);
        // Keeps exactly one coupon selected and index pointing at it; taps on an empty list are
        // ignored.
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(couponList.size()>0){
                    // Rows are counted one ahead of couponList: a tap on position 1 selects coupon
                    // 0.
                    index = position-1;
                    for(int i=0;i<couponList.size();i++){
                        couponList.get(i).setIsSelected(false);
                    }
                    couponList.get(position-1).setIsSelected(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The placeholders go into this parent at child index 1, in the place of the list.
        parent=(LinearLayout)xListView.getParent();
    }

    /**
     * Fetches the member's coupons with status "0". Both placeholders are taken out first, so
     * repeated refreshes or retries do not pile them up.
     */
    public void getMemberCouponListByStatus() {
        parent.removeView(noNetLayout);
        parent.removeView(noCouponLayout);
        FinanceRequest request = new FinanceRequest(this);
        Type type = new TypeToken<List<CouponByInvestModel>>(){}.getType();
        request.setCallback(new JsonCallback<List<CouponByInvestModel>>() {
            @Override
            public void onError(Request request, String e) {
                xListView.stopRefresh();
                confirmBtn.setVisibility(View.GONE);
                loadFrame.setVisibility(View.GONE);
                // A failed request hides the confirm button and the loading frame and shows the
                // no-network view with its retry button.
                parent.addView(noNetLayout,1,params);
            }

            @Override
            public void onResponse(boolean flag, List<CouponByInvestModel> model, String message) throws IOException {
                // The old rows are cleared on every response, so a response with flag false leaves
                // the list empty; the choice goes back to the first row.
                couponList.clear();
                index = 0;
                adapter.notifyDataSetChanged();
                xListView.stopRefresh();
                xListView.stopLoadMore();
                loadFrame.setVisibility(View.GONE);
                if(flag){
                    if(model.size()<1){
                        // An empty but successful list shows the no-coupon view in place of the
                        // list.
                        parent.addView(noCouponLayout,1,params);
                        confirmBtn.setVisibility(View.GONE);
                    }else{
                        confirmBtn.setVisibility(View.VISIBLE);
                        // The coupon that matches resourceCode is moved to the front and marked
                        // selected. index starts at 0, so confirming without a tap returns it. A
                        // code that is no longer among the coupons moves nothing.
                        if(resourceCode.length()>0){
                            CouponByInvestModel couponByInvestModel = null;
                            // The matching coupon is marked selected, kept aside and taken out of
                            // the response.
                            for(int i=0;i<model.size();i++){
                                if(model.get(i).getResourceCode().equals(resourceCode)){
                                    model.get(i).setIsSelected(true);
                                    couponByInvestModel = model.get(i);
                                    model.remove(i);
                                }
                            }
                            if(couponByInvestModel != null){
                                model.add(0,couponByInvestModel);
                            }
                        }
                        couponList.addAll(model);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    confirmBtn.setVisibility(View.GONE);
                }
            }
        });
        request.getMemberCouponListByStatus(memberId,"0",type);
    }

    /**
     * Confirm with an empty list does nothing and the screen stays open; otherwise the coupon at
     * index is returned with RESULT_OK.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_confirm:
                if(couponList.size()!=0){
                    Intent data = new Intent();
                    data.putExtra("amount", couponList.get(index).getAmount());
                    data.putExtra("amountLimit", couponList.get(index).getAmountLimit());
                    data.putExtra("resourceCode", couponList.get(index).getResourceCode());
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:break;
        }
    }

    @Override
    public void onRefresh() {
        // A second pull that comes too soon only ends the refresh animation and sends no request.
        if(Utils.isFastDoubleClick()){
            xListView.stopRefresh();
            return;
        }else{
            getMemberCouponListByStatus();
        }
    }

    /**
     * Left empty because paging is turned off in initViews.
     */
    @Override
    public void onLoadMore() {

    }
}
