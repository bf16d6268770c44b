/*
 * Declares one remote call, init, plus the Binder plumbing that carries it between processes. A
 * service subclasses Stub and implements init. A client passes the IBinder it gets to asInterface,
 * which returns the local object when the binder is in the same process and otherwise wraps it in
 * a Proxy. The Proxy writes the DESCRIPTOR token, sends TRANSACTION_init, and rethrows any
 * exception the other side reported. onTransact checks that same token before calling init, so
 * both ends must agree on it.
 */
package com.ximalaya.xmlyeducation.video;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the video service (the form aidl generates): sets the video player up in
 * the service's process.
 */
public interface IVideoManager extends IInterface {

    void init() throws RemoteException;

    abstract class Stub extends Binder implements IVideoManager {
        private static final String DESCRIPTOR = "com.ximalaya.xmlyeducation.video.IVideoManager";
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVideoManager asInterface(IBinder obj) {
            // A null binder gives null, not a Proxy.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVideoManager) {
                return (IVideoManager) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_init) {
                data.enforceInterface(DESCRIPTOR);
                init();
                reply.writeNoException();
                return true;
            }
            // Any other code, including the framework's own interface queries, gets Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVideoManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void init() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, so it blocks until the service's init
                    // returns.
                    remote.transact(TRANSACTION_init, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and go back to it even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
