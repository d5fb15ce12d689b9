/*
 * Binder IPC contract that carries a request string and a callback registration between processes.
 * Stub is the receiving side: onTransact reads the transaction code, checks the interface token
 * and dispatches to the abstract methods. Proxy is the calling side: it writes the arguments into
 * a Parcel and calls transact on the remote binder. asInterface picks between the in-process
 * object and a Proxy. onRequestInfoListener is one-way and returns without a reply, while
 * sendRequestInfo blocks and rethrows any exception the remote side reports.
 */
package com.cloud.smart.agent.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRequestInfo extends android.os.IInterface {
    void onRequestInfoListener(IResponseInfo iResponseInfo) throws RemoteException;

    void sendRequestInfo(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IRequestInfo {
        private static final String DESCRIPTOR = "com.cloud.smart.agent.game.IRequestInfo";
        /**
         * Stub and Proxy both use these codes, so any peer process must use the same numbers.
         */
        static final int TRANSACTION_onRequestInfoListener = 1;
        static final int TRANSACTION_sendRequestInfo = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRequestInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the Stub itself,
            // so calls skip parceling; otherwise a Proxy wraps the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IRequestInfo) {
                return (IRequestInfo) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers descriptor queries without an interface token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onRequestInfoListener: {
                    // enforceInterface rejects a parcel whose token does not match DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing is written to reply here, because the Proxy sends this call one-way
                    // with a null reply.
                    onRequestInfoListener(IResponseInfo.Stub.asInterface(data.readStrongBinder()));
                    return true;
                }
                case TRANSACTION_sendRequestInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    sendRequestInfo(data.readString());
                    // This marker is what the Proxy's readException reads back as success.
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRequestInfo {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onRequestInfoListener(IResponseInfo iResponseInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which asInterface on the receiving
                    // side turns back into null.
                    data.writeStrongBinder((iResponseInfo != null ? iResponseInfo.asBinder() : null));
                    // FLAG_ONEWAY returns without waiting for the remote method, so remote
                    // exceptions never reach this caller.
                    mRemote.transact(TRANSACTION_onRequestInfoListener, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void sendRequestInfo(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    mRemote.transact(TRANSACTION_sendRequestInfo, data, reply, 0);
                    // Rethrows an exception written by the remote side; it must run before the
                    // reply parcel is recycled.
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
