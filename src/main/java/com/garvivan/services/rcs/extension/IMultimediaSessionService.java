/*
 * Defines the Binder calls of a multimedia session service, with a `Stub` that a service extends
 * to receive calls and a private `Proxy` that clients get from `asInterface` to send them. Each
 * `Proxy` method writes the interface token and its arguments into a `Parcel`, sends them under a
 * fixed transaction code from 1 to 16, rethrows any remote exception and then reads the result. On
 * the service side, `onTransact` checks the token, reads the arguments in the same order, calls
 * the abstract method for that code and writes the reply. A `Parcel` carries no field names, so
 * the write order, the read order and the code numbers must stay matched on both sides. Listeners
 * travel as their binders, and returned binders are passed to static helpers on their result
 * types.
 */
package com.garvivan.services.rcs.extension;

/**
 * Multimedia session service API
 */
public interface IMultimediaSessionService extends android.os.IInterface {
    /**
     * Local stub implementation
     */
    public static abstract class Stub extends android.os.Binder implements
            com.garvivan.services.rcs.extension.IMultimediaSessionService {
        /**
         * Client-side implementation used when the service binder is not a local object. With
         * flags 0, every method is a blocking round trip that waits for the service's reply.
         */
        private static class Proxy implements com.garvivan.services.rcs.extension.IMultimediaSessionService {
            /**
             * Set once by the constructor. All transactions go through this binder, and `asBinder`
             * hands it back.
             */
            private android.os.IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped remote binder rather than the proxy itself, so passing this
                // proxy on to another Binder call sends the service's own binder.
                return remote;
            }

            @Override
            public com.garvivan.services.rcs.extension.a a(
                    java.lang.String service, com.garvivan.services.rcs.contact.ContactId contact,
                    java.lang.String[] features, java.lang.String[] tags)
                    throws android.os.RemoteException {
                // Both parcels come from the `Parcel` pool and must go back with `recycle`, which
                // is why the work sits in a try block with recycling in `finally`.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                com.garvivan.services.rcs.extension.a result;
                try {
                    // The token must be written first, because the service's `enforceInterface`
                    // reads it first. This literal must match the one in `onTransact` character
                    // for character, or the call is rejected.
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeString(service);
                    // A nullable `ContactId` is sent with a presence flag. For example, a non-null
                    // contact writes int 1 followed by its own fields, while null writes only int
                    // 0, which case 7 turns back into null.
                    if ((contact != null)) {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The order is `features` then `tags`, and case 7 reads them in that order. A
                    // null array is written with length -1, and `createStringArray` then returns
                    // null.
                    data.writeStringArray(features);
                    data.writeStringArray(tags);
                    // Code 7 selects case 7 in `onTransact`. Flags 0 makes the call wait for the
                    // reply instead of being one-way.
                    remote.transact(7, data, reply, 0);
                    // This must run before the result is read. It rethrows an exception written by
                    // the service, and on success it consumes the header written by
                    // `writeNoException`.
                    reply.readException();
                    // Case 7 writes a null binder when the service returns null, so the value
                    // handed to `a.a_2.a` may be null.
                    result = com.garvivan.services.rcs.extension.a.a_2
                            .a(reply.readStrongBinder());
                } finally {
                    // The result is taken out before recycling, so returning it afterwards does
                    // not touch the recycled parcels. Recycling also runs when `transact` or
                    // `readException` throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 5 carries one string and gets back a list of binders.
             */
            @Override
            public java.util.List<android.os.IBinder> a(java.lang.String service)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.util.List<android.os.IBinder> result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeString(service);
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                    // Pairs with `writeBinderList` in case 5. A null list on the service side
                    // arrives as null, and an empty list arrives as an empty list.
                    result = reply.createBinderArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 4 takes no arguments apart from the token.
             */
            @Override
            public com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration b()
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    // `IMultimediaSessionServiceConfiguration.Stub.asInterface` gives null for a
                    // null binder, the local object when one is registered under its descriptor,
                    // and otherwise a new proxy.
                    result = com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration.Stub.asInterface(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Same wire shape as code 5, but code 8 makes the service dispatch to `c` instead of
             * `a`, so the two must not be swapped.
             */
            @Override
            public java.util.List<android.os.IBinder> c(java.lang.String service)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.util.List<android.os.IBinder> result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeString(service);
                    // This must stay 8 to reach case 8, which calls `c`.
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                    result = reply.createBinderArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 9 sends only the session string. The returned binder, possibly null, goes to
             * `e.a.a`.
             */
            @Override
            public com.garvivan.services.rcs.extension.e d(
                    java.lang.String sessionId) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                com.garvivan.services.rcs.extension.e result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeString(sessionId);
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    result = com.garvivan.services.rcs.extension.e.a
                            .a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 10 uses the same presence-flag encoding for the contact as code 7. Case 10
             * reads the string, then the flag, then the contact.
             */
            @Override
            public com.garvivan.services.rcs.extension.e a(
                    java.lang.String sessionId, com.garvivan.services.rcs.contact.ContactId contact)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                com.garvivan.services.rcs.extension.e result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeString(sessionId);
                    if ((contact != null)) {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Case 10 calls the two-argument `a` overload, so this code ties the proxy
                    // method to that overload and not to `d`.
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                    result = com.garvivan.services.rcs.extension.e.a
                            .a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 6 uses the same result handling as code 7, but sends only a string.
             */
            @Override
            public com.garvivan.services.rcs.extension.a b(
                    java.lang.String sessionId) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                com.garvivan.services.rcs.extension.a result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeString(sessionId);
                    // Case 6 dispatches to `b(String)`.
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    result = com.garvivan.services.rcs.extension.a.a_2
                            .a(reply.readStrongBinder());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Code 1 has no arguments and returns a boolean encoded as an int.
             */
            @Override
            public boolean a() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    // Case 1 writes 1 for true and 0 for false. Any non-zero value reads as true.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Listener calls send the listener's binder instead of the object. Codes 11 and 12
             * carry the same type, and the code alone decides whether the service runs `a` or `b`.
             */
            @Override
            public void a(
                    com.garvivan.services.rcs.extension.b listener)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    // A null listener is sent as a null binder. The service then passes that null
                    // to `b.a.a`.
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 13 pairs with code 14 for the same listener type, with `a` on 13 and `b` on 14.
             */
            @Override
            public void a(
                    com.garvivan.services.rcs.extension.f listener)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(13, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 2 pairs with code 3 for this listener type, with `a` on 2 and `b` on 3.
             */
            @Override
            public void a(
                    com.garvivan.services.rcs.b listener)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 15 writes, in order, the session string, the contact flag with the optional
             * contact, the byte array and the mime string. Case 15 reads them back in that order.
             */
            @Override
            public void a(java.lang.String sessionId, com.garvivan.services.rcs.contact.ContactId contact,
                    byte[] b, java.lang.String mime) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeString(sessionId);
                    if ((contact != null)) {
                        data.writeInt(1);
                        contact.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null array is written with length -1, and `createByteArray` in case 15
                    // returns null for it.
                    data.writeByteArray(b);
                    data.writeString(mime);
                    remote.transact(15, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 16 carries a single long, read back by `readLong` in case 16.
             */
            @Override
            public void a(long timeout)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeLong(timeout);
                    remote.transact(16, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 3 reaches `b` for this listener type, mirroring code 2 for `a`.
             */
            @Override
            public void b(
                    com.garvivan.services.rcs.b listener)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 12 reaches `b`, mirroring code 11 for `a`.
             */
            @Override
            public void b(
                    com.garvivan.services.rcs.extension.b listener)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Code 14 reaches `b`, mirroring code 13 for `a`.
             */
            @Override
            public void b(
                    com.garvivan.services.rcs.extension.f listener)
                    throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(14, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Cast an IBinder object into an
         * com.garvivan.services.rcs.extension.IMultimediaSessionService interface,
         * generating a proxy if needed.
         */
        public static com.garvivan.services.rcs.extension.IMultimediaSessionService asInterface(
                android.os.IBinder obj) {
            com.garvivan.services.rcs.extension.IMultimediaSessionService result;
            // A null binder gives null rather than a proxy that would fail on its first call.
            if ((obj == null)) {
                result = null;
            } else {
                // `queryLocalInterface` returns the `IInterface` registered on this binder under
                // the descriptor, if there is one. When that object implements this interface, it
                // is called directly without any `Parcel` traffic.
                android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                if (iin instanceof com.garvivan.services.rcs.extension.IMultimediaSessionService) {
                    result = ((com.garvivan.services.rcs.extension.IMultimediaSessionService) iin);
                } else {
                    // Every call without a local match creates a new `Proxy`. Proxies are not
                    // cached, so two calls return different objects for the same binder.
                    result = new com.garvivan.services.rcs.extension.IMultimediaSessionService.Stub.Proxy(
                            obj);
                }
            }
            return result;
        }

        /**
         * Service-side dispatch for proxy calls. Returning true tells Binder that the code was
         * handled and `reply` is complete.
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case 1: {
                    // Reads the token the proxy wrote first and throws if it names a different
                    // interface. Every case below does this before reading any argument.
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    boolean _result = this.a();
                    reply.writeNoException();
                    // Encodes the boolean as 1 or 0, which the proxy decodes with a non-zero test.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    com.garvivan.services.rcs.b _arg0;
                    // The listener binder, possibly null, is passed to `b.a.a` before dispatch to
                    // `a`.
                    _arg0 = com.garvivan.services.rcs.b.a
                                    .a(data.readStrongBinder());
                    this.a(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 3: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    com.garvivan.services.rcs.b _arg0 = com.garvivan.services.rcs.b.a
                            .a(data.readStrongBinder());
                    this.b(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 4: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration _result = this.b();
                    reply.writeNoException();
                    // A null result is written as a null binder, so the proxy's `asInterface`
                    // returns null.
                    reply
                            .writeStrongBinder((((_result != null)) ? (_result
                                    .asBinder()) : (null)));
                    return true;
                }

                case 5: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    java.lang.String _arg0 = data.readString();
                    java.util.List<android.os.IBinder> _result = this.a(_arg0);
                    reply.writeNoException();
                    // `writeBinderList` writes the count and then each binder. The proxy reads it
                    // back with `createBinderArrayList`.
                    reply.writeBinderList(_result);
                    return true;
                }

                case 6: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    java.lang.String _arg0 = data.readString();
                    com.garvivan.services.rcs.extension.a _result = this.b(_arg0);
                    reply.writeNoException();
                    reply
                            .writeStrongBinder((((_result != null)) ? (_result
                                    .asBinder()) : (null)));
                    return true;
                }

                case 7: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    java.lang.String _arg0 = data.readString();
                    com.garvivan.services.rcs.contact.ContactId _arg1;
                    // Reads the presence flag that the proxy wrote before the contact. Zero means
                    // no contact fields follow.
                    if ((0 != data.readInt())) {
                        _arg1 = com.garvivan.services.rcs.contact.ContactId.CREATOR
                                .createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // These reads must stay in this order, because they consume the two arrays in
                    // the order the proxy wrote them.
                    java.lang.String[] _arg2 = data.createStringArray();
                    java.lang.String[] _arg3 = data.createStringArray();
                    com.garvivan.services.rcs.extension.a _result = this
                            .a(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply
                            .writeStrongBinder((((_result != null)) ? (_result
                                    .asBinder()) : (null)));
                    return true;
                }

                case 8: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    java.lang.String _arg0 = data.readString();
                    java.util.List<android.os.IBinder> _result = this.c(_arg0);
                    reply.writeNoException();
                    reply.writeBinderList(_result);
                    return true;
                }

                case 9: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    java.lang.String _arg0 = data.readString();
                    com.garvivan.services.rcs.extension.e _result = this.d(_arg0);
                    reply.writeNoException();
                    reply
                            .writeStrongBinder((((_result != null)) ? (_result
                                    .asBinder()) : (null)));
                    return true;
                }

                case 10: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    java.lang.String _arg0 = data.readString();
                    com.garvivan.services.rcs.contact.ContactId _arg1;
                    // Uses the same flag scheme as case 7. With the flag set, `CREATOR` rebuilds
                    // the contact from the fields that follow.
                    if ((0 != data.readInt())) {
                        _arg1 = com.garvivan.services.rcs.contact.ContactId.CREATOR
                                .createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    com.garvivan.services.rcs.extension.e _result = this
                            .a(_arg0, _arg1);
                    reply.writeNoException();
                    reply
                            .writeStrongBinder((((_result != null)) ? (_result
                                    .asBinder()) : (null)));
                    return true;
                }

                case 11: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    com.garvivan.services.rcs.extension.b _arg0;
                    // The listener binder is passed to `extension.b.a.a`. Cases 11 and 12 differ
                    // only in which method receives the result.
                    _arg0 = com.garvivan.services.rcs.extension.b.a
                                    .a(data
                                            .readStrongBinder());
                    this.a(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 12: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    com.garvivan.services.rcs.extension.b _arg0;
                    _arg0 = com.garvivan.services.rcs.extension.b.a
                                    .a(data
                                            .readStrongBinder());
                    this.b(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 13: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    com.garvivan.services.rcs.extension.f _arg0;
                    // Cases 13 and 14 handle listeners of type `f` the same way.
                    _arg0 = com.garvivan.services.rcs.extension.f.a
                                    .a(data
                                            .readStrongBinder());
                    this.a(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 14: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    com.garvivan.services.rcs.extension.f _arg0;
                    _arg0 = com.garvivan.services.rcs.extension.f.a
                                    .a(data
                                            .readStrongBinder());
                    this.b(_arg0);
                    reply.writeNoException();
                    return true;
                }

                case 15: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    java.lang.String _arg0 = data.readString();
                    com.garvivan.services.rcs.contact.ContactId _arg1;
                    if ((0 != data.readInt())) {
                        _arg1 = com.garvivan.services.rcs.contact.ContactId.CREATOR
                                .createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    // The byte array is read after the contact, matching the proxy's write order.
                    byte[] _arg2 = data.createByteArray();
                    java.lang.String _arg3 = data.readString();
                    this.a(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }

                case 16: {
                    data.enforceInterface("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    // Reads the long sent by code 16.
                    long _arg0 = data.readLong();
                    this.a(_arg0);
                    reply.writeNoException();
                    return true;
                }

                // Answers a descriptor query with the interface name. This code skips
                // `enforceInterface`, because the caller sends no token.
                case android.os.IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.garvivan.services.rcs.extension.IMultimediaSessionService");
                    return true;
                }

                default: {
                }
            }
            // Unmatched codes go to `Binder.onTransact`, which handles its own system codes and
            // returns false for any other code.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /** Binder transaction 5. */
    public java.util.List<android.os.IBinder> a(
            java.lang.String service) throws android.os.RemoteException;

    /** Binder transaction 4; returns the configuration interface. */
    public com.garvivan.services.rcs.extension.IMultimediaSessionServiceConfiguration b()
            throws android.os.RemoteException;

    /** Binder transaction 8. */
    public java.util.List<android.os.IBinder> c(
            java.lang.String service) throws android.os.RemoteException;

    /** Binder transaction 9. */
    public com.garvivan.services.rcs.extension.e d(
            java.lang.String sessionId) throws android.os.RemoteException;

    /** Binder transaction 10. */
    public com.garvivan.services.rcs.extension.e a(
            java.lang.String sessionId, com.garvivan.services.rcs.contact.ContactId contact)
            throws android.os.RemoteException;

    /** Binder transaction 6. */
    public com.garvivan.services.rcs.extension.a b(
            java.lang.String sessionId) throws android.os.RemoteException;

    /** Binder transaction 7. */
    public com.garvivan.services.rcs.extension.a a(
            java.lang.String service, com.garvivan.services.rcs.contact.ContactId contact,
            java.lang.String[] acceptTypes, java.lang.String[] wrappedTypes)
            throws android.os.RemoteException;

    /** Binder transaction 1. */
    public boolean a() throws android.os.RemoteException;

    /** Binder transaction 11. */
    public void a(
            com.garvivan.services.rcs.extension.b listener)
            throws android.os.RemoteException;

    /** Binder transaction 13. */
    public void a(
            com.garvivan.services.rcs.extension.f listener)
            throws android.os.RemoteException;

    /** Binder transaction 2. */
    public void a(
            com.garvivan.services.rcs.b listener)
            throws android.os.RemoteException;

    /** Binder transaction 15. */
    public void a(java.lang.String service, com.garvivan.services.rcs.contact.ContactId contact, byte[] b,
            java.lang.String mime) throws android.os.RemoteException;

    /** Binder transaction 16. */
    public void a(long timeout) throws android.os.RemoteException;

    /** Binder transaction 3. */
    public void b(
            com.garvivan.services.rcs.b listener)
            throws android.os.RemoteException;

    /** Binder transaction 12. */
    public void b(
            com.garvivan.services.rcs.extension.b listener)
            throws android.os.RemoteException;

    /** Binder transaction 14. */
    public void b(
            com.garvivan.services.rcs.extension.f listener)
            throws android.os.RemoteException;
}
