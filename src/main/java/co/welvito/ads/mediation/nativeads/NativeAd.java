package co.welvito.ads.mediation.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import co.welvito.http.HttpClient;
import co.welvito.http.Request;
import co.welvito.http.SimpleHttpClient;

import java.util.Date;

/**
 * A native ad of any network: its texts, images and links, which the app lays out itself in a
 * NativeAdView.
 */
public abstract class NativeAd {
    private static final HttpClient httpClient = new SimpleHttpClient();

    protected final Context context;
    @Nullable
    private Date expiredDate;
    private boolean video;

    protected NativeAd(Context context) {
        this.context = context;
    }

    public abstract String getTitle();

    public abstract String getDescriptionText();

    public abstract String getIconUrl();

    public abstract float getIconWidth();

    public abstract float getIconHeight();

    public abstract String getImageUrl();

    public abstract float getImageWidth();

    public abstract float getImageHeight();

    public abstract String getCtaText();

    public abstract String getClickUrl();

    public abstract String getImpressionTrackingUrl();

    public abstract float getStarRaiting();

    /**
     * Tells the network that the ad was seen, by calling its impression URL.
     */
    public void trackImpression() {
        String url = getImpressionTrackingUrl();
        if (url != null) {
            httpClient.executeAsync(new Request.Builder(url).build());
        }
    }

    /**
     * Opens the ad's click URL.
     */
    public void displayAndHandleClick(Context context) {
        String url = getClickUrl();
        if (url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called when the ad is put into a view; networks that track their views override it.
     */
    void attachToView(NativeAdView nativeAdView) {
    }

    void detachFromView() {
    }

    protected void setExpiredDate(@Nullable Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    /**
     * True once the network's time for the ad has run out; such an ad should not be shown.
     */
    public boolean isExpired() {
        return expiredDate != null && new Date().after(expiredDate);
    }

    protected void setVideo(boolean video) {
        this.video = video;
    }

    /**
     * True when the ad's media is a video, shown in the view's media layout.
     */
    public boolean isVideo() {
        return video;
    }
}
