/*
 * Keeps a secret unlock code in the private preference file "mSecretData". Stored codes are
 * checked again through SecretUnlockRequest, which stores the code on success and clears the file
 * on failure.
 */
package core2.maz.com.core2.features.secretunlock;

import android.content.Context;
import android.content.SharedPreferences;

import core2.maz.com.core2.utills.SecretUnlockRequest;

public class SecretUnlock {
    private static SecretUnlock mInstance = null;
    Context context;

    public SecretUnlock(Context context) {
        this.context = context;
        secretData = context.getSharedPreferences("mSecretData", 0);
    }

    SharedPreferences secretData;

    /**
     * Only the first call creates the instance, so later calls ignore their Context argument and
     * keep the first one.
     */
    public static SecretUnlock getInstance(Context context){

        if(mInstance == null)
        {
            mInstance = new SecretUnlock(context);
            return mInstance;
        } else {
            return mInstance;
        }
    }

    public String getSecretCode() {
        return secretData.getString("code","");
    }

    public boolean isCodeValid(){
        // Only tests that the key exists; whether the server accepts the code is checked in
        // requestSecretCode.
        return secretData.contains("code");
    }

    public void requestSecretCode(){
        if (isCodeValid()){
            String secretCode = secretData.getString("code","");

            SecretUnlockRequest request = new SecretUnlockRequest(context, secretCode, false);
            request.execute();
        }
    }

    /**
     * Removes every key in the file, not only the code; commit writes it before returning.
     */
    public void revokeCode(){
        SharedPreferences.Editor editor = secretData.edit();
        editor.clear();
        editor.commit();
    }

    public void setSecretCode(String code) {
        SharedPreferences.Editor editor = secretData.edit();
        editor.putString("code",code);
        editor.commit();
    }
}
