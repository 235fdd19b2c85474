/*
 * Reads the device advertising ID and its limit-ad-tracking flag from the Play services identifier
 * service over raw Binder calls. get() first checks that it is off the main thread and that the
 * Play Store package is installed. It then binds with an AdIdConnection, waits for its binder, and
 * wraps that binder in an AdIdServiceProxy whose two transactions fill a Resources2.StyleKey. Each
 * failure path logs and returns null, and once a bind succeeds the service is always unbound.
 */
package app.payment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class AdvertisingIdClient implements RowProvider {
    private final Context context;

    public AdvertisingIdClient(Context context) {
        // Keeps the application context, so the binding below does not hold on to whatever
        // shorter-lived context was passed in.
        this.context = context.getApplicationContext();
    }

    // Binds to the Play services advertising-ID service; must not run on the main thread.
    @Override
    public final Resources2.StyleKey get() {
        // The wait in getBinder would block the main thread, and Android delivers
        // onServiceConnected on that same thread, so the binder could never arrive.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.logError();
            return null;
        }
        try {
            // Only checks that the Play Store package is present and discards the package info. A
            // missing package or any other error ends the lookup with null.
            this.context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            Logger.logError();
            return null;
        } catch (Exception ignored) {
            Logger.logError();
            return null;
        }

        AdIdConnection connection = new AdIdConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // A false result means no matching service could be bound; that case logs and falls
            // through to the final null.
            if (this.context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                try {
                    // getBinder waits at most 200 ms. If it yields null, each proxy call fails
                    // inside its own catch, so the key holds a null id and false instead of
                    // throwing here.
                    AdIdServiceProxy serviceProxy = new AdIdServiceProxy(connection.getBinder());
                    return new Resources2.StyleKey(serviceProxy.getId(), serviceProxy.isLimitAdTrackingEnabled());
                } catch (Exception ignored) {
                    Logger.logError();
                } finally {
                    // Unbinding in finally releases the connection whether the proxy calls succeed
                    // or throw.
                    this.context.unbindService(connection);
                }
                return null;
            }
            Logger.logError();
        } catch (Throwable ignored) {
            Logger.logError();
            return null;
        }
        return null;
    }

    /**
     * Passes the binder from the connection callback to the thread waiting in get() through a
     * one-slot queue.
     */
    static final class AdIdConnection implements ServiceConnection {
        /**
         * Set by the first getBinder call; a later call only logs, because the single binder has
         * already been taken from the queue.
         */
        private boolean binderRetrieved;
        private final LinkedBlockingQueue<IBinder> binderQueue;

        private AdIdConnection() {
            this.binderRetrieved = false;
            this.binderQueue = new LinkedBlockingQueue<>(1);
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            try {
                // put blocks while the one slot is full, and an interrupt drops this binder.
                this.binderQueue.put(binder);
            } catch (InterruptedException ignored) {
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Drops any binder not yet taken, so a disconnected service's binder is not handed
            // out.
            this.binderQueue.clear();
        }

        public final IBinder getBinder() {
            if (this.binderRetrieved) {
                Logger.logError();
            }
            this.binderRetrieved = true;

            try {
                // Gives null on a timeout or an interrupt, and get() passes that null straight
                // into the proxy.
                return this.binderQueue.poll(200L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
                return null;
            }
        }

    }

    /**
     * Speaks the identifier service's Binder protocol by hand: each call writes the interface
     * token, transacts by code, rethrows any remote exception through readException, then reads
     * the reply.
     */
    static final class AdIdServiceProxy implements IInterface {
        private final IBinder binder;

        public AdIdServiceProxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public final IBinder asBinder() {
            return this.binder;
        }

        public final String getId() {
            String result = null;
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                parcel.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Transaction 1 replies with the advertising ID as a string; any failure leaves
                // result null.
                this.binder.transact(1, parcel, reply, 0);
                reply.readException();
                result = reply.readString();
            } catch (Exception ignored) {
                Logger.logError();
            } finally {
                // Both parcels come from the shared pool and are recycled in finally on every
                // path.
                reply.recycle();
                parcel.recycle();
            }

            return result;
        }

        public final boolean isLimitAdTrackingEnabled() {
            boolean result = false;
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
                parcel.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Writes 1 as the single argument of transaction 2. A nonzero reply int means
                // limit-ad-tracking is on, and any failure leaves false.
                parcel.writeInt(1);
                this.binder.transact(2, parcel, reply, 0);
                reply.readException();
                result = 0 != reply.readInt();
            } catch (Exception ignored) {
                Logger.logError();
            } finally {
                reply.recycle();
                parcel.recycle();
            }

            return result;
        }

    }

}
