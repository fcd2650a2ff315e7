/*
 * Shows the member's messages in a paged pull-to-refresh list. Each refresh, retry or load-more
 * sets page and loadOrRefresh, then calls getDatas, which requests one page of 15. Its callback
 * merges the result into messageList, which the adapter displays. The callback reads loadOrRefresh
 * and page when the response arrives, not when the request is sent, so these fields carry the mode
 * from the trigger to the result. A failed request inserts an inflated no-network view with a
 * retry button, and an empty list shows noDataLayout. Tapping tv_right marks every message read on
 * the server, then locally.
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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.MessageCenterAdapter;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.MessageRequest;
import com.rentato.qianbaofinance.model.MessageCenterModel;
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
 * 消息中心
 */
public class MessageCenterActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {
    private XListView xListView;
    private MessageCenterAdapter adapter;
    private List<MessageCenterModel> messageList = new ArrayList<>();
    private RelativeLayout loadFrame;
    private RelativeLayout backLayout;
    private TextView rightText;
    private LinearLayout parent;
    private RelativeLayout noDataLayout;
    private RelativeLayout noNetLayout;
    private LinearLayout parentLayout;
    private Handler handler = new Handler();
    /**
     * Read once from preferences when the activity is built, defaulting to an empty string, and
     * passed to every request this screen makes.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    private RelativeLayout.LayoutParams params;
    private Button refreshBtn;
    private AnimationDrawable animationDrawable;
    private ImageView loadImage;

    /**
     * Only onLoadMore reads this, so further pages are requested only while the latest successful
     * response held at least 15 items.
     */
    private int count;      // 最近一次加载返回的数据个数
    private int pageSize;      // 每页的条数
    private int pageNo;       // 当前第几页
    /**
     * Set to 1 by every refresh, raised by onLoadMore, and lowered again if that load fails. The
     * callback also uses it to decide whether a short page shows the no-more footer.
     */
    private int page = 1;       // 当前第几页
    /**
     * "refresh" makes the next response clear messageList before appending, and "load" makes a
     * failure roll page back. The initial empty value does neither.
     */
    private String loadOrRefresh = "";         // 是加载还是刷新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        initViews();

