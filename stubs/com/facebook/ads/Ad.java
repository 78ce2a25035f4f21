// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the members this project calls.
package com.facebook.ads;

public interface Ad {
    String getPlacementId();
}
