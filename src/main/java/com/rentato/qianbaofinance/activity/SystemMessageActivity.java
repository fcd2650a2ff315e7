/*
 * Lists system announcements in an XListView 15 at a time, with pull-to-refresh and pull-up
 * load-more. getSystemMessage is the single loader: it removes any earlier no-network or no-data
 * overlay and requests a page. Its callback either replaces systemList (page 1) or appends to it,
 * and the adapter shares that list. It then turns load-more on or off depending on whether a full
 * page arrived. onLoadMore advances the page field, refresh and the retry button reset it to 1,
 * and the callback rolls it back when a later page fails.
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
import com.rentato.qianbaofinance.adpter.SystemMessageAdapter;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.MessageRequest;
import com.rentato.qianbaofinance.model.SystemMessageModel;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统公告
 */
public class SystemMessageActivity extends BaseActivity implements XListView.IXListViewListener {
    private Handler handler = new Handler();
    private SystemMessageAdapter adapter;
    private AnimationDrawable animationDrawable;
    private RelativeLayout loadFrame;
    private RelativeLayout.LayoutParams params;
    private List<SystemMessageModel> systemList = new ArrayList<>();
    private RelativeLayout noNetLayout, noDataLayout;
    private Button refreshBtn;
    private LinearLayout parent;
    private ImageView loadImage;
    private XListView xListView;
    /**
     * page counts pages asked for by load-more, starts at 1 and is reset to 1 on refresh and
     * retry. count is the size of the last successful response.
     */
    private int page = 1, pageSize, pageNo, count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        initTitle("系统公告");
        setIconBack();
        initViews();
        // initViews must come first, because getSystemMessage uses parent, the overlays and
        // xListView, which are all set up there.
        getSystemMessage(1, 15);
    }

    public void getSystemMessage(int pageNo, int pageSize) {
        // 移除上次加入的无网络/无数据界面
        parent.removeView(noNetLayout);
        parent.removeView(noDataLayout);
        MessageRequest request = new MessageRequest(this);
        final Type type = new TypeToken<List<SystemMessageModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<SystemMessageModel>>() {
            @Override
            public void onError(Request request, String error) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // 加载更多失败时退回页码, 下次上拉重新请求这一页
                if (pageNo > 1) {
                    page--;
                }
                loadFrame.setVisibility(View.GONE);//隐藏加载动画界面
                parent.addView(noNetLayout, 1, params);// 显示无网络界面
            }

            @Override
            public void onResponse(boolean success, List<SystemMessageModel> messages, String error) throws IOException {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // A first page replaces the list contents; a later page is appended to them.
                if (pageNo == 1) {
                    systemList.clear();
                }
                loadFrame.setVisibility(View.GONE);
                if (success) {
                    count = messages.size();
                    // A full page of 15 means more may follow, so load-more stays on; a shorter
                    // page is treated as the last. For example, page 2 returning 7 items disables
                    // load-more and shows the no-data footer, while a first page of 7 only
                    // disables load-more.
                    if (count >= 15) {
                        xListView.setPullLoadEnable(true);
                    } else {
                        xListView.setPullLoadEnable(false);
                        if (page > 1) {
                            xListView.setFooterNoData();
                        }
                    }
                    systemList.addAll(messages);
                    // The empty overlay appears only when the whole list, not just this page, has
                    // no items.
                    if (systemList.size() == 0) {
                        parent.addView(noDataLayout, 1, params);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // When success is false, the list has already been cleared if this was page 1,
                    // so the adapter refresh can show an empty list alongside the toast.
                    MyDialog.showToast(getApplicationContext(), "已无更多消息");
                    xListView.setPullLoadEnable(false);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.getSystemMessageList(pageNo, pageSize, type);
    }

    public void initViews() {
        // Inflated with no parent so they can be attached to parent and removed from it on demand.
        noNetLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.no_net_layout, null);
        noDataLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.no_data_layout, null);
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry starts over from page 1 and shows the loading frame again while the
                // request runs.
                page = 1;
                getSystemMessage(1, 15);
                loadFrame.setVisibility(View.VISIBLE);//显示加载动画界面
            }
        });
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadFrame = (RelativeLayout) findViewById(R.id.frame_layout);// 加载动画界面
        loadFrame.setVisibility(View.VISIBLE);//显示加载动画界面
        loadImage = (ImageView) findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        // The loading animation is started from a runnable posted 50 ms later, instead of directly
        // inside initViews.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        }, 50);
        // 绑定适配器
        adapter = new SystemMessageAdapter(systemList, this);
        // 找到xlistview组件
        View view = LayoutInflater.from(this).inflate(R.layout.bid_record_head_layout, null);
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setAdapter(adapter);
        xListView.addHeaderView(view);
        xListView.setXListViewListener(this);
        // The overlays are inserted into the list's own container, so parent can only be read
        // after xListView has been found.
        parent = (LinearLayout) xListView.getParent();
    }

    @Override
    public void onRefresh() {
        // A repeated pull within the fast-click window only ends the refresh indicator, so no
        // duplicate request is sent.
        if (Utils.isFastDoubleClick()) {
            xListView.stopRefresh();
            return;
        }
        page = 1;
        getSystemMessage(1, 15);
    }

    @Override
    public void onLoadMore() {
        // With integer division this holds only when count is at least 15: a count of 15 gives
        // 15/15+1 = 2, and a count of 14 gives 0+1 = 1. So the next page is requested only after a
        // full last page.
        if (1 < (count / 15) + 1) {
            page++;
            getSystemMessage(page, 15);
        }
    }
}
