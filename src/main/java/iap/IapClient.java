/*
 * Turns each store API call into a Request and sends it. The ApiMethod supplies the method name,
 * and Request.Params carries the item id and the item list. The transport sends the request and
 * returns the raw response string. The methods differ only in which ApiMethod they use and whether
 * they take an item list, an item name, or neither.
 */
package iap;

public final class IapClient {

    /**
     * A ReceiptParser, used here only through its send method.
     */
    public final IapTransport client = new ReceiptParser();

    /**
     * Any number of items, including none, go into the payload with the item id.
     */
    private String purchaseHistory(String itemId, String... items) {
        ApiMethod method = ApiMethod.request_purchase_history;
        String name = method.method();
        Request.Params dataPayload = new Request.Params(itemId, items);
        Request request = new Request(name, dataPayload);

        return client.send(request);
    }

    /**
     * Passes an empty item array, so the request carries only the item id.
     */
    private String productInfo(String itemId) {
        ApiMethod method = ApiMethod.request_product_info;
        String name = method.method();
        String[] items = new String[0];
        Request.Params dataPayload = new Request.Params(itemId, items);
        Request request = new Request(name, dataPayload);

        return client.send(request);
    }

    private String checkPurchasability(String itemId, String... items) {
        ApiMethod method = ApiMethod.check_purchasability;
        String name = method.method();
        Request.Params dataPayload = new Request.Params(itemId, items);
        Request request = new Request(name, dataPayload);

        return client.send(request);
    }

    /**
     * Uses the Params overload that also carries the item name, placed between the id and the
     * items.
     */
    private String changeProductProperties(String itemId, String itemName, String... items) {
        ApiMethod method = ApiMethod.change_product_properties;
        String name = method.method();

        Request.Params dataPayload = new Request.Params(itemId, itemName, items);
        Request request = new Request(name, dataPayload);

        return client.send(request);
    }

    private String authItem(String itemId, String... items) {
        ApiMethod method = ApiMethod.auth_item;
        String name = method.method();
        Request.Params dataPayload = new Request.Params(itemId, items);
        Request request = new Request(name, dataPayload);

        return client.send(request);
    }

    /**
     * Like productInfo, it builds the payload with an empty item array.
     */
    private String wholeAuthItem(String itemId) {
        ApiMethod method = ApiMethod.whole_auth_item;
        String name = method.method();
        String[] items = new String[0];
        Request.Params dataPayload = new Request.Params(itemId, items);
        Request request = new Request(name, dataPayload);

        return client.send(request);
    }

    private String itemUse(String itemId, String... items) {
        ApiMethod method = ApiMethod.item_use;
        String name = method.method();

        Request.Params dataPayload = new Request.Params(itemId, items);
        Request request = new Request(name, dataPayload);

        return client.send(request);
    }

    private String monthlyWithdraw(String itemId, String... items) {
        ApiMethod method = ApiMethod.monthly_withdraw;
        String name = method.method();
        Request.Params dataPayload = new Request.Params(itemId, items);
        Request request = new Request(name, dataPayload);

        return client.send(request);
    }
}
