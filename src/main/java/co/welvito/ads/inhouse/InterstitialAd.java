/*
 * Loading happens once, in the constructor, where the stored ads of the format are read
 * synchronously. The result is posted to the main looper, so the listener hears of it only after
 * construction returns. showAd then builds the full-screen dialog, and the showing flag blocks a
 * second show until that dialog is dismissed. Dismissal by the close button or by dismiss() runs
 * the same listener, which clears the flag and reports the close. The activity is held weakly and
 * can be replaced through resume.
 */
package co.welvito.ads.inhouse;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.welvito.ads.mediation.AdType;
import co.welvito.ads.mediation.common.Utilities;
import co.welvito.ads.rtb.drawable.BackgroundButtonClose;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A full-screen ad of the app's own in-house ads. It loads the first kept in-house ad of its
 * format with HTML, and shows it in a dialog with a close button. A click opens the ad's URL and,
 * with consent, records the ad's store id and click id for the advertised app.
 */
public class InterstitialAd {
    /**
     * The tag of the close button, by which it can be found among the dialog's views.
     */
    static final String TAG_CLOSE = "inhouse_close";

    /**
     * Weak so the ad does not keep the activity alive; not final because resume replaces it.
     */
    @NonNull private WeakReference<Activity> activityRef;
    @NonNull private final String adType;
    @NonNull private final InterstitialAdEventListener listener;
    /**
     * Stays set after a show, so the same ad can be shown again once it is closed.
     */
    @Nullable private JSONObject ad;
    private boolean gdprConsent = true;
    private boolean showing;
    @Nullable private Dialog dialog;

    public InterstitialAd(@NonNull Activity activity, @NonNull String adType, @NonNull InterstitialAdEventListener listener) {
        this.activityRef = new WeakReference<>(activity);
        this.adType = adType;
        this.listener = listener;
        load(activity);
    }

    private void load(@NonNull Activity activity) {
        JSONArray ads = WelviToInHouse.getAds(activity, adType);
        int index = -1;
        // The index < 0 test stops the loop at the first match. For example, [{}, {"html":""},
        // {"html":"<h1>"}] loads index 2, and entries that are not objects are skipped.
        for (int i = 0; i < ads.length() && index < 0; i++) {
            JSONObject candidate = ads.optJSONObject(i);
            if (candidate != null && candidate.optString("html", "").length() > 0) {
                ad = candidate;
                index = i;
            }
        }
        final int loadedIndex = index;
        // Posted even when already on the main thread, so the callback never runs inside the
        // constructor.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadedIndex >= 0) {
                listener.onAdLoadSuccess(loadedIndex);
            } else {
                listener.onAdLoadFailure("No in-house " + adType + " ad");
            }
        });
    }

    /**
     * Without consent no click is recorded.
     */
    public void setGdprConsent(boolean gdprConsent) {
        this.gdprConsent = gdprConsent;
    }

    public boolean isReadyToShow() {
        return ad != null && !showing;
    }

    /**
     * The activity the ad is shown over from now on.
     */
    public void resume(@NonNull Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void showAd() {
        final Activity activity = activityRef.get();
        // If the weakly held activity was collected or is finishing, the show ends with
        // onAdShowFailed and no dialog is built.
        if (!isReadyToShow() || activity == null || activity.isFinishing()) {
            listener.onAdShowFailed();
            return;
        }
        // Set before the dialog is built, so isReadyToShow stays false until the dialog is
        // dismissed.
        showing = true;
        final Dialog dialog = this.dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frame = new FrameLayout(activity);
        WebView content = new WebView(activity);
        content.loadDataWithBaseURL(null, ad.optString("html"), "text/html", "UTF-8", null);
        // Each ACTION_DOWN counts as a click and is consumed; all other events go on to the
        // WebView.
        content.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                click(activity);
                return true;
            }
            return false;
        });
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Sizes are in dp; at density 2.0, for example, the 32 dp button is 64 px square and its
        // margins are 10 px.
        float density = activity.getResources().getDisplayMetrics().density;
        Button close = new Button(activity);
        close.setTag(TAG_CLOSE);
        close.setText("\u2573");
        close.setTextColor(Color.BLACK);
        close.setBackground(new BackgroundButtonClose());
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams((int) (32 * density), (int) (32 * density),
                Gravity.TOP | Gravity.END);
        closeParams.setMargins(0, (int) (5 * density), (int) (5 * density), 0);
        frame.addView(close, closeParams);
        close.setOnClickListener(view -> dialog.dismiss());
        // For a rewarded ad, the reward is reported before the close.
        dialog.setOnDismissListener(d -> {
            showing = false;
            if (AdType.REWARDED.equals(adType)) {
                listener.onAdRewardComplete();
            }
            listener.onAdClose();
        });
        dialog.setContentView(frame);
        dialog.show();
        listener.onAdShow();
    }

    /**
     * Takes the shown ad off the screen, as its close button does.
     */
    public void dismiss() {
        // Does nothing if no ad has been shown yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void click(@NonNull Activity activity) {
        if (ad == null) {
            return;
        }
        String storeId = ad.optString("store_id", "");
        String clickId = ad.optString("click_id", "");
        // A click is recorded only with consent and with both ids non-empty; onAdClick still fires
        // even when nothing is recorded or opened.
        if (gdprConsent && !storeId.isEmpty() && !clickId.isEmpty()) {
            Utilities.recordInHouseClick(activity, storeId, clickId);
        }
        String url = ad.optString("url", "");
        if (!url.isEmpty()) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        listener.onAdClick();
    }
}
