/*
 * Request body that adds a product id, a product type and a purchase token to BaseModel. Each is a
 * plain string with a getter and a setter.
 */
package core2.maz.com.core2.data.model;

/**
 * Receipt of a purchase sent to the receipts endpoint.
 */
public class SendReceiptToServerRequest extends BaseModel {
    private String product_id;
    private String product_type;
    /**
     * Passed through unchanged; nothing here trims or validates it.
     */
    private String purchase_token;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getPurchase_token() {
        return purchase_token;
    }

    public void setPurchase_token(String purchase_token) {
        this.purchase_token = purchase_token;
    }

}
