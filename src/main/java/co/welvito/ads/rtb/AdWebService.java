package co.welvito.ads.rtb;

import androidx.annotation.NonNull;

import co.welvito.ads.base.WebServiceCallback;

/**
 * Fetches one RTB ad; the callback gets the reply's raw JSON text.
 */
public interface AdWebService {
    void getRtbAd(@NonNull RtbAdRequest request, @NonNull WebServiceCallback<String> callback);
}
