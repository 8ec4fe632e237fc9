/*
 * Declares no members, so it holds only what MasterResponse defines.
 */
package core2.maz.com.core2.data.api.responsemodel;

public class HpubResponseModel extends MasterResponse {
}
