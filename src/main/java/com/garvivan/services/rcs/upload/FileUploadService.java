/*
 * Defines a Binder contract for asking an upload service about its state, configuration and upload
 * records, and for registering listeners and callbacks with it. A client turns an IBinder into
 * this interface with Stub.asInterface. In the same process it gets the local object; otherwise it
 * gets a Proxy that packs each call into a Parcel under a transaction code and sends it. On the
 * serving side, Stub.onTransact reads that code, checks the interface token, calls the matching
 * abstract method and writes the result back. Proxy and onTransact must agree on every code,
 * argument order and encoding, or a call reaches the wrong method or misreads its data.
 */
package com.garvivan.services.rcs.upload;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garvivan.services.rcs.ServiceListener;

import java.util.List;

/**
 * Every method declares RemoteException because, through Proxy, it is a blocking call into another
 * process that can fail in transit or rethrow an error from the service.
 */
public abstract interface FileUploadService
  extends IInterface
{
  public abstract void addCallback(FileUploadCallback callback)
    throws RemoteException;

  public abstract void addListener(ServiceListener listener)
    throws RemoteException;

  public abstract List<IBinder> getBinderList()
    throws RemoteException;

  public abstract FileUploadServiceConfiguration getConfiguration()
    throws RemoteException;

  /**
   * On the wire the Uri is preceded by a presence int, 1 or 0, and the boolean travels as an int;
   * case 9 in onTransact reads them back in that order.
   */
  public abstract FileUploadRecord getFileUploadRecord(Uri uri, boolean flag)
    throws RemoteException;

  public abstract FileUploadRecord getFileUploadRecordById(String id)
    throws RemoteException;

  public abstract int getServiceVersion()
    throws RemoteException;

  public abstract boolean isAllowed()
    throws RemoteException;

  public abstract boolean isServiceRunning()
    throws RemoteException;

  public abstract void removeCallback(FileUploadCallback callback)
    throws RemoteException;

  public abstract void removeListener(ServiceListener listener)
    throws RemoteException;

  /**
   * A service implements the abstract methods in a subclass, and the Binder framework hands each
   * incoming transaction to onTransact.
   */
  public static abstract class Stub extends Binder
    implements FileUploadService
  {
    /**
     * A null binder yields null. queryLocalInterface returns an object only when the binder lives
     * in this process under this descriptor, and then calls go straight to it without parceling;
     * any other binder is wrapped in a Proxy.
     */
    public static FileUploadService asInterface(IBinder binder)
    {
      FileUploadService service;
      if (binder == null)
      {
        service = null;
      }
      else
      {
        // This descriptor must match the string used by writeInterfaceToken in Proxy and by
        // enforceInterface below, or every call is rejected.
        IInterface localInterface = binder.queryLocalInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        if ((localInterface != null) && (localInterface instanceof FileUploadService))
          service = (FileUploadService)localInterface;
        else
          service = new Proxy(binder);
      }
      return service;
    }

    /**
     * Returns true for the codes handled here and defers any other code to Binder. Each case runs
     * enforceInterface first, so a Parcel written for another interface is refused before any
     * method runs.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean bool = true;
      switch (code)
      {
      case 1:
      {
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        boolean running = isServiceRunning();
        // writeNoException must come before the payload because Proxy calls readException first
        // and only then reads the value.
        reply.writeNoException();
        reply.writeInt(running ? 1 : 0);
        break;
      }
      case 2:
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        addListener(ServiceListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 3:
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        removeListener(ServiceListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 4:
      {
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        int version = getServiceVersion();
        reply.writeNoException();
        reply.writeInt(version);
        break;
      }
      case 5:
      {
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        FileUploadServiceConfiguration configuration = getConfiguration();
        reply.writeNoException();
        // The leading int tells Proxy whether an object follows. A null configuration sends 0
        // alone, and Proxy then returns null without reading further. Flag 1 marks the write as a
        // return value.
        if (configuration != null)
        {
          reply.writeInt(1);
          configuration.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        break;
      }
      case 6:
      {
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        boolean allowed = isAllowed();
        reply.writeNoException();
        reply.writeInt(allowed ? 1 : 0);
        break;
      }
      case 7:
      {
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        List<IBinder> list = getBinderList();
        reply.writeNoException();
        // Binders are written as a list, so a null list arrives at Proxy as null from
        // createBinderArrayList.
        reply.writeBinderList(list);
        break;
      }
      case 8:
      {
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        FileUploadRecord record = getFileUploadRecordById(data.readString());
        reply.writeNoException();
        // The record is returned as a live binder rather than copied, so the caller reaches it
        // through a proxy; a null record is sent as a null binder.
        reply.writeStrongBinder(record != null ? record.asBinder() : null);
        break;
      }
      case 9:
      {
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        // Reads must follow Proxy's write order: presence int, the Uri when the int is nonzero,
        // then the flag int. For example, data holding token, 1, a Uri, 0 gives that Uri and
        // false.
        Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
        FileUploadRecord record = getFileUploadRecord(uri, data.readInt() != 0);
        reply.writeNoException();
        reply.writeStrongBinder(record != null ? record.asBinder() : null);
        break;
      }
      case 10:
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        addCallback(FileUploadCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      case 11:
        data.enforceInterface("com.garvivan.services.rcs.upload.IFileUploadService");
        removeCallback(FileUploadCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        break;
      // For this code the descriptor is written with no exception header and no enforceInterface
      // check, so whoever reads it must not call readException first.
      case 1598968902:
        reply.writeString("com.garvivan.services.rcs.upload.IFileUploadService");
        break;
      default:
        // Binder handles the codes it knows and returns false for anything else.
        bool = super.onTransact(code, data, reply, flags);
        break;
      }
      return bool;
    }

    /**
     * Every method follows the same pattern. It obtains a request and a reply Parcel, writes the
     * token and arguments, transacts with flags 0 so that the call waits for the reply, and
     * rethrows any remote exception through readException. It then recycles both Parcels in
     * finally, even when the call fails.
     */
    private static class Proxy
      implements FileUploadService
    {
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      @Override
      public void addCallback(FileUploadCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          // A null callback is sent as a null binder, not as an empty object.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // Code 10 must match the addCallback case in onTransact.
          this.mRemote.transact(10, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void addListener(ServiceListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IBinder asBinder()
      {
        // Passing this proxy into another call therefore sends the original remote binder, not a
        // new one.
        return this.mRemote;
      }

      @Override
      public List<IBinder> getBinderList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          // The list is read before finally recycles the reply, so the returned value does not
          // depend on that Parcel.
          return reply.createBinderArrayList();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public FileUploadServiceConfiguration getConfiguration()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          // Mirrors case 5: read a presence int, then build the object from the same Parcel only
          // when it is nonzero.
          return reply.readInt() != 0 ? FileUploadServiceConfiguration.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public FileUploadRecord getFileUploadRecord(Uri uri, boolean flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          // A null Uri is encoded as a single 0 with no Uri data, which case 9 turns back into
          // null.
          if (uri != null)
          {
            data.writeInt(1);
            uri.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // The flag is sent after the Uri, so the server must read it last.
          data.writeInt(flag ? 1 : 0);
          this.mRemote.transact(9, data, reply, 0);
          reply.readException();
          // The reply carries a binder, so the record comes back as an interface to a remote
          // object, or as null when none was found.
          return FileUploadRecord.Stub.asInterface(reply.readStrongBinder());
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public FileUploadRecord getFileUploadRecordById(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          // Parcel strings keep null, so a null id reaches the service as null.
          data.writeString(id);
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          return FileUploadRecord.Stub.asInterface(reply.readStrongBinder());
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getServiceVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isAllowed()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          // Any nonzero int is read as true, matching the 1 or 0 that case 6 writes.
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isServiceRunning()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void removeCallback(FileUploadCallback callback)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          // Sent the same way as in addCallback, so the service side receives a binder for the
          // same callback object.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          this.mRemote.transact(11, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void removeListener(ServiceListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.garvivan.services.rcs.upload.IFileUploadService");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Code 3 pairs with case 3, which calls removeListener.
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
