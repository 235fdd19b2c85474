/*
 * Wraps a message field with a placeholder icon and label, a character cap and focus handling. The
 * text watcher snapshots the text before each edit. If the edit goes past 50 characters plus line
 * breaks, the watcher puts the snapshot back and moves the cursor. After each change it shows the
 * placeholder only while the field is empty. A FocusHandler swaps the container background on
 * focus changes and hides the keyboard shortly after focus leaves. Both constructors build the
 * same watcher and handler and then call initViews, which looks up the child views and attaches
 * both.
 */
package app.payment;

import android.content.Context;
import android.support.design.R;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageInputView extends InflatedLinearLayout {

      /**
       * messageInput is public and container is package-private so FocusHandler can post to the
       * field and change the container background.
       */
      public EditText messageInput;
      private ImageView hintIcon;
      private TextView hintView;
      private View.OnFocusChangeListener focusListener;
      RelativeLayout container;
      private TextWatcher textWatcher;

      public MessageInputView(Context context) {
            super(context, R.layout.message_input_view);
            final MessageInputView messageInputView = this;
            this.textWatcher = new TextWatcher() {
                  // Text as it stood before the edit in progress. It is restored when the edit
                  // breaks the cap.
                  private String previousText = "";

                  @Override
                  public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        // Runs before every change, including the setText that restores text, so
                        // the snapshot is the text about to be replaced.
                        this.previousText = messageInputView.messageInput.getText().toString();
                  }

                  // Limits the input to 50 characters, not counting line breaks, by restoring the previous text
                  @Override
                  public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        int selectionEnd;
                        Editable text = messageInputView.messageInput.getText();
                        String charSequence2 = messageInputView.messageInput.getText().toString();
                        // Line breaks are not charged: the limit is 50 plus the characters the
                        // regex strips. For example, "ab\ncd" has length 5 and 4 after stripping,
                        // so it may grow to 51, and each "\r\n" adds 2 to the limit.
                        int length = (charSequence2.length() - charSequence2.replaceAll("(\r\n|\n)", "").length()) + 50;
                        if (messageInputView.messageInput.length() > length) {
                              selectionEnd = Selection.getSelectionEnd(text);
                              String str = this.previousText;
                              // setText replaces the whole text, so the rejected edit is dropped
                              // as a unit and the cursor position is lost, hence the cursor reset
                              // below.
                              messageInputView.messageInput.setText(str);
                              text = messageInputView.messageInput.getText();
                              // The old cursor may lie past the restored text. It is clamped to
                              // one past the end, so the step back below lands exactly at the end.
                              if (selectionEnd > text.length()) {
                                    selectionEnd = text.length() + 1;
                              }
                              // Steps back one place. A cursor at 10 after typing goes to 9, and a
                              // cursor at 0 stays at 0.
                              Selection.setSelection(text, Math.max(selectionEnd - 1, 0));
                        }
                  }

                  @Override
                  public final void afterTextChanged(Editable editable) {
                        // The placeholder icon and label show only while the field is empty.
                        if (editable.length() > 0) {
                            messageInputView.hintIcon.setVisibility(View.GONE);
                            messageInputView.hintView.setVisibility(View.GONE);
                            return;
                        }
                        messageInputView.hintIcon.setVisibility(View.VISIBLE);
                        messageInputView.hintView.setVisibility(View.VISIBLE);
                  }
            };
            // Must be assigned before initViews, which attaches it and the watcher to the field.
            // In the other order, null listeners would be set.
            this.focusListener = new FocusHandler(this);
            initViews();
      }

      public MessageInputView(Context context, AttributeSet attributeSet) {
            // Used when the view is inflated from XML. The attributes go to the layout, and the
            // rest matches the one-argument constructor.
            super(context, R.layout.message_input_view, attributeSet);
            final MessageInputView messageInputView = this;
            this.textWatcher = new TextWatcher() {
                  private String previousText = "";

                  @Override
                  public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        this.previousText = messageInputView.messageInput.getText().toString();
                  }

                  // Limits the input to 50 characters, not counting line breaks, by restoring the previous text
                  @Override
                  public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                        int selectionEnd;
                        Editable text = messageInputView.messageInput.getText();
                        String charSequence2 = messageInputView.messageInput.getText().toString();
                        int length = (charSequence2.length() - charSequence2.replaceAll("(\r\n|\n)", "").length()) + 50;
                        if (messageInputView.messageInput.length() > length) {
                              selectionEnd = Selection.getSelectionEnd(text);
                              String str = this.previousText;
                              messageInputView.messageInput.setText(str);
                              text = messageInputView.messageInput.getText();
                              if (selectionEnd > text.length()) {
                                    selectionEnd = text.length() + 1;
                              }
                              Selection.setSelection(text, Math.max(selectionEnd - 1, 0));
                        }
                  }

                  @Override
                  public final void afterTextChanged(Editable editable) {
                        if (editable.length() > 0) {
                            messageInputView.hintIcon.setVisibility(View.GONE);
                            messageInputView.hintView.setVisibility(View.GONE);
                            return;
                        }
                        messageInputView.hintIcon.setVisibility(View.VISIBLE);
                        messageInputView.hintView.setVisibility(View.VISIBLE);
                  }
            };
            this.focusListener = new FocusHandler(this);
            initViews();
      }

      /**
       * Called from both constructors after the listeners exist, since it wires them to the field
       * it finds.
       */
      private void initViews() {
            this.container = (RelativeLayout) findViewById(R.id.message_input_container);
            this.hintIcon = (ImageView) findViewById(R.id.message_input_hint_icon);
            this.hintView = (TextView) findViewById(R.id.message_input_hint_text);
            this.messageInput = (EditText) findViewById(R.id.message);
            this.messageInput.setOnFocusChangeListener(this.focusListener);
            this.messageInput.addTextChangedListener(this.textWatcher);
      }

      /**
       * Passes through the watcher, so a string over the cap is rejected and the field keeps its
       * previous text.
       */
      public void setMessage(String str) {
            this.messageInput.setText(str);
      }

      public void setHintTextColor(int i) {
            // Sets the colour of the label's hint text, not of its regular text.
            this.hintView.setHintTextColor(i);
      }
}
