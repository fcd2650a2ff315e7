/*
 * Posts member message calls and system notice calls through BaseRequest. Member calls go under
 * /api/auth/v1/message and carry memberId; notice calls go under /api/p/v1/message and carry no
 * member id. Paging arrives as ints and is converted to strings here, because the map holds only
 * strings.
 */
package com.rentato.qianbaofinance.http;

import android.content.Context;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Member messages and system notices. Each call builds a map keyed by the server's field names and
 * posts it with the stored context; the list calls pass the caller's Type on.
 */
public class MessageRequest extends BaseRequest {

    private Context context;

    public MessageRequest(Context context) {
        this.context = context;
    }

    public void getMessageList(String memberId, int pageNo, int pageSize, Type type) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        // For example, pageNo 2 and pageSize 10 are sent as "2" and "10".
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        String requestURL = "/api/auth/v1/message/getMessageList";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void readAllMessage(String memberId) {
        // Sends only memberId and takes no message id.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        String requestURL = "/api/auth/v1/message/readAllMessage";
        post(requestURL, getJsonMap(map), context);
    }

    public void getOneMessage(String memberId, String messageId) {
        // Sends the same memberId and messageId pair as changeMessageStatus, but to a different
        // path.
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("messageId", messageId);
        String requestURL = "/api/auth/v1/message/getOneMessage";
        post(requestURL, getJsonMap(map), context);
    }

    /**
     * Marks the message read.
     */
    public void changeMessageStatus(String memberId, String messageId) {
        Map<String, String> map = new HashMap<>();
        map.put("memberId", memberId);
        map.put("messageId", messageId);
        String requestURL = "/api/auth/v1/message/changeMessageStatus";
        post(requestURL, getJsonMap(map), context);
    }

    public void getSystemMessageList(int pageNo, int pageSize, Type type) {
        // No memberId is sent: notices are requested without a member, as in getOneSystemMessage.
        Map<String, String> map = new HashMap<>();
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));
        String requestURL = "/api/p/v1/message/getSystemMessageList";
        post(requestURL, getJsonMap(map), context, type);
    }

    public void getOneSystemMessage(String messageId) {
        Map<String, String> map = new HashMap<>();
        map.put("messageId", messageId);
        String requestURL = "/api/p/v1/message/getOneSystemMessage";
        post(requestURL, getJsonMap(map), context);
    }
}
