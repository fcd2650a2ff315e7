/*
 * Shows one system announcement. onCreate takes the "messageId" extra from the launching Intent
 * and binds the topic, date and content views. It then requests that message, and the callback
 * fills the three views when the response succeeds.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.MessageRequest;
import com.rentato.qianbaofinance.model.SysMessageContentModel;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class SysMessageContentActivity extends BaseActivity {
    private TextView topicText, contentText, dateText;
    private String messageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_message_content);
        initTitle("公告详情");
        setIconBack();
        messageId = getIntent().getStringExtra("messageId");
        // initViews has to run before the request is sent, because the callback writes straight
        // into the three TextViews.
        initViews();
        getOneSystemMessage();
    }

    /**
     * 根据messageId获取一条系统公告
     */
    public void getOneSystemMessage() {
        MessageRequest request = new MessageRequest(this);
        request.setCallback(new JsonCallback<SysMessageContentModel>() {
            @Override
            public void onError(Request request, String error) {
            }

            @Override
            public void onResponse(boolean success, SysMessageContentModel model, String error) throws IOException {
                // A failed response or a network error leaves all three views empty and shows the
                // user no message.
                if (success) {
                    topicText.setText(model.getTopic());
                    contentText.setText(model.getContent());
                    dateText.setText(model.getOperateDate());
                }
            }
        });
        request.getOneSystemMessage(messageId);
    }

    public void initViews() {
        topicText = (TextView) findViewById(R.id.tv_topic);
        dateText = (TextView) findViewById(R.id.tv_date);
        contentText = (TextView) findViewById(R.id.tv_content);
    }
}
