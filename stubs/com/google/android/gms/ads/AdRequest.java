// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AdRequest {
    private final Map<String, Bundle> extras;

    private AdRequest(Map<String, Bundle> extras) { this.extras = extras; }

    /** Shows the network extras, so the log of a load tells what was asked (e.g. npa). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AdRequest{");
        for (Map.Entry<String, Bundle> e : extras.entrySet()) {
            sb.append(e.getKey()).append(':');
            for (String k : e.getValue().keySet()) sb.append(' ').append(k).append('=').append(e.getValue().get(k));
        }
        return sb.append('}').toString();
    }

    public static final class Builder {
        private final Map<String, Bundle> extras = new LinkedHashMap<String, Bundle>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
            extras.put(adapter.getSimpleName(), new Bundle(bundle));
            return this;
        }

        public AdRequest build() { return new AdRequest(new LinkedHashMap<String, Bundle>(extras)); }
    }
}
