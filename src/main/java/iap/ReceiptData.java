/*
 * Holds a receipt's five string fields, which are copied from a Builder. The Builder's constructor
 * takes appId and productId, and its other fields default to null. Its setters each return the
 * builder so calls can chain before build passes it to the package-private constructor.
 */
package iap;

public final class ReceiptData
{
    public String appId;
    public String productId;
    public String productName;
    public String tid;
    public String bpInfo;

    /**
     * Copies each builder field once, so reassigning a builder field afterwards does not change
     * this object.
     */
    ReceiptData(final Builder b) {
        this.appId = b.appId;
        this.productId = b.productId;
        this.productName = b.productName;
        this.tid = b.tid;
        this.bpInfo = b.bpInfo;
    }

    private String getAppId() {
        return this.appId;
    }

    private String getProductId() {
        return this.productId;
    }

    private String getProductName() {
        return this.productName;
    }

    private String getTid() {
        return this.tid;
    }

    private String getBpInfo() {
        return this.bpInfo;
    }

    /**
     * appId and productId are required by the constructor. The other fields remain null unless
     * they are set.
     */
    public static final class Builder
    {
        public String tid;
        String appId;
        public String bpInfo;
        public String productName;
        String productId;

        public Builder(final String appId, final String productId) {
            this.appId = appId;
            this.productId = productId;
        }

        /**
         * Each call creates a new ReceiptData, so one builder can yield several independent
         * snapshots of its current fields.
         */
        private ReceiptData build() {
            return new ReceiptData(this);
        }

        /**
         * Returns the same builder so setters can chain, for example withTid then withBpInfo then
         * build.
         */
        private Builder withBpInfo(final String bpInfo) {
            this.bpInfo = bpInfo;
            return this;
        }

        private Builder withTid(final String tid) {
            this.tid = tid;
            return this;
        }

        private Builder withProductName(final String productName) {
            this.productName = productName;
            return this;
        }
    }
}
