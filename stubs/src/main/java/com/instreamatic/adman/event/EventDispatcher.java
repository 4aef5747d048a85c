// Stand-in for the Instreamatic Adman SDK (outside code, not served here): the members the SDK's
// loader calls. It plays nothing, but walks an audio ad's events as the calls drive it.
package com.instreamatic.adman.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    private final Map<EventType<?>, List<Object>> listeners = new HashMap<>();

    public synchronized <L> void addListener(EventType<L> type, L listener) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    public synchronized <L> void removeListener(EventType<L> type, L listener) {
        List<Object> list = listeners.get(type);
        if (list != null) list.remove(listener);
    }

    /** The listeners of a type, for the SDK's own dispatch. */
    @SuppressWarnings("unchecked")
    public synchronized <L> List<L> getListeners(EventType<L> type) {
        List<Object> list = listeners.get(type);
        return list == null ? new ArrayList<>() : new ArrayList<>((List<L>) list);
    }
}
