/*
 * Pairs a download's request parameters with whether it succeeded; AsyncHttpFileRequest sets the
 * flag after creating it.
 */
package com.selnedor.game.util;

public class AsyncHttpFileRequestResult
{
    public AsyncHttpFileRequestResult(boolean succ, AsyncHttpFileRequestParam request_params)
    {
        this.succeded = succ;
        this.request_params = request_params;
    }
    public boolean succeded;
    public AsyncHttpFileRequestParam request_params;
}
