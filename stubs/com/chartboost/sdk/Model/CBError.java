// Stand-in for the Chartboost SDK (not served by any registry reached here): only the members this project calls.
package com.chartboost.sdk.Model;

public final class CBError {
    private CBError() {}

    public enum CBImpressionError { NO_AD_FOUND }

    public enum CBClickError { URI_INVALID }
}
