// Stand-in for the Smaato SDK (outside code, not served here): the members the SDK's adapter calls.
// It serves each load at once with an ad made from the request itself.
package com.smaato.soma;

public enum ErrorCode {
    NO_ERROR,
    NO_AD_AVAILABLE
}
