/*
 * Builds one dot ImageView per banner page inside a caller-supplied LinearLayout and marks the
 * current page. setCount must run before setIndex, since it creates the dots and then selects the
 * first one. setIndex only swaps images and never adds or removes views.
 */
package app.payment;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;

public final class BannerDotIndicator {
    public LinearLayout container;

    private Context context;

    public ArrayList<ImageView> dots = new ArrayList<>();

    public BannerDotIndicator(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    public final void setCount(int count) {
        // A count of zero or less returns early and leaves the existing dots untouched.
        if (count <= 0){
            return;
        }

        this.container.removeAllViews();
        this.dots.clear();

        for(int i=0; i<count; i++) {
            ImageView dot = new ImageView(this.context);
            // Converts 5dp to pixels for each side. At a density of 2.0 that gives 10px left and
            // 10px right.
            int sml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, this.context.getResources().getDisplayMetrics());
            int smr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, this.context.getResources().getDisplayMetrics());

            // The view is added before its params are read because LinearLayout assigns
            // LayoutParams inside addView. Before that, getLayoutParams returns null.
            this.container.addView(dot);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)dot.getLayoutParams();
            lp.leftMargin = sml;
            lp.rightMargin = smr;

            this.dots.add(dot);
        }
        this.setIndex(0);
    }

    /**
     * Only the dot whose position equals index gets the "after" image. An index outside the range
     * leaves every dot on the "before" image.
     */
    public final void setIndex(int index) {
        for(int i=0, s=this.dots.size(); i<s; i++) {
            if (i == index) {
                this.dots.get(i).setImageResource(R.drawable.ic_banner_dot_after);
            } else {
                this.dots.get(i).setImageResource(R.drawable.ic_banner_dot_before);
            }
        }
    }
}
