/*
 * Declares a Binder interface for a karaoke audio feature: whether it is supported, switching its
 * mode, reading its status, reading an integer parameter by key and setting a source string.
 * asInterface hands back the in-process implementation when the binder is local and otherwise a
 * proxy around it. The proxy marshals each call as an interface token followed by its arguments,
 * transacts with that method's code and reads back an exception marker and an optional int. The
 * stub's onTransact reverses this: it checks the token, reads arguments in the order the proxy
 * wrote them, calls the subclass's implementation and writes the result. Booleans cross the
 * boundary as ints.
 */
package com.huawei.multimedia.audioengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHwAudioKaraokeFeature extends IInterface
{
    /**
     * Sent as the key string followed by the int, and answered with a single int.
     */
    int getIntParam(String key, int param) throws RemoteException;

    int getStatus() throws RemoteException;

    boolean isSupported() throws RemoteException;

    /**
     * The boolean is sent as 1 or 0; the int the service returns is passed back unchanged.
     */
    int setMode(boolean mode) throws RemoteException;

    void setSource(String source) throws RemoteException;
    
    abstract class KaraokeFeatureStub extends Binder implements IHwAudioKaraokeFeature
    {
    	/**
    	 * Returns null for a null binder, so callers must check before use.
    	 */
    	public static IHwAudioKaraokeFeature asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface iInterface = binder.queryLocalInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
            if ((iInterface != null) && ((iInterface instanceof IHwAudioKaraokeFeature)))
                return (IHwAudioKaraokeFeature)iInterface;
            return new KaraokeFeatureProxy(binder);
        }

        /**
         * Each handled code returns true; unknown codes fall through to Binder.onTransact, which
         * handles the remaining system transactions.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
	                reply.writeString("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
	                return true;
                	
                case TRANSACTION_isSupported:
	                // The token check rejects parcels written for another interface before the
	                // implementation runs.
	                data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
	                // isSupported's boolean is flattened to 1 or 0 for the reply.
	                int supported = isSupported() ? 1 : 0;
	                reply.writeNoException();
	                reply.writeInt(supported);
	                return true;
	                
                case TRANSACTION_setMode:
                	data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
	                // Any nonzero int becomes true, so a caller writing 2 still enables the mode.
	                int result = setMode(data.readInt() != 0);
	                reply.writeNoException();
	                reply.writeInt(result);
	                return true;
	                
                case TRANSACTION_getStatus:
                	data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
	                int status = getStatus();
	                reply.writeNoException();
	                reply.writeInt(status);
	                return true;
	                
	            case TRANSACTION_getIntParam:
	            	data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
	                // readString runs before readInt because arguments are evaluated left to
	                // right, matching the proxy's writeString then writeInt.
	                int value = getIntParam(data.readString(), data.readInt());
	                reply.writeNoException();
	                reply.writeInt(value);
	                return true;
                	
                case TRANSACTION_setSource:
	                data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
	                // Nothing is written after the no-exception marker because setSource returns
	                // void.
	                setSource(data.readString());
	                reply.writeNoException();
	                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the interface; every method obtains a request and a reply Parcel and
         * recycles both in finally, whatever the outcome of transact.
         */
        private static class KaraokeFeatureProxy
            implements IHwAudioKaraokeFeature
        {
            private IBinder remote;

            KaraokeFeatureProxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            public int getIntParam(String key, int value)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    data.writeString(key);
                    data.writeInt(value);
                    // Flags 0 makes the call synchronous, so the reply is filled when transact
                    // returns.
                    this.remote.transact(TRANSACTION_getIntParam, data, reply, 0);
                    // An exception recorded by the service is rethrown here before the result is
                    // read.
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getStatus()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    this.remote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isSupported()
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    this.remote.transact(TRANSACTION_isSupported, data, reply, 0);
                    reply.readException();
                    // Any nonzero reply counts as supported, mirroring the 1 or 0 the stub writes.
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int setMode(boolean mode)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    // Encoded as 1 or 0; the stub decodes any nonzero value as true.
                    data.writeInt(mode ? 1 : 0);
                    this.remote.transact(TRANSACTION_setMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setSource(String source)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioKaraokeFeature");
                    data.writeString(source);
                    // Only the token and the string are written, and no result is read after the
                    // exception check.
                    this.remote.transact(TRANSACTION_setSource, data, reply, 0);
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

    /**
     * The codes do not follow declaration order: isSupported is 1, setMode 2, getStatus 3,
     * getIntParam 4, setSource 5. The switch matches on value, so reordering these lines is
     * harmless but changing a number breaks calls with any peer using the old value.
     */
    static final int TRANSACTION_getIntParam = 4;
    static final int TRANSACTION_getStatus = 3;
    static final int TRANSACTION_isSupported = 1;
    static final int TRANSACTION_setMode = 2;
    static final int TRANSACTION_setSource = 5;
}
