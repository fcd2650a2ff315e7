/*
 * Collects analytics events through one shared instance and sends them over HTTP. init must run
 * first: it stores the server URL, app key, device id and mode, and creates the EventQueue over a
 * new MinerixStore that every record call then uses. onStart and onStop count the activities that
 * have started but not stopped, and record page_start and page_stop events tagged with the
 * activity's simple class name. Events are sent on every event in TEST mode and, in PRODUCTION,
 * once the queue holds ten or more; they are also sent when the last activity stops with events
 * still queued.
 */
package com.minerix.android.sdk;

import android.app.Activity;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Analytics client: recorded events and page start/stop go into an EventQueue and are sent as a
 * GET to the log URL (app key, device id, timestamp, events as URL-encoded JSON).
 */
public class Minerix {

    /**
     * TEST sends each event at once; PRODUCTION sends in batches.
     */
    public enum MinerixMode {
        TEST, PRODUCTION
    }

    /**
     * Threshold for PRODUCTION mode: with 10, the check after the tenth queued event triggers
     * sendEvents.
     */
    private static final int EVENT_BATCH_SIZE = 10;
    private static final Minerix sharedInstance_ = new Minerix();

    private final OkHttpClient client_ = new OkHttpClient();
    private EventQueue eventQueue_;
    private String serverURL_;
    private String appKey_;
    private String deviceID_;
    private MinerixMode mode_;
    /**
     * Raised in onStart and lowered in onStop; when it drops to 0 with events queued, onStop sends
     * them.
     */
    private int activityCount_;

    public static Minerix sharedInstance() {
        return sharedInstance_;
    }

    /**
     * @param serverURL log URL ending with "?" or "&"
     */
    public synchronized void init(String serverURL, String appKey, String deviceID, MinerixMode mode) {
        serverURL_ = serverURL;
        appKey_ = appKey;
        deviceID_ = deviceID;
        mode_ = mode;
        eventQueue_ = new EventQueue(new MinerixStore());
    }

    public synchronized void recordEvent(String key) {
        recordEvent(key, null);
    }

    public synchronized void onStart(Activity activity) {
        activityCount_++;
        recordEvent("page_start", pageSegmentation(activity));
    }

    public synchronized void onStop(Activity activity) {
        activityCount_--;
        recordEvent("page_stop", pageSegmentation(activity));
        if (activityCount_ == 0 && eventQueue_.size() > 0) {
            sendEvents();
        }
    }

    /**
     * Not synchronized itself; it relies on the public synchronized callers, so the queue and the
     * counter are changed by one thread at a time.
     */
    private void recordEvent(String key, Map<String, String> segmentation) {
        eventQueue_.recordEvent(key, segmentation, 1, 0);
        // The test is >=, so in PRODUCTION any queue size of 10 or more triggers a send.
        if (mode_ == MinerixMode.TEST || eventQueue_.size() >= EVENT_BATCH_SIZE) {
            sendEvents();
        }
    }

    private Map<String, String> pageSegmentation(Activity activity) {
        Map<String, String> segmentation = new HashMap<String, String>();
        segmentation.put("page", activity.getClass().getSimpleName());
        return segmentation;
    }

    private void sendEvents() {
        // serverURL_ is joined directly to "app_key=", which is why init expects it to end with
        // "?" or "&"; the other values are inserted here without encoding.
        String url = serverURL_ + "app_key=" + appKey_ + "&device_id=" + deviceID_
                + "&timestamp=" + currentTimestamp() + "&events=" + eventQueue_.events();
        // enqueue runs the call on OkHttp's own threads, so recording never waits for the network;
        // the response body is closed to release the connection.
        client_.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        });
    }

    /**
     * Unix time in seconds, narrowed to int.
     */
    static int currentTimestamp() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    static int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    // Sunday = 0
    static int currentDayOfWeek() {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to
        // 6.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }
}
