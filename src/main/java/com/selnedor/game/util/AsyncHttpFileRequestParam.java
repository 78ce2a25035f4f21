/*
 * Holds one download's source URL in in and its destination file path in out.
 */
package com.selnedor.game.util;

public class AsyncHttpFileRequestParam
{
    public AsyncHttpFileRequestParam(String in, String out)
    {
        this.in = in;
        this.out = out;
    }
    public final String in;
    public final String out;
}
