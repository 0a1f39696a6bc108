package com.google.android.gms.internal.f;

/**
 * Hands one event to a listener.
 */
abstract class v {
    public abstract void notifyListener(Object obj);
}
