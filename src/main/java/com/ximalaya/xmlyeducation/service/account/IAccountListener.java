/*
 * Carries one callback, with the old and new account, across processes. asInterface returns the
 * object itself when caller and listener share a process. Otherwise it returns a Proxy that
 * parcels both accounts for the Stub's onTransact on the other side, which rebuilds them and calls
 * the implementation.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the account service (the form aidl generates): told of every account change.
 */
public interface IAccountListener extends IInterface {

    void onAccountChanged(Account oldAccount, Account newAccount) throws RemoteException;

    abstract class Stub extends Binder implements IAccountListener {
        private static final String DESCRIPTOR = "com.ximalaya.xmlyeducation.service.account.IAccountListener";
        /**
         * Proxy and Stub must agree on this code; any other code goes to Binder's own handling.
         */
        static final int TRANSACTION_onAccountChanged = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountListener) {
                return (IAccountListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onAccountChanged) {
                // Rejects data whose leading token is not this DESCRIPTOR, which Proxy writes
                // first.
                data.enforceInterface(DESCRIPTOR);
                // Each account is an int flag and then, if the flag is nonzero, its JSON string,
                // read in the order IAccountManager.Stub.writeAccount writes them: old first, then
                // new.
                Account oldAccount = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                Account newAccount = data.readInt() != 0 ? Account.CREATOR.createFromParcel(data) : null;
                onAccountChanged(oldAccount, newAccount);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccountListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAccountChanged(Account oldAccount, Account newAccount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    IAccountManager.Stub.writeAccount(data, oldAccount);
                    IAccountManager.Stub.writeAccount(data, newAccount);
                    // Flags of 0 make the call synchronous, so the caller waits until the remote
                    // onAccountChanged returns; readException rethrows any exception the Stub
                    // wrote to the reply.
                    remote.transact(TRANSACTION_onAccountChanged, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels come from a pool and go back to it even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
