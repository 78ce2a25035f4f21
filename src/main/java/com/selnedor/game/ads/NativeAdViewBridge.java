/*
 * Moves, shows, hides and removes one Android view that sits over the game's surface, forwarding
 * every change to the UI thread through the activity. Each posted runnable takes syncLock and
 * re-checks adView, because destroy() sets it to null under the same lock and a change queued
 * earlier may run after that. Once destroyed, every call does nothing and getView returns null.
 */
package com.selnedor.game.ads;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selnedor.game.shared.GameActivityBase;

/**
 * implements a bridge between the GLSurface overlay system and the native advert view
 */
public class NativeAdViewBridge implements NativeAdViewBridgeInterface {

    /**
     * This guards adView between the posted UI runnables and getView callers on other threads.
     */
    protected Object syncLock = new Object();
    protected View adView;                      // the container view for the ad
    protected GameActivityBase gameActivity;    // main activity object for ui-thread handling

    public NativeAdViewBridge(GameActivityBase gameActivity, View adView) {
        this.adView = adView;
        this.gameActivity = gameActivity;
    }

    //----------------------------------------------------------------------------------------------------------
    public void setPosition(final int x, final int y, final int width, final int height){

        if(adView==null || gameActivity==null) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() { public void run() {

            // Width and height size the view, and the margins place its top-left corner. For
            // example, setPosition(10, 20, 300, 250) gives a 300×250 view 10 from the parent's
            // left and 20 from its top, with NO_GRAVITY keeping the margins measured from the
            // top-left.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.NO_GRAVITY);
            params.topMargin = y;
            params.leftMargin = x;

            synchronized (syncLock) {
                if(adView!=null) {
                    adView.setLayoutParams(params);
                }
            }

        }});
    }

    //----------------------------------------------------------------------------------------------------------
    public void setVisibility(final int visibility) {

        if(adView==null || gameActivity==null) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() { public void run() {

            synchronized (syncLock) {
                if(adView!=null) {
                    adView.setVisibility(visibility);
                }
            }
        }});
    }

    //-------------------------------------------------------
    public void destroy() {

        if(adView==null) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            public void run() {

                synchronized (syncLock) {

                    if(adView==null) {
                        return;
                    }

                    // The view is hidden before it is detached. beforeDestroy runs after the view
                    // has left its parent but while adView is still set, so a subclass can still
                    // reach it.
                    adView.setVisibility(View.GONE);

                    if(adView.getParent() instanceof ViewGroup)
                        ((ViewGroup)adView.getParent()).removeView(adView);

                    beforeDestroy();

                    adView = null;
                }
            }
        });
    }

    //-------------------------------------------------------
    public void beforeDestroy() {
    }

    //----------------------------------------------------------------------------------------------------------
    public View getView() {
        synchronized (syncLock) {
            return adView;
        }
    }
}
