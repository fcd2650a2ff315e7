/*
 * Shows the signed-in member's real-name verification record. On creation it inflates the layout
 * and binds the name and ID-number views. It then requests the record for the memberId kept in
 * preferences. Only a successful callback fills the views, with the ID number shown masked; on
 * failure or error they keep their layout text.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.RealNameAuthInfo;
import com.rentato.qianbaofinance.util.DataUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class CertifiedSuccessActivity extends BaseActivity {

  private TextView certifiedName;
  private TextView certifiedIDCard;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.certified_success);
    initTitle("实名认证");
    initView();
    initData();
    setIconBack();
  }

  private void initView() {
    certifiedName = (TextView) findViewById(R.id.certified_name_text);
    certifiedIDCard = (TextView) findViewById(R.id.certified_card_id_text);
  }

  private void initData() {
    RealAuthRequest realAuthRequest = new RealAuthRequest(this);
    String memberId = DataUtils.getPreferences("memberId", "");
    realAuthRequest.getRealAuthInfo(memberId);
    realAuthRequest.setCallback(new JsonCallback<RealNameAuthInfo>() {
      @Override public void onError(Request request, String e) {
      }

      @Override
      public void onResponse(boolean flag, RealNameAuthInfo realAuthInfo, String message)
          throws IOException {
        if (flag) {
          // The name is shown as returned. The ID number below is shown only when it is non-empty.
          certifiedName.setText(realAuthInfo.getRealName());
          String idCardStr = realAuthInfo.getIdCardNo();
          StringBuffer buffer = new StringBuffer();
          if (!TextUtils.isEmpty(idCardStr)) {
            // Mask the middle of the ID card number
            String number = idCardStr.substring(0,3);
            buffer.append(number);
            // Appends one asterisk per character beyond six. For example, an 18-character number
            // gets 12 asterisks.
            for (int i = 0; i < idCardStr.length() - 6; i++) {
              buffer.append("*");
            }
            // Keeps the last two characters. An 18-character number therefore displays as its
            // first 3 characters, 12 asterisks and its last 2.
            String str = idCardStr.substring(idCardStr.length() - 2, idCardStr.length());
            buffer.append(str);
            certifiedIDCard.setText(buffer.toString());
          }
        }
      }
    });
  }
}
