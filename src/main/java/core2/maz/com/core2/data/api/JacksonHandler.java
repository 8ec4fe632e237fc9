/*
 * Converts between objects and JSON text through one shared Jackson mapper, and gives every
 * failure a fixed error code.
 */
package core2.maz.com.core2.data.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import core2.maz.com.core2.utills.exception.CoreException;

/**
 * JSON conversions with Jackson; failures become a CoreException.
 */
public class JacksonHandler {

    /**
     * Fields in the JSON with no matching property are skipped instead of failing the parse.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String createJson(Object object) throws CoreException {
        try {
            return mapper.writeValueAsString(object);
        } catch (Exception e) {
            // Code 2001 marks a failure to write JSON, and 2002 below marks a failure to read it.
            throw new CoreException("2001", e.getMessage());
        }
    }

    public static <T> T createResponse(String json, Class<T> responseType) throws CoreException {
        try {
            return mapper.readValue(json, responseType);
        } catch (Exception e) {
            throw new CoreException("2002", e.getMessage());
        }
    }
}
