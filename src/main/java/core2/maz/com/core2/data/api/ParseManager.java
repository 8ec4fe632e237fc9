/*
 * Converts request models to JSON and JSON replies back to typed objects by delegating both
 * directions to JacksonHandler. Any CoreException from it passes through unchanged.
 */
package core2.maz.com.core2.data.api;

import core2.maz.com.core2.data.api.requestmodel.MasterRequest;
import core2.maz.com.core2.utills.exception.CoreException;

/*
 * ParseManager class is responsible for object-->json & json-->object conversions
 */
public class ParseManager {
    public static String prepareJsonRequest(MasterRequest requestBody) throws CoreException {
        return JacksonHandler.createJson(requestBody);
    }

    /**
     * The Class argument fixes the return type, so callers get a typed object.
     */
    public static <T> T prepareWebServiceResponseObject(Class<T> responseType, String response) throws CoreException {
        return JacksonHandler.createResponse(response, responseType);
    }
}
