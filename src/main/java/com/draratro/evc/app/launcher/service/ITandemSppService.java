/*
 * Binder IPC contract for a remote service with nine calls. On the service side, the stub's
 * onTransact decodes each transaction code, checks the interface token and calls the matching
 * abstract method. On the client side, asInterface returns the local object when it lives in the
 * same process, or else a proxy that writes the arguments into a Parcel and transacts. Seven calls
 * are one-way, so the caller never waits and gets no reply. getState and getDeviceName block for a
 * reply that carries an exception header followed by the result.
 */
package com.draratro.evc.app.launcher.service;

public interface ITandemSppService extends android.os.IInterface {
	/** Local-side IPC implementation stub class. */
	public static abstract class TandemSppServiceStub extends android.os.Binder implements ITandemSppService {
		/**
		 * The proxy writes this token at the head of every request, and enforceInterface in
		 * onTransact rejects a parcel whose token differs, so both sides must use the identical
		 * string.
		 */
		private static final String DESCRIPTOR = "com.draratro.evc.app.launcher.service.ITandemSppService";
		/** Construct the stub at attach it to the interface. */
		public TandemSppServiceStub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
			// object directly when the caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.draratro.evc.app.launcher.service.ITandemSppService interface,
		 * generating a proxy if needed.
		 */
		public static ITandemSppService asInterface(android.os.IBinder obj) {
			// A null binder yields null rather than a proxy, so callers must check the result.
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process the stub itself is returned, and calls skip marshalling
			// entirely.
			if (((iin != null) && (iin instanceof ITandemSppService))) {
				return ((ITandemSppService) iin);
			}
			// Any other binder, including one from another process, gets wrapped in a proxy that
			// marshals each call.
			return new ITandemSppService.TandemSppServiceStub.TandemSppServiceProxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Answers the framework's descriptor query without checking a token.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_connect: {
					data.enforceInterface(DESCRIPTOR);
					// One-way calls write nothing to reply, because the proxy sends no reply
					// parcel for them.
					this.connect();
					return true;
				}
				case TRANSACTION_disconnect: {
					data.enforceInterface(DESCRIPTOR);
					this.disconnect();
					return true;
				}
				case TRANSACTION_setDeviceAddress: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _arg0;
					_arg0 = data.readString();
					this.setDeviceAddress(_arg0);
					return true;
				}
				case TRANSACTION_release: {
					data.enforceInterface(DESCRIPTOR);
					this.release();
					return true;
				}
				case TRANSACTION_setConfig: {
					data.enforceInterface(DESCRIPTOR);
					Payload _arg0;
					// A leading int says whether a Payload follows: 0 gives null, and any other
					// value parses the object. This mirrors the proxy's setConfig, which writes 1
					// before the fields or 0 alone.
					if ((0 != data.readInt())) {
						_arg0 = Payload.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setConfig(_arg0);
					return true;
				}
				case TRANSACTION_registerCallback: {
					data.enforceInterface(DESCRIPTOR);
					ITandemSppCallback _arg0;
					// A null binder produces a null callback; a remote binder is wrapped by the
					// callback's own asInterface.
					_arg0 = ITandemSppCallback.Stub.asInterface(data.readStrongBinder());
					this.registerCallback(_arg0);
					return true;
				}
				case TRANSACTION_unregisterCallback: {
					data.enforceInterface(DESCRIPTOR);
					ITandemSppCallback _arg0;
					_arg0 = ITandemSppCallback.Stub.asInterface(data.readStrongBinder());
					this.unregisterCallback(_arg0);
					return true;
				}
				case TRANSACTION_getState: {
					data.enforceInterface(DESCRIPTOR);
					int _result = this.getState();
					// The empty exception header must come first so that readException in the
					// proxy finds it before the int result.
					reply.writeNoException();
					reply.writeInt(_result);
					return true;
				}
				case TRANSACTION_getDeviceName: {
					data.enforceInterface(DESCRIPTOR);
					java.lang.String _result = this.getDeviceName();
					reply.writeNoException();
					reply.writeString(_result);
					return true;
				}
			}
			// Unknown codes fall through to the Binder default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class TandemSppServiceProxy implements ITandemSppService {
			private android.os.IBinder remote;

			TandemSppServiceProxy(android.os.IBinder remote) {
				this.remote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return remote;
			}

			@Override
			public void connect() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					// Must be the first thing written, to match enforceInterface on the receiving
					// side.
					_data.writeInterfaceToken(DESCRIPTOR);
					// FLAG_ONEWAY makes transact return without waiting for the service, so no
					// reply parcel is needed and remote errors are not reported back.
					remote.transact(TRANSACTION_connect, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					// Recycled in finally so the pooled parcel goes back even when transact
					// throws.
					_data.recycle();
				}
			}

			@Override
			public void disconnect() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_disconnect, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setDeviceAddress(java.lang.String _arg0) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(_arg0);
					remote.transact(TRANSACTION_setDeviceAddress, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void release() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_release, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setConfig(Payload _arg0) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((_arg0 != null)) {
						_data.writeInt(1);
						_arg0.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(TRANSACTION_setConfig, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void registerCallback(ITandemSppCallback _arg0) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the stub turns back into a
					// null argument.
					_data.writeStrongBinder((((_arg0 != null)) ? (_arg0.asBinder()) : (null)));
					remote.transact(TRANSACTION_registerCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(ITandemSppCallback _arg0) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((_arg0 != null)) ? (_arg0.asBinder()) : (null)));
					remote.transact(TRANSACTION_unregisterCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public int getState() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes this synchronous: the call blocks until the stub has filled
					// _reply.
					remote.transact(TRANSACTION_getState, _data, _reply, 0);
					// Rethrows an exception the service reported. When there is none, the read
					// position moves past the header to the int.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					// Both parcels are recycled whether or not the read succeeded.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public java.lang.String getDeviceName() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getDeviceName, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION that proxy and stub share, so renumbering
		 * one breaks calls from any peer built with the old numbers.
		 */
		static final int TRANSACTION_connect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_disconnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_setDeviceAddress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_release = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getDeviceName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
	}

	public void connect() throws android.os.RemoteException;

	public void disconnect() throws android.os.RemoteException;

	public void setDeviceAddress(java.lang.String deviceAddress) throws android.os.RemoteException;

	public void release() throws android.os.RemoteException;

	/**
	 * Null is allowed and travels as a single 0 flag.
	 */
	public void setConfig(Payload config) throws android.os.RemoteException;

	public void registerCallback(ITandemSppCallback callback) throws android.os.RemoteException;

	public void unregisterCallback(ITandemSppCallback callback) throws android.os.RemoteException;

	public int getState() throws android.os.RemoteException;

	public java.lang.String getDeviceName() throws android.os.RemoteException;
}
