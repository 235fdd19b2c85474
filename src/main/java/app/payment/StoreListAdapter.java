/*
 * Shows a list of shops in a RecyclerView, with an optional footer row at the end that reflects a
 * loading state. Each shop row shows a name, a circular logo, a receive-mode label, an open
 * status, and either a purchase date or the distance from the given location. Clicks on shop rows
 * go to the StoreViewHolder listener with the adapter position. A footer click sets loading
 * through loadingListener, and binding a footer that is not loading reports that loading has
 * finished.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.StoreRow;

/**
 * Implements the footer holder's click callback, so the BalanceRowViewHolder instances created
 * here report their clicks back to this adapter.
 */
public final class StoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BalanceRowViewHolder.ItemClickListener {
    Context context;
    private StoreViewHolder.OnItemClickListener itemClickListener;

    public StoreListAdapter(Context context, ArrayList<StoreRow> data, Location location, StoreViewHolder.OnItemClickListener itemClickListener) {
        this.context = context;
        this.mItems = data;
        this.location = location;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final void onItemClick() {
        // loadingListener is a public field that the constructor does not set, so it must be
        // assigned before the footer is clicked or bound while not loading, or this dereferences
        // null.
        this.loadingListener.setLoading(true);
    }

    public interface LoadingListener {
        void setLoading(boolean isLoading);
    }

    public LoadingListener loadingListener;

    /** The shop at a list position, or null for the footer or a position past the list. */
    public final StoreRow getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public boolean isLoading;
    public ArrayList<StoreRow> mItems;
    public Location location;
    /**
     * When true, getItemCount adds one row after the shops, at position mItems.size().
     */
    public boolean hasFooter;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_FOOTER = 1;
    private int lastPosition = 0;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);

        // getItemViewType returns the item type for positions inside mItems and the footer type
        // for any position at or beyond its size.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = inflater.inflate(R.layout.store_list_row, parent, false);
            return new StoreViewHolder(v, itemClickListener);

        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.balance_history_list_footer, parent, false);

            return new BalanceRowViewHolder(v, this);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StoreViewHolder) {

            // Only shop positions reach this branch, so position is below mItems.size().
            StoreRow row = this.mItems.get(position);
            final StoreViewHolder storeViewHolder = (StoreViewHolder) holder;
            ((StoreViewHolder) holder).nameView.setText(row.getStoreName());

            // Load the logo as a bitmap and show it cropped to a circle
            ImageRequestBuilder request = (ImageRequestBuilder) BitmapUtil.with(context)
                    .from(String.class)
                    .load(row.getLogo());
            // Each bind starts a new load into the reused logoView, applying center crop, no
            // animation and disk caching of the source before handing the result to the target.
            new ImageBitmapLoadProvider<>(request, request.streamLoader, request.fileLoader, request.optionsApplier)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(new BitmapTarget(storeViewHolder.logoView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            drawable.setCircular(true);
                            storeViewHolder.logoView.setImageDrawable(drawable);

                        }
                    });

            // Only the codes B, D and P show a mode. Any other code clears the view's existing
            // text.
            if ("B".equals(row.getStoreReceiveMode())) {
                ((StoreViewHolder) holder).receiveModeView.setText("外送/外帶");
            } else if ("D".equals(row.getStoreReceiveMode())) {
                ((StoreViewHolder) holder).receiveModeView.setText("外送");
            } else if ("P".equals(row.getStoreReceiveMode())) {
                ((StoreViewHolder) holder).receiveModeView.setText("外帶");
            } else {
                ((StoreViewHolder) holder).receiveModeView.setText("");
            }

            // Both branches set both the text and the color, so a recycled row never keeps the
            // other state's color.
            if (row.isOpen()) {
                ((StoreViewHolder) holder).statusView.setText("營業中");
                ((StoreViewHolder) holder).statusView.setTextColor(0xFF0084E3);
            } else{
                ((StoreViewHolder) holder).statusView.setText("本時段不開放點餐");
                ((StoreViewHolder) holder).statusView.setTextColor(0xFF949AA1);
            }

            // A purchase date takes precedence, and the early return skips the distance text
            // entirely.
            if(row.getPurchasedAt()!=null){
                // The pattern gives a four-digit year followed by a two-digit month and day,
                // separated by slashes.
                String date = new SimpleDateFormat("yyyy/MM/dd").format(row.getPurchasedAt());
                ((StoreViewHolder) holder).distanceView.setText(date);
                return;
            }

            // Without a location the distance text is cleared, so a recycled row keeps no stale
            // value.
            if (location != null) {
                Location coord = new Location("GMap");
                coord.setLatitude(row.getLatitude());
                coord.setLongitude(row.getLongitude());
                // distanceTo returns the distance in meters as a float.
                float distance = location.distanceTo(coord);
                String output = "";
                // Under 1000 m the value is truncated to whole meters, so 850.7 gives 850 followed
                // by the meter suffix.
                if (distance < 1000) {
                    output = ((int) distance) + "公尺";
                } else if (distance < 10000) {
                    // Between 1 and 10 km one decimal is kept by truncation, not rounding. For
                    // 3456 m, 3456 / 1000 = 3.456 gives the integer part 3. Then (int)(10 × 3.456)
                    // = 34, and 34 % 10 = 4, so the result is "3.4".
                    output = ((int) (distance / 1000)) + "." + (int) Math.abs((int) Math.pow(10, 1) * (distance / 1000)) % (int) (Math.pow(10, 1));
                    output = output + "公里";
                } else {
                    // From 10 km up only whole kilometers are shown, so 12345 m becomes 12.
                    output = (int) (distance / 1000) + "公里";
                }
                ((StoreViewHolder) holder).distanceView.setText(output);

            }else{

                ((StoreViewHolder) holder).distanceView.setText("");
            }

        } else if (holder instanceof BalanceRowViewHolder) {
            BalanceRowViewHolder viewHolder = ((BalanceRowViewHolder) holder);
            // While loading, the footer shows withdrawLayout and hides bankLayout; otherwise the
            // reverse.
            if (this.isLoading) {
                viewHolder.bankLayout.setVisibility(View.GONE);
                viewHolder.withdrawLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bankLayout.setVisibility(View.VISIBLE);
                viewHolder.withdrawLayout.setVisibility(View.GONE);
                // Reports loading as finished every time a footer that is not loading is bound.
                loadingListener.setLoading(false);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (position >= mItems.size()) {
            return VIEW_TYPE_FOOTER;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public final int getItemCount() {
        // The count is mItems.size() plus one when hasFooter is true, so with an empty list and a
        // footer, position 0 is the footer.
        return mItems.size() + (hasFooter ? 1 : 0);
    }

    public static final class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircularImageView logoView;
        TextView nameView;
        TextView distanceView;
        TextView statusView;
        TextView receiveModeView;
        private OnItemClickListener clickListener;

        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        /**
         * Looks up the row's views once and makes the whole item view the click target.
         */
        public StoreViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            logoView = (CircularImageView) itemView.findViewById(R.id.logoView);
            nameView = (TextView) itemView.findViewById(R.id.titleView);
            distanceView = (TextView) itemView.findViewById(R.id.distance_view);
            statusView = (TextView) itemView.findViewById(R.id.status_view);
            receiveModeView = (TextView) itemView.findViewById(R.id.receiveModeView);
            clickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (clickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has no
                // current position. The listener receives that value as it is, and getItem returns
                // null for it.
                clickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
