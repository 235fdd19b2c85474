/*
 * Lists telecom history rows in a RecyclerView, each showing the telecom name and a masked phone
 * number. The adapter itself is the one click listener set on every row view. Binding stores the
 * row as the view's tag, and a click reads that tag back and passes the row to
 * listener.onTelecomSelected.
 */
package app.payment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.KgiTelecomHistoryRow;

public final class TelecomHistoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

	/**
	 * Must be set before a row is clicked, because onClick calls it without a null check.
	 */
	public OnTelecomSelectedListener listener = null;
	private List<KgiTelecomHistoryRow> rows;

	public TelecomHistoryAdapter(List<KgiTelecomHistoryRow> rows) {
		super();
		// Kept by reference, so later changes to this list show only after a notify call.
		this.rows = rows;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mpos_rec_item_telecom_history, viewGroup, false);
		view.setOnClickListener(this);
		return new TelecomViewHolder(view);
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		TelecomViewHolder holder = (TelecomViewHolder) viewHolder;
		KgiTelecomHistoryRow row = rows.get(position);
		holder.telecomName.setText(row.getTelecom_name());
		holder.phoneText.setText(AccountCipher.maskPhoneSafe(row.getPhone()));
		// Set on every bind, so a recycled view always carries the row it now shows.
		holder.itemView.setTag(rows.get(position));
	}

	@Override
	public final int getItemCount() {
		return rows.size();
	}

	public interface OnTelecomSelectedListener {
		void onTelecomSelected(KgiTelecomHistoryRow row);
	}

	@Override
	public final void onClick(View v) {
		listener.onTelecomSelected((KgiTelecomHistoryRow) v.getTag());
	}

	public final class TelecomViewHolder extends RecyclerView.ViewHolder {
		private TelecomHistoryAdapter adapter;
		public TextView phoneText;
		public TextView telecomName;

		public TelecomViewHolder(View itemView) {
			super(itemView);
			adapter = TelecomHistoryAdapter.this;
			telecomName = (TextView) itemView.findViewById(R.id.telecomName);
			phoneText = (TextView) itemView.findViewById(R.id.phoneText);
		}

	}
}
