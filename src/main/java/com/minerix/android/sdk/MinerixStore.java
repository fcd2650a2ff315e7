/*
 * Keeps unsent events in an in-memory list guarded by the store's own lock. events and eventsList
 * hand out copies, so a caller can iterate them while others add, and removeEvents drops the given
 * events from the list.
 */
package com.minerix.android.sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds the events not sent yet (in memory).
 */
public class MinerixStore {

    private final List<Event> events_ = new ArrayList<Event>();

    synchronized Event[] events() {
        return events_.toArray(new Event[events_.size()]);
    }

    synchronized List<Event> eventsList() {
        return new ArrayList<Event>(events_);
    }

    synchronized void removeEvents(Collection<Event> events) {
        // removeAll matches by equals, which Event does not override, so only the very same
        // instances are removed.
        events_.removeAll(events);
    }

    synchronized void addEvent(String key, Map<String, String> segmentation, int timestamp,
            int hour, int dow, int count, double sum) {
        Event event = new Event();
        event.key = key;
        event.segmentation = segmentation;
        event.timestamp = timestamp;
        event.hour = hour;
        event.dow = dow;
        event.count = count;
        event.sum = sum;
        events_.add(event);
    }
}
