/*
 * Casts an Object to boolean or String, mapping null to false or an empty string; any other type
 * makes the cast throw.
 */
package com.selnedor.game.util;

public final class Convert
{
    public static final boolean toBoolean(Object obj)
    {
        return obj == null ? false : Boolean.class.cast(obj).booleanValue();
    }
    public static final String toString(Object obj)
    {
        return obj == null ? "" : String.class.cast(obj);
    }
}
