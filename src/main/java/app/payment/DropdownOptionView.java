/*
 * A dropdown option that inflates the same layout as DropdownItemView and highlights its label on
 * press. One listener is shared by the label and the container. It differs from DropdownItemView
 * in that a finger moving also clears the highlight.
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

public final class DropdownOptionView extends LinearLayout implements View.OnTouchListener {
  /**
   * Public, so owners can read or style the label directly.
   */
  public TextView label;
  private View.OnTouchListener touchListener = this;

  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    // UP or MOVE restores the normal drawable and DOWN sets the focus one, so a press turns into a
    // plain row as soon as the finger drags. CANCEL changes nothing.
    if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_MOVE) {
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        this.label.setBackgroundResource(R.drawable.bg_dropdown_item_focus);
      }
    } else {
      this.label.setBackgroundResource(R.drawable.bg_dropdown_item);
    }
    // Not consumed, so clicks still reach any click listener.
    return false;
  }

  public DropdownOptionView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.layout_item_dropdown, this);
    initViews();
  }

  public DropdownOptionView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    LayoutInflater.from(context).inflate(R.layout.layout_item_dropdown, this);
    initViews();
  }

  private void initViews() {
    this.label = (TextView) findViewById(R.id.text);
    this.label.setOnTouchListener(this.touchListener);
    setOnTouchListener(this.touchListener);
  }

  public final void setText(String str) {
    this.label.setText(str);
  }
}
