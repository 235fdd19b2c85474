/*
 * Parses a payment-order reply on its own thread. The string field response holds a nested JSON
 * object. When that object's result is success, its sort array becomes default payment rows and a
 * merged type list, both saved through PaymentOrderHelper. Any exception is passed to
 * AppUtil.reportException.
 */
package app.payment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.DefaultPaymentRow;

final class ParsePaymentOrderTask implements Runnable {
	private PaymentOrderResponseListener listener;
	private JSONObject response;

	ParsePaymentOrderTask(PaymentOrderResponseListener listener, JSONObject response) {
		this.listener = listener;
		this.response = response;
	}

	@Override
	public final void run() {
		try {
			JSONObject serverResponse = new JSONObject(response.getString("response"));
			ArrayList<DefaultPaymentRow> defaultRows = new ArrayList<>();
			List<String> defaultPaymentTypes = PaymentOrderHelper.getDefaultPaymentTypes();
			if ("success".equals(serverResponse.getString("result"))) {
				if (serverResponse.has("sort")) {
					JSONArray array = serverResponse.getJSONArray("sort");
					int count = array.length();
					if (count != 0) {
						for (int i = 0; i < count; ++i) {
							JSONObject o = array.getJSONObject(i);
							DefaultPaymentRow row = new DefaultPaymentRow();
							// Entries that setType refuses are dropped. Only array index 0 is
							// marked selected, so if that entry is dropped, no row is selected.
							if (row.setType(o.getString("type"))) {
								row.setIsSelected(i == 0);
								defaultRows.add(row);
							}
						}
					}
				}
				List<String> newPaymentTypes = new ArrayList<>();
				// Server order comes first, then each earlier default type not already listed.
				// With no accepted rows, nothing is saved.
				if (defaultRows.size() > 0) {
					for (DefaultPaymentRow row : defaultRows) {
						newPaymentTypes.add(row.getType());
					}
					for (String s : defaultPaymentTypes) {
						if (!newPaymentTypes.contains(s)) {
							newPaymentTypes.add(s);
						}
					}
					PaymentOrderHelper.setDefaultPayments(defaultRows);
					PaymentOrderHelper.setPaymentTypes(newPaymentTypes);
				}
			}
		} catch (Exception e) {
			AppUtil.reportException(e);
		}
	}
}
