/*
 * Plays a VAST ad in a full-size VideoView and turns player events into listener calls. The
 * constructor takes the first media URL of the first ad's inline part and reports a show failure
 * at once when there is none. Success and error both end with onAdCanBeClosed, and onPause and
 * onResume keep the playback position across pauses.
 */
package co.welvito.ads.vast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.rtb.IAdView;

import java.util.List;

/**
 * Plays the first media file of a VAST inline ad and reports what happens to it.
 */
@SuppressLint("ViewConstructor")
public class VASTAdView extends FrameLayout implements IAdView {

    public interface VASTAdViewEventsListener {
        void onAdShown();

        void onAdShowFailed();

        void onAdClick();

        void onVideoCompleted();

        void onAdCanBeClosed();
    }

    @NonNull private final VideoView videoView;
    @NonNull private final VASTAdViewEventsListener listener;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume; it starts at
     * 0.
     */
    private int position;

    public VASTAdView(@NonNull Context context, @NonNull VAST vast, @NonNull VASTAdViewEventsListener listener) {
        super(context);
        this.listener = listener;
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        String url = firstMediaUrl(vast);
        if (url == null) {
            // Ends as a player error does. Closing is allowed once the view is on screen, when the
            // activity's close button exists.
            listener.onAdShowFailed();
            post(listener::onAdCanBeClosed);
            return;
        }
        // Playback starts only once the video is prepared, so onAdShown fires when the video is
        // ready, not when the URI is set.
        videoView.setOnPreparedListener(player -> {
            videoView.start();
            listener.onAdShown();
        });
        videoView.setOnCompletionListener(player -> {
            listener.onVideoCompleted();
            listener.onAdCanBeClosed();
        });
        videoView.setOnErrorListener((player, what, extra) -> {
            listener.onAdShowFailed();
            listener.onAdCanBeClosed();
            // Returning true marks the error as handled, so the VideoView shows no error dialog of
            // its own and the completion listener does not also run.
            return true;
        });
        videoView.setVideoURI(Uri.parse(url));
    }

    @Nullable
    private static String firstMediaUrl(@NonNull VAST vast) {
        // Only the first Ad is looked at; when that ad has only a wrapper, the result is null.
        if (vast.getAds().isEmpty() || vast.getAds().get(0).getInLine() == null) return null;
        for (Creative creative : vast.getAds().get(0).getInLine().getCreatives()) {
            Linear linear = creative.getLinear();
            List<MediaFile> mediaFiles = linear == null ? null : linear.getMediaFiles();
            // Creatives with no Linear or with an empty media list are skipped. The first file of
            // the first usable creative wins, even when its URL is null.
            if (mediaFiles != null && !mediaFiles.isEmpty()) {
                return mediaFiles.get(0).getUrl();
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the initial touch counts as a click. Returning true takes the rest of the gesture,
        // so each tap reports onAdClick once.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onAdClick();
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    public void onResume() {
        videoView.seekTo(position);
        videoView.start();
    }
}
