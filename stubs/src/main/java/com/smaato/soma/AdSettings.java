// Stand-in for the Smaato SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.smaato.soma;

public class AdSettings {
    private long publisherId;
    private long adspaceId;

    public void setPublisherId(long publisherId) { this.publisherId = publisherId; }
    public long getPublisherId() { return publisherId; }
    public void setAdspaceId(long adspaceId) { this.adspaceId = adspaceId; }
    public long getAdspaceId() { return adspaceId; }
}
