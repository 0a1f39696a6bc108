/*
 * Delivers a transfer update for one endpoint to a PayloadCallback, with the status set to 2.
 */
package com.google.android.gms.internal.f;

import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

final class z extends v {
    private final String endpointId;
    private final PayloadTransferUpdate update;

    z(w payload, String endpointId, PayloadTransferUpdate payloadUpdate) {
        this.endpointId = endpointId;
        this.update = payloadUpdate;
    }

    /**
     * The stored update is not modified; the Builder copies it, so every call reports the same
     * endpoint and a fresh update with status 2.
     */
    @Override
    public final void notifyListener(Object obj) {
        ((PayloadCallback) obj).onPayloadTransferUpdate(this.endpointId, new PayloadTransferUpdate.Builder(this.update).setStatus(2).build());
    }
}
