// Stand-in for the Instreamatic Adman SDK (outside code, not served here): the members the SDK's
// loader calls. It plays nothing, but walks an audio ad's events as the calls drive it.
package com.instreamatic.adman;

public enum Type {
    AUDIO,
    VOICE
}
