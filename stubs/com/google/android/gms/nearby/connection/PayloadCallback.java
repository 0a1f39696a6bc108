// Stand-in for Nearby Connections' PayloadCallback (play-services-nearby is not served): the
// listener that hears how a payload transfer goes.
package com.google.android.gms.nearby.connection;

public abstract class PayloadCallback {
    public abstract void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update);
}
