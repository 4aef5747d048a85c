// Stand-in for the Instreamatic Adman SDK (outside code, not served here): the members the SDK's
// loader calls. It plays nothing, but walks an audio ad's events as the calls drive it.
package com.instreamatic.adman.event;

/** The kind of event a listener of type L hears. */
public final class EventType<L> {
    private final String name;

    public EventType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
