/*
 * Inflates a badge layout that fills its parent and shows a title next to a count. The count label
 * disappears when the count is zero.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

public final class CountBadgeView extends InflatedLinearLayout {
      private final TextView countView;
      private final TextView titleView;

      public CountBadgeView(Context context) {
            super(context, R.layout.badge_count_view);
            this.rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.titleView = (TextView) this.rootLayout.findViewById(R.id.title_view);
            this.countView = (TextView) this.rootLayout.findViewById(R.id.count_view);
            // Every new badge starts at a count of 10 until the caller sets another value.
            setCount(10);
      }

      public final void setCount(int i) {
            // Zero hides the label instead of showing "0". Any other value, negatives included, is
            // shown as text and made visible again.
            if (i == 0) {
                  this.countView.setVisibility(View.GONE);
                  return;
            }
            this.countView.setText(String.valueOf(i));
            this.countView.setVisibility(View.VISIBLE);
      }

      public final void setText(String str) {
            this.titleView.setText(str);
      }
}
