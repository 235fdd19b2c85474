/*
 * Wraps an inflated input layout and passes its children's touch and focus events on to listeners
 * set on the wrapper. The two-argument constructor finds the container, icon and input layout. It
 * registers this object as the touch listener on all three, and as the focus listener on the
 * container and the input layout. Listeners given through the overridden setters are only stored
 * and are called from onTouch and onFocusChange, so callers receive the child view that raised the
 * event, not the wrapper.
 */
package app.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tw.com.quavazo.android.pi.R;

public class FocusInputLayout extends RelativeLayout implements View.OnTouchListener, View.OnFocusChangeListener {

  private OnTouchListener touchListener;
  private OnFocusChangeListener focusChangeListener;
  private RelativeLayout inputContainer;
  private ImageView iconImage;
  LinearLayout inputLayout;
  /**
   * Set to this, so the child views call back into this class's onTouch and onFocusChange.
   */
  private OnTouchListener innerTouchListener = this;
  private OnFocusChangeListener innerFocusListener = this;

  public FocusInputLayout(Context context) {
    super(context);

    LayoutInflater.from(context).inflate(R.layout.editextview, this);
  }

  public FocusInputLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater.from(context).inflate(R.layout.editextview, this);

    inputContainer = (RelativeLayout) findViewById(R.id.input_container);
    iconImage = (ImageView) findViewById(R.id.icon);
    inputLayout = (LinearLayout) findViewById(R.id.input_layout);

    inputContainer.setOnFocusChangeListener(innerFocusListener);
    inputLayout.setOnFocusChangeListener(innerFocusListener);

    inputContainer.setOnTouchListener(innerTouchListener);
    inputLayout.setOnTouchListener(innerTouchListener);
    iconImage.setOnTouchListener(innerTouchListener);
  }

  @Override
  public void setOnFocusChangeListener(OnFocusChangeListener listener) {
    focusChangeListener = listener;
  }

  @Override
  public void setOnTouchListener(OnTouchListener listener) {
    touchListener = listener;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (touchListener != null) {
      return touchListener.onTouch(view, event);
    }
    return false;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    // The container's background follows the focus of whichever child reported the change, and it
    // is updated before the stored listener is told.
    if (hasFocus) {
      inputContainer.setBackgroundResource(R.drawable.bg_register_input_focus);
    } else {
      inputContainer.setBackgroundResource(R.drawable.bg_register_input);
    }
    if (focusChangeListener != null) {
      focusChangeListener.onFocusChange(view, hasFocus);
    }
  }
}
