/*
 * Defines a Binder IPC contract with one call, sendRequest, which passes a callback binder and an
 * optional TransacationRequestInfo to another process. Stub is the receiving side: onTransact
 * unpacks transaction 1 and calls the implementer's sendRequest. Proxy is the calling side: it
 * writes the same fields in the same order, then waits on transact until the remote side replies
 * or reports an exception.
 */
package app.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

public interface PassengerAidlInterface extends IInterface {
    void sendRequest(PassengerCallback passengerCallback, TransacationRequestInfo transacationRequestInfo) throws RemoteException;

    public static abstract class Stub extends Binder implements PassengerAidlInterface {
        public Stub() {
            // Registers this object as the local implementation of the descriptor, so a caller in
            // the same process can reach it without going through Proxy.
            attachInterface(this, "tw.com.quavazo.passenger.aidl.IPassengerAidlInterface");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            TransacationRequestInfo transacationRequestInfo;
            switch (i) {
                case 1:
                    // Throws if the interface token that Proxy writes first does not match this
                    // descriptor.
                    parcel.enforceInterface("tw.com.quavazo.passenger.aidl.IPassengerAidlInterface");
                    IBinder readStrongBinder = parcel.readStrongBinder();
                    PassengerCallback asInterface;
                    if (readStrongBinder == null) {
                        asInterface = null;
                    } else {
                        IInterface localInterface = readStrongBinder.queryLocalInterface("tw.com.quavazo.passenger.aidl.IPassengerCallbackInterface");
                        // A callback from this process is used directly, and one from another
                        // process is wrapped in a Proxy.
                        asInterface = localInterface != null && localInterface instanceof PassengerCallback ? (PassengerCallback) localInterface : new PassengerCallback.PassengerCallbackStub.Proxy(readStrongBinder);
                    }
                    // A leading int marks presence: 0 means null, and any other value means the
                    // object's fields follow.
                    if (parcel.readInt() != 0) {
                        transacationRequestInfo = TransacationRequestInfo.CREATOR.createFromParcel(parcel);
                    } else {
                        transacationRequestInfo = null;
                    }
                    sendRequest(asInterface, transacationRequestInfo);
                    parcel2.writeNoException();
                    return true;
                // This is the value of IBinder.INTERFACE_TRANSACTION; the reply is just the
                // descriptor string.
                case 1598968902:
                    parcel2.writeString("tw.com.quavazo.passenger.aidl.IPassengerAidlInterface");
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }

        public static final class Proxy implements PassengerAidlInterface {
            private IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public final void sendRequest(PassengerCallback passengerCallback, TransacationRequestInfo transacationRequestInfo) throws RemoteException {
                Parcel obtain;
                Parcel obtain2;
                obtain = Parcel.obtain();
                obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("tw.com.quavazo.passenger.aidl.IPassengerAidlInterface");
                    // With no callback a null binder is written, and the stub then passes null to
                    // sendRequest.
                    obtain.writeStrongBinder(passengerCallback != null ? passengerCallback.asBinder() : null);
                    if (transacationRequestInfo != null) {
                        obtain.writeInt(1);
                        transacationRequestInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call that waits for the reply; readException
                    // rethrows any exception the remote side wrote.
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
