/*
 * Defines a two-call cookie interface and its Binder plumbing. Stub is the service side: it
 * attaches itself under DESCRIPTOR, and onTransact unpacks each parcel by transaction code, calls
 * the real getCookie or setCookie and writes the reply. asInterface is for the calling side: for a
 * binder in the same process it returns the Stub itself, otherwise it wraps the binder in Proxy.
 * Proxy writes the interface token and arguments, transacts, and rethrows any exception the
 * service reported. Both sides must write and read arguments in the same order for a call to work.
 */
package com.ximalaya.xmlyeducation.service.cookie;

import android.os.IBinder;
import android.os.RemoteException;

public interface ICookieSyncManager extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager {
        /**
         * Proxy writes this token before every call, and enforceInterface in onTransact checks it,
         * so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager interface,
         * generating a proxy if needed.
         */
        public static com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the Stub only when obj was created in this process. A
            // remote binder yields null and gets a Proxy instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager))) {
                return ((com.ximalaya.xmlyeducation.service.cookie.ICookieSyncManager) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor and, unlike the two
                // calls below, checks no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getCookie: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the url in the order Proxy.getCookie wrote it. writeNoException comes
                    // before the result so that readException on the caller side passes and
                    // readString then gets the cookie.
                    java.lang.String _result = this.getCookie(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setCookie: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in call order, url first and then cookie, matching
                    // Proxy.setCookie.
                    this.setCookie(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICookieSyncManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String getCookie(java.lang.String url) throws android.os.RemoteException {
                // Parcels come from a pool and are recycled in finally, even when transact or
                // readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_getCookie, _data, _reply, 0);
                    // readException rethrows an exception the service reported. Otherwise the
                    // result string follows in the reply.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setCookie(java.lang.String url, java.lang.String cookie)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    _data.writeString(cookie);
                    mRemote.transact(Stub.TRANSACTION_setCookie, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stub and Proxy both use these codes, so a new method needs the next offset from
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_getCookie = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setCookie = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public java.lang.String getCookie(java.lang.String url) throws android.os.RemoteException;

    public void setCookie(java.lang.String url, java.lang.String cookie)
            throws android.os.RemoteException;
}
