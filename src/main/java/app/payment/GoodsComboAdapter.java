/*
 * Binds a mixed list of GoodsRow and ComboRow items to a RecyclerView, followed by extraCount
 * footer rows. Positions below mItems.size() use the goods layout and GoodsViewHolder; later
 * positions use the footer layout, and binding a footer only calls listener.onFooterBind. Each
 * item shows a name, a price and, when showImages is "Y", an image loaded from its URL. Item
 * clicks go back to the caller as adapter positions, which getItem turns back into items.
 */
package app.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.payment.BitmapUtil;
import app.payment.DiskCacheStrategy;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.ComboRow;
import tw.com.quavazo.android.pi.rows.GoodsRow;

public final class GoodsComboAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds GoodsRow or ComboRow items; any other type gets a goods holder but is left unbound.
     * The list is held by reference, so callers that change it must notify the adapter.
     */
    public ArrayList<Object> mItems;
    /**
     * Only the exact string "Y" loads images; any other value, null included, hides the image
     * view.
     */
    public String showImages;
    private GoodsViewHolder.OnItemClickListener clickListener;

    private final int itemViewType = 0;
    private final int footerViewType = 1;
    /**
     * Must be set before any footer is bound, because footer binding calls it without a null
     * check.
     */
    public OnFooterBindListener listener;
    /**
     * Number of footer rows appended after the items; 0 shows none.
     */
    public int extraCount = 0;

    /** The item at a list position, or null for a footer. */
    public final Object getItem(int position) {
        // Negative positions also give null, so a NO_POSITION (-1) passed on from a click is
        // handled.
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }
    public GoodsComboAdapter(Context context, ArrayList<Object> items, String showImages, GoodsViewHolder.OnItemClickListener clickListener) {
        this.context = context;
        this.mItems = items;
        this.showImages = showImages;
        this.clickListener = clickListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Any viewType other than itemViewType gets a footer holder.
        return (viewType == itemViewType)
                ? new GoodsViewHolder(layoutInflater.inflate(R.layout.mpos_rec_item_goods, parent, false), clickListener)
                : new FooterViewHolder(layoutInflater.inflate(R.layout.mpos_rec_item_footer, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder goodsHolder = (GoodsViewHolder) holder;
            // A GoodsViewHolder only comes from positions below mItems.size(), so this get stays
            // in range.
            Object item = mItems.get(position);
            if(item instanceof GoodsRow){
                GoodsRow goods = (GoodsRow) item;
                goodsHolder.nameText.setText(goods.getGoodsName());
                // Without a default spec, the first spec's price is shown, so such goods need at
                // least one spec.
                if (null != goods.getDefaultSpecRow()) {
                    goodsHolder.priceText.setText("＄"+String.valueOf(goods.getDefaultSpecRow().getPrice()));
                }else{
                    String price = "＄"+String.valueOf(goods.getSpecs().get(0).getPrice());
                    goodsHolder.priceText.setText(price);
                }
                if ("Y".equals(showImages)) {
                    // A null or empty URL starts no load and shows the placeholder image.
                    if (null != goods.getImageUrl() && !"".equals(goods.getImageUrl())) {
                        BitmapUtil.with(context)
                                .load(goods.getImageUrl())
                                .placeholder(R.drawable.ic_mpos_goods_preset)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(goodsHolder.image);
                    } else {
                        // A recycled holder may still show another item's image, so the view is
                        // reset to the placeholder rather than left as is.
                        BitmapUtil.clear(new DrawableTarget(goodsHolder.image));
                        goodsHolder.image.setImageResource(R.drawable.ic_mpos_goods_preset);
                    }
                } else {
                    // GONE removes the image's space from the row layout.
                    goodsHolder.image.setVisibility(View.GONE);
                }
            }else if(item instanceof ComboRow){
                ComboRow combo = (ComboRow) item;
                goodsHolder.nameText.setText(combo.getComboGroupName());
                String price = "＄"+String.valueOf(combo.getPrice());
                goodsHolder.priceText.setText(price);

                if ("Y".equals(showImages)) {
                    if (null != combo.getImageUrl() && !"".equals(combo.getImageUrl())) {
                        BitmapUtil.with(context)
                                .load(combo.getImageUrl())
                                .placeholder(R.drawable.ic_mpos_goods_preset)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .into(goodsHolder.image);
                    } else {
                        BitmapUtil.clear(new DrawableTarget(goodsHolder.image));
                        goodsHolder.image.setImageResource(R.drawable.ic_mpos_goods_preset);
                    }
                } else {
                    goodsHolder.image.setVisibility(View.GONE);
                }
            }
        } else {
            listener.onFooterBind();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Example: with 10 items and extraCount 1, positions 0 to 9 are items and position 10 is
        // the footer.
        return (position >= mItems.size()) ? footerViewType : itemViewType;
    }

    @Override
    public final int getItemCount() {
        return mItems.size() + extraCount;
    }

    public interface OnFooterBindListener {
        void onFooterBind();
    }

    public static final class GoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        TextView nameText;
        TextView priceText;
        private OnItemClickListener itemClickListener;

        public GoodsViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            nameText = (TextView) itemView.findViewById(R.id.name);
            priceText = (TextView) itemView.findViewById(R.id.price);

            itemClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is
                // changing; getItem returns null for it.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }

        public interface OnItemClickListener {
            void onItemClick(int position);
        }
    }

    /**
     * Has no fields; footer binding is left to OnFooterBindListener.
     */
    public static final class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
