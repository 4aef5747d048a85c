// Stand-in for the Instreamatic Adman SDK (outside code, not served here): the members the SDK's
// loader calls. It plays nothing, but walks an audio ad's events as the calls drive it.
package com.instreamatic.adman.event;

public class AdmanEvent {
    public enum Type { READY, STARTED, SKIPPED, COMPLETED, FAILED, NONE }

    public interface Listener {
        void onAdmanEvent(AdmanEvent event);
    }

    public static final EventType<Listener> TYPE = new EventType<>("adman");

    private final Type type;

    public AdmanEvent(Type type) {
        this.type = type;
    }

    public Object getType() {
        return type;
    }
}
