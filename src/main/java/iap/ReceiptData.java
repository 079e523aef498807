package iap;

public final class ReceiptData
{
    public String appId;
    public String transactionId;
    public String signedData;
    public String payload;
    public String checksum;

    /**
     * Copies each builder field once, so later changes to the builder do not affect this instance.
     */
    ReceiptData(final Builder b) {
        this.appId = b.appId;
        this.transactionId = b.transactionId;
        this.signedData = b.signedData;
        this.payload = b.payload;
        this.checksum = b.checksum;
    }

    private String getAppId() {
        return this.appId;
    }

    private String getTransactionId() {
        return this.transactionId;
    }

    private String getSignedData() {
        return this.signedData;
    }

    private String getPayload() {
        return this.payload;
    }

    private String getChecksum() {
        return this.checksum;
    }

    /**
     * appId and transactionId are required by the constructor. The other fields remain null unless
     * they are set.
     */
    public static final class Builder
    {
        public String payload;
        String appId;
        public String checksum;
        public String signedData;
        String transactionId;

        public Builder(final String appId, final String transactionId) {
            this.appId = appId;
            this.transactionId = transactionId;
        }

        private ReceiptData build() {
            return new ReceiptData(this);
        }

        private Builder withChecksum(final String checksum) {
            this.checksum = checksum;
            return this;
        }

        private Builder withPayload(final String payload) {
            this.payload = payload;
            return this;
        }

        private Builder withSignedData(final String signedData) {
            this.signedData = signedData;
            return this;
        }
    }
}
