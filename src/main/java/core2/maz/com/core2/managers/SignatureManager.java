/*
 * Requests a signature from the GET_SIGNATURE web service, parses the reply into a
 * SignatureResponseModel, saves its signature through PersistentManager, and returns it.
 */
package core2.maz.com.core2.managers;

import core2.maz.com.core2.constants.AppConstants;
import core2.maz.com.core2.responsemodel.SignatureResponseModel;

public class SignatureManager {

    public static String getSignature() throws Exception {
        // Network or parse failures propagate as exceptions, so nothing is stored unless a
        // response object was built.
        SignatureResponseModel signatureResponseModel = (SignatureResponseModel) ParseManager.prepareWebServiceResponseObject(SignatureResponseModel.class, WebServiceManager.callWebService(AppConstants.GET_SIGNATURE, null, 1, 30000));
        return storeDataInSharedPreference(signatureResponseModel);
    }

    private static String storeDataInSharedPreference(SignatureResponseModel signatureResponseModel) throws Exception {
        String signatureId = signatureResponseModel.getSignature();
        PersistentManager.setSignature(signatureId);
        return signatureId;
    }

}
