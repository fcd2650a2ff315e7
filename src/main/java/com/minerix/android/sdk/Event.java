/*
 * Holds one recorded event and turns it into a JSONObject with the keys key, count, sum,
 * timestamp, hour and dow, plus segmentation when present.
 */
package com.minerix.android.sdk;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event.
 */
public class Event {
    String key;
    Map<String, String> segmentation;
    int count;
    double sum;
    int timestamp;
    int hour;
    int dow;

    /**
     * A JSONException is only printed, so the object still comes back with the fields put before
     * it; a null segmentation is left out entirely.
     */
    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("count", count);
            json.put("sum", sum);
            json.put("timestamp", timestamp);
            json.put("hour", hour);
            json.put("dow", dow);
            if (segmentation != null) {
                json.put("segmentation", new JSONObject(segmentation));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
