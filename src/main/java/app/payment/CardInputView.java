/*
 * Builds a card entry widget from the widget_cardinput layout, with four card-number parts, expiry
 * month and year, and a CVV field, all set to the TYPE_NULL input type. One text watcher is shared
 * by every field. It trims overlong input, picks a brand icon from the joined digits, pads and
 * checks expiry values, moves focus forward, and runs a Luhn check before calling onInputComplete.
 * A shared focus listener chooses currentEdit, the field that the watcher and the backspace
 * handler act on and that is handed to the attached NumberKeyboardView as its target. Both
 * constructors must build the watcher and focus listener before setUpFields attaches them.
 */
package app.payment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.regex.Pattern;

import tw.com.quavazo.android.pi.R;

/**
 * Custom input view for credit card information.
 */
public class CardInputView extends RelativeLayout {
	/**
	 * Listener for card's details input.
	 */
	public interface CardInputListener {
		/**
		 * Called at the start of every afterTextChanged on any of the seven fields, before any
		 * trimming, so one keystroke that gets trimmed or padded can fire it twice.
		 */
		void onInputChanged();

		/**
		 * Called only after the joined card number passes PasswordRules.isValidLuhn, either when
		 * part 3 reaches four characters or when an Amex part 4 reaches three.
		 */
		void onInputComplete();
	}

	/**
	 * Width animation to change size of view.
	 */
	public final class WidthAnimation extends Animation {
		/**
		 * The view whose layout width is rewritten on each animation frame.
		 */
		private View mView;
		/**
		 * Target width in pixels that the animation ends at.
		 */
		private int mWidth;
		/**
		 * Width read from the view when the animation is built, not when it starts, so build it
		 * just before startAnimation.
		 */
		private int startWidth;

		public WidthAnimation(View v, int width) {
			mView = v;
			mWidth = width;
			startWidth = v.getWidth();
		}

		/**
		 * Interpolates the width linearly from startWidth to mWidth. For example, from 0 to 300 at
		 * interpolatedTime 0.5 this gives 0 + (int)(300 * 0.5) = 150. It then requests a new
		 * layout so the change is drawn.
		 */
		@Override
		protected final void applyTransformation(float interpolatedTime, Transformation t) {
			int newWidth = startWidth + (int) ((mWidth - startWidth) * interpolatedTime);
			mView.getLayoutParams().width = newWidth;
			mView.requestLayout();
		}

		@Override
		public final void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}

