/*
 * Declares no members of its own; everything comes from MasterResponse.
 */
package core2.maz.com.core2.responsemodel;

public class HpubResponseModel extends MasterResponse{
}
