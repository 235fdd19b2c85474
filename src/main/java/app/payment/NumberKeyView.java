/*
 * Keypad key that acts as either a text key or a backspace key, chosen by styled attributes, and
 * edits a target EditText from raw touch events. A listener set through setOnClickListener takes
 * priority: while one is set, the key reports presses to it instead of editing. The pressed flag
 * and touch coordinates are fields that both touch handlers and the delayed long-press Runnable
 * share, so one gesture does not delete twice.
 */
package app.payment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import tw.com.quavazo.android.pi.R;

public class NumberKeyView extends LinearLayout {

	private View.OnClickListener clickListener;
	private Context context;
	private String content;
	private EditText target;
	private Button textButton;
	private ImageButton backspaceButton;
	private float mTouchX;
	private float mTouchY;
	private boolean pressed = false;
	private Recyclable backClickListener;

	/**
	 * Only inflates the layout; the buttons are not looked up and no touch listeners are attached.
	 */
	public NumberKeyView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.number_key_view, this);
	}

	public NumberKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.number_key_view, this);

		textButton = (Button) findViewById(R.id.key_button);
		backspaceButton = (ImageButton) findViewById(R.id.key_image_button);

		final TypedArray styledAttrs = this.context.getTheme().obtainStyledAttributes(
				attrs, StyleAttrs.EditTextStyleable.NumberKeyView, 0, 0);
		// Attribute 1 gives the text to type; only when it is absent does attribute 0 make this a
		// backspace key. With neither, content stays null and both buttons stay visible.
		if (styledAttrs.hasValue(1)) {
			content = styledAttrs.getString(1);
			textButton.setText(content);
			backspaceButton.setVisibility(View.GONE);
		} else if (styledAttrs.hasValue(0)) {
			content = "backspace";
			backspaceButton.setImageResource(R.drawable.ic_backspace);
			textButton.setVisibility(View.GONE);
		}
		styledAttrs.recycle();

	textButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true below consumes every event, so the button's own click handling
				// never runs; input happens on ACTION_DOWN, not on release.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					NumberKeyView.this.pressed = false;
					NumberKeyView.this.textButton.setBackgroundColor(0);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					NumberKeyView.this.mTouchX = motionEvent.getX();
					NumberKeyView.this.mTouchY = motionEvent.getY();
					NumberKeyView.this.pressed = true;
					AnimationSet animationSet = new AnimationSet(true);
					// Two scale animations about the centre, 0.8 to 1.8 and 1.8 to 0.8, run
					// together in the set for 200 ms as press feedback.
					ScaleAnimation scaleAnimation = new ScaleAnimation(0.8F, 1.8F, 0.8F, 1.8F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
					ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.8F, 0.8F, 1.8F, 0.8F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
					animationSet.addAnimation(scaleAnimation);
					animationSet.addAnimation(scaleAnimation2);
					animationSet.setDuration(200);
					animationSet.setStartTime(100);
					NumberKeyView.this.textButton.startAnimation(animationSet);
					// A registered listener replaces editing and receives the inner button.
					// Otherwise the content is appended with the cursor at the end: "12" with key
					// "3" becomes "123" with selection 3.
					if (NumberKeyView.this.clickListener != null) {
						NumberKeyView.this.clickListener.onClick(NumberKeyView.this.textButton);
					} else if (NumberKeyView.this.target != null && NumberKeyView.this.target instanceof EditText) {
						try {
							StringBuilder sb = new StringBuilder();
							sb.append(NumberKeyView.this.target.getText());
							sb.append(NumberKeyView.this.content);
							NumberKeyView.this.target.setText(sb.toString());
							NumberKeyView.this.target.setSelection(NumberKeyView.this.target.getText().length());
							NumberKeyView.this.target.requestFocus();
						} catch (Exception e) {
						}
					}
				} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE && (Math.abs(NumberKeyView.this.mTouchX - motionEvent.getX()) > 30.0f || Math.abs(NumberKeyView.this.mTouchY - motionEvent.getY()) > 30.0f)) {
					// A move of more than 30 pixels on either axis from the down point clears the
					// pressed state, as ACTION_UP does.
					NumberKeyView.this.pressed = false;
					NumberKeyView.this.textButton.setBackgroundColor(0);
				}
				return true;
			}
		});

		// Local class so it can use this view's fields; the shared pressed flag lets a delete by
		// run() or by a move stop ACTION_UP from deleting again.
		final class RepeatTouchListener implements OnTouchListener, Runnable {
			private NumberKeyView keyView;
			private Runnable pendingRunnable;

			RepeatTouchListener(NumberKeyView keyboard) {
				this.keyView = keyboard;
			}

			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A tap with no long press and no large move deletes one character: "123"
					// becomes "12" with the cursor at 2. With a listener set, the listener gets
					// the backspace button instead.
					if (pressed) {
						pressed = false;
						if (clickListener != null) {
							clickListener.onClick(backspaceButton);
						} else if (target != null && "backspace".equals(content)) {
							String obj = target.getText().toString();
							if (obj.length() > 0) {
								target.setText(obj.subSequence(0, obj.length() - 1));
								target.setSelection(target.getText().length());
								if (backClickListener != null) {
									Recyclable listener = backClickListener;
								}
							}
						}
					}
					if (pendingRunnable != null) {
						backspaceButton.removeCallbacks(pendingRunnable);
					}
					backspaceButton.setBackgroundColor(0);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					pressed = false;
					backspaceButton.removeCallbacks(pendingRunnable);
					backspaceButton.setBackgroundColor(0);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchX = event.getX();
					mTouchY = event.getY();
					pressed = true;
					AnimationSet animationSet = new AnimationSet(true);
					ScaleAnimation scaleAnimationA08 = new ScaleAnimation(0.8f, 1.8f, 0.8f, 1.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					ScaleAnimation scaleAnimationA18 = new ScaleAnimation(1.8f, 0.8f, 1.8f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					animationSet.addAnimation(scaleAnimationA08);
					animationSet.addAnimation(scaleAnimationA18);
					animationSet.setDuration(200);
					animationSet.setStartTime(100);
					backspaceButton.startAnimation(animationSet);
					// Posts this listener's run() for 700 ms later; if the press is still active
					// then, the whole field is cleared.
					pendingRunnable = this;
					backspaceButton.postDelayed(pendingRunnable, 700);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Moving more than 20 pixels deletes one character and resets the reference
					// point, so a drag deletes one character per further 20-pixel step and the
					// release then deletes nothing.
					if (Math.abs(mTouchX - event.getX()) > 20F || Math.abs(mTouchY - event.getY()) > 20F) {
						pressed = false;
						backspaceButton.setBackgroundColor(0);
						mTouchX = event.getX();
						mTouchY = event.getY();
						if (target instanceof EditText) {
							String obj = target.getText().toString();
							if (obj.length() > 0) {
								target.setText(obj.subSequence(0, obj.length() - 1));
								target.setSelection(target.getText().length());
							}
						}
					}
				}
				return true;
			}

			// Long press on backspace clears the whole field.
			@Override
			public final void run() {
				// Clearing sets pressed to false so the following ACTION_UP does not delete again;
				// this check does not look at clickListener.
				if (pressed && target != null && "backspace".equals(content)) {
					pressed = false;
					String text = target.getText().toString();
					if (text.length() > 0) {
						target.setText("");
						if (target instanceof EditText) {
							target.setSelection(target.getText().length());
						}
					}
				}
			}
		}

		backspaceButton.setOnTouchListener(new RepeatTouchListener(this));

	}

	public void setTarget(EditText view) {
		target = view;
	}

	/**
	 * Overridden to keep the listener instead of attaching it to this layout; the touch handlers
	 * call it with the inner button as the view.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		clickListener = mOnClickListener;
	}

	public void setBackClickListener(Recyclable onBackClickListener) {
		backClickListener = onBackClickListener;
	}

	/**
	 * Generic resource handle with an accessor, a size and a release call; it is also the type
	 * setBackClickListener accepts.
	 */
	public interface Recyclable<Z> {

		Z get();

		public int getSize();

		public void recycle();
	}
}
