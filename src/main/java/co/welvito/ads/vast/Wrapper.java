/*
 * A VAST wrapper: its trimmed VASTAdTagURI text, null when missing or blank, plus the wrapper's
 * own non-blank Error texts, which VASTHelper.trackVastError calls.
 */
package co.welvito.ads.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public class Wrapper {
    @Nullable private final String vastAdTagUri;
    @NonNull private final List<String> errors;

    Wrapper(@Nullable String vastAdTagUri, @NonNull List<String> errors) {
        this.vastAdTagUri = vastAdTagUri;
        this.errors = errors;
    }

    /**
     * Where the next VAST document of the chain is.
     */
    @Nullable
    public String getVastAdTagUri() {
        return vastAdTagUri;
    }

    @NonNull
    public List<String> getErrors() {
        return errors;
    }
}
