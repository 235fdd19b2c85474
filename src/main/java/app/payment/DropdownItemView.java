/*
 * A dropdown row that inflates layout_item_dropdown and switches its label's background to the
 * focus drawable while it is pressed. The same listener is attached to both the label and the
 * container, so a touch on either one drives the highlight.
 */
package app.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

public final class DropdownItemView extends LinearLayout implements View.OnTouchListener {
  TextView label;
  private View.OnTouchListener touchListener = this;

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    // Only UP and DOWN change the background; MOVE and CANCEL leave the current drawable in place.
    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
      this.label.setBackgroundResource(R.drawable.bg_dropdown_item);
    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      this.label.setBackgroundResource(R.drawable.bg_dropdown_item_focus);
    }
    // Returning false leaves the event unconsumed, so click listeners and default touch handling
    // still run.
    return false;
  }

  public DropdownItemView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.layout_item_dropdown, this);
    initViews();
  }

  public DropdownItemView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    LayoutInflater.from(context).inflate(R.layout.layout_item_dropdown, this);
    initViews();
  }

  /**
   * Both constructors call this after inflating, so findViewById can already find R.id.text.
   */
  private void initViews() {
    this.label = (TextView) findViewById(R.id.text);
    this.label.setOnTouchListener(this.touchListener);
    setOnTouchListener(this.touchListener);
  }

  public final void setText(String str) {
    this.label.setText(str);
  }
}
