/*
 * Installs a process-wide handler for uncaught exceptions and then passes each exception to the
 * previously installed default handler. Before passing it on, it scans the stack trace for frames
 * containing a fixed marker substring. If one matches, it creates an empty file in the app files
 * directory, named with the app's version code. register must run first, because it stores the
 * activity and the previous handler in the static fields the handler reads.
 */
package com.selnedor.game.util;

import android.content.Context;

import com.selnedor.game.shared.GameActivityBaseCore;

import java.io.File;
import java.io.IOException;

public class UncaughtExceptionHelper {

    private static final String TAG = UncaughtExceptionHelper.class.toString();
    private static GameActivityBaseCore gameActivity;
    private static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler ;
    private static final String GAME_ENGINE_CRASH_REPORT_URL = "http://crash-reports.example/game_engine_crash_report";

    /**
     * Anything thrown by process is printed and swallowed, so the previous handler still runs and
     * normal crash handling continues.
     */
    private static Thread.UncaughtExceptionHandler myUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                process(gameActivity, thread, e);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            defaultUncaughtExceptionHandler.uncaughtException(thread, e);
        }
    };

    public static void register(GameActivityBaseCore gameActivity_in) {
        gameActivity = gameActivity_in;
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // setup handler for uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(myUncaughtExceptionHandler);
    }

    private static void process(GameActivityBaseCore gameActivity_in, Thread thread, Throwable e){

        // Only the frames of the thrown exception are scanned, not those of its causes. The first
        // frame whose text contains the marker sets the flag.
        boolean is_crashed_in_unity_code = false;
        StackTraceElement[] frames = e.getStackTrace();
        if (null != frames && frames.length > 0) {
            for (StackTraceElement frame : frames) {
                String element = frame.toString();
                if (null != element && !element.isEmpty()) {
                    if (element.contains("unity3d")) {
                        is_crashed_in_unity_code = true;
                        break;
                    }
                }
            }
        }

        if (is_crashed_in_unity_code) {
            Context context = gameActivity.getApplicationContext();

            final String prefix = "unity_ads_crash_";
            // The file name is tied to the version code: code 42 gives the prefix followed by
            // "42", so there is one file per app version. An existing file is left alone, and
            // creation errors are ignored.
            final String postfix = String.valueOf(gameActivity.getVersionCode());
            final String fileName = prefix + postfix;

            final File f = new File(context.getFilesDir(), fileName);

            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e1) {
                }
            }

        }
    }
}
