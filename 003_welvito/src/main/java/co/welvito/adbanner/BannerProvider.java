/*
 * Contract that the populator builds by reflection and the banner manager drives: SDK setup
 * against a container, lifecycle updates, loading and refresh, plus state, RTB id, minimum API
 * level and supported sizes.
 */
package co.welvito.adbanner;

import android.app.Activity;
import android.content.Context;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;

import java.util.Set;

public interface BannerProvider {
    AdProviderDTO getProviderDTO();
    void initializeProviderSDK(final Context context, final BannerAdContainer bac);
    void updateProviderSDK(final ProviderUpdateAction action, final Activity activity);
    void loadNextAd();
    void setAutoRefresh(boolean autoRefresh);
    int getInitializationState();
    int getRtbProviderId();
    int getMinAndroidApiVer();
    Set<AdSize> getSupportedSizes();
}
