/*
 * Exposes four calls of the account service over Binder. A caller gets its IAccountManager from
 * asInterface: the service object itself in the same process, otherwise a Proxy. Every Proxy
 * method goes through call, which writes the interface token (plus the listener binder for
 * registration), transacts synchronously and hands back the reply. On the service side onTransact
 * dispatches by code, runs the method and writes a no-exception header, plus the account for
 * getAccount, in the order Proxy reads them.
 */
package com.ximalaya.xmlyeducation.service.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the account service (the form aidl generates): the account the main
 * process holds, its listeners, logout and login, for the other processes.
 */
public interface IAccountManager extends IInterface {

    Account getAccount() throws RemoteException;

    void registerAccountListener(IAccountListener listener) throws RemoteException;

    void toLogout() throws RemoteException;

    void toLogin() throws RemoteException;

    abstract class Stub extends Binder implements IAccountManager {
        private static final String DESCRIPTOR = "com.ximalaya.xmlyeducation.service.account.IAccountManager";
        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, and Proxy and Stub
         * share them, so both sides must be built from the same numbering.
         */
        static final int TRANSACTION_getAccount = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerAccountListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_toLogout = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_toLogin = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAccountManager) {
                return (IAccountManager) local;
            }
            return new Proxy(obj);
        }

        /**
         * Writes 1 and then the account's parcel form, or 0 alone for null; readers check the int
         * before calling Account.CREATOR, so a null account crosses as null rather than as a
         * logged-out Account.
         */
        static void writeAccount(Parcel data, Account account) {
            if (account != null) {
                data.writeInt(1);
                account.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getAccount:
                    data.enforceInterface(DESCRIPTOR);
                    Account account = getAccount();
                    // The no-exception header must come before the account, because Proxy.call
                    // reads it with readException before getAccount reads the flag.
                    reply.writeNoException();
                    writeAccount(reply, account);
                    return true;
                case TRANSACTION_registerAccountListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a binder and asInterface wraps it, as a Proxy when
                    // it lives in another process; a null binder gives a null listener.
                    registerAccountListener(IAccountListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_toLogout:
                    data.enforceInterface(DESCRIPTOR);
                    toLogout();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_toLogin:
                    data.enforceInterface(DESCRIPTOR);
                    toLogin();
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccountManager {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * On success the caller owns the returned reply and must recycle it; on any exception
             * the reply is recycled here before rethrowing, and data is recycled in every case.
             */
            private Parcel call(int code, IAccountListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_registerAccountListener) {
                        // Only registration carries an argument; the other three codes send just
                        // the token.
                        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public Account getAccount() throws RemoteException {
                Parcel reply = call(TRANSACTION_getAccount, null);
                try {
                    // For example, a logged-in account arrives as 1 followed by its JSON and
                    // becomes a new Account, while a 0 gives null.
                    return reply.readInt() != 0 ? Account.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void registerAccountListener(IAccountListener listener) throws RemoteException {
                call(TRANSACTION_registerAccountListener, listener).recycle();
            }

            @Override
            public void toLogout() throws RemoteException {
                call(TRANSACTION_toLogout, null).recycle();
            }

            @Override
            public void toLogin() throws RemoteException {
                call(TRANSACTION_toLogin, null).recycle();
            }
        }
    }
}
