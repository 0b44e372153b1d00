/*
 * Exposes one file transfer as a Binder interface, so that a process can query and control it
 * through calls that cross process boundaries. A caller turns an IBinder into an IFileTransfer
 * with Stub.asInterface. That returns the object found by queryLocalInterface when it is an
 * IFileTransfer, and otherwise wraps the binder in a Proxy. Each Proxy call writes the interface
 * token into a fresh Parcel, sends it with the method's transaction code, rethrows any remote
 * exception and reads the result. On the serving side, Stub.onTransact checks the token, runs the
 * matching method and writes the result in the layout the Proxy reads back. Both sides depend on
 * the shared TRANSACTION_ codes, the descriptor string and the value encodings agreeing exactly.
 */
package com.garvivan.services.rcs.filetransfer;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.garvivan.services.rcs.contact.ContactId;

/**
 * Contract for one transfer: six control actions with no result, plus getters for identity, file
 * metadata, progress, state and timestamps. Every declared method throws RemoteException, because
 * when it is reached through a Proxy the work happens in another process and the Binder call
 * itself can fail.
 */
public interface IFileTransfer extends IInterface {
    /**
     * The six actions here and below (accept, cancel, markRead, pause, reject, resume) take no
     * arguments and return nothing. Over Binder only an exception header comes back, so a caller
     * learns of failure only through a thrown exception.
     */
    void accept() throws RemoteException;

    void cancel() throws RemoteException;

    void markRead() throws RemoteException;

    void pause() throws RemoteException;

    void reject() throws RemoteException;

    void resume() throws RemoteException;

    String getChatId() throws RemoteException;

    /**
     * Byte counts, sizes and timestamps cross as longs through writeLong and readLong. Values
     * above the int range, such as a 5,000,000,000-byte file, therefore pass unchanged.
     */
    long getBytesTransferred() throws RemoteException;

    /**
     * ReasonCode and State are sent as a presence int followed by the parcelable. A null from the
     * implementation therefore reaches the remote caller as null instead of failing to marshal.
     */
    FileTransfer.ReasonCode getReasonCode() throws RemoteException;

    String getDescription() throws RemoteException;

    String getFileIconPath() throws RemoteException;

    /**
     * Uri results use the same presence-int encoding as the other parcelable getters, so
     * getFileIconUri and getFileUri may return null across the process boundary.
     */
    Uri getFileIconUri() throws RemoteException;

    String getFileName() throws RemoteException;

    long getFileSize() throws RemoteException;

    String getMimeType() throws RemoteException;

    Uri getFileUri() throws RemoteException;

    /**
     * getProgress is the only int-valued getter. It crosses as a plain writeInt and readInt with
     * no range check on either side, so whatever scale the implementation uses reaches the caller
     * as is.
     */
    int getProgress() throws RemoteException;

    /**
     * ContactId is sent with a presence flag and rebuilt on the caller's side through
     * ContactId.CREATOR, so null is a possible result.
     */
    ContactId getRemoteContact() throws RemoteException;

    FileTransfer.State getState() throws RemoteException;

    String getTransferId() throws RemoteException;

    long getTimestamp() throws RemoteException;

    long getTimestampSent() throws RemoteException;

    long getTimestampDelivered() throws RemoteException;

    long getTimestampExpired() throws RemoteException;

    long getTotalSize() throws RemoteException;

    /**
     * All boolean getters are encoded as an int, 1 for true and 0 for false. The Proxy treats any
     * nonzero value as true.
     */
    boolean isAllowedToSend() throws RemoteException;

    boolean isDeliveryReportRequested() throws RemoteException;

    boolean isGroupTransfer() throws RemoteException;

    boolean isIncoming() throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isResumable() throws RemoteException;

