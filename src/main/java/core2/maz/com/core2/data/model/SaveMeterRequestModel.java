package core2.maz.com.core2.data.model;

/**
 * Body of the meters call.
 */
public class SaveMeterRequestModel extends BaseModel {
}
