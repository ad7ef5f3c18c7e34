/*
 * Declares a Binder interface for listing audio effects, asking whether an effect type is enabled
 * and setting string parameters, along with the stub and proxy that carry those calls between
 * processes. A caller turns an IBinder into an IHwAudioEngine with asInterface, which returns the
 * local object when the binder lives in the same process and otherwise wraps it in a proxy. The
 * proxy writes an interface token and the arguments into a Parcel and transacts with a numeric
 * code. The stub's onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes the reply. Both sides must agree on the codes and on argument order.
 */
package com.huawei.multimedia.audioengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IHwAudioEngine extends IInterface
{
    /**
     * The list is sent with Parcel.writeList and read back with readArrayList, so its elements
     * must be types a Parcel can write.
     */
    List getEffects() throws RemoteException;

    void setParameter(String key, String value)
        throws RemoteException;

    boolean isEnabled(int type)
        throws RemoteException;
    
    /**
     * The service process subclasses this and implements the three methods; incoming calls reach
     * them through onTransact.
     */
    abstract class AudioEngineStub extends Binder implements IHwAudioEngine
    {
    	public static IHwAudioEngine asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            // queryLocalInterface returns an object only for a binder in this process, so
            // same-process callers skip parceling entirely.
            IInterface iInterface = binder.queryLocalInterface("com.huawei.multimedia.audioengine.IHwAudioEngine");
            if ((iInterface != null) && ((iInterface instanceof IHwAudioEngine)))
                return (IHwAudioEngine)iInterface;
            return new AudioEngineProxy(binder);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
	            // INTERFACE_TRANSACTION is Binder's own descriptor query; the reply carries only
	            // the descriptor string.
	            case INTERFACE_TRANSACTION:
	            {
	            	reply.writeString("com.huawei.multimedia.audioengine.IHwAudioEngine");
	                return true;
	            }
	            case TRANSACTION_getEffects:
	            {
	                // enforceInterface reads the token the proxy wrote first and throws on a
	                // mismatch, so a call built for another interface is rejected before any
	                // argument is read.
	                data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioEngine");
	                List effects = getEffects();
	                // The no-exception marker must come before the result because the proxy calls
	                // readException before reading the payload.
	                reply.writeNoException();
	                reply.writeList(effects);
	                return true;
	            }
	            case TRANSACTION_isEnabled:
	            {
	            	data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioEngine");
	                boolean isEnabled = isEnabled(data.readInt());
	                reply.writeNoException();
	                // Booleans travel as ints, 1 for true and 0 for false; the proxy treats any
	                // nonzero value as true.
	                reply.writeInt(isEnabled ? 1 : 0);
	                return true;
	            }
	            case TRANSACTION_setParameter:
	            {
	                data.enforceInterface("com.huawei.multimedia.audioengine.IHwAudioEngine");
	                // Java evaluates arguments left to right, so the key is read before the value,
	                // matching the proxy's write order.
	                setParameter(data.readString(), data.readString());
	                reply.writeNoException();
	                return true;
	            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation over the remote binder; each call obtains two Parcels and
         * recycles them in finally, even when transact throws.
         */
        private static class AudioEngineProxy implements IHwAudioEngine
        {
            private IBinder remote;

            AudioEngineProxy(IBinder binder)
            {
                this.remote = binder;
            }

            public IBinder asBinder()
            {
                return this.remote;
            }

            public List getEffects() throws RemoteException
            {
            	Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioEngine");
                    // Flags 0 makes a blocking two-way call that waits for the reply Parcel.
                    this.remote.transact(TRANSACTION_getEffects, data, reply, 0);
                    // Rethrows an exception reported by the remote side instead of reading a
                    // result.
                    reply.readException();
                    // This class's loader resolves any custom element classes found in the list.
                    return reply.readArrayList(getClass().getClassLoader());
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isEnabled(int type) throws RemoteException
            {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioEngine");
                    data.writeInt(type);
                    this.remote.transact(TRANSACTION_isEnabled, data, reply, 0);
                    reply.readException();
                    int i = reply.readInt();
                    if (i != 0)
                        result = true;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setParameter(String key, String value) throws RemoteException
            {
            	Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.huawei.multimedia.audioengine.IHwAudioEngine");
                    data.writeString(key);
                    data.writeString(value);
                    this.remote.transact(TRANSACTION_setParameter, data, reply, 0);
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
     * The stub and proxy both use these values; a peer built with different numbers would dispatch
     * a call to the wrong method.
     */
    static final int TRANSACTION_getEffects = 1;
    static final int TRANSACTION_isEnabled = 2;
    static final int TRANSACTION_setParameter = 3;
}
