package core2.maz.com.core2.managers;

import core2.maz.com.core2.exception.CoreException;
import core2.maz.com.core2.requestmodel.MasterRequest;
import core2.maz.com.core2.responsemodel.MasterResponse;

/**
 * Class to handle parse requests
 */
public class ParseManager {

    /**
     * Api to create json from MasterRequest object
     *
     * @param request : {@link MasterRequest}
     * @return String json string
     * @throws CoreException
     */
    public static String prepareJsonRequest(MasterRequest request) throws CoreException {
        return JacksonHandler.createJson(request);
    }

    /**
     * Api to create MasterResponse object from JSON
     *
     * @param classObject   : Class<? extends Object>
     * @param responseModel json String
     * @return {@link MasterResponse}
     * @throws CoreException
     */
    public static MasterResponse prepareWebServiceResponseObject(Class<? extends Object> classObject, String responseModel) throws CoreException {
        // The caller casts the result to the concrete response type it passed in.
        return JacksonHandler.createResponse(responseModel, classObject);
    }
}
