/*
 * Builds a z from a w, an endpoint name and a transfer update, hands it a PayloadCallback, and
 * checks what the callback heard.
 */
package com.google.android.gms.internal.f;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;

import org.junit.Test;

public class NearbyTransferTest {
    @Test
    public void failedTransferIsReportedWithStatusTwo() {
        PayloadTransferUpdate update = new PayloadTransferUpdate.Builder().setPayloadId(42).setStatus(3).build();
        final Object[] heard = new Object[2];
        new z(new w(), "endpoint-1", update).notifyListener(new PayloadCallback() {
            @Override
            public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate reported) {
                heard[0] = endpointId;
                heard[1] = reported;
            }
        });
        assertEquals("endpoint-1", heard[0]);
        // The update was built with status 3, yet the callback must see status 2, while the
        // payload id 42 stays the same.
        assertEquals(2, ((PayloadTransferUpdate) heard[1]).getStatus());
        assertEquals(42, ((PayloadTransferUpdate) heard[1]).getPayloadId());
    }
}
