/*
 * Reads public static fields of the app's BuildConfig class by name through reflection, given the
 * package that holds it.
 */
package com.selnedor.game.util;

public class BuildConfigAdapter
{
    public BuildConfigAdapter(String app_package)
    {
        try
        {
            // If the class isn't found m_build_cfg stays null, and getField then returns null for
            // every name.
            m_build_cfg = Class.forName(app_package + ".BuildConfig");
        }
        catch(ClassNotFoundException ex){}
    }
    public final Object getField(String field)
    {
        if(m_build_cfg == null) return null;
        try
        {
            return m_build_cfg.getField(field).get(null);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    private Class<?> m_build_cfg = null;
}
