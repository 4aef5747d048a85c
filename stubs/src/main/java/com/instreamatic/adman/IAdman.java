// Stand-in for the Instreamatic Adman SDK (outside code, not served here): the members the SDK's
// loader calls. It plays nothing, but walks an audio ad's events as the calls drive it.
package com.instreamatic.adman;

import com.instreamatic.adman.event.EventDispatcher;
import com.instreamatic.adman.voice.AdmanVoice;

public interface IAdman {
    void bindModule(AdmanVoice module);

    EventDispatcher getDispatcher();

    void start();

    void play();

    void pause();

    void skip();

    boolean isPlaying();
}
