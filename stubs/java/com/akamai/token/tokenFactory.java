// Stand-in for the vendor's edge-authorization token library (not served by any registry): only the
// member CookieGeneratorCommandLine calls. Its own design, not the vendor's algorithm: the token is
//   [data=<extra>~]exp=<nowSeconds + windowSeconds>~acl=<url>~hmac=<hex HMAC-SHA256 of the part before it, keyed with the salt>
// so a server that knows the salt can check the url and the expiry.
package com.akamai.token;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class tokenFactory {

    /**
     * @param extra optional data signed with the token; left out when null or empty
     * @param nowSeconds the current time in seconds since the epoch
     * @param windowSeconds how long the token stays valid, in seconds
     * @param url the URL (or path) the token grants
     * @param salt the shared secret
     * @throws IllegalArgumentException if url or salt is missing or the window is negative
     */
    public String generateToken(String extra, long nowSeconds, int windowSeconds, String url, String salt) {
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException("url is required");
        }
        if (salt == null || salt.length() == 0) {
            throw new IllegalArgumentException("salt is required");
        }
        if (windowSeconds < 0) {
            throw new IllegalArgumentException("negative window: " + windowSeconds);
        }
        String signed = (extra == null || extra.length() == 0 ? "" : "data=" + extra + "~")
                + "exp=" + (nowSeconds + windowSeconds) + "~acl=" + url;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(salt.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return signed + "~hmac=" + hex;
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
