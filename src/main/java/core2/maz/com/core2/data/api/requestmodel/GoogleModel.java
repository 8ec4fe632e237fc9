/*
 * Mutable holder for a package name and a product id, both null until set.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class GoogleModel {

    private String packageName;
    private String productId;

    public String getPackageName() {
        return packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes even when null, so an unset product id prints as
        // productId='null'.
        return "GoogleModel{" +
                "packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                '}';
    }
}
