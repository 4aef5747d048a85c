package co.welvito.ads.mediation;

import androidx.annotation.NonNull;

import co.welvito.ads.base.BaseResponse;
import co.welvito.ads.base.WebServiceCallback;

/**
 * Uploads stored SDK logs to the server.
 */
public interface SdkLogWebService {
    void sendLog(@NonNull LogRequest request, @NonNull WebServiceCallback<BaseResponse> callback);
}
