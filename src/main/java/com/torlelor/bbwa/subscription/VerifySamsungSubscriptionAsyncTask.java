/*
 * Checks a stored subscription against a web service on a background thread and retries with
 * growing, randomized sleeps. start reads the stored response and type from ConfigManager and
 * launches a task only when no other is running, using a static flag shared by all instances.
 * doInBackground keeps sending validation requests and stores the first complete response. It
 * stops on success, on a non-network error, or when retries run out, then clears the flag and
 * sends a local broadcast.
 */
package com.torlelor.bbwa.subscription;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torlelor.bbwa.R;
import com.torlelor.bbwa.config.ConfigManager;
import com.torlelor.bbwa.dataobjects.SubscriptionResponse;
import com.torlelor.bbwa.webservices.WebServiceManager;
import com.google.gson.Gson;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestClientException;

public class VerifySamsungSubscriptionAsyncTask
    extends AsyncTask<SubscriptionResponse, Void, Void> {

  /**
   * Shared by every instance, so at most one verification runs at a time across the app.
   */
  private static AtomicBoolean isRunning = new AtomicBoolean(false);
  private Context context;
  private int retryCount = 0;
  private int backoff = 0;
  private String subsType;

  private VerifySamsungSubscriptionAsyncTask(Context context, String type) {
    this.context = context;
    // The number of extra attempts after the first one, and the budget that handleBackoffAndRetry
    // counts down.
    retryCount = context.getResources().getInteger(R.integer.subscription_submit_retry_limit);
    backoff = context.getResources().getInteger(R.integer.subscription_submit_retry_backoff_ms);
    this.subsType = type;
  }

  public static boolean start(Context context) {
    boolean isStarted = true;
    SubscriptionResponse subscriptionResponse =
        ConfigManager.getInstance(context).getSubscriptionResponse();
    String subsType = ConfigManager.getInstance(context).getSubscriptionType();
    if (subscriptionResponse != null && subscriptionResponse.isValid()
        && ("SamsungPreview".equals(subsType) || TextUtils.isEmpty(subsType))) {
      // If a task is already running, no new one is created, but start still returns true because
      // the inputs were acceptable.
      if (isRunning.compareAndSet(false, true)) {
        new VerifySamsungSubscriptionAsyncTask(context, subsType)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subscriptionResponse);
      }
    } else {

      isStarted = false;
    }
    return isStarted;
  }

  public static boolean isRunning() {
    return isRunning.get();
  }

  @Override
  protected Void doInBackground(SubscriptionResponse... params) {
    SubscriptionResponse
        subscriptionResponse = params[0];

    do {
      try {

        // An empty stored type is saved back as SamsungPreview once verification succeeds.
        if (subscriptionResponse != null && TextUtils.isEmpty(subsType)) {
          subsType = "SamsungPreview";
        }

        ResponseEntity<String> response = WebServiceManager.getInstance(context)
            .requestSubscriptionValidation(subscriptionResponse);

        if (response != null) {
          HttpStatus statusCode = response.getStatusCode();
          if (statusCode == HttpStatus.OK) {
            Gson gson = WebServiceManager.getGsonInstance();
            SubscriptionResponse subscriptionResponse1 =
                gson.fromJson(response.getBody(), SubscriptionResponse.class);

            // Only accept a complete response: token, start and end dates must all be present
            if (subscriptionResponse1 != null
                && subscriptionResponse1.isValid()
                && subscriptionResponse1.getToken() != null
                && subscriptionResponse1.getStartDate() != null
                && subscriptionResponse1.getEndDate() != null) {
              ConfigManager.getInstance(context)
                  .setSubscriptionResponse(subscriptionResponse1, subsType);
              // Back issues are marked as purchased only after a complete response has been
              // stored.
              ConfigManager.getInstance(context).setBackIssuesPurchased(true);
              break;
            }
          }
        }

      } catch (RestClientException rce) {
        final ConnectivityManager
            connectivityManager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // This is true whenever the network is connected, or when it is connecting and retries
        // remain. A continue inside a do-while still runs handleBackoffAndRetry, so the retry
        // budget still caps the number of attempts.
        if ((netInfo != null && netInfo.isConnected() && retryCount > 0) || (netInfo != null
                                                                             && netInfo
                                                                                 .isConnected())
            || (netInfo != null && netInfo.isConnectedOrConnecting()
                && retryCount > 0)) {
          continue;
        } else {
          break;
        }
      } catch (Exception e) {
        break;
      }
    } while (handleBackoffAndRetry());
    // The flag is cleared before the broadcast, so receivers calling isRunning see false.
    isRunning.set(false);

    Intent subscriptionVerifyComplete =
        new Intent(context.getString(R.string.ACTION_SUBSCRIPTION_VERIFICATION_COMPLETE));
    LocalBroadcastManager.getInstance(context).sendBroadcast(subscriptionVerifyComplete);
    return null;
  }

  /**
   * Tries to handle the backoff and retries.  Returns true if a retry is needed, false otherwise.
   */
  private boolean handleBackoffAndRetry() {
    boolean shouldRetry = false;

    if (retryCount > 0) {
      retryCount--;
      // Backoff a random amount
      Random random = new Random();
      // The delay grows with each retry. For example, a 2000 ms start with a random 400 sleeps
      // 2400 ms, and the next retry then sleeps 2400 ms plus up to 999 ms more.
      backoff = backoff + random.nextInt(1000);
      try {
        Thread.sleep(backoff);
      } catch (InterruptedException ie) {
        // This keeps the thread's interrupt status. The method still reports a retry, so the loop
        // goes on after a shortened sleep.
        Thread.currentThread().interrupt();
      }
      shouldRetry = true;
    }
    return shouldRetry;
  }


}
