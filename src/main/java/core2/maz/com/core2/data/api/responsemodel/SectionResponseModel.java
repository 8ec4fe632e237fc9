package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;


/**
 * A section of the app feed; it has the fields of a feed item.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SectionResponseModel extends ItemResponseModel {
}
