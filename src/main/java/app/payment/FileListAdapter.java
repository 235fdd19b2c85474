/*
 * Shows files as rows with a thumbnail, three labelled texts and a checkbox, and allows at most
 * one row to be selected. selectedPosition holds that selection: onBindViewHolder checks the box
 * for it, and a row click toggles or moves it, refreshes the rows involved and tells the listener
 * whether anything is selected now. Thumbnails come from an in-memory BitmapCache keyed by file
 * path, with ThumbnailLoader as the fallback; the view's tag records the path so a reused row's
 * earlier load can be cancelled.
 */
package app.payment;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;

public final class FileListAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater inflater = null;
    public ArrayList<ContentItem> files;
    /**
     * NO_POSITION means nothing is selected; only one index is held, so at most one row can be
     * selected.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    OnSelectionChangedListener selectionListener;

    public FileListAdapter(Context context, ArrayList<ContentItem> files, OnSelectionChangedListener selectionChangedListener) {
        this.mContext = context;
        this.files = files;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectionListener = selectionChangedListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FileViewHolder viewHolder = (FileViewHolder)holder;
        ContentItem item = this.files.get(position);
        // The bind position is stored for onClick, which uses it rather than asking RecyclerView
        // for the current position.
        viewHolder.position = position;
        viewHolder.nameText.setText("檔案名稱: " + item.title);
        // The duration label shows item.description and the size label shows item.imageUrl.
        viewHolder.durationText.setText("影片時間: " + item.description);
        viewHolder.sizeText.setText("檔案大小: " + item.imageUrl);
        if (selectedPosition == position) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }
        // A reused row's tag holds the path of its previous load, and that load is cancelled by
        // tag before the row is bound to a new item.
        String tag = (String)viewHolder.thumbnail.getTag();
        if (!TextUtils.isEmpty(tag)){
            ThumbnailLoader.getInstance().cancel(tag);
        }
        // No thumbnail file path is set, so the cached or loaded thumbnail is always used
        String thumbnailPath = null;
        if(TextUtils.isEmpty(thumbnailPath)) {
            // The tag now holds this item's path, so the next rebind of this row can cancel its
            // load.
            viewHolder.thumbnail.setTag(item.path);
            // The shared cache is created on first use.
            if (BitmapCache.instance == null) {
                BitmapCache.instance = new BitmapCache();
            }
            Bitmap result = BitmapCache.instance.memoryCache.get(item.path);
            if (result != null){
                viewHolder.thumbnail.setImageBitmap(result);
            } else {
                // The image is cleared first so the reused row doesn't keep showing the previous
                // file's thumbnail while the new one loads.
                viewHolder.thumbnail.setImageBitmap(null);
                ThumbnailLoader.getInstance().load(item.path, viewHolder.thumbnail);
            }
        } else {
            viewHolder.thumbnail.setTag("");
            ((ImageRequestBuilder) BitmapUtil.with(viewHolder.thumbnail.getContext())
                    .asType(File.class)
                    .load(new File(thumbnailPath)))
                    .into(viewHolder.thumbnail);
        }
    }

    public final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        TextView nameText;
        TextView durationText;
        TextView sizeText;
        CheckBox checkBox;
        int position;
        private FileListAdapter adapter;

        public FileViewHolder(View itemView) {
            super(itemView);
            adapter = FileListAdapter.this;

            thumbnail = itemView.findViewById(R.id.item_img);
            nameText = itemView.findViewById(R.id.item_name);
            durationText = itemView.findViewById(R.id.item_time);
            sizeText = itemView.findViewById(R.id.item_size);
            checkBox = itemView.findViewById(R.id.item_check);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Tapping the selected row deselects it. Tapping another row moves the selection and
            // refreshes both the old and the new row so their checkboxes redraw.
            if(position == adapter.selectedPosition){
                adapter.selectedPosition = RecyclerView.NO_POSITION;
                adapter.notifyItemChanged(position);
            } else {
                int oldPosition = adapter.selectedPosition;
                adapter.selectedPosition = position;
                adapter.notifyItemChanged(oldPosition);
                adapter.notifyItemChanged(adapter.selectedPosition);
            }

            // The listener gets true whenever a row is still selected after the tap, and false
            // after a deselect.
            if(adapter.selectedPosition == RecyclerView.NO_POSITION) {
                adapter.selectionListener.onSelectionChanged(false);
            } else {
                adapter.selectionListener.onSelectionChanged(true);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FileViewHolder viewHolder = new FileViewHolder(inflater.inflate(R.layout.item_file, parent, false));
        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        return files.size();
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(boolean hasSelected);
    }
}
