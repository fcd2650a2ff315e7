/*
 * Lists bank branches for the cityCode and bankCode in the starting intent and returns the tapped
 * branch's name to the caller as subBankName with RESULT_OK. onCreate fetches the whole list once
 * through FinanceRequest into bankList. Typing in the search box then filters that list on the
 * device by substring of the branch name, and the list view switches between an adapter over
 * bankList and one over searchResultList. A no-data view is placed at child index 3 of the list's
 * parent when the server returns no data or a search matches nothing.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.adpter.BankBranchAdapter;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.BankBranchModel;
import com.rentato.qianbaofinance.util.DataUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择开户支行
 */
public class BankBranchActivity extends BaseActivity {

    private ListView listview;
    private EditText searchEdit;
    private ImageView imageClear;
    private BankBranchAdapter adapter;
    /**
     * Filled only by the server response and never changed by searching; each search filters this
     * full list.
     */
    private List<BankBranchModel> bankList = new ArrayList<>();
    private String cityCode;
    private String bankCode;
    private LinearLayout parentLayout;
    private View noDataLayout;
    /**
     * Null until the first non-empty search; item taps read it whenever the search box has text.
     */
    private List<BankBranchModel> searchResultList;
    private String memberId = DataUtils.getPreferences("memberId", "");
    private String keyWord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_branch);
        initTitle("开户支行");
        setIconBack();
        cityCode = getIntent().getStringExtra("cityCode");
        bankCode = getIntent().getStringExtra("bankCode");
        initViews();
        // The key word is sent empty; all filtering happens locally afterwards.
        getSubBankList(memberId,"", cityCode, bankCode);
    }

    /**
     * 获取开户支行列表
     */
    public void getSubBankList(String memberId, String keyWord, String cityCode, String bankCode) {
        FinanceRequest request = new FinanceRequest(this);
        final Type type = new TypeToken<List<BankBranchModel>>() {
        }.getType();

        request.setCallback(new JsonCallback<List<BankBranchModel>>() {
            // A failed request leaves the list empty and shows nothing.
            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean success, List<BankBranchModel> data, String message) throws IOException {
                if (success) {
                    // Null data shows the no-data view; an empty list just leaves the list blank.
                    if (data != null) {
                        bankList.addAll(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        parentLayout.addView(noDataLayout, 3);
                    }
                }
            }
        });
        // The request always sends an empty key word, whatever keyWord the caller passes.
        request.getSubBankList(memberId, "", cityCode, bankCode, type);
    }

    public void initViews() {
        imageClear = (ImageView) findViewById(R.id.image_clear);
        imageClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        // Inflated once with no parent, so the same view can be added to and removed from
        // parentLayout as results change.
        noDataLayout = LayoutInflater.from(this).inflate(R.layout.layout_no_data, null);

        searchEdit = (EditText) findViewById(R.id.et_search);
        listview = (ListView) findViewById(R.id.listview);
        // The no-data view is inserted at index 3 of this parent, which needs at least three
        // children for that insert to work.
        parentLayout = (LinearLayout) listview.getParent();
        adapter = new BankBranchAdapter(bankList, BankBranchActivity.this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The search text decides which list the position indexes, matching the adapter
                // that showSearchResult last set.
                if (searchEdit.getText().toString().length() > 0) {
                    String subBankName = searchResultList.get(position).getSubbankName();
                    Intent intent = new Intent();
                    intent.putExtra("subBankName", subBankName);
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                } else {
                    String subBankName = bankList.get(position).getSubbankName();
                    Intent intent = new Intent();
                    intent.putExtra("subBankName", subBankName);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 0) {
                    imageClear.setVisibility(View.VISIBLE);
                } else {
                    imageClear.setVisibility(View.GONE);
                }
                // Each change rebuilds the filter from the full list, so deleting characters
                // widens the results again.
                showSearchResult(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void showSearchResult(String s) {
        // The view is removed first so it is never added twice; removing it when it is not a child
        // has no effect.
        parentLayout.removeView(noDataLayout);
        //如果搜索框为空，显示所有支行
        if (s.length() == 0) {
            adapter = new BankBranchAdapter(bankList, BankBranchActivity.this);
            //列表不为空时移除无数据布局
            if (bankList.size() > 0) {
                parentLayout.removeView(noDataLayout);
            }
        }
        //如果搜索框不为空，显示搜索结果
        else {
            searchResultList = new ArrayList<BankBranchModel>();
            for (int i = 0; i < bankList.size(); i++) {
                //如果当前条目的支行名包含输入的字符，则把符合条件的条目添加到搜索结果列表中
                if (bankList.get(i).getSubbankName().contains(s)) {
                    searchResultList.add(bankList.get(i));
                }
            }
            adapter = new BankBranchAdapter(searchResultList, BankBranchActivity.this);
            if (searchResultList.size() == 0) {
                parentLayout.addView(noDataLayout, 3);
            } else {
                parentLayout.removeView(noDataLayout);
            }
        }
        // The list view gets a fresh adapter on every change, while bankList itself stays whole.
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
