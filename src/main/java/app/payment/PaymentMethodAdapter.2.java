package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.DefaultPaymentRow;

/**
 * Shows one row per payment method and reports taps through the listener.
 */
public final class PaymentMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public final class PaymentMethodViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView iconView;
		TextView labelView;
		ImageView checkView;
		private PaymentMethodAdapter adapter;
		
		public PaymentMethodViewHolder(View itemView) {
			super(itemView);
			adapter = PaymentMethodAdapter.this;
			this.iconView = (ImageView) itemView.findViewById(R.id.icon);
			this.labelView = (TextView) itemView.findViewById(R.id.txt_label);
			this.checkView = (ImageView) itemView.findViewById(R.id.check);
			itemView.setOnClickListener(this);
		}

		public final void onClick(View v) {
			final OnPaymentSelectedListener onPaymentSelectedListener = listener;
			final PaymentMethodAdapter paymentMethodAdapter = adapter;
			int adapterPosition = this.getAdapterPosition();
			// An unbound or stale holder gives a negative position, and a holder can outlive
			// shrunk rows, so both cases report null instead of throwing.
			onPaymentSelectedListener.onPaymentSelected(adapterPosition < 0 || adapterPosition >= paymentMethodAdapter.rows.size() ? null : paymentMethodAdapter.rows.get(adapterPosition));
		}

	}

	public interface OnPaymentSelectedListener {
		void onPaymentSelected(DefaultPaymentRow defaultPaymentRow);
	}

	/**
	 * Static, so every adapter uses the listener from the most recently constructed instance.
	 */
	static OnPaymentSelectedListener listener;
	public List<DefaultPaymentRow> rows;
	private Context context;

	public PaymentMethodAdapter(Context context, List<DefaultPaymentRow> rows, OnPaymentSelectedListener onPaymentSelectedListener) {
		this.rows = rows;
		this.context = context;
		listener = onPaymentSelectedListener;
	}

	public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int n) {
		if (viewHolder instanceof PaymentMethodViewHolder) {
			DefaultPaymentRow defaultPaymentRow = this.rows.get(n);
			// Unknown types hide the icon (4 is View.INVISIBLE) and show the raw type text as the
			// label.
			if (defaultPaymentRow.getType().equals("credit_card")) {
				((PaymentMethodViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_creditcard);
				((PaymentMethodViewHolder) viewHolder).labelView.setText((CharSequence) "信用卡");
			} else if (defaultPaymentRow.getType().equals("balance")) {
				((PaymentMethodViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_pay_coin);
				((PaymentMethodViewHolder) viewHolder).labelView.setText((CharSequence) "餘額");
			} else if (defaultPaymentRow.getType().equals("other")) {
				((PaymentMethodViewHolder) viewHolder).iconView.setImageResource(R.drawable.ic_telecom);
				((PaymentMethodViewHolder) viewHolder).labelView.setText((CharSequence) "電信帳單付款");
			} else {
				((PaymentMethodViewHolder) viewHolder).iconView.setVisibility(4);
				((PaymentMethodViewHolder) viewHolder).labelView.setText((CharSequence) defaultPaymentRow.getType());
			}
			((PaymentMethodViewHolder) viewHolder).checkView.setVisibility(defaultPaymentRow.isSelected() ? 0 : 4);
		}
	}

	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int n) {
		return new PaymentMethodViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_card, viewGroup, false));
	}

	public final int getItemCount() {
		return this.rows.size();
	}

}
