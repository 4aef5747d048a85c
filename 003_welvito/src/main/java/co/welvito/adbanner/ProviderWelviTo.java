/*
 * Banner provider backed by the library's own RTB BannerAdView. init configures the view from the
 * banner WelviToContext, with location, GDPR consent, size and the SDK key plus DTO options, then
 * registers itself as listener and starts a load. The view's callbacks feed the base class:
 * onAdLoad records the RTB provider id and calls loadSuccess, which leads to adToView; a failure
 * goes to failLoad and a click to click. It needs no external SDK, so it always reports itself as
 * installed.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.widget.LinearLayout;

import co.welvito.ads.rtb.BannerAdEventListener;
import co.welvito.ads.rtb.BannerAdView;
import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.GDPRUserConsent;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.TargetingParam;
import co.welvito.init.WelviTo;

import java.util.HashSet;
import java.util.Set;

public class ProviderWelviTo extends BannerProviderBase implements BannerAdEventListener {

    private BannerAdView mBannerAdView;
    /**
     * Stays 0 until the first onAdLoad and is replaced on every later load.
     */
    private int rtbProviderId = 0;

    /**
     * Read through reflection by the populator; always true.
     */
    static boolean isProviderInstalled() {
        return true;
    }

    ProviderWelviTo(AdProviderDTO providerDTO) {
        super(providerDTO);
    }

    @Override
    public void updateProviderSDK(final ProviderUpdateAction action, final Activity activity) {
        // DESTROY detaches this provider from the view and drops it, so a late callback of the
        // view goes nowhere and loadNextAd and adToView become no-ops afterwards.
        if (mBannerAdView == null) return;

        // Only DESTROY is handled; any other action leaves the view as it is.
        switch (action) {
            case DESTROY:
                mBannerAdView.setBannerAdEventListener(null);
                mBannerAdView = null;
                break;
        }
    }

    @Override
    public void loadNextAd() {
        if (mBannerAdView == null) return;
        mBannerAdView.load();
    }

    @Override
    void init(Context context) {
        WelviToContext aContext = WelviTo.getWelviToContextForBanner(mBac.manager);

        mBannerAdView = new BannerAdView(mBac.getContext());

        String lat = aContext.getTargetingParam("latitude");
        String lon = aContext.getTargetingParam("longitude");
        // Location targeting is applied only when getLocation returns a location for the two
        // strings.
        Location location = TargetingParam.getLocation(lat, lon);
        if (location != null) {
            mBannerAdView.setLocation(location);
        }

        // Consent is sent only where GDPR applies, and counts as given only for CONSENT; any other
        // value sends false.
        if (aContext.isGDPRApplicable()) {
            mBannerAdView.setGdprConsent(aContext.getGdprUserConsent() == GDPRUserConsent.CONSENT);
        }

        mBannerAdView.setSize(getAdSize());

        mBannerAdView.setKey(aContext.getSdkKey(), getProviderDTO().getOptions());

        mBannerAdView.setBannerAdEventListener(this);

        // The load starts after the listener is set, so every callback reaches this provider.
        loadNextAd();
    }

    BannerAdView.BannerSize getAdSize() {
        // Every size except 300x250 falls back to 320x50, including BANNER_NOT_DEFINED, which
        // passes the base class's size check.
        switch (mBac.getSize()) {
            case BANNER_300x250: return new BannerAdView.BannerSize(300, 250);
            default: return new BannerAdView.BannerSize(320, 50);
        }
    }

    @Override
    void adToView() {
        if (mBannerAdView == null) return;
        // A container without layout params wraps the banner's height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                mBac.getLayoutParams() == null ? LinearLayout.LayoutParams.WRAP_CONTENT : mBac.getLayoutParams().height
        );
        mBac.addView(mBannerAdView, params);
    }

    @Override
    public int getRtbProviderId() {
        return rtbProviderId;
    }

    @Override
    public Set<AdSize> getSupportedSizes() {
        // A new set is built on each call. Leaving out 300x50 and 728x90 makes
        // initializeProviderSDK fail those containers before init.
        Set<AdSize> sizes = new HashSet<>();

        sizes.add(AdSize.BANNER_300x250);
        sizes.add(AdSize.BANNER_320x50);

        return sizes;
    }

    @Override
    public void onAdLoad(int providerId) {
        // The id is stored before loadSuccess so that getRtbProviderId already returns it while
        // loadSuccess informs the manager.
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
