package core2.maz.com.core2.data.model;

/**
 * Reply of the meters call.
 */
public class SaveMeterResponseModel extends ResponseModel {
}
