/*
 * Shows notification rows in a RecyclerView, or a single empty-state row when a non-null empty
 * list is given. setRows copies the rows and sets showEmptyState. getItemCount and getItemViewType
 * use both to choose between real rows (type 0) and the one placeholder (type 1). Each
 * NotificationViewHolder keeps the row it was last bound to and forwards taps to the listener
 * given to the constructor.
 */
package app.payment;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.NotificationRow;

public final class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Stays false until setRows receives a non-null empty list, so before that nothing is shown,
     * not even the placeholder.
     */
    private boolean showEmptyState = false;

    public interface NotificationClickListener {
        void onRowClick(@NonNull NotificationRow row);
    }

    NotificationClickListener clickListener;
    private ArrayList<NotificationRow> rows = new ArrayList<>();

    public NotificationAdapter(NotificationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public final class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View view;
        public NotificationRow row;

        public ImageView typeImage;
        public TextView titleView;
        public TextView dateView;

        public NotificationViewHolder(View view) {
            super(view);

            this.view = view;

            typeImage = view.findViewById(R.id.image);
            titleView = view.findViewById(R.id.title);
            dateView = view.findViewById(R.id.date);

            this.view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // row stays null until onBindViewHolder runs for this holder, so taps before binding
            // are ignored.
            if (row == null) {
                return;
            }

            clickListener.onRowClick(row);
        }
    }

    public final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }
    }

    public final void setRows(CopyOnWriteArrayList<NotificationRow> rows) {
        // Rows are copied into this adapter's own list, so later edits to the caller's list appear
        // only after another setRows. A null argument clears the rows but returns before updating
        // showEmptyState or notifying the view.
        this.rows.clear();

        if (rows == null) {
            return;
        }

        this.rows.addAll(rows);

        if (this.rows.size() == 0) {
            showEmptyState = true;
        } else {
            showEmptyState = false;
        }

        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 0 is a real row, and any other type gets the empty layout.
        if (viewType == 0) {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_row, viewGroup, false);
            return new NotificationViewHolder(view);
        } else {
            final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.notification_empty_row, viewGroup, false);
            return new EmptyViewHolder(view);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof NotificationViewHolder) {
            NotificationViewHolder vh = (NotificationViewHolder) holder;
            NotificationRow row = rows.get(i);

            vh.row = row;
            vh.titleView.setText(row.getTitle());
            vh.dateView.setText(row.getCreatedAtDateText());

            // getTypeImage is used as a drawable resource id. A value of zero or less hides the
            // icon with INVISIBLE, which keeps its layout space.
            if (row.getTypeImage() > 0) {
                vh.typeImage.setVisibility(View.VISIBLE);
                vh.typeImage.setImageResource(row.getTypeImage());
            } else {
                vh.typeImage.setVisibility(View.INVISIBLE);
            }

            // Status "1" gets the read background and a bold title in the content color. Any other
            // status, null included, gets the unread background and a normal caption-colored
            // title. Both branches set every property because holders are recycled.
            if ("1".equals(row.getStatus())) {
                vh.view.setBackgroundColor(
                    ContextCompat.getColor(AppUtil.getInstance(), R.color.notification_row_background_readed));
                vh.titleView.setTextColor(
                    ContextCompat.getColor(AppUtil.getInstance(), R.color.txt_content));
                vh.titleView.setTypeface(null, Typeface.BOLD);
                vh.dateView.setTextColor(
                    ContextCompat.getColor(AppUtil.getInstance(), R.color.txt_caption));
            } else {
                vh.view.setBackgroundColor(
                    ContextCompat.getColor(AppUtil.getInstance(), R.color.notification_row_background_unread));
                vh.titleView.setTextColor(
                    ContextCompat.getColor(AppUtil.getInstance(), R.color.txt_caption));
                vh.titleView.setTypeface(null, Typeface.NORMAL);
                vh.dateView.setTextColor(
                    ContextCompat.getColor(AppUtil.getInstance(), R.color.txt_caption));
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (rows.size() > 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public final int getItemCount() {
        // For example, 3 rows give 3 items, and 0 rows after setRows with an empty list give 1. 0
        // rows before any setRows, or after setRows(null) on a fresh adapter, give 0.
        if (rows.size() > 0) {
            return rows.size();
        } else if (showEmptyState) {
            return 1;
        } else {
            return 0;
        }
    }
}
