/*
 * method returns the constant's own name, so renaming a constant changes the command string sent
 * to the service.
 */
package iap;

/**
 * The commands the store's billing service takes; method() is the name sent in a request.
 */
public enum ApiMethod {
    request_product_info,
    request_purchase_history,
    check_purchasability,
    change_product_properties,
    auth_item,
    whole_auth_item,
    item_use,
    monthly_withdraw;

    public String method() {
        return name();
    }
}
