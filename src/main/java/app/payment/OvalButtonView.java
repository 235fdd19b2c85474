/*
 * Rounded button wrapper that inflates a single Button and mirrors an enabled flag into
 * clickability, background and text colour. Styled attribute 0 sets the label and attribute 1 a
 * fixed text colour, which enable() and disable() then leave untouched. The flag starts false, so
 * setClickable(true) has no effect until enable() runs.
 */
package app.payment;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.R;

public class OvalButtonView extends LinearLayout {

	private Button button;
	private boolean mEnabled;
	private boolean hasCustomText = false;

	/**
	 * This constructor looks up the button but applies no styled attributes.
	 */
	public OvalButtonView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.oval_button_view, this);
		button = (Button) findViewById(R.id.button);
	}

	public OvalButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.oval_button_view, this);

		button = (Button) findViewById(R.id.button);
		final TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
				attrs, StyleAttrs.EditTextStyleable.OvalButtonView, 0, 0);
		if (styledAttrs.hasValue(0)) {
			button.setText(styledAttrs.getString(0));
		}
		if (styledAttrs.hasValue(1)) {
			hasCustomText = true;
			button.setTextColor(styledAttrs.getInteger(1, 0));
		}
		styledAttrs.recycle();
	}


	/**
	 * mEnabled must be set before setClickable(true), which refuses to turn clicks on while the
	 * flag is false.
	 */
	public final void enable() {
		mEnabled = true;
		setClickable(true);

		if (!hasCustomText) {
			button.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.btn_text_enabled));
		}

		button.setBackgroundResource(tw.com.quavazo.android.pi.R.drawable.bg_btn_blue);
	}

	public final void disable() {
		mEnabled = false;
		setClickable(false);

		if (!hasCustomText) {
			button.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.btn_text_disabled));
		}

		button.setBackgroundResource(tw.com.quavazo.android.pi.R.drawable.bg_btn_deep_blue);
	}

	/**
	 * Reports the local flag, not the View enabled state that setEnabled changes.
	 */
	@Override
	public boolean isEnabled() {
		return mEnabled;
	}

	@Override
	public void setClickable(boolean clickable) {

		// Turning clickability on is ignored while disabled; turning it off always passes through
		// to both this layout and the inner button.
		if (clickable && !mEnabled) {
			return;
		}

		super.setClickable(clickable);
		button.setClickable(clickable);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		button.setOnClickListener(l);
	}

	public void setText(final String text) {
		button.setText(text);
	}
}
