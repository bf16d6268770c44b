/*
 * Carries six play-record calls across a process boundary over Binder. A caller turns the
 * service's IBinder into a PlayRecord with Stub.asInterface. In the same process it gets the
 * implementation object itself. Otherwise it gets a Proxy, which writes the interface token and
 * the arguments into a Parcel and makes a blocking transact with the call's code. On the service
 * side, Stub.onTransact checks the token, reads the arguments back in the order the Proxy wrote
 * them and calls the implementation that a subclass of Stub supplies. Codes and argument order are
 * shared by both sides, so both must change together.
 */
package com.ximalaya.xmlyeducation.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.ximalaya.xmlyeducation.bean.record.BookRecordEntity;
import com.ximalaya.xmlyeducation.bean.record.LessonRecordEntity;

/**
 * Binder interface of the play record service (the form aidl generates): the main process hands
 * book and lesson records, study counts and flushes to PlayRecordService in its own process.
 */
public interface PlayRecord extends IInterface {

    /**
     * book may be null: it crosses as a bare 0 marker and reaches the implementation as null.
     */
    void recordBook(BookRecordEntity book) throws RemoteException;

    void recordLesson(long classId, LessonRecordEntity lesson) throws RemoteException;

    void recordVideoLesson(LessonRecordEntity lesson) throws RemoteException;

    void addStudyCount(long uid, int bookId, int lessonId) throws RemoteException;

    void deleteAllDbDataIfNeed() throws RemoteException;

    void flush() throws RemoteException;

    /**
     * The service extends Stub and implements the six methods; the Stub object is the Binder
     * handed to clients.
     */
    abstract class Stub extends Binder implements PlayRecord {
        /**
         * The Proxy writes this token first and every onTransact case checks it with
         * enforceInterface, so both sides must use the same string or the call is refused.
         */
        private static final String DESCRIPTOR = "com.ximalaya.xmlyeducation.service.aidl.PlayRecord";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION in the order the methods are listed;
         * Proxy and Stub read the same constants, so inserting a method shifts every later code on
         * both sides.
         */
        static final int TRANSACTION_recordBook = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_recordLesson = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_recordVideoLesson = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_addStudyCount = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_deleteAllDbDataIfNeed = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_flush = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller shares the process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A local Binder is used directly with no parceling. Any other Binder is
         * wrapped in a new Proxy on each call.
         */
        public static PlayRecord asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PlayRecord) {
                return (PlayRecord) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A leading int marks presence: 1 is followed by the entity's own fields, 0 stands for
         * null. The reading side checks readInt() != 0 before calling CREATOR, so the marker and
         * the fields must stay in this order.
         */
        static void writeEntity(Parcel data, Parcelable entity) {
            if (entity != null) {
                data.writeInt(1);
                entity.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_recordBook:
                    data.enforceInterface(DESCRIPTOR);
                    recordBook(data.readInt() != 0 ? BookRecordEntity.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_recordLesson: {
                    data.enforceInterface(DESCRIPTOR);
                    // classId comes before the entity marker because Proxy.recordLesson writes the
                    // long first.
                    long classId = data.readLong();
                    recordLesson(classId, data.readInt() != 0 ? LessonRecordEntity.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_recordVideoLesson:
                    data.enforceInterface(DESCRIPTOR);
                    recordVideoLesson(data.readInt() != 0 ? LessonRecordEntity.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_addStudyCount: {
                    data.enforceInterface(DESCRIPTOR);
                    long uid = data.readLong();
                    int bookId = data.readInt();
                    // The third readInt is lessonId, matching the uid, bookId, lessonId write
                    // order.
                    addStudyCount(uid, bookId, data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_deleteAllDbDataIfNeed:
                    data.enforceInterface(DESCRIPTOR);
                    deleteAllDbDataIfNeed();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_flush:
                    data.enforceInterface(DESCRIPTOR);
                    flush();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not defined here fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements PlayRecord {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * The Parcel comes from the shared pool; call recycles it, so callers must not touch
             * it afterwards.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Flag 0 makes the call synchronous, so the caller blocks until the service returns.
             * readException rethrows an exception the service wrote into the reply. Both Parcels
             * are recycled even when transact throws, for example when the service process has
             * died.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void recordBook(BookRecordEntity book) throws RemoteException {
                Parcel data = start();
                writeEntity(data, book);
                call(TRANSACTION_recordBook, data);
            }

            @Override
            public void recordLesson(long classId, LessonRecordEntity lesson) throws RemoteException {
                Parcel data = start();
                data.writeLong(classId);
                writeEntity(data, lesson);
                call(TRANSACTION_recordLesson, data);
            }

            @Override
            public void recordVideoLesson(LessonRecordEntity lesson) throws RemoteException {
                Parcel data = start();
                writeEntity(data, lesson);
                call(TRANSACTION_recordVideoLesson, data);
            }

            @Override
            public void addStudyCount(long uid, int bookId, int lessonId) throws RemoteException {
                Parcel data = start();
                data.writeLong(uid);
                data.writeInt(bookId);
                data.writeInt(lessonId);
                call(TRANSACTION_addStudyCount, data);
            }

            @Override
            public void deleteAllDbDataIfNeed() throws RemoteException {
                // No arguments, so the Parcel carries only the interface token.
                call(TRANSACTION_deleteAllDbDataIfNeed, start());
            }

            @Override
            public void flush() throws RemoteException {
                call(TRANSACTION_flush, start());
            }
        }
    }
}
