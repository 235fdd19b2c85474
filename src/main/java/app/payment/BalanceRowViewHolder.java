/*
 * Holds one row of a RecyclerView list. It looks up the row's child views once, tints the bank
 * icon, and forwards taps on the row container to an ItemClickListener. The bank and withdraw
 * layouts are public fields that code outside the holder can reach.
 */
package app.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Cell holder
 *
 */
public final class BalanceRowViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
    public LinearLayout bankLayout;
    public LinearLayout withdrawLayout;

    private FrameLayout rowContainer;
    private ImageView icon;

    private ItemClickListener listener;

    /**
     * Interface for row click.
     *
     */
    public interface ItemClickListener {
        /**
         * Carries no position or item, so the receiver is told only that some row was tapped.
         */
        void onItemClick();
    }

    public BalanceRowViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.rowContainer = (FrameLayout) itemView.findViewById(R.id.row_container);

        // init child layout
        this.bankLayout = (LinearLayout) itemView.findViewById(R.id.layout_bank_name);
        this.withdrawLayout = (LinearLayout) itemView.findViewById(R.id.layout_withdraw);

        // bind icon
        this.icon = (ImageView) itemView.findViewById(R.id.bank_icon);
        Context context = itemView.getContext();
        if (this.icon != null && context != null) {
            // wrap returns a drawable that accepts a tint across API levels, and setting it back
            // on the ImageView makes the tinted copy the one displayed. This is skipped when the
            // layout has no icon view.
            Drawable drawable = DrawableCompat.wrap(this.icon.getDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.pi4_text_strong));
            this.icon.setImageDrawable(drawable);
        }

        // row on click listener
        rowContainer.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // A null listener makes taps do nothing.
        if (listener != null) {
            listener.onItemClick();
        }
    }
}
