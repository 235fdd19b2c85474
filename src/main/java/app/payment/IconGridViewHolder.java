/*
 * Caches a grid item's twelve row containers and twelve image views so an adapter can bind them
 * without looking them up again. Construction finds every view by id and tags each row with its
 * index 0–11 as a priority. It then sizes every image to the same square and stores each row on
 * the item view under a matching per-priority tag key. Code holding only the item view can then
 * reach a row by its priority.
 */
package app.payment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconGridViewHolder extends RecyclerView.ViewHolder {
  private View itemView;
  private LinearLayout container;
  public LinearLayout categoryRow0;
  public LinearLayout categoryRow1;
  public LinearLayout categoryRow2;
  public LinearLayout categoryRow3;
  public LinearLayout categoryRow4;
  public LinearLayout categoryRow5;
  public LinearLayout categoryRow6;
  public LinearLayout categoryRow7;
  public LinearLayout categoryRow8;
  public LinearLayout categoryRow9;
  public LinearLayout categoryRow10;
  public LinearLayout categoryRow11;
  public ImageView imageView0;
  public ImageView imageView1;
  public ImageView imageView2;
  public ImageView imageView3;
  public ImageView imageView4;
  public ImageView imageView5;
  public ImageView imageView6;
  public ImageView imageView7;
  public ImageView imageView8;
  public ImageView imageView9;
  public ImageView imageView10;
  public ImageView imageView11;

  public IconGridViewHolder(View itemView) {
    super(itemView);
    this.itemView = itemView;
    container = itemView.findViewById(R.id.container);
    // Every id looked up here must exist in the inflated layout: a missing row or image makes the
    // setTag or getLayoutParams call below throw a NullPointerException.
    categoryRow0 = itemView.findViewById(R.id.inner_row_0);
    categoryRow1 = itemView.findViewById(R.id.inner_row_1);
    categoryRow2 = itemView.findViewById(R.id.inner_row_2);
    categoryRow3 = itemView.findViewById(R.id.inner_row_3);
    categoryRow4 = itemView.findViewById(R.id.inner_row_4);
    categoryRow5 = itemView.findViewById(R.id.inner_row_5);
    categoryRow6 = itemView.findViewById(R.id.inner_row_6);
    categoryRow7 = itemView.findViewById(R.id.inner_row_7);
    categoryRow8 = itemView.findViewById(R.id.inner_row_8);
    categoryRow9 = itemView.findViewById(R.id.inner_row_9);
    categoryRow10 = itemView.findViewById(R.id.inner_row_10);
    categoryRow11 = itemView.findViewById(R.id.inner_row_11);
    // The priority is stored on the row itself under one shared key, so a row's index can be read
    // back from the row; the item-view tags set at the end give the reverse lookup from index to
    // row.
    categoryRow0.setTag(R.id.tag_priority, 0);
    categoryRow1.setTag(R.id.tag_priority, 1);
    categoryRow2.setTag(R.id.tag_priority, 2);
    categoryRow3.setTag(R.id.tag_priority, 3);
    categoryRow4.setTag(R.id.tag_priority, 4);
    categoryRow5.setTag(R.id.tag_priority, 5);
    categoryRow6.setTag(R.id.tag_priority, 6);
    categoryRow7.setTag(R.id.tag_priority, 7);
    categoryRow8.setTag(R.id.tag_priority, 8);
    categoryRow9.setTag(R.id.tag_priority, 9);
    categoryRow10.setTag(R.id.tag_priority, 10);
    categoryRow11.setTag(R.id.tag_priority, 11);
    imageView0 = itemView.findViewById(R.id.hot_image_0);
    imageView1 = itemView.findViewById(R.id.hot_image_1);
    imageView2 = itemView.findViewById(R.id.hot_image_2);
    imageView3 = itemView.findViewById(R.id.hot_image_3);
    imageView4 = itemView.findViewById(R.id.hot_image_4);
    imageView5 = itemView.findViewById(R.id.hot_image_5);
    imageView6 = itemView.findViewById(R.id.hot_image_6);
    imageView7 = itemView.findViewById(R.id.hot_image_7);
    imageView8 = itemView.findViewById(R.id.hot_image_8);
    imageView9 = itemView.findViewById(R.id.hot_image_9);
    imageView10 = itemView.findViewById(R.id.hot_image_10);
    imageView11 = itemView.findViewById(R.id.hot_image_11);
    // Sizing happens once per holder, using the metrics current at construction, so the screen
    // metrics must be set before any holder is created; holders already built keep their size if
    // the metrics change later.
    applySquareSize(imageView0);
    applySquareSize(imageView1);
    applySquareSize(imageView2);
    applySquareSize(imageView3);
    applySquareSize(imageView4);
    applySquareSize(imageView5);
    applySquareSize(imageView6);
    applySquareSize(imageView7);
    applySquareSize(imageView8);
    applySquareSize(imageView9);
    applySquareSize(imageView10);
    applySquareSize(imageView11);
    // Each row needs its own tag key because a view holds only one value per key; distinct keys
    // let all twelve rows hang off the same item view.
    itemView.setTag(R.id.tag_row_priority_0, categoryRow0);
    itemView.setTag(R.id.tag_row_priority_1, categoryRow1);
    itemView.setTag(R.id.tag_row_priority_2, categoryRow2);
    itemView.setTag(R.id.tag_row_priority_3, categoryRow3);
    itemView.setTag(R.id.tag_row_priority_4, categoryRow4);
    itemView.setTag(R.id.tag_row_priority_5, categoryRow5);
    itemView.setTag(R.id.tag_row_priority_6, categoryRow6);
    itemView.setTag(R.id.tag_row_priority_7, categoryRow7);
    itemView.setTag(R.id.tag_row_priority_8, categoryRow8);
    itemView.setTag(R.id.tag_row_priority_9, categoryRow9);
    itemView.setTag(R.id.tag_row_priority_10, categoryRow10);
    itemView.setTag(R.id.tag_row_priority_11, categoryRow11);
  }

  /**
   * Width and height are both a quarter of the screen width minus 20 dp, in pixels, and both steps
   * truncate: screenWidth 1080 and density 2.625 give 1080 / 4 = 270 minus (int) 52.5 = 52, so a
   * 218 px square. The view must already have layout params, or params.width throws.
   */
  private static void applySquareSize(ImageView imageView) {
    ViewGroup.LayoutParams params = imageView.getLayoutParams();
    params.width = DeviceMetricsUtil.screenWidth / 4 - (int) (DeviceMetricsUtil.density * 20);
    params.height = DeviceMetricsUtil.screenWidth / 4 - (int) (DeviceMetricsUtil.density * 20);
    imageView.setLayoutParams(params);
  }
}
