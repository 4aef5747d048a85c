/*
 * Holds one ad provider's settings: identity, eCPM and weight as strings, main credentials,
 * per-type zones, optional options text, show-limit counters and a list of banner sizes with their
 * own credentials. Callers record each display with incShow and ask shouldShow whether the show
 * cap still allows another. getBannerForSize picks size-specific credentials from the list that
 * addSize keeps.
 */
package co.welvito.ads.mediation.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provider settings model with credentials, show limits, zones
 * and a list of banner sizes with their own credentials
 */
public final class AdProviderDTO implements IAdProviderDTO {
    private String providerName;
    private String providerId;

    private String weight;
    private String ecpm;

    private String appId;
    private int appIdInt;
    private String appKey;

    private int maxShows;
    private int inactiveTimeout;
    private int showCount;
    /**
     * Seconds since the epoch at the last incShow, compared with inactiveTimeout in shouldShow.
     */
    private long lastShowTime;

    private List<BannerSize> sizes;
    private String options;

    private Map<String, String> zones;

    public AdProviderDTO() {
        this.maxShows = 0;
        this.inactiveTimeout = 0;
        this.showCount = 0;
        this.lastShowTime = 0;
        this.options = null;

        this.sizes = new ArrayList<>();
        this.zones = new HashMap<>();
    }


    @Override
    public String getProviderName() {
        return providerName;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getProviderWeight() {
        return weight;
    }

    @Override
    public String getProviderECPM() {
        return ecpm;
    }

    @Override
    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    @Override
    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }


    @Override
    public void setProviderWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public void setProviderECPM(String ecpm) {
        this.ecpm = ecpm;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }


    @Override
    public String getAppId() {
        return appId;
    }

    public void setAppIdInt(int appIdInt) {
        this.appIdInt = appIdInt;
    }

    public int getAppIdInt() {
        return appIdInt;
    }

    @Override
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }


    @Override
    public String getAppKey() {
        return appKey;
    }

    public int getMaxShows() {
        return maxShows;
    }

    public void setMaxShows(int maxShows) {
        this.maxShows = maxShows;
    }

    public int getInactiveTimeout() {
        return inactiveTimeout;
    }

    public void setInactiveTimeout(int inactiveTimeout) {
        this.inactiveTimeout = inactiveTimeout;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Map<String, String> getZones() {
        return zones;
    }

    public String getZone(String type) {
        if (type == null) {
            return null;
        }

        return zones.get(type);
    }

    public void incShow() {
        showCount++;
        // Stored in whole seconds, so inactiveTimeout is measured in seconds as well.
        lastShowTime = (new Date().getTime() / 1000);
    }

    public boolean shouldShow() {
        // A zero in either limit turns capping off. Otherwise, with maxShows 3 and inactiveTimeout
        // 60, the check after the third show returns false until 60 seconds have passed since that
        // show, then resets the count and returns true.
        if (maxShows == 0 || inactiveTimeout == 0 ) {
            return true;
        }

        if (showCount < maxShows) {
            return true;
        }

        long currentTime = (new Date().getTime() / 1000);
        if ((currentTime - lastShowTime) >= inactiveTimeout) {
            showCount = 0;
            return true;
        }

        return false;
    }

    public void resetBan() {
        showCount = 0;
    }

    public void addSize(int width, int height, String appId, String appKey) {
        BannerSize size = new BannerSize();
        size.width = width;
        size.height = height;
        size.appId = appId;
        size.appKey = appKey;

        // A new size goes to the front only if it is wider than the current first entry, otherwise
        // to the end; adding widths 300, 728, 320 gives 728, 300, 320, so the list is not fully
        // sorted.
        int position = sizes.size();
        if (position > 0) {
            BannerSize oldSize = sizes.get(0);
            if (size.width > oldSize.width) {
                position = 0;
            }
        }
        sizes.add(position, size);
    }

    public BannerSize getBannerForSize(int width, int height) {

        // Starts from the provider's main credentials, which are returned when no size fits or
        // when both requested dimensions are zero or less.
        BannerSize out = new BannerSize();
        out.width = width;
        out.height = height;
        out.appId = this.getAppId();
        out.appKey = this.getAppKey();

        if (width <= 0 && height <= 0) {
            return out;
        }

        for (BannerSize size : sizes) {
            // A non-positive requested dimension is ignored, and the first entry that fits within
            // the request wins. For a 320x100 request against 728x90 then 320x50, the 728x90 entry
            // is skipped and 320x50 is returned.
            if ((width < size.width && width > 0) || (height < size.height && height > 0)) {
                continue;
            }
            out = size;
            break;
        }

        return out;
    }


    /**
     * Fields are package-private and set directly by addSize; other callers only read them through
     * the getters.
     */
    public static class BannerSize {
        int width;
        int height;
        String appId;
        String appKey;

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }


}
