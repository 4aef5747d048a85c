/*
 * Loads and controls a voice audio ad from the Instreamatic Adman SDK and forwards its lifecycle
 * to an InstreamaticLoaderListener. load returns false when the SDK classes are absent, the
 * context has been collected or RECORD_AUDIO is not granted. Otherwise load builds and starts an
 * Adman instance and subscribes to its ad and voice events. The outcome arrives later through
 * onAdmanEvent, which maps ready, start, completion and failure to the listener and detaches after
 * a terminal event. pause, play, skip and isPlaying act on the current Adman and return false when
 * there is none.
 */
package co.welvito.ads.rtb;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;

import co.welvito.ads.mediation.logger.AdsATALog;

import com.instreamatic.adman.Adman;
import com.instreamatic.adman.AdmanRequest;
import com.instreamatic.adman.IAdman;
import com.instreamatic.adman.Region;
import com.instreamatic.adman.Type;
import com.instreamatic.adman.event.AdmanEvent;
import com.instreamatic.adman.voice.AdmanVoice;
import com.instreamatic.adman.voice.VoiceEvent;

import java.lang.ref.WeakReference;
import java.util.Map;

public class InstreamaticLoader implements AdmanEvent.Listener, VoiceEvent.Listener {
    private static final String TAG = "DemoAdmanVoice";
    /**
     * Held weakly so the loader does not keep the context alive; once the context is collected,
     * load returns false.
     */
    private final WeakReference<Context> contextRef;
    public static final String KEY_SLOT_ID = "slotId";
    public static final String KEY_REGION = "region";
    private final String slotId;
    private final String region;
    private IAdman adman;
    private InstreamaticLoaderListener listener;

    /**
     * Both credentials are read as strings here and parsed only in load.
     */
    InstreamaticLoader(Context context, Map<String, String> adServerCredentials, InstreamaticLoaderListener listener){
        contextRef = new WeakReference<>(context);
        slotId = adServerCredentials.get(KEY_SLOT_ID);
        region = adServerCredentials.get(KEY_REGION);
        this.listener = listener;
    }

    @Nullable
    private Context getContext() {
        return contextRef.get();
    }

    boolean load() {
        try {
            // Probing the classes by name lets the app run without the Adman dependency, in which
            // case load simply returns false.
            Class.forName("com.instreamatic.adman.Adman");
            Class.forName("com.instreamatic.adman.voice.AdmanVoice");
        } catch (ClassNotFoundException e) {
            // Adman SDK dependency is missing
            return false;
        }

        Context context = getContext();
        if (context == null) {
            return false;
        }

        String packageName = context.getApplicationContext().getPackageName();
        PackageManager packageManager = null;
        // A Throwable from getPackageManager is logged and leads to the same false result as a
        // null manager.
        try {
            packageManager = context.getPackageManager();
        } catch (Throwable e) {
            AdsATALog.e("InstreamaticLoader load error: " + e.getMessage() );
        }
        if (packageManager == null) {
            return false;
        }

        //check permissions
        int permission = packageManager.checkPermission(Manifest.permission.RECORD_AUDIO, packageName);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // no permissions
            return false;
        }

        // slotId and region must be decimal integers: a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException out of load instead of returning false.
        // region is an index into Region.values(), so "0" picks the first constant, and an index
        // past the last throws ArrayIndexOutOfBoundsException.
        AdmanRequest request = new AdmanRequest.Builder()
                .setSiteId(Integer.parseInt(slotId))
                .setRegion(Region.values()[Integer.parseInt(region)])
                .setType(Type.VOICE)
                .build();

        // The field is set before start, so the control methods stop returning false as soon as
        // load returns true, even though READY has not arrived yet.
        adman = new Adman(context, request);
        adman.bindModule(new AdmanVoice(context));
        adman.getDispatcher().addListener(AdmanEvent.TYPE, this);
        adman.getDispatcher().addListener(VoiceEvent.TYPE, this);
        adman.start();

        return true;
    }

    boolean pause(){
        if (adman == null) {
            return false;
        }

        adman.pause();

        return true;
    }

    boolean play(){
        if (adman == null) {
            return false;
        }

        adman.play();

        return true;
    }

    boolean isPlaying() {
        if (adman == null) {
            return false;
        }

        return adman.isPlaying();
    }

    boolean skip() {
        if (adman == null) {
            return false;
        }

        adman.skip();

        return true;
    }

    /**
     * Only detaches this loader from both event types and drops the reference. Afterwards pause,
     * play, skip and isPlaying return false, and no further events reach the listener.
     */
    void destroy() {
        if (adman == null) {
            return;
        }

        adman.getDispatcher().removeListener(AdmanEvent.TYPE, this);
        adman.getDispatcher().removeListener(VoiceEvent.TYPE, this);
        adman = null;
    }

    @Override
    public void onAdmanEvent(final AdmanEvent admanEvent) {
        // Terminal events call destroy before notifying, so a listener that calls play or skip
        // from onAudioAdComplete or onLoadFailed gets false. Event types not listed here are
        // ignored.
        switch ((AdmanEvent.Type) admanEvent.getType()) {
            case READY:
                if (listener != null) listener.onLoadSuccess();
                break;
            case STARTED:
                if (listener != null) listener.onAudioAdStart();
                break;
            case SKIPPED:
            case COMPLETED:
                destroy();
                if (listener != null) listener.onAudioAdComplete();
                break;
            case FAILED:
            case NONE:
                destroy();
                if (listener != null) listener.onLoadFailed();
                break;
        }
    }

    @Override
    public void onVoiceEvent(VoiceEvent voiceEvent) {
        // Voice events are only logged: UPDATE with the transcript, RESPONSE with the response
        // action, and any other type by name.
        switch ((VoiceEvent.Type) voiceEvent.getType()) {
            case UPDATE:
                Log.d(TAG, "onVoiceEvent: " + ((VoiceEvent.Type) voiceEvent.getType()).name() + " -- " + voiceEvent.getTranscript());
                break;
            case RESPONSE:
                Log.d(TAG, "onVoiceEvent: " + ((VoiceEvent.Type) voiceEvent.getType()).name() + " -- " + voiceEvent.getResponse().action);
                break;
            default:
                Log.d(TAG, "onVoiceEvent: " + ((VoiceEvent.Type) voiceEvent.getType()).name());
                break;
        }
    }

    /**
     * Every call site skips the callback when the listener is null.
     */
    interface InstreamaticLoaderListener {
        void onLoadSuccess();
        void onLoadFailed();
        void onAudioAdStart();
        void onAudioAdComplete();
    }
}
