/*
 * Client-side proxy that forwards each method to a remote service over Binder, using the IBinder
 * given to the constructor as its only state. Every call follows the same path: obtain a data and
 * a reply Parcel, write the interface token and then the arguments in a fixed order, call transact
 * with that method's code, rethrow any error the remote side reported, read the result, and
 * recycle both parcels in a finally block. Callback registration sends the callback's own binder,
 * so the remote side can later call back into this process. No call depends on another having been
 * made first.
 */
package com.lge.hardware.IRBlaster;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.uei.control.IControlCallback;

import java.util.List;

public class IControl
{

    /**
     * The token written by every call. The receiving side checks this token before
     * reading any arguments.
     */
    public static final String DESCRIPTOR = "com.uei.control.IControl";
    /**
     * Set once by the constructor and never replaced; every method transacts on it, so a null
     * binder only fails, with a NullPointerException, at the first call.
     */
    private IBinder _controlService;

    public IControl(IBinder binder)
    {
        _controlService = binder;
    }

    /**
     * Returns the int the remote side writes into the reply. A presence marker of 1 followed by
     * the action's fields, or a lone 0 for a null action, lets the receiver tell the two cases
     * apart.
     */
    public int sendIR(IRAction action)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            if(action != null)
            {
                data.writeInt(1);
                action.writeToParcel(data, 0);
            } else
            {
                data.writeInt(0);
            }
            // Flags 0 makes this a blocking two-way call, so reply is filled in before transact
            // returns.
            _controlService.transact(TRANSACTION_sendIR, data, reply, 0);
            // Reads the status header first and rethrows any exception the remote side wrote;
            // skipping it would make the next read take that header as the result.
            reply.readException();
            result = reply.readInt();
        }
        finally
        {
            // Runs even when transact or readException throws, so both parcels always go back to
            // the pool; neither may be touched after this.
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Same wire layout as sendIR; only the transaction code differs, so the receiver decides how
     * the action is treated.
     */
    public int sendIRMacro(IRAction action)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            if(action != null)
            {
                data.writeInt(1);
                action.writeToParcel(data, 0);
            } else
            {
                data.writeInt(0);
            }
            _controlService.transact(TRANSACTION_sendIRMacro, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * writeTypedList writes the element count and then each action; a null list is sent as a count
     * of -1.
     */
    public int sendIRList(List<IRAction> list)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeTypedList(list);
            _controlService.transact(TRANSACTION_sendIRList, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends only the interface token, with no arguments, and returns the int the remote side
     * writes.
     */
    public int stopIR()
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            _controlService.transact(TRANSACTION_stopIR, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends the code as one int and returns the string read back, which is null if the remote side
     * wrote a null string.
     */
    public String getResultCodeString(int resultCode)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String text;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(resultCode);
            _controlService.transact(TRANSACTION_getResultCodeString, data, reply, 0);
            reply.readException();
            text = reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return text;
    }

    public String getFunctionLabel(int functionId)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String label;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(functionId);
            _controlService.transact(TRANSACTION_getFunctionLabel, data, reply, 0);
            reply.readException();
            label = reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return label;
    }

    /**
     * writeIntArray sends the length followed by the values, with -1 for a null array;
     * createStringArray returns null when the reply carries that -1 length.
     */
    public String[] getAllFunctionLabels(int functionIds[])
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String labels[];
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeIntArray(functionIds);
            _controlService.transact(TRANSACTION_getAllFunctionLabels, data, reply, 0);
            reply.readException();
            labels = reply.createStringArray();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return labels;
    }

    /**
     * Each element is rebuilt through Device.CREATOR, so the reply layout must match what that
     * creator reads.
     */
    public Device[] getDevices()
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Device devices[];
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            _controlService.transact(TRANSACTION_getDevices, data, reply, 0);
            reply.readException();
            devices = reply.createTypedArray(Device.CREATOR);
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return devices;
    }

    public int getCount()
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            _controlService.transact(TRANSACTION_getCount, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Sends the index as one int; the result can be null, so callers must check it.
     */
    public Device getDeviceAt(int index)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Device device;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(index);
            _controlService.transact(TRANSACTION_getDeviceAt, data, reply, 0);
            reply.readException();
            // A non-zero marker precedes a parcelled device
            if(reply.readInt() != 0)
            {
                device = Device.CREATOR.createFromParcel(reply);
            } else
            {
                // A zero marker means the remote side sent no device for this index.
                device = null;
            }
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return device;
    }

    /**
     * Sends the callback's binder rather than the object itself, so the remote side holds a
     * reference it can call back on. A null callback is sent as a null binder. Nothing is read
     * back except a possible exception.
     */
    public void registerCallback(IControlCallback callback)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            IBinder binder = null;
            if(callback != null)
                binder = callback.asBinder();
            data.writeStrongBinder(binder);
            _controlService.transact(TRANSACTION_registerCallback, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as registerCallback with a different code, so the callback's binder is what
     * identifies it to the remote side.
     */
    public void unregisterCallback(IControlCallback callback)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            IBinder binder = null;
            if(callback != null)
                binder = callback.asBinder();
            data.writeStrongBinder(binder);
            _controlService.transact(TRANSACTION_unregisterCallback, data, reply, 0);
            reply.readException();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
    }

    public int getLastResultcode()
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        int result;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            _controlService.transact(TRANSACTION_getLastResultcode, data, reply, 0);
            reply.readException();
            result = reply.readInt();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * deviceId is written before functionId; the remote side reads them in that order, so swapping
     * these writes would swap the values it sees.
     */
    public String getFunctionLabelByDevice(int deviceId, int functionId)
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String label;
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(deviceId);
            data.writeInt(functionId);
            _controlService.transact(TRANSACTION_getFunctionLabelByDevice, data, reply, 0);
            reply.readException();
            label = reply.readString();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return label;
    }

    /**
     * The device id comes first, then the length-prefixed id array; the reply is read as in
     * getAllFunctionLabels.
     */
    public String[] getAllFunctionLabelsByDevice(int deviceId, int functionIds[])
        throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String labels[];
        try
        {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(deviceId);
            data.writeIntArray(functionIds);
            _controlService.transact(TRANSACTION_getAllFunctionLabelsByDevice, data, reply, 0);
            reply.readException();
            labels = reply.createStringArray();
        }
        finally
        {
            reply.recycle();
            data.recycle();
        }
        return labels;
    }

    /**
     * The code each method passes to transact.
     */
    static final int TRANSACTION_getAllFunctionLabels = 7;
    /**
     * The codes run from 1 to 15 with no gaps or repeats. The receiving side dispatches on them,
     * so changing any one value breaks the matching call.
     */
    static final int TRANSACTION_getAllFunctionLabelsByDevice = 15;
    static final int TRANSACTION_getCount = 9;
    static final int TRANSACTION_getDeviceAt = 10;
    static final int TRANSACTION_getDevices = 8;
    static final int TRANSACTION_getFunctionLabel = 6;
    static final int TRANSACTION_getFunctionLabelByDevice = 14;
    static final int TRANSACTION_getLastResultcode = 13;
    static final int TRANSACTION_getResultCodeString = 5;
    static final int TRANSACTION_registerCallback = 11;
    static final int TRANSACTION_sendIR = 1;
    static final int TRANSACTION_sendIRList = 3;
    static final int TRANSACTION_sendIRMacro = 2;
    static final int TRANSACTION_stopIR = 4;
    static final int TRANSACTION_unregisterCallback = 12;
}