    /**
     * Serving-side base for implementations. A subclass supplies the interface methods, and
     * onTransact maps each incoming transaction code onto one of them. The static asInterface is
     * the entry point for the calling side.
     */
    abstract class Stub extends Binder implements IFileTransfer {
        /**
         * Converts a raw binder into the typed interface. The result is either the object found by
         * queryLocalInterface, or a Proxy that forwards every call through transact.
         */
        public static IFileTransfer asInterface(IBinder obj) {
            // A null binder gives a null interface instead of a Proxy around nothing, so callers
            // must check the result before use.
            if (obj == null) {
                return null;
            }
            // This descriptor string must match, character for character, the one written by
            // writeInterfaceToken, checked by enforceInterface and returned for
            // INTERFACE_TRANSACTION. Changing it in one place only makes every call fail the token
            // check.
            IInterface iin = obj.queryLocalInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
            // The instanceof test means an unrelated interface registered under the same
            // descriptor is not cast. Such a binder falls through to the Proxy path instead.
            if (iin != null && iin instanceof IFileTransfer) {
                return (IFileTransfer) iin;
            }
            // From here on, every method call marshals its data into a Parcel and goes through
            // IBinder.transact, even when the binder is served in the same process.
            return new Stub.Proxy(obj);
        }

        /**
         * Dispatches one incoming Binder call. It reads the code, checks the caller's interface
         * token, invokes the implementation and writes the reply. Returning true tells Binder the
         * code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Case order does not matter; only the numeric codes must equal the TRANSACTION_
            // constants the Proxy sends.
            switch (code) {
                // Answers the descriptor query without calling enforceInterface, because the point
                // of this request is to ask which interface the binder serves.
                case Binder.INTERFACE_TRANSACTION: {
                    reply.writeString("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    return true;
                }

                case TRANSACTION_isGroupTransfer: {
                    // enforceInterface reads the token the Proxy wrote first and throws
                    // SecurityException if it names another interface. A mismatched request
                    // therefore never reaches the implementation.
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    boolean _result = this.isGroupTransfer();
                    // writeNoException writes the success header before the payload. The Proxy's
                    // readException consumes that header first, so the order here must stay
                    // exactly as is.
                    reply.writeNoException();
                    // Booleans are written as 1 or 0. The Proxy reads them back with readInt() !=
                    // 0.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_getTransferId: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    String _result = this.getTransferId();
                    reply.writeNoException();
                    // writeString accepts null and readString returns it, so string getters such
                    // as getTransferId need no extra presence flag.
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getChatId: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    String _result = this.getChatId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getRemoteContact: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    ContactId _result = this.getRemoteContact();
                    reply.writeNoException();
                    // A null ContactId is sent as a single 0. Otherwise 1 is written and then the
                    // object's own parcel form follows. This mirrors the Proxy, which only calls
                    // CREATOR after reading a nonzero flag.
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the parcelable it is being written
                        // as a method result.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_getFileName: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    String _result = this.getFileName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getFileSize: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    long _result = this.getFileSize();
                    reply.writeNoException();
                    // The long is written directly after the header, and the Proxy reads exactly
                    // one long in return.
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_getMimeType: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    String _result = this.getMimeType();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getFileUri: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    Uri _result = this.getFileUri();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // For example, a null file Uri produces the reply bytes header then 0. A
                        // non-null one produces header, 1, and then the Uri's own parcel data.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_getFileIconPath: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    String _result = this.getFileIconPath();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getFileIconUri: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    Uri _result = this.getFileIconUri();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_getDescription: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    String _result = this.getDescription();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getState: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    FileTransfer.State _result = this.getState();
                    reply.writeNoException();
                    // State follows the same presence-flag layout. The Proxy rebuilds it through
                    // FileTransfer.State.CREATOR only when the flag is nonzero.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_getReasonCode: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    FileTransfer.ReasonCode _result = this.getReasonCode();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

                case TRANSACTION_getProgress: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    int _result = this.getProgress();
                    reply.writeNoException();
                    // Progress is forwarded as the raw int the implementation returns.
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_accept: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    // Void actions reply with only the success header; the Proxy reads nothing
                    // after readException.
                    this.accept();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_reject: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.reject();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_pause: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    // pause, resume, cancel and markRead below follow the same pattern: check the
                    // token, run the action, write the header.
                    this.pause();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isPaused: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    boolean _result = this.isPaused();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_resume: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.resume();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_cancel: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_isResumable: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    boolean _result = this.isResumable();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_markRead: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.markRead();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getTimestamp: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    long _result = this.getTimestamp();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_getTimestampSent: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    long _result = this.getTimestampSent();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_getTimestampDelivered: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    // The unqualified call still dispatches to this object's
                    // getTimestampDelivered, so it behaves the same as the cases that use this.
                    long _result = getTimestampDelivered();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_getTimestampExpired: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    long _result = getTimestampExpired();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_isIncoming: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    boolean _result = isIncoming();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_getTotalSize: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    long _result = this.getTotalSize();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_getBytesTransferred: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    long _result = this.getBytesTransferred();
                    reply.writeNoException();
                    reply.writeLong(_result);
                    return true;
                }

                case TRANSACTION_isAllowedToSend: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    boolean _result = this.isAllowedToSend();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_isDeliveryReportRequested: {
                    data.enforceInterface("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    boolean _result = this.isDeliveryReportRequested();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes not listed above go to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Calling-side forwarder. Each method packs the token into a new request, sends it with a
         * fixed code and decodes the reply in the layout onTransact writes.
         */
        private static class Proxy implements IFileTransfer {
            /**
             * The binder the Proxy was built from. Every call transacts on it, and asBinder hands
             * it back.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public boolean isDeliveryReportRequested() throws RemoteException {
                // Parcels come from the framework pool and are returned with recycle in the
                // finally block, whether the call succeeds or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    // The token must be the first thing in the request, because enforceInterface
                    // on the serving side reads it before anything else.
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    // Flags 0 makes the call synchronous: transact blocks until the serving side
                    // has filled in reply.
                    this.remote.transact(Stub.TRANSACTION_isDeliveryReportRequested, data, reply, 0);
                    // readException rethrows an exception recorded in the reply header by the
                    // serving side. In that case no result is read.
                    reply.readException();
                    // The result is copied into a local before the finally block recycles reply.
                    // Reading from a recycled Parcel is not allowed.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isIncoming() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_isIncoming, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * getTotalSize and getBytesTransferred travel as separate requests. A caller comparing
             * them may see values taken at two different moments.
             */
            @Override
            public long getTotalSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getTotalSize, data, reply, 0);
                    reply.readException();
                    // Exactly one long is read here, matching the single writeLong the serving
                    // side makes after its header.
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public long getBytesTransferred() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getBytesTransferred, data, reply, 0);
                    reply.readException();
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isAllowedToSend() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_isAllowedToSend, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isGroupTransfer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_isGroupTransfer, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * Returns the wrapped binder, so a Proxy can be passed on or turned back into an
             * interface with asInterface.
             */
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getTransferId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getTransferId, data, reply, 0);
                    reply.readException();
                    // A null string written by the serving side comes back as null from
                    // readString.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getChatId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getChatId, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public ContactId getRemoteContact() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ContactId _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getRemoteContact, data, reply, 0);
                    reply.readException();
                    // The presence flag is read first. Only when it is nonzero is
                    // ContactId.CREATOR called to consume the rest of the reply.
                    _result = reply.readInt() != 0 ? (ContactId) ContactId.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getFileName() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getFileName, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public long getFileSize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getFileSize, data, reply, 0);
                    reply.readException();
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getMimeType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getMimeType, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public Uri getFileUri() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Uri _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getFileUri, data, reply, 0);
                    reply.readException();
                    // With a flag of 0 the Proxy returns null and reads nothing further. With 1,
                    // Uri.CREATOR reads the Uri's parcel data.
                    _result = reply.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getFileIconPath() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getFileIconPath, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public Uri getFileIconUri() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Uri _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getFileIconUri, data, reply, 0);
                    reply.readException();
                    _result = reply.readInt() != 0 ? (Uri) Uri.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getDescription() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getDescription, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public FileTransfer.State getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                FileTransfer.State _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getState, data, reply, 0);
                    reply.readException();
                    // State is decoded only after a nonzero presence flag, so a null state on the
                    // serving side yields null here.
                    _result = reply.readInt() != 0 ? (FileTransfer.State) FileTransfer.State.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public FileTransfer.ReasonCode getReasonCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                FileTransfer.ReasonCode _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getReasonCode, data, reply, 0);
                    reply.readException();
                    // ReasonCode uses the same flag-then-CREATOR decoding as State.
                    _result = reply.readInt() != 0 ? (FileTransfer.ReasonCode) FileTransfer.ReasonCode.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getProgress() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getProgress, data, reply, 0);
                    reply.readException();
                    // The int is taken as is, with no scaling or bounds check.
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void accept() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_accept, data, reply, 0);
                    // A void call still waits for the reply and runs readException, so a failure
                    // inside accept on the serving side surfaces here as an exception.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reject() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_reject, data, reply, 0);
                    // reject, like accept, reports failure only through the exception rethrown by
                    // readException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_pause, data, reply, 0);
                    // pause sends no arguments. To confirm the result, a caller must query
                    // isPaused separately.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isPaused() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_isPaused, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching the 1/0 encoding on the serving
                    // side.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_resume, data, reply, 0);
                    // resume, like pause, returns nothing. The outcome is visible only through
                    // later getters such as isPaused.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                    // cancel reports only success or a rethrown exception. The resulting state
                    // must be read with getState.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isResumable() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_isResumable, data, reply, 0);
                    reply.readException();
                    // isResumable is decoded like every other boolean, with readInt() != 0.
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void markRead() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    // markRead sends only the token and its code.
                    this.remote.transact(Stub.TRANSACTION_markRead, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public long getTimestamp() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getTimestamp, data, reply, 0);
                    reply.readException();
                    // Each timestamp getter reads one long and applies no conversion, so the units
                    // are whatever the implementation returns.
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public long getTimestampSent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getTimestampSent, data, reply, 0);
                    reply.readException();
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public long getTimestampDelivered() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getTimestampDelivered, data, reply, 0);
                    reply.readException();
                    // getTimestampDelivered uses code 25; the serving side maps that code back to
                    // the same method.
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public long getTimestampExpired() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                long _result;
                try {
                    data.writeInterfaceToken("com.garvivan.services.rcs.filetransfer.IFileTransfer");
                    this.remote.transact(Stub.TRANSACTION_getTimestampExpired, data, reply, 0);
                    reply.readException();
                    // getTimestampExpired uses code 26, the neighbour of the delivered-timestamp
                    // code.
                    _result = reply.readLong();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * FIRST_CALL_TRANSACTION is 1, so codes run from 1 for isGroupTransfer to 31 for
         * isDeliveryReportRequested with no gaps or repeats.
         */
        static final int TRANSACTION_isGroupTransfer = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * The numbering follows this list, not the order the methods are declared in the
         * interface. Both Stub and Proxy read these same constants, so they stay in step.
         */
        static final int TRANSACTION_getTransferId = 2;

        static final int TRANSACTION_getChatId = 3;

        static final int TRANSACTION_getRemoteContact = 4;

        static final int TRANSACTION_getFileName = 5;

        static final int TRANSACTION_getFileSize = 6;

        static final int TRANSACTION_getMimeType = 7;

        static final int TRANSACTION_getFileUri = 8;

        static final int TRANSACTION_getFileIconPath = 9;

        static final int TRANSACTION_getFileIconUri = 10;

        static final int TRANSACTION_getDescription = 11;

        static final int TRANSACTION_getState = 12;

        static final int TRANSACTION_getReasonCode = 13;

        static final int TRANSACTION_getProgress = 14;

        /**
         * Actions share the code space with getters. Renumbering any constant changes the wire
         * protocol for every peer built against the old numbers.
         */
        static final int TRANSACTION_accept = 15;

        static final int TRANSACTION_reject = 16;

        static final int TRANSACTION_pause = 17;

        static final int TRANSACTION_isPaused = 18;

        static final int TRANSACTION_resume = 19;

        static final int TRANSACTION_cancel = 20;

        static final int TRANSACTION_isResumable = 21;

        static final int TRANSACTION_markRead = 22;

        static final int TRANSACTION_getTimestamp = 23;

        static final int TRANSACTION_getTimestampSent = 24;

        static final int TRANSACTION_getTimestampDelivered = 25;

        static final int TRANSACTION_getTimestampExpired = 26;

        static final int TRANSACTION_isIncoming = 27;

        static final int TRANSACTION_getTotalSize = 28;

        static final int TRANSACTION_getBytesTransferred = 29;

        static final int TRANSACTION_isAllowedToSend = 30;

        /**
         * The highest code in use. A new method needs a new unique code used by both onTransact
         * and the Proxy.
         */
        static final int TRANSACTION_isDeliveryReportRequested = 31;
    }
}
