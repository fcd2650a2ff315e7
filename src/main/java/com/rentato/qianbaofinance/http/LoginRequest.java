/*
 * Sends member and app requests. Every method except load copies its string arguments into a
 * HashMap under fixed keys, passes the map through getJsonMap, and posts it with the stored
 * Context to a fixed path beginning with /api/. isLoginForHome sends through postHomeFragment
 * instead of post, and load hands its URL to downloadAsyn. All methods return void, so none gives
 * its caller a result directly. Keys, paths and argument order vary from method to method.
 */
package com.rentato.qianbaofinance.http;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends BaseRequest {

    /**
     * Context passed on every call to post, postHomeFragment and downloadAsyn; it is set once in
     * the constructor.
     */
    private Context context;

    public LoginRequest(Context context) {
        this.context = context;
    }

    public void sendSMS(String phone) {
        Map<String, String> map = new HashMap<>();
        // A null phone is stored as a null value, which HashMap permits; how it is then sent
        // depends on getJsonMap.
        map.put("mobilePhone",phone);
        String requestURL = "/api/p/v1/sms/send";
        post(requestURL, getJsonMap(map), context);
    }

    public void isRegister(String phone) {
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        String requestURL = "/api/p/v1/member/checkMemberRegister";
        post(requestURL, getJsonMap(map), context);
    }

    public void login(String phone, String pwd) {
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("pwd", pwd);
        String requestURL = "/api/p/v1/member/login";
        post(requestURL, getJsonMap(map), context);
    }

    public void smslogin(String phone, String pwd, String sms) {
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("pwd", pwd);
        map.put("identifyCode",sms);
        // Uses the same path as login, so the added identifyCode key is the only difference
        // between the two requests.
        String requestURL = "/api/p/v1/member/login";
        post(requestURL,  getJsonMap(map), context);
    }

    public void register(String phone, String pwd,String identifyCode) {
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("pwd", pwd);
        map.put("identifyCode",identifyCode);
        String requestURL = "/api/p/v1/member/register";
        post(requestURL, getJsonMap(map), context);
    }

    public void loginPwd(String phone, String pwd, String sms){
        Map<String, String> map = new HashMap<>();
        map.put("mobilePhone", phone);
        map.put("pwd", pwd);
        map.put("identifyCode",sms);
        // The pwd here goes to getBackPwd together with the SMS code, whereas login sends it with
        // the phone alone.
        String requestURL = "/api/p/v1/member/getBackPwd";
        post(requestURL, getJsonMap(map), context);
    }

    public void center(String type){
        Map<String, String> map = new HashMap<>();
        map.put("imgType", type);
        String requestURL = "/api/p/v2/fp/getListActivity";
        post(requestURL, getJsonMap(map), context);
    }

    public void getsplash(String type){
        Map<String, String> map = new HashMap<>();
        // Sends the same imgType body as center, but to getFlickerScreen instead of
        // getListActivity.
        map.put("imgType", type);
        String requestURL = "/api/p/v2/fp/getFlickerScreen";
        post(requestURL, getJsonMap(map), context);
    }

    public void changePwd(String oldpwd,String pwd, String memberId){
        Map<String, String> map = new HashMap<>();
        // Arguments come old password first: oldpwd goes out as pwd and pwd as newPwd, so swapping
        // them at a call site swaps which password is checked.
        map.put("pwd", oldpwd);
        map.put("newPwd",pwd);
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/member/modifyPwd";
        post(requestURL, getJsonMap(map), context);
    }

    public void suggestion(String content, String memberId){
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/fp/submitSuggestion";
        post(requestURL, getJsonMap(map), context);
    }

    /**
     * pageSize comes first and pageNO third in the parameter order, so a call such as
     * details("15", id, "1", date) asks for page 1 with a page size of 15.
     */
    public void details(String pageSize,String memberId,String pageNO, String date ){
        Map<String, String> map = new HashMap<>();
        map.put("pageSize",pageSize);
        map.put("memberId",memberId);
        map.put("pageNo",pageNO);
        map.put("date",date);
        String requestURL = "/api/auth/v1/fp/account/queryReDetails";
        post(requestURL, getJsonMap(map), context);
    }

    public void isLogin( String memberId){
        Map<String, String> map = new HashMap<>();
        map.put("memberId",memberId);
        post("/api/auth/v1/member/isLogin", getJsonMap(map), context);
    }

    public void isLoginForHome( String memberId){
        Map<String, String> map = new HashMap<>();
        map.put("memberId",memberId);
        // Uses the same path and body as isLogin, so any difference in how the reply is handled
        // lies in postHomeFragment.
        postHomeFragment("/api/auth/v1/member/isLogin", getJsonMap(map), context);
    }

    public void present(String memberId){
        Map<String, String> map = new HashMap<>();
        map.put("memberId",memberId);
        post("/api/auth/v1/member/recommendInfo", getJsonMap(map), context);
    }

    public void version(String memberId){
        Map<String, String> map = new HashMap<>();
        map.put("memberId",memberId);
        post("/api/p/v2/fp/getProductVersionByAppType", getJsonMap(map), context);
    }

    public void load(String url){
        // Passes the URL to downloadAsyn as given, with no parameter map, unlike every other
        // method in this class.
        downloadAsyn( url, context);
    }
}
