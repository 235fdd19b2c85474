/*
 * Loads a vehicle's unpaid parking bills off the UI thread and then puts them on the activity's
 * bill list. doInBackground writes the bills straight into the activity's bills field and keeps
 * the click listener given to execute. onPostExecute runs back on the UI thread and builds a
 * ParkingFeeBillAdapter from those two values, then attaches it with a default item animator.
 */
package app.payment;

import android.os.AsyncTask;
import android.support.v7.widget.DefaultItemAnimator;

import tw.com.quavazo.android.pi.rows.ParkingFeeUnPayBillRow;

final class LoadBillsTask extends AsyncTask<ParkingFeeBillAdapter.BillViewHolder.OnItemClickListener, Void, Void> {
    private ParkingBillPaymentActivity activity;
    private ParkingFeeUnPayBillRow unpaidBillRow;
    private ParkingFeeBillAdapter.BillViewHolder.OnItemClickListener callback;

    LoadBillsTask(ParkingBillPaymentActivity activity, ParkingFeeUnPayBillRow unPayBillRow) {
        this.activity = activity;
        unpaidBillRow = unPayBillRow;
    }

    @Override
    protected final Void doInBackground(ParkingFeeBillAdapter.BillViewHolder.OnItemClickListener... params) {
        return loadBills(params);
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs even when the load failed; the adapter then gets whatever bills and callback held
        // at that point.
        activity.billAdapter = new ParkingFeeBillAdapter(activity.bills, callback);

        activity.billList.setItemAnimator(new DefaultItemAnimator());
        activity.billList.setAdapter(activity.billAdapter);
    }

    private Void loadBills(ParkingFeeBillAdapter.BillViewHolder.OnItemClickListener... params) {
        try {
            activity.bills = unpaidBillRow.getParkingFeeBills();
            // Only the first execute argument is used, and ParkingBillPaymentActivity passes
            // itself. If getParkingFeeBills throws, this line is skipped and callback stays null.
            callback = params[0];
        } catch (Exception e) {
            e.printStackTrace();
            AppUtil.reportException(e);
        }

        return null;
    }
}
