/*
 * Turns an exception from a web request into one of the WebResponseResult error codes. For
 * network-level failures it also decides whether the caller should try again after a randomized
 * pause. The handler keeps a remaining retry budget and a growing backoff delay as mutable state,
 * so one instance follows one request through its attempts, and each retry uses up one unit of
 * budget and lengthens the delay.
 */
package com.torlelor.bbwa.webservices;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torlelor.bbwa.app.BusinessweekApplication;
import com.google.gson.JsonSyntaxException;

import java.util.Random;

import org.springframework.web.client.RestClientException;

public class WebRequestExceptionHandler
{
    /**
     * Remaining retries; each backoff decrements it, so ERROR_RETRY can be returned at most this
     * many times per instance.
     */
    protected int retryCount;
    /**
     * Delay in milliseconds handed to Thread.sleep; it grows on every retry and is never reset.
     */
    protected int backoff;

    public WebRequestExceptionHandler(int retryCount, int backoff)
    {
        this.retryCount = retryCount;
        this.backoff = backoff;
    }

    public int handleWebRequestErrorWithRetryLogic(Exception exception)
    {
        // This value survives only when a backoff pause actually happened, telling the caller to
        // repeat the request.
        int errorType = WebResponseResult.ERROR_RETRY;

        if (exception instanceof RestClientException)
        {
            boolean isConnected = false;
            boolean isConnectedOrConnecting = false;
            ConnectivityManager cm = (ConnectivityManager)BusinessweekApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();

            if (null != ni)
            {
                isConnected = ni.isConnected();
                isConnectedOrConnecting = ni.isConnectedOrConnecting();
            }

            // With no active network, or one that is neither connected nor connecting, the call
            // fails at once without spending a retry.
            if (null == ni || (!isConnected && !isConnectedOrConnecting))
            {
                errorType = WebResponseResult.ERROR_NO_CONNECTION;
            }
            else if (isConnected && retryCount > 0)
            {
                if (!handleBackoffAndRetry())
                {
                    errorType = WebResponseResult.ERROR_NETWORK_ISSUE;
                }
            }
            else if (isConnected)
            {
                // Connected but out of retries, so the failure is blamed on the server. Example: a
                // budget of 2 on a connected device yields RETRY, RETRY, then SERVER_FAILURE.
                errorType = WebResponseResult.ERROR_SERVER_FAILURE;
            }
            else if (isConnectedOrConnecting && retryCount > 0)
            {
                if (!handleBackoffAndRetry())
                {
                    errorType = WebResponseResult.ERROR_NETWORK_ISSUE;
                }
            }
            else
            {
                errorType = WebResponseResult.ERROR_NO_CONNECTION;
            }
        }
        else if (exception instanceof JsonSyntaxException)
        {
            // Malformed JSON is never retried, whatever the connection state.
            errorType = WebResponseResult.ERROR_INVALID_RESPONSE;
        }
        else
        {
            errorType = WebResponseResult.ERROR_MISC;
        }

        return errorType;
    }

    protected boolean handleBackoffAndRetry()
    {
        boolean isRetry = false;
        if (retryCount > 0)
        {
            retryCount--;
            // Adds 0 to 999 ms on top of the previous delay. For example, a starting backoff of
            // 1000 becomes 1000 to 1999 on the first retry and at most 2998 on the second.
            Random rand = new Random();
            //Make it a little bit random
            backoff += rand.nextInt(1000);
            try
            {
                Thread.sleep(backoff);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that the interrupted sleep cleared; the retry is
                // still reported even if the pause was cut short.
                Thread.currentThread().interrupt();
            }
            isRetry = true;
        }

        return isRetry;
    }
}
