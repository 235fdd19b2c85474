/*
 * Keypad container that inflates a layout of ten digit keys, a backspace key and an extra key,
 * then passes a target EditText and listeners on to those keys. Keys edit the target themselves
 * until a click listener is set on them; from then on they report presses to that listener
 * instead. The setters need the key fields, which only the attribute constructor fills in.
 */
package app.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import tw.com.quavazo.android.pi.R;

public class NumberKeyboardView extends LinearLayout {

	private EditText target;
	private final Context context;
	private NumberKeyView key1, key2, key3, key4, key5, key6, key7, key8, key9, key0;
	private NumberKeyView backspaceKey, extraKey;
	private StreamEncoder keyInputHandler;

	/**
	 * Leaves every key field null; the setters below require the attribute constructor, which
	 * looks the keys up.
	 */
	public NumberKeyboardView(Context context) {
		super(context);
		this.context = context;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.number_keyboard_view, this);
		// The view returned by inflate is this layout itself, because it was passed as the root,
		// so the orientation applies here.
		layout.setOrientation(LinearLayout.VERTICAL);
	}

	public NumberKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.number_keyboard_view, this);
		layout.setOrientation(LinearLayout.VERTICAL);

		key1 = (NumberKeyView) findViewById(R.id.key1);
		key2 = (NumberKeyView) findViewById(R.id.key2);
		key3 = (NumberKeyView) findViewById(R.id.key3);
		key4 = (NumberKeyView) findViewById(R.id.key4);
		key5 = (NumberKeyView) findViewById(R.id.key5);
		key6 = (NumberKeyView) findViewById(R.id.key6);
		key7 = (NumberKeyView) findViewById(R.id.key7);
		key8 = (NumberKeyView) findViewById(R.id.key8);
		key9 = (NumberKeyView) findViewById(R.id.key9);
		key0 = (NumberKeyView) findViewById(R.id.key0);
		backspaceKey = (NumberKeyView) findViewById(R.id.key_del);
		extraKey = (NumberKeyView) findViewById(R.id.key_extra);
	}

    /**
     * The extra key is not given the target, so pressing it does not edit the field.
     */
    public void setTarget(EditText view) {
        target = view;
        key1.setTarget(target);
        key2.setTarget(target);
        key3.setTarget(target);
        key4.setTarget(target);
        key5.setTarget(target);
        key6.setTarget(target);
        key7.setTarget(target);
        key8.setTarget(target);
        key9.setTarget(target);
        key0.setTarget(target);
        backspaceKey.setTarget(target);
    }

	/**
	 * Reaches only the ten digit keys, not backspace or extra; because it is overridden, no click
	 * listener is registered on this layout.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		key1.setOnClickListener(mOnClickListener);
		key2.setOnClickListener(mOnClickListener);
		key3.setOnClickListener(mOnClickListener);
		key4.setOnClickListener(mOnClickListener);
		key5.setOnClickListener(mOnClickListener);
		key6.setOnClickListener(mOnClickListener);
		key7.setOnClickListener(mOnClickListener);
		key8.setOnClickListener(mOnClickListener);
		key9.setOnClickListener(mOnClickListener);
		key0.setOnClickListener(mOnClickListener);

	}

	/**
	 * With a listener set, releasing backspace calls it instead of deleting, but the long-press
	 * clear and the drag deletion in NumberKeyView still edit the target.
	 */
	public void setOnBackSpaceClickListener(View.OnClickListener mOnBackSpaceClickListener) {
		backspaceKey.setOnClickListener(mOnBackSpaceClickListener);
	}


    public void setOnBackClickListener(NumberKeyView.Recyclable onBackClickListener) {
        // The null check covers the one-argument constructor, where backspaceKey is never looked
        // up.
        if(backspaceKey!=null) {
            backspaceKey.setBackClickListener(onBackClickListener);
        }
    }



	public void setCustomerKeyInputHandle$45956114(StreamEncoder streamEncoder) {
		keyInputHandler = streamEncoder;
		// Non-null no-op listeners stop the keys from editing the target themselves.
		key1.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key2.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key3.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key4.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key5.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key6.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key7.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key8.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key9.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		key0.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
		// Backspace also gets a no-op, so a tap no longer deletes, while the extra key keeps its
		// behaviour. Each key holds one listener, so these replace any set through
		// setOnClickListener or setOnBackSpaceClickListener.
		backspaceKey.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});
	}
}
