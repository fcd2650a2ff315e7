/*
 * Wraps a MinerixStore as an event queue. recordEvent stamps each event with the current
 * timestamp, hour and day of week from Minerix, then adds it to the store. events() turns the
 * stored events into a JSON array string and URL-encodes it.
 */
package com.minerix.android.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class EventQueue {

    private final MinerixStore minerixStore_;

    EventQueue(MinerixStore minerixStore) {
        minerixStore_ = minerixStore;
    }

    int size() {
        return minerixStore_.events().length;
    }

    String events() {
        List<Event> events = minerixStore_.eventsList();

        JSONArray eventJSONArray = new JSONArray();
        for (Event e: events) {
            eventJSONArray.put(e.toJSON());
        }
        String json = eventJSONArray.toString();
        // The list that was just serialized is the one passed back for removal, and this happens
        // before the encoding step runs.
        minerixStore_.removeEvents(events);

        // escape the json string
        try {
            json = URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        return json;
    }

    void recordEvent(final String key,
            final Map<String, String> segmentation, final int count, final double sum) {

        int timestamp = Minerix.currentTimestamp();
        int hour = Minerix.currentHour();
        int dow = Minerix.currentDayOfWeek();

        minerixStore_.addEvent(key, segmentation, timestamp, hour, dow, count, sum);
    }

    /* package */ MinerixStore getMinerixStore() {
        return minerixStore_;
    }

}
