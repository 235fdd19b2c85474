/*
 * Defines a one-method Binder interface that passes a TransacationBackInfo between processes: the
 * Stub decodes incoming calls and dispatches them to onTransactionInfo, and the Proxy encodes
 * outgoing calls. Both sides must agree on the descriptor token, transaction code 1 and a leading
 * int flag that marks whether the parcelable follows.
 */
package app.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tw.com.quavazo.passenger.aidl.data.TransacationBackInfo;

public interface PassengerCallback extends IInterface {
   void onTransactionInfo(TransacationBackInfo info) throws RemoteException;

   public abstract static class PassengerCallbackStub extends Binder implements PassengerCallback {
      public PassengerCallbackStub() {
         // Registers the descriptor so a same-process queryLocalInterface returns this object
         // instead of a proxy.
         this.attachInterface(this, "tw.com.quavazo.passenger.aidl.IPassengerCallbackInterface");
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case 1:
            // Rejects a parcel whose interface token differs from the descriptor the caller wrote.
            data.enforceInterface("tw.com.quavazo.passenger.aidl.IPassengerCallbackInterface");
            TransacationBackInfo info;
            // Flag 0 means the caller passed null; 1 means the object's fields follow.
            if(0 != data.readInt()) {
               info = TransacationBackInfo.CREATOR.createFromParcel(data);
            } else {
               info = null;
            }

            this.onTransactionInfo(info);
            reply.writeNoException();
            return true;
         // This code is answered with the descriptor string, letting a caller confirm which
         // interface the binder implements.
         case 1598968902:
            reply.writeString("tw.com.quavazo.passenger.aidl.IPassengerCallbackInterface");
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      static final class Proxy implements PassengerCallback {
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public final IBinder asBinder() {
            return this.mRemote;
         }

         public final void onTransactionInfo(TransacationBackInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("tw.com.quavazo.passenger.aidl.IPassengerCallbackInterface");
               if(info != null) {
                  data.writeInt(1);
                  info.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // Flags 0 make a blocking two-way call; readException rethrows any exception the
               // remote side recorded.
               this.mRemote.transact(1, data, reply, 0);
               reply.readException();
            } finally {
               // Recycled in finally so the pooled parcels are returned even when transact throws.
               reply.recycle();
               data.recycle();
            }

         }
      }
   }
}
