/*
 * Defines the Binder calls of a configuration object returned by `IMultimediaSessionService.b()`.
 * It has three calls with no or one argument: `a(String)` returns a boolean under code 1, `a()`
 * returns a long under code 2, and `b()` returns an int under code 3. `Proxy` writes the token and
 * arguments, `Stub.onTransact` checks the token and dispatches, and both sides must agree on the
 * codes and encodings.
 */
package com.garvivan.services.rcs.extension;

/**
 * Multimedia session service configuration API
 */
public interface IMultimediaSessionServiceConfiguration extends android.os.IInterface {
    /**
     * Local stub implementation
     */
    public static abstract class Stub extends android.os.Binder implements
            com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration {
        /**
         * Client-side implementation of the configuration calls. Each method blocks until the
         * service replies.
         */
        private static class Proxy implements com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration {
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the service binder, so passing this proxy on sends the service's own
                // binder.
                return remote;
            }

            @Override
            public boolean a(java.lang.String service)
                    throws android.os.RemoteException {
                // Both parcels are pooled and are returned with `recycle` in `finally`, even when
                // the call throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result;
                try {
                    // The token must match the descriptor checked by `enforceInterface` in this
                    // file's `onTransact`.
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration");
                    data.writeString(service);
                    // Code 1 must match case 1, which reads the string and calls `a(String)`.
                    remote.transact(1, data,
                            reply, 0);
                    reply.readException();
                    // Case 1 writes 1 for true and 0 for false, and non-zero reads as true.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public long a() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                long result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration");
                    remote.transact(2,
                            data, reply, 0);
                    reply.readException();
                    // This must be `readLong` to match `writeLong` in case 2. A wider or narrower
                    // read would misalign the reply.
                    result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int b() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration");
                    remote.transact(3, data,
                            reply, 0);
                    reply.readException();
                    // Matches `writeInt` in case 3.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        /**
         * Cast an IBinder object into an
         * com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration
         * interface, generating a proxy if needed.
         */
        public static com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration asInterface(
                android.os.IBinder obj) {
            com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration result;
            // A null binder gives null, as in the service interface's `asInterface`.
            if ((obj == null)) {
                result = null;
            } else {
                // A registered local object is used directly. Any other binder gets a new `Proxy`
                // on each call.
                android.os.IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration");
                if (iin instanceof com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration) {
                    result = ((com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration) iin);
                } else {
                    result = new com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration.Stub.Proxy(
                            obj);
                }
            }
            return result;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case 1: {
                    // Every case checks the token before reading arguments, and a mismatched
                    // interface name makes it throw.
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration");
                    java.lang.String _arg0 = data.readString();
                    boolean _result = this.a(_arg0);
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0 for the proxy's non-zero test.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration");
                    long _result = this.a();
                    reply.writeNoException();
                    // Written as a long so that the proxy's `readLong` consumes exactly these
                    // bytes.
                    reply.writeLong(_result);
                    return true;
                }

                case 3: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration");
                    int _result = this.b();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                // Replies to a descriptor query without a token check.
                case android.os.IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration");
                    return true;
                }

                default: {
                }
            }
            // Unknown codes fall through to `Binder.onTransact`, which returns false for codes it
            // does not handle.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /** Binder transaction 1. */
    public boolean a(java.lang.String service)
            throws android.os.RemoteException;

    /** Binder transaction 2. */
    public long a() throws android.os.RemoteException;

    /** Binder transaction 3. */
    public int b() throws android.os.RemoteException;
}
