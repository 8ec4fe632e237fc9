/*
 * Fetches any URL and returns the whole response body as a string. AdLoader.resolve uses it to
 * pull the VAST document that a wrapper points to.
 */
package com.brarevio.internal.ads;

import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;

public class GeneralRequest extends NetworkRequest<String> {
    private String _url;

    public GeneralRequest(SPXContext ctx, String url) {
        super(ctx);
        _url = url;
    }

    /**
     * Reads the stream one character at a time until the reader returns -1. An IOException is
     * rethrown unchecked, so it leaves onResponse as a RuntimeException rather than as an
     * IOException.
     */
    private String read(final InputStream in) {
        final StringBuffer data = new StringBuffer();
        int b = 0;
        try {
            // The body is decoded as UTF-8, the charset the VAST resolver encodes it back with.
            final Reader reader = new InputStreamReader(in, "UTF-8");
            while ((b = reader.read()) >= 0) {
                data.append((char) (b));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return data.toString();
    }

    @Override
    protected String onCreateURL() {
        // The URL is used exactly as given, with no query parameters added.
        return _url;
    }

    @Override
    protected void onPrepare() {
    }

    @Override
    protected void onRequest(HttpURLConnection conn) throws IOException {

    }

    @Override
    protected String onResponse(HttpURLConnection conn) throws IOException {
        return read(conn.getInputStream());
    }
}
