package com.brarevio.internal.core;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Simple abstract class for making network requests.
 */
public abstract class NetworkRequest<T> implements Callable<T> {

  private static final String TAG = NetworkRequest.class.getSimpleName();

  protected SPXContext _ctx;

  private int _retry;

  private boolean _useHTTPS = false;

  /**
   * The retry budget is read once per instance from settings. Without a stored value it is 3
   * attempts.
   */
  protected NetworkRequest(SPXContext spxContext) {
    _ctx = spxContext;

    _retry = _ctx.getSettings().getInt("network_request.retry", 3);
  }

  public void setUseHTTPS(boolean value) {
    _useHTTPS = value;
  }

  /** Called before processing the request */
  protected abstract void onPrepare();

  /** Returns the URL for this request.  This may include query parameters. */
  protected abstract String onCreateURL();

  /** Configures the connection before it is opened. */
  protected abstract void onRequest(HttpURLConnection conn) throws IOException;

  /** Called after the connection has been opened to produce the result. */
  protected abstract T onResponse(HttpURLConnection conn) throws IOException;

  /**
   * Only a plain http scheme is upgraded when HTTPS is requested. Other schemes pass through
   * unchanged, and buildUpon keeps the path, query and fragment.
   */
  private URL createURL(@NonNull String uri) throws MalformedURLException {
    Uri origURI = Uri.parse(uri);
    String origScheme = origURI.getScheme();

    // Convert to the appropriate scheme if needed
    String newScheme;
    if (_useHTTPS && origScheme.equals("http")) {
      newScheme = "https";
    } else {
      newScheme = origScheme;
    }

    Uri.Builder builder = origURI.buildUpon();
    builder.scheme(newScheme);
    return new URL(builder.build().toString());
  }

  @Override
  @Nullable
  public T call() throws Exception {
    URL url = null;
    HttpURLConnection conn = null;
    T rc = null;
    Exception error = null;

    // Attempts count down the instance field itself, so every call on this object shares one
    // budget.
    while (_retry-- > 0) {
      error = null;

      // onPrepare runs before every attempt, not once per call.
      onPrepare();

      try {
        url = createURL(onCreateURL());
        conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("X-Device-User-Agent", System.getProperty("http.agent"));

        onRequest(conn);
        conn.connect();
        rc = onResponse(conn);
      } catch (Exception e) {
        Log.w("", "Request Failed", e);
        error = e;
      }

      if (error == null) {
        break;
      }
    }

    // Failures are logged, never rethrown. The result is null when every attempt failed or the
    // budget was already zero.
    return rc;
  }
}
