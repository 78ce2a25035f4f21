/*
 * Static string helpers: null-or-empty checks with a default value, trimming one path separator
 * from each end, and reading a whole stream into a string.
 */
package com.selnedor.game.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StringUtils {
    public static boolean IsNullOrEmpty(String theValue){
        return (null == theValue || theValue.isEmpty());
    }

    /**
     * Returns theValue unless it is null or empty. Otherwise it returns defaultValue, with a null
     * default turned into "", so the result is never null.
     */
    public static String DefValue(String theValue, String defaultValue) {
        if (StringUtils.IsNullOrEmpty(theValue)) {
            return defaultValue == null ? "" : defaultValue;
        }
        return theValue;
    }

    /**
     * Removes at most one separator from each end: "/a/b/" gives "a/b", "//a" gives "/a", and "/"
     * gives "". stringIn must not be null.
     */
    public static String trimPathSeparators(String stringIn) {
        String stringRet = stringIn;
        if (stringIn.isEmpty()) {
            return stringRet;
        }

        if (stringIn.charAt(0) == File.separatorChar) {
            stringRet = stringIn.substring(1);
        }
        if (!stringRet.isEmpty() && stringRet.charAt(stringRet.length()-1) == File.separatorChar) {
            stringRet = stringRet.substring(0, stringRet.length()-1);
        }
        return stringRet;
    }

    /**
     * Lines are joined without line breaks, so "a\nb" becomes "ab". The platform default charset
     * is used. A read error is printed and the text read so far is returned. Closing the reader
     * also closes is.
     */
    public static String toString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null)
                sb.append(line);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return sb.toString();
    }
}
