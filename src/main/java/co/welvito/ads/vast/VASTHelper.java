package co.welvito.ads.vast;

import androidx.annotation.NonNull;

import co.welvito.http.HttpClient;
import co.welvito.http.Request;
import co.welvito.http.SimpleHttpClient;

/**
 * Tells a VAST document's error URLs that it could not be used.
 */
public class VASTHelper {
    @NonNull private final HttpClient httpClient = new SimpleHttpClient();

    /**
     * Calls every error URL of the document: its root's and those of its wrappers and inline ads.
     */
    public void trackVastError(@NonNull VAST vast) {
        for (String url : vast.getErrors()) {
            track(url);
        }
        for (Ad ad : vast.getAds()) {
            if (ad.getWrapper() != null) {
                for (String url : ad.getWrapper().getErrors()) track(url);
            }
            if (ad.getInLine() != null) {
                for (String url : ad.getInLine().getErrors()) track(url);
            }
        }
    }

    private void track(@NonNull String url) {
        httpClient.executeAsync(new Request.Builder(url).build());
    }
}
