/*
 * Decodes the base64 key into an X.509 RSA public key, then checks the base64 signature over the
 * UTF-8 bytes of the signed data with SHA1withRSA. Every failure, from empty input to a malformed
 * key or a wrong signature, is logged and reported as false instead of thrown.
 */
package core2.maz.com.core2.features.purchases.google;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by Google Play with the app's licence key (an RSA public
 * key, base64). Nothing verifies without a key, data and signature.
 */
public class GoogleSecurityFile {
    private static final String TAG = GoogleSecurityFile.class.getSimpleName();
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty treats null and the empty string alike.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing key, data or signature.");
            return false;
        }
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes("UTF-8"));
            // verify returns false when the signature does not match; a badly encoded signature
            // throws instead, and the catch below turns that into false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e.getMessage());
            return false;
        }
    }
}
