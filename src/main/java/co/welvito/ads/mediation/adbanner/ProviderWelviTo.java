/*
 * Wraps an RTB banner view as a mediation banner provider. init stores the zone, builds a
 * BannerAdView, applies location, GDPR consent, size and SDK key, and registers this object as the
 * listener before requesting the first ad. loadNextAd requests another ad for the same zone, and
 * adToView places the view in the banner container. The view's load and click events are passed on
 * to the base class, and a DESTROY update detaches the view so later calls do nothing.
 */
package co.welvito.ads.mediation.adbanner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import co.welvito.ads.base.SdkPlugin;
import co.welvito.ads.mediation.WelviTo;
import co.welvito.ads.mediation.AdNetworkConfig;
import co.welvito.ads.mediation.MediationContext;
import co.welvito.ads.mediation.common.GDPRUserConsent;
import co.welvito.ads.mediation.common.ProviderUpdateAction;
import co.welvito.ads.mediation.common.TargetingParam;
import co.welvito.ads.rtb.BannerAdEventListener;
import co.welvito.ads.rtb.BannerAdView;

import java.util.HashSet;
import java.util.Set;

public class ProviderWelviTo extends BannerProviderBase implements BannerAdEventListener {
    
    /**
     * Stays 0 until the first onAdLoad stores the id of the provider that served the banner.
     */
    private int rtbProviderId=0;

    @Nullable
    private BannerAdView mBannerAdView;
    /**
     * The zone given to init, which may be null, is kept so that every loadNextAd requests the
     * same zone.
     */
    @Nullable
    private String zone=null;

    static boolean isProviderInstalled() {
        return true;
    }

    ProviderWelviTo(MediationContext mediationContext, AdNetworkConfig adNetworkConfig, Listener listener, BannerProvider.BannerInfoProvider bannerInfoProvider) {
        super(mediationContext, adNetworkConfig, listener, bannerInfoProvider);
    }


    @Override
    public void updateProviderSDK(ProviderUpdateAction action, Activity activity) {
        // Before init or after DESTROY there is no view, and any action other than DESTROY leaves
        // the view unchanged.
        if (mBannerAdView == null) {
            return;
        }

        // DESTROY detaches this provider from the view and drops the reference, so a late callback
        // of the view goes nowhere. After that, loadNextAd and adToView return without doing
        // anything until init runs again.
        if (action == ProviderUpdateAction.DESTROY) {
            mBannerAdView.setBannerAdEventListener(null);
            mBannerAdView = null;
        }
    }

    public void loadNextAd() {
        if (mBannerAdView == null) {
            return;
        }

        mBannerAdView.load(zone);
    }

    void init(Context context, @Nullable String zone) {

        this.zone=zone;

        MediationContext mediationContext = getMediationContext();

        // Each call to init builds a new view and replaces the one held before.
        mBannerAdView = new BannerAdView(context);

        String lat=mediationContext.getTargetingParam("latitude");
        String lon=mediationContext.getTargetingParam("longitude");
        // A location is set only when TargetingParam.getLocation returns one for the latitude and
        // longitude parameters.
        Location location=TargetingParam.getLocation(lat,lon);
        if (location!=null) {
            mBannerAdView.setLocation(location);
        }

        if (mediationContext.isGDPRApplicable()) {
            // Consent is set only where GDPR applies, and it is true only for CONSENT.
            mBannerAdView.setGdprConsent(mediationContext.getGdprUserConsent()== GDPRUserConsent.CONSENT);
        }

        SdkPlugin sdkPlugin = SdkPlugin.fromName(WelviTo.pluginName());

        mBannerAdView.setSize(getAdSize());
        mBannerAdView.setKey(mediationContext.getSdkKey(), getAdNetworkConfig().getOptions(), sdkPlugin);
        mBannerAdView.setBannerAdEventListener(this);

        // The first load comes last, after size, key and listener are set, so the request carries
        // the full configuration and its result reaches this provider.
        loadNextAd();
    }

    BannerAdView.BannerSize getAdSize() {

        // Only BANNER_300x250 maps to a 300×250 size; every other size, BANNER_320x50 among them,
        // falls through to 320×50.
        switch (getBannerInfoProvider().getSize()) {

            case BANNER_300x250:
                return new BannerAdView.BannerSize(300, 250);
        }

        return new BannerAdView.BannerSize(320, 50);
    }

    void adToView() {
        if (mBannerAdView==null) {
            return;
        }
        // The banner fills the container's width, and its height is the container height in pixels
        // taken from the banner info provider.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getBannerInfoProvider().getContainerHeightPx());
        addView(mBannerAdView, params);
    }

    public int getRtbProviderId() { return rtbProviderId; }

    @Override
    public Set<AdSize> getSupportedSizes() {
        // A new set is built on each call, and its two sizes match what getAdSize can return.
        Set<AdSize> adSizes = new HashSet<>();
        adSizes.add(AdSize.BANNER_300x250);
        adSizes.add(AdSize.BANNER_320x50);
        return adSizes;
    }

    @Override
    public void onAdLoad(int providerId) {
        // The id is stored before loadSuccess, so the base class can read it while handling the
        // load.
        rtbProviderId = providerId;
        loadSuccess();
    }

    @Override
    public void onAdFailedToLoad(String error) {
        failLoad(error);
    }

    @Override
    public void onAdClicked() {
        click();
    }
}
