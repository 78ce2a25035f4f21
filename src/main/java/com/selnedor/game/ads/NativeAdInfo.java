/*
 * Holds the text, rating, images and view bridges of one loaded native ad, and clear() returns
 * every field to its default so the object can be filled again. Two static helpers give the banner
 * image size limits. getMaxNativeBannerImageSize takes one of the PROVIDER_ constants, such as the
 * value stored in provider, to choose its limit.
 */
package com.selnedor.game.ads;

import com.selnedor.game.util.ImageBuffer;

import java.util.ArrayList;

//=============================================================================================================================================================================
public class NativeAdInfo {
//=============================================================================================================================================================================

    //=============================================================================================================================================================================
    // constants

    /* NATIVE ADS */
    public static final String PROVIDER_FACEBOOK    = "f";
    /**
     * These are one-letter provider codes. getMaxNativeBannerImageSize matches PROVIDER_GOOGLE by
     * reference, so pass the constant itself rather than a string built at run time.
     */
    public static final String PROVIDER_MYTARGET    = "m";
    public static final String PROVIDER_GOOGLE      = "g";

    //member variables

    // all native ads
    public float                                                                stars                   = 0.0f;
    /**
     * This is width divided by height, e.g. a 1280×720 video gives 1280/720 ≈ 1.78; 0 is the
     * default and the value clear() restores.
     */
    public float                                                                video_aspect_x_to_y     = 0.0f;       // video view aspect ratio (x/y)
    public String                                                               body                    = null;
    public String                                                               price                   = null;
    public String                                                               title                   = null;
    public String                                                               subtitle                = null;
    public String                                                               provider                = null;
    public String                                                               call_to_action          = null;
    public String                                                               social_context          = null;
    public String                                                               filtered_out_reason     = null;
    /**
     * clear() only drops the two bridge references and does not call destroy() on them, so
     * removing their views is left to whoever holds the bridges.
     */
    public NativeAdViewBridgeInterface                                          ad_view_bridge          = null; // bridge to the native ad tile
    public NativeAdViewBridgeInterface                                          media_view_bridge       = null; // bridge to the native ad media view, if any
    public ImageBuffer                                                          icon                    = null;
    /**
     * This may be null and may hold null entries; clear() handles both.
     */
    public ArrayList<ImageBuffer>                                               images                  = null;

    //-------------------------------------------------------
	public void clear(){

        // Scalars and strings go back to their defaults. The icon and each non-null image get
        // their own clear() call before the references are set to null.
        stars                   = 0.0f;
        video_aspect_x_to_y     = 0.0f;
        body                    = null;
        price                   = null;
        title                   = null;
        subtitle                = null;
        provider                = null;
        call_to_action          = null;
        social_context          = null;
        filtered_out_reason     = null;

        ad_view_bridge          = null;
        media_view_bridge       = null;

        if(icon!=null){
            icon.clear();
            icon=null;
        }

        if(images!=null){
            for(ImageBuffer banner_image : images){
                if(banner_image!=null){
                    banner_image.clear();
                }
            }

            images=null;
        }
    }

    //----------------------------------------------------------------------------------------------------------
    static public int getMaxNativeBannerImageSize(String provider){
        // Returns 512 for PROVIDER_GOOGLE and 1024 for every other provider, including null. The
        // == compares references; since literals are interned, the constant or the literal "g"
        // matches, but an equal string built at run time gets 1024.
        return(provider == PROVIDER_GOOGLE ? 512 : 1024);
    }

    //-------------------------------------------------------
    static public int getMinNativeBannerImageSize(){
        // This is a fixed lower bound of 128 that does not depend on the provider.
        return 128;
    }

}
//=============================================================================================================================================================================