		/**
		 * Returning true tells the animation framework that this animation changes the view's
		 * bounds, which matches the layout-width changes made each frame.
		 */
		@Override
		public final boolean willChangeBounds() {
			return true;
		}
	}

	/**
	 * True only while the backspace handler runs, so that focus changes it triggers set
	 * currentEdit to the exact field that gained focus instead of the first unfilled one.
	 */
	private boolean keyboardInput;

	private RelativeLayout container;
	private ImageView cardIcon;
	private LinearLayout expandLayout;
	private LinearLayout hiddenLayout;
	private LinearLayout spareLayout;
	private LinearLayout footerLayout;
	public EditText cardPart1;
	public EditText cardPart2;
	public EditText cardPart3;
	public EditText cardPart4;
	private EditText monthEdit;
	private EditText yearEdit;
	private EditText cvvEdit;
	/**
	 * The field that the watcher, the backspace handler and the keyboard target treat as the one
	 * being edited. The watcher reads its id rather than the id of the field that fired, so every
	 * change is judged as if it happened here.
	 */
	private EditText currentEdit;

	/**
	 * Width of expandLayout captured the first time part 3 fills, or an Amex part 4 reaches three
	 * characters. It stays 0 until then, so any expand animation started earlier targets width 0.
	 */
	private int originalWidth;
	private NumberKeyboardView keyboard;
	/**
	 * Listener given to setOnFocusChangeListener. It is forwarded every focus change of the inner
	 * fields and the card icon, but not of the container.
	 */
	private View.OnFocusChangeListener outerFocusListener;
	private final Context context;
	private CardInputListener inputListener;

	private View.OnFocusChangeListener focusListener;
	private TextWatcher textWatcher;

	/**
	 * focusListener and textWatcher are created before setUpFields because setUpFields attaches
	 * them. Attaching first would register null listeners.
	 */
	public CardInputView(Context context) {
		super(context);
		this.context = context;

		// Shared by the card icon and all seven fields. Outside a backspace, gaining focus does
		// not make the touched field current. The first field still short of its length becomes
		// current instead: 4 for card parts, 2 for month and year, otherwise the CVV.
		this.focusListener = new View.OnFocusChangeListener() {
			public final void onFocusChange(View v, boolean hasFocus) {
				if (null != outerFocusListener)
					outerFocusListener.onFocusChange(v, hasFocus);

				if (hasFocus) {
					// For example, with parts 1 and 2 full and part 3 holding two digits, tapping
					// the year field still makes cardPart3 current.
					if (keyboardInput)
						currentEdit = (EditText) v;
					else
						currentEdit = cardPart1.getText().length() < 4 ? cardPart1 :
								cardPart2.getText().length() < 4 ? cardPart2 :
										cardPart3.getText().length() < 4 ? cardPart3 :
												cardPart4.getText().length() < 4 ? cardPart4 :
														monthEdit.getText().length() < 2 ? monthEdit :
																yearEdit.getText().length() < 2 ? yearEdit :
																		cvvEdit;
					container.setBackgroundResource(R.drawable.bg_register_input_focus);
				} else {
					container.setBackgroundResource(R.drawable.bg_register_input);
				}

				// The keyboard target follows focus and is cleared when focus leaves, so key
				// presses only reach a field while one of these views has focus.
				if (null != keyboard) {
					if (hasFocus)
						keyboard.setTarget(currentEdit);
					else
						keyboard.setTarget(null);
				}
			}
		};

		// The only handler of typed text. It runs for every change on every field, including the
		// nested changes caused by its own setText calls.
		this.textWatcher = new TextWatcher() {
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public final void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public final void afterTextChanged(Editable s) {
				if (null != inputListener)
					inputListener.onInputChanged();

				// Prefix 34 or 37 followed by up to 14 more digits, applied to the joined text of
				// all four parts.
				String amexPattern = "^[3]{1}[4|7]{1}[0-9]{0,14}$";

				String cardPartsText = "" + cardPart1.getText() + cardPart2.getText() + cardPart3.getText() + cardPart4.getText();
				boolean isAmex = Pattern.compile(amexPattern).matcher(cardPartsText).matches();
				// An Amex number has 15 digits, so part 4 is limited to three characters and
				// hinted as such. Any other prefix restores the four-character limit.
				if (isAmex) {
					cardPart4.setHint("000");
					cardPart4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
				} else {
					cardPart4.setHint("0000");
					cardPart4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
				}

				// Trim input that exceeds the field's length; the nested change handles the rest
				final int resId = currentEdit.getId();
				// For example, a fifth digit in part 2 is cut to four. The nested call then sees
				// length 4 and moves focus to part 3. The return skips the rest, so the icon and
				// checks run only once, in the nested call.
				if ((R.id.card_number_edittext_1 == resId || R.id.card_number_edittext_2 == resId || R.id.card_number_edittext_3 == resId || R.id.card_number_edittext_4 == resId) && s.length() == 5) {
					CharSequence inputText = currentEdit.getText().subSequence(0, 4);
					currentEdit.setText(inputText);
					return;
				} else if ((R.id.card_expiry_year_edittext == resId || R.id.card_expiry_month_edittext == resId) && s.length() == 3) {
					CharSequence charSequence = currentEdit.getText().subSequence(0, 2);
					currentEdit.setText(charSequence);
					return;
				} else if (R.id.card_cvv_edittext == resId && s.length() == 4) {
					currentEdit.setText(currentEdit.getText().subSequence(0, 3));
					return;
				}

				int cardIconResId;
				final int editViewId = currentEdit.getId();
				// The back-of-card icon shows while the CVV or year field is current and the
				// two-digit year passes isFutureYearMonth with the month. Otherwise the brand is
				// chosen from the joined number.
				if ((R.id.card_cvv_edittext == editViewId || R.id.card_expiry_year_edittext == editViewId) &&
						yearEdit.getText().length() == 2 &&
						PasswordRules.isFutureYearMonth(yearEdit.getText().toString(),
								monthEdit.getText().toString())) {
					cardIconResId = R.drawable.ic_creditcard_backcode;
				} else {
					// Checked in order Visa, Mastercard, JCB. For example, "4" gives Visa, "5512"
					// gives Mastercard and "2221" falls to the generic card icon.
					String css = "" + cardPart1.getText() + cardPart2.getText() + cardPart3.getText() + cardPart4.getText();
					String visaPattern = "^[4]{1}[0-9]{0,15}$";
					boolean isVisa = Pattern.compile(visaPattern).matcher(css).matches();
					if (isVisa) {
						cardIconResId = R.drawable.ic_creditcard_visa_after;
					} else {
						String mastercardPattern = "^[5]{1}[0-5]{1}[0-9]{0,14}$";
						boolean isMastercard = Pattern.compile(mastercardPattern).matcher(css).matches();
						if (isMastercard) {
							cardIconResId = R.drawable.ic_creditcard_mastercard_after;
						} else {
							String jcbPattern = "^(35){1}(2[8-9]|[3-8][0-9]){1}[0-9]{0,12}$";
							boolean isJcb = Pattern.compile(jcbPattern).matcher(css).matches();
							if (isJcb) {
								cardIconResId = R.drawable.ic_creditcard_jcb_after;
							} else {
								// Any digit that matches no brand shows the generic card, and all
								// four parts empty shows the starting icon.
								if (css.length() > 0) {
									cardIconResId = R.drawable.ic_creditcard_normalcard;
								} else {
									if (css.length() == 0) {
										cardIconResId = R.drawable.ic_creditcard_before;
									} else {
										cardIconResId = -1;
									}
								}
							}
						}
					}
				}

				if (-1 != cardIconResId) {
					cardIcon.setImageResource(cardIconResId);
				}

				final String editText;
				// The length checks below use s, the changed text, while the field checks use
				// currentEdit's id.
				if (1 == s.length()) {
					// A first month digit of 2 to 9 cannot start a two-digit month, so it is
					// padded, "5" becoming "05". The nested change then sees length 2 and moves on
					// to the year. A "0" or "1" is kept waiting for a second digit.
					if (R.id.card_expiry_month_edittext == resId && !s.toString().equals("1") && !s.toString().equals("0")) {
						StringBuilder stringBuilder2 = new StringBuilder("0").append(s.toString());
						monthEdit.setText(stringBuilder2.toString());
					}
				} else if (2 == s.length()) {
					// Only 01 to 12 pass, so "13" or "00" turns the month red and shakes the
					// container without moving focus.
					if (R.id.card_expiry_month_edittext == resId) {
						editText = s.toString();
						String expiryMonthPattern = "^(01|02|03|04|05|06|07|08|09|10|11|12){1}$";
						boolean isMonthValid = Pattern.compile(expiryMonthPattern).matcher(editText).matches();
						if (isMonthValid) {
							int nextFocusDownId = 0;
							if (R.id.card_expiry_month_edittext == resId) {
								nextFocusDownId = R.id.card_expiry_year_edittext;
							}
							if (0 != nextFocusDownId) {
								View nextFocusDownView = findViewById(nextFocusDownId);
								nextFocusDownView.requestFocus();
							}
						} else {
							int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
							monthEdit.setTextColor(color);
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							container.startAnimation(shake);
						}
					}

					// The year must first pass isValidExpiryYear and then isFutureYearMonth
					// together with the month before focus moves to the CVV. A past expiry turns
					// both fields red, and a bad year turns only the year red.
					if (R.id.card_expiry_year_edittext == resId) {
						if (PasswordRules.isValidExpiryYear(s.toString())) {
							if (PasswordRules.isFutureYearMonth(s.toString(), monthEdit.getText().toString())) {
								int nextFocusDownId = 0;
								if (R.id.card_expiry_year_edittext == resId) {
									nextFocusDownId = R.id.card_cvv_edittext;
								}
								if (0 != nextFocusDownId) {
									View nextFocusDownView = findViewById(nextFocusDownId);
									nextFocusDownView.requestFocus();
								}
							} else {
								int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
								yearEdit.setTextColor(color);
								monthEdit.setTextColor(color);
								Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
								container.startAnimation(shake);
							}
						} else {
							int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
							yearEdit.setTextColor(color);
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							container.startAnimation(shake);
						}
					}

					// Runs only while expandLayout has zero width. It then grows expandLayout back
					// to originalWidth and collapses hiddenLayout to 0, both over 300 ms.
					if (R.id.card_number_edittext_4 == resId && isAmex) {
						if (expandLayout.getWidth() == 0) {
							Animation anim = new WidthAnimation(expandLayout, originalWidth);
							anim.setDuration(300);
							expandLayout.startAnimation(anim);

							anim = new WidthAnimation(hiddenLayout, 0);
							anim.setDuration(300);
							hiddenLayout.startAnimation(anim);
						}
					}
				} else if (3 == s.length()) {
					// Three characters complete an Amex part 4, or 15 digits in all. originalWidth
					// is captured here if it is still 0, before the Luhn check.
					if (R.id.card_number_edittext_4 == resId && isAmex) {
						if (0 == originalWidth)
							originalWidth = expandLayout.getWidth();

						// On failure all four parts turn red, the container shakes, and
						// onInputComplete is not called. The red color stays until the backspace
						// handler resets it to gray.
						boolean isValidLuhn = PasswordRules.isValidLuhn(cardPartsText);
						if (!isValidLuhn) {
							int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
							cardPart1.setTextColor(color);
							cardPart2.setTextColor(color);
							cardPart3.setTextColor(color);
							cardPart4.setTextColor(color);
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							container.startAnimation(shake);
							return;
						}
						if (null != inputListener)
							inputListener.onInputComplete();
					}
				} else if (4 == s.length()) {
					// A full part 3 runs the same capture and Luhn check on the joined text as the
					// Amex case. If it passes, it calls onInputComplete.
					if (R.id.card_number_edittext_3 == resId) {
						if (0 == originalWidth)
							originalWidth = expandLayout.getWidth();

						boolean isValidLuhn = PasswordRules.isValidLuhn(cardPartsText);
						if (!isValidLuhn) {
							int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
							cardPart1.setTextColor(color);
							cardPart2.setTextColor(color);
							cardPart3.setTextColor(color);
							cardPart4.setTextColor(color);
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							container.startAnimation(shake);
							return;
						}
						if (null != inputListener)
							inputListener.onInputComplete();
					} else {
						// Of the fields reaching four characters here, only part 2 moves focus, to
						// part 3. Part 1 or a full non-Amex part 4 trigger nothing further.
						int nextFocusDownId2 = 0;
						if (R.id.card_number_edittext_2 == resId) {
							nextFocusDownId2 = R.id.card_number_edittext_3;
						}
						if (0 != nextFocusDownId2) {
							EditText nextFocusDownView2 = (EditText) findViewById(nextFocusDownId2);
							nextFocusDownView2.requestFocus();
						}
					}
				}
			}
		};

		// The layout is inflated into this view before setUpFields looks up its children by id.
		LayoutInflater.from(context).inflate(R.layout.widget_cardinput, this);
		setUpFields();
	}

	/**
	 * Same listener and watcher logic as the single-argument constructor. context is assigned
	 * after they are built, which the final field allows because the listeners only read it later,
	 * when they run.
	 */
	public CardInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Same currentEdit selection as in the first constructor.
		this.focusListener = new View.OnFocusChangeListener() {
			public final void onFocusChange(View v, boolean hasFocus) {
				if (null != outerFocusListener)
					outerFocusListener.onFocusChange(v, hasFocus);

				if (hasFocus) {
					if (keyboardInput)
						currentEdit = (EditText) v;
					else
						currentEdit = cardPart1.getText().length() < 4 ? cardPart1 :
								cardPart2.getText().length() < 4 ? cardPart2 :
										cardPart3.getText().length() < 4 ? cardPart3 :
												cardPart4.getText().length() < 4 ? cardPart4 :
														monthEdit.getText().length() < 2 ? monthEdit :
																yearEdit.getText().length() < 2 ? yearEdit :
																		cvvEdit;
					container.setBackgroundResource(R.drawable.bg_register_input_focus);
				} else {
					container.setBackgroundResource(R.drawable.bg_register_input);
				}

				if (null != keyboard) {
					if (hasFocus)
						keyboard.setTarget(currentEdit);
					else
						keyboard.setTarget(null);
				}
			}
		};

		// Same trimming, icon, expiry, focus and Luhn steps as in the first constructor.
		this.textWatcher = new TextWatcher() {
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public final void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public final void afterTextChanged(Editable s) {
				if (null != inputListener)
					inputListener.onInputChanged();

				String amexPattern = "^[3]{1}[4|7]{1}[0-9]{0,14}$";

				String cardPartsText = "" + cardPart1.getText() + cardPart2.getText() + cardPart3.getText() + cardPart4.getText();
				boolean isAmex = Pattern.compile(amexPattern).matcher(cardPartsText).matches();
				if (isAmex) {
					cardPart4.setHint("000");
					cardPart4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
				} else {
					cardPart4.setHint("0000");
					cardPart4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
				}

				// Trim input that exceeds the field's length; the nested change handles the rest
				final int resId = currentEdit.getId();
				if ((R.id.card_number_edittext_1 == resId || R.id.card_number_edittext_2 == resId || R.id.card_number_edittext_3 == resId || R.id.card_number_edittext_4 == resId) && s.length() == 5) {
					CharSequence inputText = currentEdit.getText().subSequence(0, 4);
					currentEdit.setText(inputText);
					return;
				} else if ((R.id.card_expiry_year_edittext == resId || R.id.card_expiry_month_edittext == resId) && s.length() == 3) {
					CharSequence charSequence = currentEdit.getText().subSequence(0, 2);
					currentEdit.setText(charSequence);
					return;
				} else if (R.id.card_cvv_edittext == resId && s.length() == 4) {
					currentEdit.setText(currentEdit.getText().subSequence(0, 3));
					return;
				}

				int cardIconResId;
				final int editViewId = currentEdit.getId();
				if ((R.id.card_cvv_edittext == editViewId || R.id.card_expiry_year_edittext == editViewId) &&
						yearEdit.getText().length() == 2 &&
						PasswordRules.isFutureYearMonth(yearEdit.getText().toString(),
								monthEdit.getText().toString())) {
					cardIconResId = R.drawable.ic_creditcard_backcode;
				} else {
					String css = "" + cardPart1.getText() + cardPart2.getText() + cardPart3.getText() + cardPart4.getText();
					String visaPattern = "^[4]{1}[0-9]{0,15}$";
					boolean isVisa = Pattern.compile(visaPattern).matcher(css).matches();
					if (isVisa) {
						cardIconResId = R.drawable.ic_creditcard_visa_after;
					} else {
						String mastercardPattern = "^[5]{1}[0-5]{1}[0-9]{0,14}$";
						boolean isMastercard = Pattern.compile(mastercardPattern).matcher(css).matches();
						if (isMastercard) {
							cardIconResId = R.drawable.ic_creditcard_mastercard_after;
						} else {
							// JCB: 3528 to 3589, so 3528, 3530 and 3589 match.
							String jcbPattern = "^(35){1}(2[8-9]|[3-8][0-9]){1}[0-9]{0,12}$";
							boolean isJcb = Pattern.compile(jcbPattern).matcher(css).matches();
							if (isJcb) {
								cardIconResId = R.drawable.ic_creditcard_jcb_after;
							} else {
								if (css.length() > 0) {
									cardIconResId = R.drawable.ic_creditcard_normalcard;
								} else {
									if (css.length() == 0) {
										cardIconResId = R.drawable.ic_creditcard_before;
									} else {
										cardIconResId = -1;
									}
								}
							}
						}
					}
				}

				if (-1 != cardIconResId) {
					cardIcon.setImageResource(cardIconResId);
				}

				final String editText;
				if (1 == s.length()) {
					if (R.id.card_expiry_month_edittext == resId && !s.toString().equals("1") && !s.toString().equals("0")) {
						StringBuilder stringBuilder2 = new StringBuilder("0").append(s.toString());
						monthEdit.setText(stringBuilder2.toString());
					}
				} else if (2 == s.length()) {
					if (R.id.card_expiry_month_edittext == resId) {
						editText = s.toString();
						String expiryMonthPattern = "^(01|02|03|04|05|06|07|08|09|10|11|12){1}$";
						boolean isMonthValid = Pattern.compile(expiryMonthPattern).matcher(editText).matches();
						if (isMonthValid) {
							int nextFocusDownId = 0;
							if (R.id.card_expiry_month_edittext == resId) {
								nextFocusDownId = R.id.card_expiry_year_edittext;
							}
							if (0 != nextFocusDownId) {
								View nextFocusDownView = findViewById(nextFocusDownId);
								nextFocusDownView.requestFocus();
							}
						} else {
							int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
							monthEdit.setTextColor(color);
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							container.startAnimation(shake);
						}
					}

					if (R.id.card_expiry_year_edittext == resId) {
						if (PasswordRules.isValidExpiryYear(s.toString())) {
							if (PasswordRules.isFutureYearMonth(s.toString(), monthEdit.getText().toString())) {
								int nextFocusDownId = 0;
								if (R.id.card_expiry_year_edittext == resId) {
									nextFocusDownId = R.id.card_cvv_edittext;
								}
								if (0 != nextFocusDownId) {
									View nextFocusDownView = findViewById(nextFocusDownId);
									nextFocusDownView.requestFocus();
								}
							} else {
								int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
								yearEdit.setTextColor(color);
								monthEdit.setTextColor(color);
								Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
								container.startAnimation(shake);
							}
						} else {
							int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
							yearEdit.setTextColor(color);
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							container.startAnimation(shake);
						}
					}

					if (R.id.card_number_edittext_4 == resId && isAmex) {
						if (expandLayout.getWidth() == 0) {
							Animation anim = new WidthAnimation(expandLayout, originalWidth);
							anim.setDuration(300);
							expandLayout.startAnimation(anim);

							anim = new WidthAnimation(hiddenLayout, 0);
							anim.setDuration(300);
							hiddenLayout.startAnimation(anim);
						}
					}
				} else if (3 == s.length()) {
					if (R.id.card_number_edittext_4 == resId && isAmex) {
						if (0 == originalWidth)
							originalWidth = expandLayout.getWidth();

						boolean isValidLuhn = PasswordRules.isValidLuhn(cardPartsText);
						if (!isValidLuhn) {
							int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
							cardPart1.setTextColor(color);
							cardPart2.setTextColor(color);
							cardPart3.setTextColor(color);
							cardPart4.setTextColor(color);
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							container.startAnimation(shake);
							return;
						}
						if (null != inputListener)
							inputListener.onInputComplete();
					}
				} else if (4 == s.length()) {
					if (R.id.card_number_edittext_3 == resId) {
						if (0 == originalWidth)
							originalWidth = expandLayout.getWidth();

						boolean isValidLuhn = PasswordRules.isValidLuhn(cardPartsText);
						if (!isValidLuhn) {
							int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorErrorRed);
							cardPart1.setTextColor(color);
							cardPart2.setTextColor(color);
							cardPart3.setTextColor(color);
							cardPart4.setTextColor(color);
							Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
							container.startAnimation(shake);
							return;
						}
						if (null != inputListener)
							inputListener.onInputComplete();
					} else {
						int nextFocusDownId2 = 0;
						if (R.id.card_number_edittext_2 == resId) {
							nextFocusDownId2 = R.id.card_number_edittext_3;
						}
						if (0 != nextFocusDownId2) {
							EditText nextFocusDownView2 = (EditText) findViewById(nextFocusDownId2);
							nextFocusDownView2.requestFocus();
						}
					}
				}
			}
		};

		// Must be set before inflation, since the layout is inflated from this.context.
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.widget_cardinput, this);
		setUpFields();
	}

	/**
	 * Finds the fields and attaches the watcher and focus listeners that the constructor made.
	 */
	private void setUpFields() {
		container = (RelativeLayout) findViewById(R.id.container);
		cardIcon = (ImageView) findViewById(R.id.card_brand);
		expandLayout = (LinearLayout) findViewById(R.id.expand_layout);
		hiddenLayout = (LinearLayout) findViewById(R.id.hidden_layout);
		spareLayout = (LinearLayout) findViewById(R.id.spare_layout);
		footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
		cardPart1 = (EditText) findViewById(R.id.card_number_edittext_1);
		cardPart2 = (EditText) findViewById(R.id.card_number_edittext_2);
		cardPart3 = (EditText) findViewById(R.id.card_number_edittext_3);
		cardPart4 = (EditText) findViewById(R.id.card_number_edittext_4);
		monthEdit = (EditText) findViewById(R.id.card_expiry_month_edittext);
		yearEdit = (EditText) findViewById(R.id.card_expiry_year_edittext);
		cvvEdit = (EditText) findViewById(R.id.card_cvv_edittext);

		// TYPE_NULL gives the fields no text input type, so the system soft keyboard does not edit
		// them. Their text changes through setText calls.
		cardPart1.setInputType(InputType.TYPE_NULL);
		cardPart2.setInputType(InputType.TYPE_NULL);
		cardPart3.setInputType(InputType.TYPE_NULL);
		cardPart4.setInputType(InputType.TYPE_NULL);
		monthEdit.setInputType(InputType.TYPE_NULL);
		yearEdit.setInputType(InputType.TYPE_NULL);
		cvvEdit.setInputType(InputType.TYPE_NULL);

		// One watcher instance serves all seven fields, which is why it relies on currentEdit
		// instead of knowing which field fired.
		cardPart1.addTextChangedListener(textWatcher);
		cardPart2.addTextChangedListener(textWatcher);
		cardPart3.addTextChangedListener(textWatcher);
		cardPart4.addTextChangedListener(textWatcher);
		monthEdit.addTextChangedListener(textWatcher);
		yearEdit.addTextChangedListener(textWatcher);
		cvvEdit.addTextChangedListener(textWatcher);

		// The container picks currentEdit the same way when it gains focus, but it does not notify
		// outerFocusListener and ignores keyboardInput.
		container.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public final void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					currentEdit = cardPart1.getText().length() < 4 ? cardPart1 :
							cardPart2.getText().length() < 4 ? cardPart2 :
									cardPart3.getText().length() < 4 ? cardPart3 :
											cardPart4.getText().length() < 4 ? cardPart4 :
													monthEdit.getText().length() < 2 ? monthEdit :
															yearEdit.getText().length() < 2 ? yearEdit :
																	cvvEdit;
					container.setBackgroundResource(R.drawable.bg_register_input_focus);
				} else {
					container.setBackgroundResource(R.drawable.bg_register_input);
				}

				if (null != keyboard) {
					if (hasFocus) {
						keyboard.setTarget(currentEdit);
					} else {
						keyboard.setTarget(null);
					}
				}
			}
		});

		// The card icon shares the listener, so focusing it also makes the first unfilled field
		// current.
		cardIcon.setOnFocusChangeListener(focusListener);
		cardPart1.setOnFocusChangeListener(focusListener);
		cardPart2.setOnFocusChangeListener(focusListener);
		cardPart3.setOnFocusChangeListener(focusListener);
		cardPart4.setOnFocusChangeListener(focusListener);
		monthEdit.setOnFocusChangeListener(focusListener);
		yearEdit.setOnFocusChangeListener(focusListener);
		cvvEdit.setOnFocusChangeListener(focusListener);

		// Sets a starting field so the watcher and the backspace handler have a currentEdit before
		// any focus event.
		currentEdit = cardPart1;
	}

	/**
	 * Attach keyboard for entering information.
	 *
	 * @param keyboard
	 * 		Number keyboard.
	 */
	public void setNumberKeyboard(NumberKeyboardView keyboard) {
		// Stores the keyboard, so later focus changes set its target, and installs the backspace
		// handler. A keyboard attached after a field already has focus gets no target until the
		// next focus change.
		this.keyboard = keyboard;
		this.keyboard.setOnBackSpaceClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				// Set for the whole handler so that requestFocus below makes the requested field
				// current.
				keyboardInput = true;

				// The icon is recomputed from the text before deletion. The setText below runs the
				// watcher, which recomputes it again from the shortened text.
				int cardIconResId;
				final int resId = currentEdit.getId();
				if ((R.id.card_cvv_edittext == resId || R.id.card_expiry_year_edittext == resId) &&
						yearEdit.getText().length() == 2 &&
						PasswordRules.isFutureYearMonth(yearEdit.getText().toString(),
								monthEdit.getText().toString())) {
					cardIconResId = R.drawable.ic_creditcard_backcode;
				} else {
					String css = "" + cardPart1.getText() + cardPart2.getText() + cardPart3.getText() + cardPart4.getText();
					String visaPattern = "^[4]{1}[0-9]{0,15}$";
					boolean isVisa = Pattern.compile(visaPattern).matcher(css).matches();
					if (isVisa) {
						cardIconResId = R.drawable.ic_creditcard_visa_after;
					} else {
						String mastercardPattern = "^[5]{1}[0-5]{1}[0-9]{0,14}$";
						boolean isMastercard = Pattern.compile(mastercardPattern).matcher(css).matches();
						if (isMastercard) {
							cardIconResId = R.drawable.ic_creditcard_mastercard_after;
						} else {
							String jcbPattern = "^(35){1}(2[8-9]|[3-8][0-9]){1}[0-9]{0,12}$";
							boolean isJcb = Pattern.compile(jcbPattern).matcher(css).matches();
							if (isJcb) {
								cardIconResId = R.drawable.ic_creditcard_jcb_after;
							} else {
								if (css.length() > 0) {
									cardIconResId = R.drawable.ic_creditcard_normalcard;
								} else {
									if (css.length() == 0) {
										cardIconResId = R.drawable.ic_creditcard_before;
									} else {
										cardIconResId = -1;
									}
								}
							}
						}
					}
				}

				if (-1 != cardIconResId) {
					cardIcon.setImageResource(cardIconResId);
				}

				// Clears any red error color from the card parts, month and year on every
				// backspace.
				int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.colorTextGray);
				cardPart1.setTextColor(color);
				cardPart2.setTextColor(color);
				cardPart3.setTextColor(color);
				cardPart4.setTextColor(color);
				monthEdit.setTextColor(color);
				yearEdit.setTextColor(color);

				EditText editText = currentEdit;
				String inputText = editText.getText().toString();
				String oldInput = inputText;
				// Removes one character from the end. For example, "1234" becomes "123", and the
				// resulting setText runs the watcher with length 3.
				if (inputText.length() > 0) {
					inputText = inputText.subSequence(0, inputText.length() - 1).toString();
					editText.setText(inputText);
				}

				// Field was already empty: step back to the previous field and delete there
				if (inputText.length() == 0 && oldInput.length() == 0) {
					int nextFocusDownId2 = 0;
					// Only part 3, year and CVV have a previous field here. For example, an empty
					// CVV moves focus to the year, and year "27" then becomes "2".
					if (R.id.card_number_edittext_3 == editText.getId()) {
						nextFocusDownId2 = R.id.card_number_edittext_2;
					} else if (R.id.card_expiry_year_edittext == editText.getId()) {
						nextFocusDownId2 = R.id.card_expiry_month_edittext;
					} else if (R.id.card_cvv_edittext == editText.getId()) {
						nextFocusDownId2 = R.id.card_expiry_year_edittext;
					}
					if (0 != nextFocusDownId2) {
						View nextFocusDownView2 = findViewById(nextFocusDownId2);
						nextFocusDownView2.requestFocus();
					}

					// Re-read after requestFocus because the focus listener has just replaced
					// currentEdit. If no field was mapped, this is the same empty field and
					// nothing is deleted.
					editText = currentEdit;
					inputText = editText.getText().toString();
					if (inputText.length() > 0) {
						inputText = inputText.subSequence(0, inputText.length() - 1).toString();
						editText.setText(inputText);
					}
				}

				// Cleared so that later taps again redirect currentEdit to the first unfilled
				// field.
				keyboardInput = false;
			}
		});
	}

	/**
	 * Set listener notified when the focus of an input field changes.
	 *
	 * @param l
	 * 		Focus change listener.
	 */
	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener l) {
		// Stores the listener instead of passing it to the superclass, so focus events of the
		// inner fields are forwarded to it by focusListener.
		this.outerFocusListener = l;
	}

	/**
	 * Set text to first EditText.
	 *
	 * @param text
	 * 		Text to set.
	 */
	public void setCardTextPart1(String text) {
		// The change goes through the text watcher, which judges it by currentEdit's id, not by
		// part 1.
		cardPart1.setText(text);
	}

	/**
	 * Set text to fourth EditText.
	 *
	 * @param text
	 * 		Text to set.
	 */
	public void setCardTextPart4(String text) {
		// Like part 1, this runs the watcher, and the length filter set on part 4 applies to the
		// new text.
		cardPart4.setText(text);
	}

	/**
	 * Replaces any earlier listener. Null is allowed, and then no callbacks are made.
	 */
	public void setListener(CardInputListener inputListener) {
		this.inputListener = inputListener;
	}
}
