// Stand-in for the myTarget SDK (not served by any registry reached here): only the members this project calls.
package com.my.target.nativeads.banners;

import com.my.target.common.models.ImageData;

/** A store (app install) ad with plain texts and grey placeholder images. */
public final class NativePromoBanner {
    private final ImageData icon = new ImageData(128, 128);
    private final ImageData image = new ImageData(1200, 627);

    /** Stand-in only. */
    public NativePromoBanner() {}

    public String getTitle() { return "Ad title"; }
    public String getDescription() { return "Ad body"; }
    public String getCtaText() { return "Install"; }
    public String getAdvertisingLabel() { return "Ad"; }
    public ImageData getIcon() { return icon; }
    public ImageData getImage() { return image; }
    /** "store" for ads leading to an app store ("web" otherwise). */
    public String getNavigationType() { return "store"; }
    public float getRating() { return 4.5f; }
    public String getCategory() { return "Games"; }
    public String getSubCategory() { return "Puzzle"; }
}
