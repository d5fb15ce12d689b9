/*
 * Binder callback contract with a single method that carries one result string, used as the
 * listener type that IRequestInfo.onRequestInfoListener registers. Stub decodes incoming
 * transactions and calls onResult, and Proxy packs the string and sends it to the remote binder.
 * Unlike the one-way registration call, onResult is synchronous: the Proxy waits for the reply and
 * rethrows any exception the receiver reports.
 */
package com.cloud.smart.agent.game;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResponseInfo extends android.os.IInterface {
    void onResult(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IResponseInfo {
        private static final String DESCRIPTOR = "com.cloud.smart.agent.game.IResponseInfo";
        static final int TRANSACTION_onResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IResponseInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the local Stub directly in-process, so onResult runs on the caller's thread
            // with no parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IResponseInfo) {
                return (IResponseInfo) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // Rejects parcels whose interface token is not this DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    onResult(data.readString());
                    // Written after onResult returns, so the Proxy's readException sees success.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IResponseInfo {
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
            public void onResult(String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(msg);
                    // Flags 0 makes this a blocking call that waits for the receiver's onResult to
                    // finish.
                    mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    // Turns an exception written by the receiver into a local throw before the
                    // parcels are recycled.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

}
