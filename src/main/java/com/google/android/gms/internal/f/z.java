package com.google.android.gms.internal.f;

import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

final class z extends v {
    private final String a;
    private final PayloadTransferUpdate b;

    z(w payload, String endpointId, PayloadTransferUpdate payloadUpdate) {
        this.a = endpointId;
        this.b = payloadUpdate;
    }

    /**
     * Reports the stored update to the callback with its status replaced by 2; the payload
     * argument is not kept.
     */
    @Override
    public final void notifyListener(Object obj) {
        ((PayloadCallback) obj).onPayloadTransferUpdate(this.a, new PayloadTransferUpdate.Builder(this.b).setStatus(2).build());
    }
}
