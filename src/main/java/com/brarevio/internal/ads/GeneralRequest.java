package com.brarevio.internal.ads;

import com.brarevio.internal.core.NetworkRequest;
import com.brarevio.internal.core.SPXContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class GeneralRequest extends NetworkRequest<String> {
    private String _url;

    public GeneralRequest(SPXContext ctx, String url) {
        super(ctx);
        _url = url;
    }

    private String read(final InputStream in) {
        final StringBuffer data = new StringBuffer();
        int b = 0;
        try {
            // Each byte is mapped straight to a char, so multi-byte UTF-8 text does not survive
            // unchanged.
            while ((b = in.read()) >= 0) {
                data.append((char) (b));
            }
        } catch (IOException e) {
            // The IOException is wrapped as unchecked, so it reaches the caller of the network
            // future.
            throw new RuntimeException(e);
        }
        return data.toString();
    }

    @Override
    protected String onCreateURL() {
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
