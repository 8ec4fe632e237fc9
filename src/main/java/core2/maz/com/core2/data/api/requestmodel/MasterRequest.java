package core2.maz.com.core2.data.api.requestmodel;

/**
 * Base class for domain objects that are sent to the server as requests using JSON format.
 */
public class MasterRequest {
}
