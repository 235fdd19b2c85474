/*
 * Lists payment instruments below a fixed header row. Adapter position p shows items.get(p - 1),
 * so the count is items.size() + 1. A row's status picks its layout: status BINDED uses the bound
 * layout with provider title and masked phone, and anything else uses the unbound layout. Taps
 * look the row up again in items and pass it to the PaymentInstrumentActionListener from the
 * constructor.
 */
package app.payment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;

public final class PaymentInstrumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type 0 is the header, and these two values select the row layouts.
     */
    private static int TYPE_BOUND = 1;
    private static int TYPE_UNBOUND = 2;

    public interface PaymentInstrumentActionListener {
        void onUnbindClick(@NonNull PaymentInstrumentRow row);
        void onBindClick(@NonNull PaymentInstrumentRow row);
        void onSettingsClick();
    }

    public List<PaymentInstrumentRow> items;

    /** Shows a new list of instruments in place of the old one. */
    public final void setData(List<PaymentInstrumentRow> items) {
        // Keeps the given list itself, not a copy. It must be non-null, because getItemCount reads
        // its size.
        this.items = items;
        notifyDataSetChanged();
    }

    private PaymentInstrumentActionListener actionListener;
    private LayoutInflater inflater;

    public PaymentInstrumentAdapter(Context context, PaymentInstrumentActionListener actionListener, List<PaymentInstrumentRow> items) {
        this.items = items;
        this.actionListener = actionListener;
        // The inflater comes from the constructor's context and is reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 never reads items. For example, with two items, positions 1 and 2 map to
        // items 0 and 1.
        if (position == 0) {
            return 0; // Header row.
        }

        PaymentInstrumentRow row = items.get(position - 1);
        // status must be non-null here. Any value other than BINDED, unknown values included, gets
        // the unbound layout.
        if (row.status.equals(PaymentInstrumentRow.BINDED)) {
            return TYPE_BOUND;
        } else {
            return TYPE_UNBOUND;
        }
    }

    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final class BoundPaymentViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView phoneView;
        TextView bindButton;
        LinearLayout settingsButton;
        public BoundPaymentViewHolder(View itemView) {
            super(itemView);

            bindButton = itemView.findViewById(R.id.bind_payment);
            titleView = itemView.findViewById(R.id.provider_title);
            phoneView = itemView.findViewById(R.id.phone);
            settingsButton = itemView.findViewById(R.id.payment_settings);
        }
    }

    public final class UnboundPaymentViewHolder extends RecyclerView.ViewHolder {
        LinearLayout unbindButton;
        TextView titleView;
        LinearLayout settingsButton;
        public UnboundPaymentViewHolder(View itemView) {
            super(itemView);

            unbindButton = itemView.findViewById(R.id.unbind_payment);
            titleView = itemView.findViewById(R.id.provider_title);
            settingsButton = itemView.findViewById(R.id.payment_settings);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            RecyclerView.ViewHolder vh = new HeaderViewHolder(
                inflater.inflate(R.layout.payment_instrument_row_header, parent, false));

            return vh;
        }

        // Any type other than 0 and TYPE_BOUND inflates the unbound layout.
        if (viewType == TYPE_BOUND) {
            RecyclerView.ViewHolder vh = new BoundPaymentViewHolder(
                inflater.inflate(R.layout.payment_instrument_row_bound, parent, false));

            return vh;

        } else {
            RecyclerView.ViewHolder vh = new UnboundPaymentViewHolder(
                inflater.inflate(R.layout.payment_instrument_row_unbound, parent, false));

            return vh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder matches neither branch, so it is left as inflated.
        if (holder instanceof BoundPaymentViewHolder) {
            final BoundPaymentViewHolder vh = (BoundPaymentViewHolder)holder;

            PaymentInstrumentRow row = items.get(position - 1);
            // Provider "FET" shows the row's own provider name, and any other provider gets a
            // fixed generic title. getProvider must be non-null.
            if (row.getProvider().equals("FET")) {
                vh.titleView.setText(row.getProviderName());
            } else {
                vh.titleView.setText("電信帳單付款");
            }

            // The phone appears only in the form that AccountCipher.maskTaiwanMobile returns.
            String phone = AccountCipher.maskTaiwanMobile(row.getPhone());
            vh.phoneView.setText(phone);

            // Listeners capture the position at bind time and read items only when tapped, so they
            // see whatever list setData last stored. In bound rows the bind_payment view calls
            // onBindClick, and settings calls onSettingsClick, which takes no row.
            vh.bindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentInstrumentRow row = items.get(position - 1);
                    actionListener.onBindClick(row);
                }
            });

            vh.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentInstrumentRow row = items.get(position - 1);
                    actionListener.onSettingsClick();
                }
            });

        } else if (holder instanceof UnboundPaymentViewHolder) {
            final UnboundPaymentViewHolder vh = (UnboundPaymentViewHolder)holder;

            PaymentInstrumentRow row = items.get(position - 1);
            // Unbound rows also branch on provider "FET" for their title, and getProvider must be
            // non-null here too.
            if (row.getProvider().equals("FET")) {
                vh.titleView.setText("綁定遠傳電信帳單付款");
            } else {
                vh.titleView.setText("綁定電信帳單付款");
            }

            // In unbound rows the unbind_payment view calls onUnbindClick with the row found at
            // tap time.
            vh.unbindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentInstrumentRow row = items.get(position - 1);
                    actionListener.onUnbindClick(row);
                }
            });

            vh.settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaymentInstrumentRow row = items.get(position - 1);
                    actionListener.onSettingsClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra item is the header, so an empty list still shows one row.
        return items.size() + 1;
    }

}
