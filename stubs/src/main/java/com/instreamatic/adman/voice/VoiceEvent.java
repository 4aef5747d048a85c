// Stand-in for the Instreamatic Adman SDK (outside code, not served here): the members the SDK's
// loader calls. It plays nothing, but walks an audio ad's events as the calls drive it.
package com.instreamatic.adman.voice;

import com.instreamatic.adman.event.EventType;

public class VoiceEvent {
    public enum Type { START, UPDATE, RESPONSE, FAIL }

    public interface Listener {
        void onVoiceEvent(VoiceEvent event);
    }

    public static class Response {
        public final String action;

        public Response(String action) {
            this.action = action;
        }
    }

    public static final EventType<Listener> TYPE = new EventType<>("voice");

    private final Type type;
    private final String transcript;
    private final Response response;

    public VoiceEvent(Type type, String transcript, Response response) {
        this.type = type;
        this.transcript = transcript;
        this.response = response;
    }

    public Object getType() { return type; }
    public String getTranscript() { return transcript; }
    public Response getResponse() { return response; }
}
