// Stand-in for Nearby Connections' PayloadTransferUpdate (play-services-nearby is not served): the
// state of one payload transfer, made through its Builder.
package com.google.android.gms.nearby.connection;

/**
 * Holds only a payload ID and status, unlike Nearby Connections' class, which also reports bytes
 * transferred and total bytes.
 */
public final class PayloadTransferUpdate {
    private final long payloadId;
    private final int status;

    private PayloadTransferUpdate(long payloadId, int status) {
        this.payloadId = payloadId;
        this.status = status;
    }

    public long getPayloadId() {
        return payloadId;
    }

    public int getStatus() {
        return status;
    }

    public static final class Builder {
        private long payloadId;
        private int status;

        public Builder() {
        }

        public Builder(PayloadTransferUpdate update) {
            this.payloadId = update.payloadId;
            this.status = update.status;
        }

        public Builder setPayloadId(long payloadId) {
            this.payloadId = payloadId;
            return this;
        }

        public Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        public PayloadTransferUpdate build() {
            return new PayloadTransferUpdate(payloadId, status);
        }
    }
}
