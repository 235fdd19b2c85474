/*
 * Connects the adapter's load-more callback to PointsActivity. It uses the activity's currentType
 * to pick the tab, resets that tab's adapter flags and asks the activity for another page of
 * records. The list is redrawn later by this object's posted run.
 */
package app.payment;

import android.os.Handler;

final class PagingListener
        implements PointHistoryAdapter.LoadMoreListener, Runnable {

    private PointsActivity outerActivity;

    PagingListener(PointsActivity a) {
        outerActivity = a;
    }

    @Override
    public final void setLoading(boolean isLoading) {
        // Only a true argument resets the flags and posts a redraw; the fetch below runs for
        // either value.
        if (isLoading) {
            if (outerActivity.currentType == PointsActivity.RecordType.RECEIVED) {
                outerActivity.adapter.hasMorePoints = true;
                outerActivity.adapter.isLoading = false;
            } else {
                outerActivity.adapter.hasMoreUsed = true;
                outerActivity.adapter.isLoading = false;
            }
            new Handler().post(this);
        }

        // fetch more data from server
        if (outerActivity.currentType == PointsActivity.RecordType.RECEIVED) {
            outerActivity.fetchRecords(PointsActivity.RecordType.RECEIVED, outerActivity.pageSize);
        } else {
            outerActivity.fetchRecords(PointsActivity.RecordType.SPENT, outerActivity.pageSize);
        }
    }

    @Override
    public final void run() {
        outerActivity.adapter.notifyDataSetChanged();
    }
}
