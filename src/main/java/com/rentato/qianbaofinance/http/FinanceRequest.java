/*
 * Wraps the finance endpoints as calls that return nothing. Each method builds a fresh string map,
 * turns it into the body with getJsonMap, and hands it with a relative path to BaseRequest.post,
 * so responses arrive however post delivers them to the context. The paths fall into two groups.
 * The /api/p/ group covers products, banners, notices, income and fee calculation. The /api/auth/
 * group covers investing, coupons, cash, bank branches and the pay password.
 */
package com.rentato.qianbaofinance.http;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Product, investment, account and pay password calls. Each builds a map keyed by the server's
 * field names and posts it with the stored context; calls that take a Type pass it on so the
 * response is parsed into that type.
 */
public class FinanceRequest extends BaseRequest {

    /**
     * Passed to every post call as its context.
     */
    private Context context;

    public FinanceRequest(Context context) {
        this.context = context;
    }

    /**
     * No Type is passed, so the untyped post overload is used.
     */
    public void getIndexProduct(String memberId) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/p/v2/fp/getIndexProduct";
        post(requestURL, getJsonMap(map), context);
    }

    public void getBanner(String position, String imgType, String fpProductType, Type type) {
        // All three filters are strings. A null value is still put into the HashMap and left for
        // getJsonMap to handle.
        Map<String, String> map = new HashMap<>();
        map.put("position", position);
        map.put("imgType", imgType);
        map.put("fpProductType", fpProductType);
        String requestURL = "/api/p/v2/fp/getBanner";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void getListHome(String imgType, Type type) {
        Map<String, String> map = new HashMap<>();
        // Unlike getBanner, it sends no position or product type.
        map.put("imgType", imgType);
        String requestURL = "/api/p/v2/fp/getListHome";
        post(requestURL, getJsonMap(map), context, type);
    }

    /**
     * The latest notice for the home page's notice bar; sends an empty map.
     */
    public void getSystemMessage() {
        // The empty map still goes through getJsonMap rather than skipping the body.
        Map<String, String> map = new HashMap<>();
        String requestURL = "/api/p/v2/fp/getSystemMessage";
        post(requestURL, getJsonMap(map), context);
    }

    public void getListProductRequest(String pageNo, String pageSize, String fpProductType, Type type) {
        // Paging values are strings and are sent unchanged, so the caller must format the numbers.
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("fpProductType", fpProductType);
        String requestURL = "/api/p/v2/fp/getListProduct";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void productDetailRequest(String productId) {
        // Uses the untyped post, so no Type reaches the parser.
        Map<String, String> map = new HashMap<>();
        map.put("productId", productId);
        String requestURL = "/api/p/v2/fp/getProductDetail";
        post(requestURL, getJsonMap(map), context);
    }

    public void productInvestRecord(String productId, String pageNo, String pageSize, Type type) {
        // Paged like getListProductRequest, but keyed by productId.
        Map<String, String> map = new HashMap<>();
        map.put("productId", productId);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        String requestURL = "/api/p/v2/fp/getProductInvestRecord";
        post(requestURL, getJsonMap(map), context, type);
    }

    /**
     * borrowExpiredUnit is "1" for days and "2" for months.
     */
    public void getCalculationIncome(String repayType, String borrowExpiredUnit, String borrowExpired,
                                     String interestRate, String amount) {
        // No arithmetic happens here: all five values are forwarded unchanged. For example,
        // borrowExpired "3" with unit "2" asks for three months.
        Map<String, String> map = new HashMap<>();
        map.put("repayType", repayType);
        map.put("borrowExpiredUnit", borrowExpiredUnit);
        map.put("borrowExpired", borrowExpired);
        map.put("interestRate", interestRate);
        map.put("amount", amount);
        String requestURL = "/api/p/v2/fp/getCalculationIncome";
        post(requestURL, getJsonMap(map), context);
    }

    public void getMiddleFee(String amount) {
        // Sends only the amount, without a member id.
        Map<String, String> map = new HashMap<>();
        map.put("amount", amount);
        String requestURL = "/api/p/v2/fp/getMiddleFee";
        post(requestURL, getJsonMap(map), context);
    }

    public void nowGrab(String memberId, String productId) {
        // Sends the member and product ids but no amount, unlike nowInvest.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("productId", productId);
        String requestURL = "/api/auth/v1/fp/nowGrab";
        post(requestURL, getJsonMap(map), context);
    }

    /**
     * resourceCode names the coupon used, "" for none.
     */
    public void nowInvest(String memberId, String productId, String amount, String resourceCode) {
        // All four fields are put unconditionally, so the resourceCode key is present even when no
        // coupon is used.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("productId", productId);
        map.put("amount", amount);
        map.put("resourceCode", resourceCode);
        String requestURL = "/api/auth/v1/fp/nowInvest";
        post(requestURL, getJsonMap(map), context);
    }

    public void getMemberCouponListByInvestAmount(String memberId, String amount, Type type) {
        // Keyed by memberId and amount; the response is parsed into the given type.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("amount", amount);
        String requestURL = "/api/auth/v1/fp/getMemberCouponListByInvestAmount";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void getMemberCouponListByStatus(String memberId, String status, Type type) {
        // status is forwarded as given; its codes are not checked here.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("status", status);
        String requestURL = "/api/auth/v1/fp/getMemberCouponListByStatus";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void checkTradePwd(String memberId, String pwd) {
        // The field name tradePwd is shared with cash and modifyTradePwd, where it also carries
        // the current pay password.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("tradePwd", pwd);
        String requestURL = "/api/auth/v1/member/checkTradePwd";
        post(requestURL, getJsonMap(map), context);
    }

    public void cash(String memberId, String amount, String pwd) {
        // This form leaves the subBankName key out entirely rather than sending it empty.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("amount", amount);
        map.put("tradePwd", pwd);
        String requestURL = "/api/auth/v1/fp/account/cash";
        post(requestURL, getJsonMap(map), context);
    }

    /**
     * Same as cash, with the branch chosen for a card that has none stored.
     */
    public void cash(String memberId, String amount, String pwd, String subBankName) {
        // A null subBankName is still put as a key with a null value; use the shorter overload to
        // leave the key out.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("amount", amount);
        map.put("tradePwd", pwd);
        map.put("subBankName", subBankName);
        String requestURL = "/api/auth/v1/fp/account/cash";
        post(requestURL, getJsonMap(map), context);
    }

    public void provinceList(String memberId, Type type) {
        // cityList takes a provinceCode and getSubBankList takes a cityCode, so a branch lookup
        // runs province, then city, then branch.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/fp/provinceList";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void cityList(String memberId, String provinceCode, Type type) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("provinceCode", provinceCode);
        String requestURL = "/api/auth/v1/fp/cityList";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void getSubBankList(String memberId, String keyWord, String cityCode, String bankCode, Type type) {
        // All four filters are put unconditionally; an empty keyWord still sends the key.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("keyWord", keyWord);
        map.put("cityCode", cityCode);
        map.put("bankCode", bankCode);
        String requestURL = "/api/auth/v1/fp/getSubBankList";
        post(requestURL, getJsonMap(map), context, type);
    }

    /**
     * tradeType: "1" all, "2" recharge, "3" cash, "4" bid, "5" back, "6" return.
     */
    public void queryTradeDetails(String memberId, String pageNo, String pageSize, String tradeType, Type type) {
        // The value is not validated, so a code outside the six listed ones is still sent.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("tradeType", tradeType);
        String requestURL = "/api/auth/v1/fp/account/queryTradeDetails";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void investRecordRequest(String memberId, String pageNo, String pageSize, Type type) {
        // Keyed by memberId rather than productId, with the same string paging as the product list
        // calls.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        String requestURL = "/api/auth/v1/fp/investRecord";
        post(requestURL, getJsonMap(map), context, type);
    }

    /**
     * The stored real-name record: name, ID number, bank and card.
     */
    public void getAuthMsg(String memberId) {
        // The method name differs from the path: this call posts to getAuthInfo.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/member/getAuthInfo";
        post(requestURL, getJsonMap(map), context);
    }

    /**
     * Sends the SMS code for a forgotten pay password to the card's phone.
     */
    public void paySMS(String memberId, String bankCardNo, String mobilePhone) {
        // First of three steps. It is followed by forgetTradePwd and then resetTradePwd, which
        // send the same card and phone plus the SMS code.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("bankCardNo", bankCardNo);
        map.put("mobilePhone", mobilePhone);
        String requestURL = "/api/auth/v1/member/getMsgForTradePwd";
        post(requestURL, getJsonMap(map), context);
    }

    /**
     * Checks the card, phone and SMS code before a new pay password is set.
     */
    public void forgetTradePwd(String memberId, String bankCardNo, String mobilePhone, String identifyCode) {
        // Sets no password here; the map carries no tradePwd field.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("bankCardNo", bankCardNo);
        map.put("mobilePhone", mobilePhone);
        map.put("identifyCode", identifyCode);
        String requestURL = "/api/auth/v1/member/forgetTradePwd";
        post(requestURL, getJsonMap(map), context);
    }

    /**
     * Sets the new pay password after forgetTradePwd, sending the same card, phone and code.
     */
    public void resetTradePwd(String memberId, String bankCardNo, String mobilePhone, String identifyCode,
                              String tradePwd) {
        // All five fields go in one request, so the caller must keep the card, phone and code from
        // the earlier steps.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("bankCardNo", bankCardNo);
        map.put("mobilePhone", mobilePhone);
        map.put("identifyCode", identifyCode);
        map.put("tradePwd", tradePwd);
        String requestURL = "/api/auth/v1/member/resetTradePwd";
        post(requestURL, getJsonMap(map), context);
    }

    public void modifyTradePwd(String memberId, String oldPwd, String newPwd) {
        // The old password goes under tradePwd, the same key that checkTradePwd and cash use; the
        // new one goes under newTradePwd.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("tradePwd", oldPwd);
        map.put("newTradePwd", newPwd);
        String requestURL = "/api/auth/v1/member/modifyTradePwd";
        post(requestURL, getJsonMap(map), context);
    }
}
