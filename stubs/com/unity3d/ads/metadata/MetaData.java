// Stand-in for the Unity Ads SDK (not served by any registry reached here): only the members this project calls.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/** Committed values are only logged (tag UnityAds). */
public class MetaData {
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public MetaData(Context context) {}

    public void set(String key, Object value) { values.put(key, value); }

    public void commit() { Log.d("UnityAds", "MetaData commit " + values); }
}
