/*
 * Wraps a loaded myTarget native ad for the mediation layer, reading every text, image and rating
 * value straight from the ad's banner. attachToView adds a new media view, filled with the banner
 * image bitmap, to the NativeAdView's media area, and registers the whole view as the clickable
 * area. detachFromView undoes both steps and does nothing when no view is attached.
 */
package co.welvito.ads.mediation.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.my.target.nativeads.views.MediaAdView;

import java.util.ArrayList;
import java.util.List;

final public class MyTargetNativeAd extends NativeAd {

    private com.my.target.nativeads.NativeAd providerAd;

    private NativeAdView view;

    private MediaAdView mediaAdView;

    protected MyTargetNativeAd(Context context, com.my.target.nativeads.NativeAd providerAd) {
        super(context);
        this.providerAd = providerAd;
    }

    @Override
    public String getTitle() {
        return providerAd.getBanner().getTitle();
    }

    @Override
    public String getDescriptionText() {
        return providerAd.getBanner().getDescription();
    }

    @Override
    public String getIconUrl() {
        return providerAd.getBanner().getIcon().getUrl();
    }

    @Override
    public float getIconWidth() {
        return providerAd.getBanner().getIcon().getWidth();
    }

    @Override
    public float getIconHeight() {
        return providerAd.getBanner().getIcon().getHeight();
    }

    @Override
    public String getImageUrl() {
        return providerAd.getBanner().getImage().getUrl();
    }

    @Override
    public float getImageWidth() {
        return providerAd.getBanner().getImage().getWidth();
    }

    @Override
    public float getImageHeight() {
        return providerAd.getBanner().getImage().getHeight();
    }

    @Override
    public String getCtaText() {
        return providerAd.getBanner().getCtaText();
    }

    /**
     * No click or impression URL is exposed; instead, the SDK is given the view itself in
     * attachToView.
     */
    @Override
    public String getClickUrl() {
        return null;
    }

    @Override
    public String getImpressionTrackingUrl() {
        return null;
    }

    @Override
    public float getStarRaiting() {
        return providerAd.getBanner().getRating();
    }

    public void attachToView(NativeAdView view) {
        this.view = view;
        // A new MediaAdView is made on every attach, and detach removes only the latest one, so
        // detachFromView has to run between two attaches.
        mediaAdView = new MediaAdView(context);
        view.getMediaLayout().addView(mediaAdView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaAdView.getImageView().setImageBitmap(providerAd.getBanner().getImage().getData());
        List<View> clickableViews = new ArrayList<>();
        // The root view is the only clickable view handed to the SDK.
        clickableViews.add(view);
        providerAd.registerView(this.view , clickableViews);
    }

    public void detachFromView() {
        if (view != null) {
            if (mediaAdView!=null) {
                view.getMediaLayout().removeView(mediaAdView);
            }
            // The view is unregistered even when no media view was created.
            providerAd.unregisterView();
            view = null;
        }
    }

}
