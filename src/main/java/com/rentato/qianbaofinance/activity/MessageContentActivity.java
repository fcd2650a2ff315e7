/*
 * Shows one message whose id arrives in the "messageId" intent extra. It fetches the message and
 * fills the topic, content and date views. When the fetched status is "1", it sends a second
 * request to change that message's status on the server. Both requests use the memberId stored in
 * preferences, and failures of either are ignored, leaving the views as they were.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.MessageRequest;
import com.rentato.qianbaofinance.model.OneMessageModel;
import com.rentato.qianbaofinance.util.DataUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class MessageContentActivity extends BaseActivity {
    private TextView topicText;
    private TextView dateText;
    private TextView contentText;
    private String memberId = DataUtils.getPreferences("memberId", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_content);

        initTitle("消息详情");
        setIconBack();

        initViews();

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is passed on to the
        // request unchanged.
        String messageId = intent.getStringExtra("messageId");

        getOneMessage(messageId);
    }

    public void initViews() {
        topicText = (TextView) findViewById(R.id.tv_topic);
        dateText = (TextView) findViewById(R.id.tv_date);
        contentText = (TextView) findViewById(R.id.tv_content);
    }

    public void getOneMessage(String messageId) {
        MessageRequest request = new MessageRequest(this);
        request.setCallback(new JsonCallback<OneMessageModel>() {
            @Override
            public void onError(Request request, String e) {

            }

            @Override
            public void onResponse(boolean isSuccess, OneMessageModel response, String msg) throws IOException {
                if (isSuccess) {
                    topicText.setText(response.getTopic());
                    contentText.setText(response.getContent());
                    dateText.setText(response.getPubDate());
                    // Only status "1" triggers the follow-up request; any other value leaves the
                    // server state alone.
                    if (response.getStatus().equals("1")) {
                        changeMessageStatus(messageId);
                    }
                }
            }
        });
        request.getOneMessage(memberId, messageId);
    }

    /**
     * The response and any error are ignored, and the screen's views are not updated by this call.
     */
    public void changeMessageStatus(String messageId) {
        MessageRequest request = new MessageRequest(this);
        request.setCallback(new JsonCallback<String>() {
            @Override
            public void onError(Request request, String e) {

            }

            @Override
            public void onResponse(boolean isSuccess, String response, String msg) throws IOException {

            }
        });
        request.changeMessageStatus(memberId, messageId);
    }
}
