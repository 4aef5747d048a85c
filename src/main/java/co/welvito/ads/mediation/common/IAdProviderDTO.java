/*
 * Mutable view of a provider entry whose values are all strings, including the id, weight and
 * eCPM, so any numeric use needs parsing by the caller.
 */
package co.welvito.ads.mediation.common;

/**
 * A network's identity and credentials for one format.
 */
public interface IAdProviderDTO {
    String getProviderName();

    String getProviderId();

    String getProviderWeight();

    String getProviderECPM();

    void setProviderName(String providerName);

    void setProviderId(String providerId);

    void setProviderWeight(String weight);

    void setProviderECPM(String ecpm);

    void setAppId(String appId);

    String getAppId();

    void setAppKey(String appKey);

    String getAppKey();
}
