/*
 * Lets the user choose one MP4 video from external storage and return its path. onCreate wires the
 * list and bottom bar, then VideoLoadTask queries MediaStore off the main thread and builds
 * ContentItems with file name, hh:mm:ss length and size text. In onPostExecute those items go into
 * a FileListAdapter. The adapter reports selection changes to onSelectionChanged, which stores
 * panelVisible and calls updateBottomBar. Once the bar's height is measured, updateBottomBar
 * slides the bar in or out and enables confirm. Confirm returns the selected path unless the item
 * was flagged as over the size limit.
 */
package app.payment;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;

public class VideoSelectActivity extends BaseActivity implements FileListAdapter.OnSelectionChangedListener {
    private RecyclerView videoList;
    private BottomButtonBar confirmButton;
    private BottomButtonBar backButton;
    /**
     * Last selection state reported by the adapter; decides whether confirm is enabled and whether
     * the bar is shown.
     */
    private boolean panelVisible;

    private LinearLayout bottomBar;
    /**
     * Zero until the first layout pass measures the bar; while zero, updateBottomBar changes the
     * button state but does not move the bar.
     */
    private int bottomBarHeight;
    private boolean layoutDone = false;
    private FileListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.style.AppTheme_Default;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_select);
        setTitleRes(R.string.upload_file_select);
        initToolbar();
        final VideoSelectActivity activity = this;
        videoList = (RecyclerView) findViewById(R.id.vedio_list);
        backButton = (BottomButtonBar) findViewById(R.id.button_back);
        confirmButton = (BottomButtonBar) findViewById(R.id.button_confirm);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        // The bar's height is only known after layout, so a global layout listener captures it and
        // then removes itself.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // removeOnGlobalLayoutListener exists from API 16; older versions only have
                    // removeGlobalOnLayoutListener.
                    bottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bottomBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // layoutDone keeps the height capture and first bar update to a single run.
                if (!layoutDone) {
                    layoutDone = true;
                    bottomBarHeight = bottomBar.getHeight();
                    // With no selection yet, panelVisible is false, so this first call hides the
                    // bar by moving it down by its own height.
                    updateBottomBar();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    ContentItem item;
                    // A selectedPosition of -1 marks that nothing is selected in the adapter.
                    if (adapter.selectedPosition == -1) {
                        item = null;
                    } else {
                        item = adapter.files.get(adapter.selectedPosition);
                    }
                    // enabled is set in doInBackground for files larger than 450 MB. Such a choice
                    // shows the limit message and keeps the screen open instead of returning.
                    if (item.enabled) {
                        showMessage(String.format("影片上傳超過%1$dMB容量限制，請選擇其他影片上傳", 450));
                    } else {
                        Intent intent = new Intent();
                        // The chosen file path goes back to the caller under play_vedio with
                        // RESULT_OK.
                        intent.putExtra("play_vedio", item.path);
                        activity.setResult(RESULT_OK, intent);
                        activity.finish();
                    }
                }

            }
        });

        // Starts disabled; onSelectionChanged enables it through updateBottomBar once an item is
        // selected.
        confirmButton.disable();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        videoList.setLayoutManager(linearLayoutManager);
        videoList.setItemAnimator(new DefaultItemAnimator());
        videoList.addItemDecoration(new ItemSpacingDecoration(this));
        // The thread-pool executor lets this query run in parallel instead of waiting on
        // AsyncTask's default serial executor.
        new VideoLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * When shown, translationY is 0; when hidden, it equals the bar's height. For example, a 120
     * px bar is moved 120 px down, over 200 ms. The button state changes even when the height is
     * still unknown.
     */
    private void updateBottomBar() {
        if (panelVisible) {
            confirmButton.enable();
            if (bottomBarHeight != 0)
                bottomBar.animate().translationY((float) 0).setDuration(200);
        } else {
            confirmButton.disable();
            if (bottomBarHeight != 0)
                bottomBar.animate().translationY((float) bottomBarHeight).setDuration(200);
        }
    }

    @Override
    public final void onSelectionChanged(boolean selected) {
        // Invoked by the adapter with whether an item is now selected.
        this.panelVisible = selected;
        updateBottomBar();
    }

    final class VideoLoadTask extends AsyncTask<Void, Void, ArrayList<ContentItem>> {
        private VideoSelectActivity activity;

        VideoLoadTask() {
            this.activity = VideoSelectActivity.this;
        }

        @Override
        protected ArrayList<ContentItem> doInBackground(Void... params) {
            ArrayList<ContentItem> items = new ArrayList<>();
            String[] projection = new String[]{
                    MediaStore.Video.VideoColumns.TITLE,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.DURATION
            };

            // Sorted by _ID ascending; the cursor can be null, which leaves the returned list
            // empty.
            Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media._ID);
            if (cursor != null && cursor.getCount() > 0) {
                int typeColumn = -1, pathColumn = -1, idColumn = -1, sizeColumn = -1, durationColumn = -1;
                int duration;
                long size;
                String path;

                while (cursor.moveToNext()) {
                    // Column indices are the same for every row, so they are looked up only on the
                    // first row.
                    if (pathColumn == -1) {
                        pathColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                        cursor.getColumnIndex(MediaStore.Video.VideoColumns.TITLE);
                        typeColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
                        idColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                        sizeColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.SIZE);
                        durationColumn = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    }

                    duration = cursor.getInt(durationColumn);
                    size = cursor.getLong(sizeColumn);
                    path = cursor.getString(pathColumn);
                    ContentItem contentItem = new ContentItem();
                    contentItem.path = path;
                    if (!TextUtils.isEmpty(path)) {
                        // Title is the text after the last slash. For example, /sdcard/DCIM/a.mp4
                        // gives a.mp4; an empty path or one with no slash gives an empty title.
                        int indexOf = path.lastIndexOf("/");
                        if (indexOf != -1) {
                            contentItem.title = path.substring(indexOf + 1);
                        } else {
                            contentItem.title = "";
                        }
                    } else {
                        contentItem.title = "";
                    }
                    contentItem.type = cursor.getString(typeColumn);
                    // DURATION is in milliseconds and integer division drops the remainder. For
                    // example, 3725000 ms becomes 3725 s, then 62 min 5 s, then 1 h 2 min, shown
                    // as 01:02:05.
                    duration /= 1000;
                    int hour = 0, minute = 0, second = duration;
                    if (second >= 60) {
                        minute = second / 60;
                        second %= 60;
                    }
                    if (minute >= 60) {
                        hour = minute / 60;
                        minute %= 60;
                    }

                    contentItem.description = String.format("%1$02d:%2$02d:%3$02d", hour, minute, second);
                    DecimalFormat df = new DecimalFormat("#.##");
                    // Bytes are divided by 1048576 and formatted with up to two decimals, with
                    // trailing zeros dropped. For example, 1572864 gives 1.5 MB and 5242880 gives
                    // 5 MB. The text is stored in imageUrl.
                    String sizeStr = df.format(((float) size) / (1024 * 1024)) + " MB";
                    contentItem.imageUrl = sizeStr;
                    // flags videos above the 450 MB upload limit
                    contentItem.enabled = (size > 450 * 1024 * 1024);

                    cursor.getString(idColumn);
                    // Only rows whose MIME type is video/mp4 and whose path ends in .mp4 are kept;
                    // the rest are built and then dropped.
                    if (contentItem.type.equals("video/mp4")
                            && contentItem.path.endsWith(".mp4")) {
                        items.add(contentItem);
                    }
                }
            }
            // Closed whether or not any rows were read.
            if (cursor != null) {
                cursor.close();
            }
            return items;
        }

        @Override
        protected void onCancelled(ArrayList<ContentItem> contentItems) {
            super.onCancelled(contentItems);
            // Cancellation hides the progress indicator without creating an adapter, so the list
            // stays empty.
            activity.hideProgress();
        }

        @Override
        protected void onPostExecute(ArrayList<ContentItem> contentItems) {
            super.onPostExecute(contentItems);
            // The activity, which implements OnSelectionChangedListener, is passed in along with
            // the loaded items. The adapter field is assigned here, so the confirm handler does
            // nothing until loading finishes.
            adapter = new FileListAdapter(activity, contentItems, activity);
            videoList.setAdapter(adapter);
            activity.hideProgress();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so progress shows for the whole
            // query.
            activity.showProgress();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            activity.hideProgress();
        }
    }
}
