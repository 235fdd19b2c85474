/*
 * Provides a comment box that starts collapsed to a single indicator field and expands into a
 * multi-line message editor with a remaining-character counter. When the indicator gains focus,
 * FocusInListener hides it, shows the container and raises the keyboard. When the editor loses
 * focus, FocusOutListener collapses the box again, but only if the text is empty. The text watcher
 * caps input at 100 characters, with line breaks not counted, and rolls back any edit that goes
 * past that. Both listeners read the package-visible indicator, container and messageInput fields,
 * so those must be bound before any focus event fires.
 */
package app.payment;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

public class CommentInputView extends InflatedLinearLayout {

    //Views
    FormInputView indicator;
    RelativeLayout container;
    private ImageView clearIcon;
    private TextView hintView, counterView;
    public EditText messageInput;
    private View.OnFocusChangeListener focusInListener, focusOutListener;

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, R.layout.widget_comment_input, attrs);
        // The listeners must exist before bindViews runs, because bindViews attaches them; if the
        // order were swapped, null would be registered and no focus handling would happen.
        focusInListener = new FocusInListener(this);
        focusOutListener = new FocusOutListener(this);
        bindViews();
    }

    public CommentInputView(Context context) {
        super(context, R.layout.widget_comment_input);
        focusInListener = new FocusInListener(this);
        focusOutListener = new FocusOutListener(this);
        bindViews();
    }

    private void bindViews() {
        indicator = (FormInputView) findViewById(R.id.categoryName);
        container = (RelativeLayout) findViewById(R.id.container);
        clearIcon = (ImageView) findViewById(R.id.imgClear);
        hintView = (TextView) findViewById(R.id.hintView);
        counterView = (TextView) findViewById(R.id.counterView);
        messageInput = (EditText) findViewById(R.id.message);

        // Start collapsed, so only the indicator shows until it gains focus.
        container.setVisibility(View.GONE);
        indicator.setOnFocusChangeListener(focusInListener);
        messageInput.setOnFocusChangeListener(focusOutListener);
        messageInput.addTextChangedListener(textWatcher);
    }

    public void setMessage(String message){
        messageInput.setText(message);
    }

    public void setHintTextColor(int color){
        hintView.setHintTextColor(color);
        indicator.setHintTextColor(color);
    }

    public void setHintMessage(String hint){
        hintView.setText(hint);
    }

    public void setIndicatorHintMessage(String hint){
        indicator.setHint(hint);
    }

    /**
     * Set as a field initializer, so it already exists when the constructor's bindViews call
     * registers it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private String previousText = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot the whole text before every edit so that an edit going over the limit can
            // be rolled back.
            previousText = messageInput.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = messageInput.getText();
            String newMessage = messageInput.getText().toString();
            // Line breaks (CRLF or LF) are kept out of the limit by raising it by the number of
            // characters they use; for example, 100 letters plus 3 LF breaks gives length 103 and
            // limit 103, so the text is accepted.
            String newMessageRemoveEnter = newMessage.replaceAll("(\r\n|\n)", "");
            int lengthFeed = newMessage.length() - newMessageRemoveEnter.length();
            int limitation = 100 + lengthFeed;
            // On overflow, restore the previous text and put the cursor one before where the edit
            // ended, clamped to the restored length. For example, typing a 101st letter at
            // position 50 ends the selection at 51 and puts the cursor back at 50. The nested
            // setText re-enters this watcher, but the restored text is within the limit, so the
            // rollback stops there.
            if (messageInput.length() > limitation) {
                int newCurDot = Selection.getSelectionEnd(editable);
                messageInput.setText(previousText);
                editable = messageInput.getText();
                int newLimitation = newCurDot > editable.length() ? editable.length() : newCurDot;
                Selection.setSelection(editable, newLimitation - 1);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            String textRemoveEnter = text.replaceAll("(\r\n|\n)", "");
            int lengthFeed = text.length() - textRemoveEnter.length();
            int limitation = 100 + lengthFeed;
            // The counter shows 100 minus the non-newline characters in at most the first limit
            // characters; for example, 40 letters and 2 line breaks show 60.
            String redText = text.length() > limitation ? s.subSequence(0, limitation).toString() : text;
            int textLen = 100 - redText.replaceAll("(\r\n|\n)", "").length();
            counterView.setHint(String.valueOf(textLen));
            // The counter gets a separate color once no characters remain.
            if (textLen == 0) {
                counterView.setHintTextColor(-1157545);
            } else {
                counterView.setHintTextColor(-6973790);
            }

            // The clear icon and the hint are shown only while the field is empty.
            if (s.length() > 0) {
                clearIcon.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
            } else {
                clearIcon.setVisibility(View.VISIBLE);
                hintView.setVisibility(View.VISIBLE);
            }
        }
    };

}
