/*
 * Defines a one-way Binder callback with five events, along with the code that carries them across
 * processes. Proxy packs each call into a Parcel with the interface token and arguments, and sends
 * it with FLAG_ONEWAY, so the caller does not wait and gets no reply. Stub.onTransact checks the
 * token, reads the arguments back in the same order, and calls the matching method on the
 * receiving object. A receiver extends Stub and implements the five methods; a sender wraps the
 * IBinder it holds with Stub.asInterface.
 */
package com.draratro.evc.app.launcher.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITandemSppCallback extends IInterface
{
    public static abstract  class  Stub extends Binder implements
            ITandemSppCallback
    {
        /**
         * Must be identical on both sides. Proxy writes it as the interface token, and Stub's
         * enforceInterface rejects any transaction carrying a different one.
         */
        private static final String DESCRIPTOR = "com.draratro.evc.app.launcher.service.ITandemSppCallback";

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must stay in step between Proxy and
         * Stub; reordering them on one side only would route calls to the wrong method.
         */
        static final int TRANSACTION_onPayload = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onStatus = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onTimeout = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onMessage = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onAck = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface can find it from
            // within the same process.
            attachInterface(this, DESCRIPTOR);
        }
        /**
         * Returns the Stub object itself when the binder lives in this process, so calls skip
         * marshalling; otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static ITandemSppCallback asInterface   (IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);

            if (iin != null  && iin instanceof ITandemSppCallback)
            {
                return (ITandemSppCallback) iin;
            }

            return new Proxy(obj);
        }
        @Override
        public IBinder asBinder()
        {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data,
                Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers Binder's query for which interface this object implements by replying
                // with the descriptor.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPayload:
                {
                    data.enforceInterface(DESCRIPTOR);
                    Payload _arg0;

                    // A leading int flags whether a Payload follows: nonzero means one is read,
                    // zero means the sender passed null.
                    if ((0 != data.readInt()))
                    {
                        _arg0 = Payload.CREATOR.createFromParcel(data);
                    } 
                    else
                    {
                        _arg0 = null;
                    }
                    // Returning true marks the code as handled, so it does not fall through to the
                    // default handling below.
                    this.onPayload(_arg0);
                    return true;
                }
                case TRANSACTION_onStatus:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onStatus(_arg0);
                    return true;
                }
                case TRANSACTION_onTimeout:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onTimeout(_arg0);
                    return true;
                }
                case TRANSACTION_onMessage:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    // The string is read after the int because Proxy.onMessage writes them in that
                    // order.
                    _arg1 = data.readString();
                    this.onMessage(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onAck:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.onAck(_arg0);
                    return true;
                }
            }
            // Codes not listed above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        private static  class  Proxy implements
                ITandemSppCallback
        {
            /**
             * The binder every call is sent through; asBinder returns it unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }


            @Override
            public void onPayload(Payload payload) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Mirrors the presence flag read in Stub.onTransact: 1 followed by the
                    // payload's fields, or 0 alone for null.
                    if ((payload != null))
                    {
                        _data.writeInt(1);
                        payload.writeToParcel(_data, 0);
                    } 
                    else
                    {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY with a null reply parcel means this returns without waiting for
                    // the receiver to run onPayload.
                    mRemote.transact(TRANSACTION_onPayload, _data, null, IBinder.FLAG_ONEWAY);
                } 
                finally
                {
                    // Recycled in finally so the pooled Parcel is returned even if transact
                    // throws.
                    _data.recycle();
                }
            }
            @Override
            public void onStatus(int state) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(TRANSACTION_onStatus, _data, null, IBinder.FLAG_ONEWAY);
                } 
                finally
                {
                    _data.recycle();
                }
            }
            @Override
            public void onTimeout(int seq) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_onTimeout, _data, null, IBinder.FLAG_ONEWAY);
                } 
                finally
                {
                    _data.recycle();
                }
            }
            @Override
            public void onMessage(int level, String message) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    _data.writeString(message);
                    mRemote.transact(TRANSACTION_onMessage, _data, null, IBinder.FLAG_ONEWAY);
                } 
                finally
                {
                    _data.recycle();
                }
            }
            @Override
            public void onAck(int seq) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(seq);
                    mRemote.transact(TRANSACTION_onAck, _data, null, IBinder.FLAG_ONEWAY);
                } 
                finally
                {
                    _data.recycle();
                }
            }

        }
    }

    /**
     * When these are reached through Proxy the call is one-way, so the sender never sees what they
     * throw or return.
     */
    public void onPayload(Payload payload) throws RemoteException;
    public void onStatus(int state) throws RemoteException;
    public void onTimeout(int seq) throws RemoteException;
    public void onMessage(int level, String message) throws RemoteException;
    public void onAck(int seq) throws RemoteException;
}
