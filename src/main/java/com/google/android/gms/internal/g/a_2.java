/*
 * Base for binder proxies that call a remote interface through the stored IBinder. a() starts a
 * request parcel stamped with the descriptor; b, a(int, Parcel) and c then send it with
 * transaction code i. Every send recycles the request parcel, so a caller must not touch it
 * afterwards. b and a(int, Parcel) wait for a reply and rethrow any exception the remote side
 * wrote into it, while c sends one-way and gets no reply.
 */
package com.google.android.gms.internal.g;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    private final String descriptor;
    private final IBinder remote;

    protected a_2(IBinder binder, String descriptor) {
        this.remote = binder;
        this.descriptor = descriptor;
    }

    /**
     * Every request parcel starts with the interface descriptor, which the receiving binder checks
     * before reading the arguments.
     */
    protected Parcel a() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    protected void b(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.remote.transact(i, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }

    /**
     * The reply is returned unrecycled, and the caller must recycle it after reading. It is
     * recycled here only when a RuntimeException escapes.
     */
    protected Parcel a(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.remote.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }

    // One-way call; a RemoteException is passed on unchecked since no exception is declared.
    protected void c(int i, Parcel parcel) {
        try {
            try {
                this.remote.transact(i, parcel, null, IBinder.FLAG_ONEWAY);
            } finally {
                parcel.recycle();
            }
        } catch (RemoteException e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * The cast to T is unchecked after erasure, so a checked exception is thrown unchanged; the
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