        // onResume runs right after this on first start and requests page 1 again in refresh mode,
        // so opening the screen sends two first-page requests.
        getDatas(memberId, 1, 15);
    }

    public void initViews() {
        parentLayout = (LinearLayout) findViewById(R.id.parentLayout);

        // Inflated without a parent so getDatas and onError can insert it into the list's
        // container and remove it again as needed.
        noNetLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.no_net_layout, null);

        noDataLayout = (RelativeLayout) findViewById(R.id.noDataLayout);
        refreshBtn = (Button) noNetLayout.findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                loadOrRefresh = "refresh";
                getDatas(memberId, 1, 15);
                loadFrame.setVisibility(View.VISIBLE);
            }
        });
        // Full-size params used when noNetLayout is inserted, so it covers its slot in the
        // container.
        params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadFrame = (RelativeLayout) findViewById(R.id.frame_layout);
        loadFrame.setVisibility(View.VISIBLE);
        loadImage = (ImageView) findViewById(R.id.myloading_image_id);
        loadImage.setImageResource(R.drawable.ani_drawable_loading_data);
        animationDrawable = (AnimationDrawable) loadImage.getDrawable();
        // The frame animation is started from a 50 ms posted task rather than inline during
        // onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();

            }
        }, 50);

        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);

        rightText = (TextView) findViewById(R.id.tv_right);
        rightText.setOnClickListener(this);

        // head布局
        adapter = new MessageCenterAdapter(messageList, this);    // 绑定适配器
        View view = LayoutInflater.from(this).inflate(R.layout.bid_record_head_layout, null);
        xListView = (XListView) findViewById(R.id.xListView);
        xListView.setAdapter(adapter);
        xListView.addHeaderView(view);
        xListView.setXListViewListener(this);    // 刷新和加载更多监听器

        // The container that noNetLayout is inserted into at index 2, so that index depends on the
        // child order in activity_message_center.
        parent = (LinearLayout) xListView.getParent();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_right) {
            readAllMessage(memberId);
        } else if (v.getId() == R.id.layout_back) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * pageNo and pageSize go straight into the request. The shared page field is not read here;
     * the callback reads it to handle footers and rollback.
     */
    public void getDatas(String memberId, int pageNo, int pageSize) {
        // Takes down a no-network view left by an earlier failure, so a retry starts from the list
        // again. removeView does nothing when the view is not attached.
        parent.removeView(noNetLayout);

        MessageRequest request = new MessageRequest(this);
        // The anonymous TypeToken subclass keeps the full List<MessageCenterModel> type, which
        // erasure would otherwise lose, so the response can be parsed as that list.
        Type type = new TypeToken<List<MessageCenterModel>>() {
        }.getType();
        request.setCallback(new JsonCallback<List<MessageCenterModel>>() {
            @Override
            public void onError(Request request, String e) {
                xListView.stopRefresh();
                xListView.stopLoadMore();
                // 加载更多失败时退回页码, 下次上拉重新请求这一页
                if (loadOrRefresh.equals("load")) {
                    page--;
                }
                loadFrame.setVisibility(View.GONE);
                // 多个请求同时失败时只添加一次
                if (noNetLayout.getParent() == null) {
                    parent.addView(noNetLayout, 2, params);
                }
            }

            @Override
            public void onResponse(boolean isSuccess, List<MessageCenterModel> response, String msg) throws IOException {
                    xListView.stopRefresh();
                    xListView.stopLoadMore();
                    loadFrame.setVisibility(View.GONE);
                    // The list is cleared before isSuccess is checked, so a refresh that comes
                    // back unsuccessful leaves the list empty.
                    if (loadOrRefresh.equals("refresh")) { // 刷新
                        messageList.clear();
                    }
                    if (isSuccess) {
                        count = response.size();
                        // A full page of 15 suggests more may follow. For example, 15 items enable
                        // pull-to-load, while 9 items disable it and, beyond page 1, show the
                        // no-more footer.
                        if (count >= 15) {
                            xListView.setPullLoadEnable(true);
                        } else {
                            xListView.setPullLoadEnable(false);

                            if (page > 1) {
                                xListView.setFooterNoData();
                            }
                        }
                        messageList.addAll(response);

                        if (messageList.size() == 0) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Shows this fixed text whatever msg the server returned, and stops
                        // further load-more.
                        MyDialog.showToast(getApplicationContext(), "已无更多消息");
                        xListView.setPullLoadEnable(false);
                        adapter.notifyDataSetChanged();
                    }
            }
        });
        request.getMessageList(memberId, pageNo, pageSize, type);
    }

    public void readAllMessage(String memberId) {
        MessageRequest request = new MessageRequest(this);
        // Uses a raw callback because the response body is not used. Failures are ignored, and the
        // local statuses stay unchanged.
        request.setCallback(new JsonCallback() {
            @Override
            public void onError(Request request, String e) {

            }

            @Override
            public void onResponse(boolean isSuccess, Object response, String msg) throws IOException {
                if (isSuccess) {
                    if (messageList.size() > 0) {
                        // Sets every loaded message's status to "0" locally so the adapter redraws
                        // them, with no reload from the server.
                        for (int i = 0; i < messageList.size(); i++) {
                            messageList.get(i).setStatus("0");
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        request.readAllMessage(memberId);
    }

    @Override
    protected void onResume() {
        // Also runs when returning from another screen, so the list is reloaded from page 1 each
        // time the activity comes back to the front.
        super.onResume();

        // 重新加载第一页，替换已有数据
        page = 1;
        loadOrRefresh = "refresh";
        getDatas(memberId, 1, 15);
    }

    // 下拉刷新
    @Override
    public void onRefresh() {
        // A second pull right after the first only closes the refresh header and sends no request.
        if (Utils.isFastDoubleClick()) {
            xListView.stopRefresh();
            return;
        }
        page = 1;
        loadOrRefresh = "refresh";
        xListView.setFooterState();
        getDatas(memberId, 1, 15);
    }

    // 上拉加载更多
    @Override
    public void onLoadMore() {
        // Same as count >= 15: with count 15, 15/15+1 is 2, which passes; with count 14, 14/15+1
        // is 1, which fails, so nothing is requested.
        if (1 < count / 15 + 1) {
            page = page + 1;
            loadOrRefresh = "load";
            getDatas(memberId, page, 15);
        }
    }
}
