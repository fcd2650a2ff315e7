/*
 * Collects feedback text and submits it with the stored member id through LoginRequest.suggestion.
 * A successful reply shows a thank-you toast and closes the screen, and a refused one shows the
 * server's message.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * 意见反馈: sends the typed text with LoginRequest.suggestion and closes on success.
 */
public class IdeaActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);
        initTitle("意见反馈");
        setIconBack();
        edit = (EditText) findViewById(R.id.edit);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit && !UiUtils.isFastDoubleClick()) {
            // The input is trimmed first, so text made only of spaces counts as empty and gets the
            // prompt toast instead of a request.
            String text = edit.getText().toString().trim();
            if ("".equals(text)) {
                MyDialog.showToast(this, "请输入您的意见或建议");
            } else {
                suggestion(text);
            }
        }
    }

    private void suggestion(String text) {
        LoginRequest request = new LoginRequest(this);
        // onError does nothing, so after a network failure the screen stays open with the typed
        // text kept for another try.
        request.setCallback(new JsonCallback<String>() {
            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean ok, String response, String msg) throws IOException {
                if (ok) {
                    MyDialog.showToast(IdeaActivity.this, "提交成功，感谢您的反馈");
                    finish();
                } else {
                    MyDialog.showToast(IdeaActivity.this, msg);
                }
            }
        });
        // The member id is read at send time; if none is saved, an empty string is sent.
        request.suggestion(text, DataUtils.getPreferences("memberId", ""));
    }
}
