/*
 * Holds the outcome of a successful bind as final fields: device address, model, product id and
 * account name. The associate step's success screen stores one in the step controller's extras for
 * later steps to read.
 */
package wellavo;

public class BindResult {
    public final String address;
    public final String model;
    public final int productId;
    public final String accountName;

    public BindResult(String address, String model, int productId, String accountName) {
        this.address = address;
        this.model = model;
        this.productId = productId;
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    @Override
    public String toString() {
        // The label reads accoutName, spelled as it stands, while the field is accountName.
        return "BindResult{" +
                "address='" + address + '\'' +
                ", model='" + model + '\'' +
                ", productId=" + productId +
                ", accoutName='" + accountName + '\'' +
                '}';
    }

    public String getAddress() {
        return address;
    }

    public String getModel() {
        return model;
    }

    public int getProductId() {
        return productId;
    }
}
