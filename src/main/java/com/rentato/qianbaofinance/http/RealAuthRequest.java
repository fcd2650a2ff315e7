/*
 * Builds requests for real-name verification, quick-sign card binding and account queries. The
 * methods map string arguments or model getters onto fixed keys and post them with the stored
 * Context to paths under /api/auth/. bankList, getCoupon and QSBankList also pass the caller's
 * Type to a four-argument post, and the others use the three-argument form. msgForRealAuth and
 * realAuth read many of the same getters, and so do getMsgForQuickSign and quickPayCard. A model
 * passed to either call of a pair must therefore hold every field that call reads.
 */
package com.rentato.qianbaofinance.http;

import android.content.Context;

import com.rentato.qianbaofinance.model.QuickSignRequestModel;
import com.rentato.qianbaofinance.model.RealAuthRequestModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RealAuthRequest extends BaseRequest {

    /**
     * Context handed to every post call; it is set once in the constructor.
     */
    private Context context;

    public RealAuthRequest(Context context) {
        this.context = context;
    }

    public void bankList(String memberId, Type type) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/fp/getBankListOfRealAuth";
        // The caller-supplied Type is passed to post unchanged as the fourth argument; this class
        // neither builds it nor checks it.
        post(requestURL, getJsonMap(map), context, type);
    }

    public void checkRealAuth(String memberId) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/member/checkMemberRealAuth";
        post(requestURL, getJsonMap(map), context);
    }

    public void getCoupon(String memberId, Type type) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/fp/getCouponsByMemberId";
        // Like bankList, hands the caller's Type to post as the fourth argument.
        post(requestURL, getJsonMap(map), context, type);
    }

    public void msgForRealAuth(RealAuthRequestModel realAuthRequestModel) {
        Map<String, String> map = new HashMap<>();
        // All seven values come from getters on the model; a null value is put into the map as
        // null, not left out.
        map.put("memberId", realAuthRequestModel.getMemberId());
        map.put("mobilePhone", realAuthRequestModel.getMobilePhone());
        map.put("certNum", realAuthRequestModel.getCertNum());
        map.put("cardNum", realAuthRequestModel.getCardNum());
        map.put("cardType", realAuthRequestModel.getCardType());
        map.put("bankCode", realAuthRequestModel.getBankCode());
        map.put("realName", realAuthRequestModel.getRealName());
        String requestURL = "/api/auth/v1/member/getMsgForRealAuth";
        post(requestURL, getJsonMap(map), context);
    }

    public void realAuth(RealAuthRequestModel realAuthRequestModel) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", realAuthRequestModel.getMemberId());
        map.put("mobilePhone", realAuthRequestModel.getMobilePhone());
        map.put("certNum", realAuthRequestModel.getCertNum());
        map.put("cardNum", realAuthRequestModel.getCardNum());
        map.put("cardType", realAuthRequestModel.getCardType());
        map.put("bankCode", realAuthRequestModel.getBankCode());
        map.put("realName", realAuthRequestModel.getRealName());
        // Sends the same seven keys as msgForRealAuth plus outTradeNo, identifyCode and tradePwd,
        // so the model must also carry those three.
        map.put("outTradeNo", realAuthRequestModel.getOutTradeNo());
        map.put("identifyCode", realAuthRequestModel.getIdentifyCode());
        map.put("tradePwd", realAuthRequestModel.getTradePwd());
        String requestURL = "/api/auth/v1/member/realAuth";
        post(requestURL, getJsonMap(map), context);
    }

    public void getRealAuthInfo(String memberId) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/member/getRealNameAuthInfo";
        post(requestURL, getJsonMap(map), context);
    }

    public void checkQuickSign(String memberId) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/member/checkMemberQuickSign";
        post(requestURL, getJsonMap(map), context);
    }

    public void isSupportQuick(String memberId, String bankCode) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        // Adds bankCode to the memberId that the neighbouring checks send on its own.
        map.put("bankCode", bankCode);
        String requestURL = "/api/auth/v1/fp/isSupportedQuickSign";
        post(requestURL, getJsonMap(map), context);
    }

    public void quickCardInfo(String memberId) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/member/getQuickCardInfo";
        post(requestURL, getJsonMap(map), context);
    }

    public void QSBankList(String memberId, Type type) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/fp/getBankListOfQuickSign";
        // Follows the same shape as bankList but posts to the quick-sign bank list; the Type goes
        // to post unchanged.
        post(requestURL, getJsonMap(map), context, type);
    }

    public void getMsgForQuickSign(QuickSignRequestModel quickSignRequestModel) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", quickSignRequestModel.getMemberId());
        map.put("mobilePhone", quickSignRequestModel.getMobilePhone());
        map.put("cardNum", quickSignRequestModel.getCardNum());
        map.put("cardType", quickSignRequestModel.getCardType());
        map.put("bankCode", quickSignRequestModel.getBankCode());
        map.put("realName", quickSignRequestModel.getRealName());
        // The money value goes out under the key tradeMoney here, while quickPayCard sends the
        // same getter under the key amount.
        map.put("tradeMoney", quickSignRequestModel.getTradeMoney());
        String requestURL = "/api/auth/v1/member/getMsgForQuickSign";
        post(requestURL, getJsonMap(map), context);
    }

    public void quickPayCard(QuickSignRequestModel quickSignRequestModel) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", quickSignRequestModel.getMemberId());
        // getTradeMoney is sent as amount here, not as tradeMoney; the model must also hold
        // productId and productOrderNum, which getMsgForQuickSign does not send.
        map.put("amount", quickSignRequestModel.getTradeMoney());
        map.put("productId", quickSignRequestModel.getProductId());
        map.put("productOrderNum", quickSignRequestModel.getProductOrderNum());
        map.put("cardNum", quickSignRequestModel.getCardNum());
        map.put("cardType", quickSignRequestModel.getCardType());
        map.put("bankCode", quickSignRequestModel.getBankCode());
        map.put("mobilePhone", quickSignRequestModel.getMobilePhone());
        map.put("outTradeNo", quickSignRequestModel.getOutTradeNo());
        map.put("identifyCode", quickSignRequestModel.getIdentifyCode());
        // Posts to the recharge path and leaves out realName, which getMsgForQuickSign sends.
        String requestURL = "/api/auth/v1/fp/account/recharge";
        post(requestURL, getJsonMap(map), context);
    }

    public void getCashFee(){
    }

    public void userAccountInfo(String memberId) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        // Posts memberId on its own with the three-argument post and no Type, like checkRealAuth
        // and quickCardInfo.
        String requestURL = "/api/auth/v1/member/userAccountInfo";
        post(requestURL, getJsonMap(map), context);
    }
}
