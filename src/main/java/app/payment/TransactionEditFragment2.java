/*
 * Collects purpose, message, category and note for a TransactionRow and hands that same row to
 * PaymentCodeFragment. Categories live in TransPurContentStore. onCreate refreshes them from the
 * server when the stamp in encrypted preferences is missing or a day old, and otherwise takes the
 * first stored one as the default. Network errors, a non-success result and parse errors refill
 * the store with a built-in list. The category dialog reads the store, and save falls back to its
 * first row when nothing was picked; cancel confirms through a dialog, then drops the back stack
 * and shows TransferFragment.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.TransPurContentRow;
import tw.com.quavazo.android.pi.rows.TransactionRow;

/**
 * Edits the purpose, message, category and note of a transaction before moving on to the payment
 * code screen. The transaction field must be set before onResume and before saving; it is kept in
 * the saved state, so a fragment the system re-creates has it back from onCreate.
 */
public final class TransactionEditFragment2 extends Fragment {
    private BottomButtonBar cancelButton;
    /**
     * One object opens the give-up dialog on click and also receives that dialog's confirm and
     * cancel callbacks.
     */
    private View.OnClickListener cancelClickListener = new ConfirmDialogListener(this);
    private LinearLayout categoryLayout;
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            TransPurContentStore.getInstance();
            // Reads whatever the store holds now: the server list, the built-in list, or rows from
            // an earlier fetch. The choice is handed to CategorySelectListener together with this
            // fragment.
            CopyOnWriteArrayList<TransPurContentRow> rows = TransPurContentStore.loadAll();
            TransactionCategoryDialog dialog = new TransactionCategoryDialog(TransactionEditFragment2.this.getContext(), rows);
            dialog.setOnSelectListener(new CategorySelectListener(TransactionEditFragment2.this));
            dialog.show();
        }
    };
    /**
     * Default category, taken from the first stored row in onCreate or loadDefaultCategories; save
     * uses it when the user picked none.
     */
    String category;
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        public final void onErrorResponse(VolleyError error) {
            // A network failure falls back to the built-in list, so the store is refilled even
            // when the server does not answer.
            loadDefaultCategories();
            error.printStackTrace();
        }
    };
    MessageInputView noteInput;
    TextView transactionLabel;
    EditText otherInput;
    /**
     * Category picked by the user; when it is null or empty at save time, the first stored
     * category is used instead.
     */
    String selectedCategory;
    LinearLayout otherLayout;
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        public final void onResponse(JSONObject response) {
            JSONObject jsonObject;
            try {
                // The reply's "response" member is itself a JSON string, so it is parsed a second
                // time before "result" is read.
                jsonObject = new JSONObject(response.getString("response"));
                if ("success".equals(jsonObject.getString("result"))) {
                    JSONArray jsonArray = jsonObject.getJSONArray("categories");
                    int length = jsonArray.length();
                    // An empty list keeps the stored categories and leaves the stamp unchanged;
                    // since that stamp is still missing or stale, the next creation fetches again.
                    if (length != 0) {
                        TransPurContentStore.getInstance();
                        // The store is cleared before the rows are parsed. If an entry is
                        // malformed, the catch below refills it with the built-in list.
                        TransPurContentStore.deleteAll();
                        AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
                        // The saved stamp is the time taken in onCreate, not the time of the
                        // reply. Because it is written before parsing, a later failure keeps the
                        // built-in list until a day has passed.
                        encryptor.putString2("category_timestamp", TransactionEditFragment2.this.timestamp);
                        if (encryptor.editor != null) {
                            encryptor.editor.apply();
                        }
                        ArrayList<TransPurContentRow> rows = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            TransPurContentRow row = new TransPurContentRow();
                            row.setCategory(jsonObject.getString("category"));
                            // Sort and status are stored as the server sent them; no reordering
                            // happens here.
                            row.setSort(jsonObject.getInt("sort"));
                            row.setStatus(jsonObject.getString("status"));
                            rows.add(row);
                        }
                        TransPurContentStore.getInstance();
                        TransPurContentStore.saveAll(rows);
                        return;
                    }
                    return;
                }
                // A result other than "success" also falls back to the built-in list.
                loadDefaultCategories();
            } catch (Exception e) {
                loadDefaultCategories();
                e.printStackTrace();
            }
        }
    };
    private BottomButtonBar saveButton;
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        public final void onClick(View v) {
            // When the free-text option is active, its text must not be empty. Otherwise the hint
            // turns red and nothing is saved or shown next.
            if (TransactionEditFragment2.this.otherSelected && TransactionEditFragment2.this.otherInput.getText().toString().isEmpty()) {
                TransactionEditFragment2.this.otherInput.setHintTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.primary_red));
                return;
            }
            // purposeCode is read straight from the purpose view, whatever it holds at this
            // moment.
            TransactionEditFragment2.this.transaction.setPurpose(TransactionEditFragment2.this.purposeView.purposeCode);
            TransactionEditFragment2.this.transaction.setMessage(TransactionEditFragment2.this.messageView.messageInput.getText().toString());
            // Fallback order: the first row in the store now, otherwise the category remembered
            // from onCreate or loadDefaultCategories.
            if (TransactionEditFragment2.this.selectedCategory == null || TransactionEditFragment2.this.selectedCategory.equals("")) {
                TransPurContentStore.getInstance();
                TransPurContentRow row = TransPurContentStore.loadFirst();
                if (!(row == null || row.getCategory() == null)) {
                    TransactionEditFragment2.this.category = row.getCategory();
                }
                TransactionEditFragment2.this.selectedCategory = TransactionEditFragment2.this.category;
            }
            // The message set above is replaced here by the category, or by the category, a slash
            // and the free text; for category A and text B it becomes "A / B".
            if (TransactionEditFragment2.this.otherSelected) {
                TransactionEditFragment2.this.transaction.setMessage(TransactionEditFragment2.this.selectedCategory + " / " + TransactionEditFragment2.this.otherInput.getText().toString());
            } else {
                TransactionEditFragment2.this.transaction.setMessage(TransactionEditFragment2.this.selectedCategory);
            }
            TransactionEditFragment2.this.transaction.setNote(TransactionEditFragment2.this.noteInput.messageInput.getText().toString());
            FragmentTransaction fragmentTransaction = TransactionEditFragment2.this.getFragmentManager().beginTransaction();
            PaymentCodeFragment paymentCodeFragment = new PaymentCodeFragment();
            // The same TransactionRow object is passed on, so the payment code screen sees the
            // edits made here.
            paymentCodeFragment.transaction = TransactionEditFragment2.this.transaction;
            fragmentTransaction.replace(R.id.edit_fragment_container, paymentCodeFragment);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Put on the back stack so that Back from the payment code screen returns to this
            // form.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    };
    /**
     * Current time in epoch seconds, taken in onCreate. It is stored as the category stamp only
     * after a non-empty server list arrives.
     */
    String timestamp;
    private View rootView;
    /**
     * When true, save requires otherInput to be filled and appends its text to the category.
     */
    boolean otherSelected = false;
    PurposeSelectView purposeView;
    CommentInputView messageView;
    TransactionRow transaction;

    /**
     * Holds the fragment it serves, opens the give-up confirmation on click, and acts as that
     * dialog's callback.
     */
    final class ConfirmDialogListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
        private TransactionEditFragment2 fragment;

        ConfirmDialogListener(TransactionEditFragment2 fragment) {
            this.fragment = fragment;
        }

        public final void onClick(View v) {
            // Asks the user to confirm giving up the transaction; the confirm button's text is set
            // here in code.
            MessageDialog dialog = new MessageDialog(this.fragment.getActivity(), R.string.msg_give_up_transaction);
            AppUtil.getInstance();
            dialog.confirmButton.setText("\u78ba\u5b9a");
            // Registers this object so the dialog calls onConfirm or onCancel2.
            dialog.listener = this;
            dialog.show();
        }

        public final void onConfirm() {
            FragmentManager fragmentManager = this.fragment.getActivity().getSupportFragmentManager();
            // Requests pops for the back-stack entries so that the screens of this flow are
            // dropped.
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                fragmentManager.popBackStack();
            }
            // TransferFragment is shown without addToBackStack, so Back from it does not return to
            // this form.
            this.fragment.getFragmentManager().beginTransaction().replace(R.id.edit_fragment_container, new TransferFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        }

        /**
         * Nothing is done on cancel, and the form keeps its input.
         */
        public final void onCancel2() {
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        String timestampStored;
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.transaction = (TransactionRow) savedInstanceState.getSerializable("TransactionRow");
        }
        AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();
        // An empty string marks a stamp that was never stored.
        timestampStored = encryptor.getString("category_timestamp", "");
        Long timestampNew = Long.valueOf(System.currentTimeMillis() / 1000);
        this.timestamp = timestampNew.toString();
        // Categories are fetched again when never stored or older than one day.
        if (timestampStored.equals("")) {
            fetchCategories();
        } else if (timestampNew.longValue() - Long.parseLong(timestampStored) >= 86400) {
            fetchCategories();
        } else {
            TransPurContentStore.getInstance();
            // The list is fresh, so its first row becomes the default category; an empty store
            // leaves category null.
            TransPurContentRow first = TransPurContentStore.loadFirst();
            if (first != null) {
                this.category = first.getCategory();
            }
        }
    }

    private void fetchCategories() {
        try {
            String url = AppUtil.getApiUrl("/api/transaction/categories");
            JSONObject params = new JSONObject();
            params.put("", "");
            // The request is queued and answered later on responseListener or errorListener. Only
            // an exception while building it falls back here at once.
            ApiRequest2 apiRequest = new ApiRequest2(url, params, this.responseListener, this.errorListener, null, null);
            AppUtil.getInstance().addToRequestQueue(apiRequest, false);
        } catch (Exception e) {
            loadDefaultCategories();
            e.printStackTrace();
        }
    }

    // Stores the built-in category list when the server list can't be used.
    final void loadDefaultCategories() {
        // The store is emptied first, so afterward it holds only the built-in list, in the order
        // the names are added.
        try {
            TransPurContentStore.getInstance();
            TransPurContentStore.deleteAll();
            ArrayList<String> categories = new ArrayList<>();
            AppUtil.getInstance();
            categories.add("\u98df\u54c1\u9910\u9ede");
            AppUtil.getInstance();
            categories.add("\u751f\u6d3b\u7528\u54c1");
            AppUtil.getInstance();
            categories.add("\u96fb\u81663C");
            AppUtil.getInstance();
            categories.add("\u624b\u6a5f\u901a\u8a0a");
            AppUtil.getInstance();
            categories.add("\u5bb6\u96fb\u8996\u807d");
            AppUtil.getInstance();
            categories.add("\u5bf5\u7269\u7528\u54c1");
            AppUtil.getInstance();
            categories.add("\u73a9\u5177\u516c\u4ed4");
            AppUtil.getInstance();
            categories.add("\u670d\u98fe\u914d\u4ef6");
            AppUtil.getInstance();
            categories.add("\u904b\u52d5\u7528\u54c1");
            AppUtil.getInstance();
            categories.add("\u6236\u5916\u65c5\u884c\u7528\u54c1");
            AppUtil.getInstance();
            categories.add("\u4fdd\u990a\u5f69\u599d");
            AppUtil.getInstance();
            categories.add("\u66f8\u7c4d\u6587\u5177");
            AppUtil.getInstance();
            categories.add("\u4ea4\u901a");
            AppUtil.getInstance();
            categories.add("\u5176\u4ed6");
            int size = categories.size();
            ArrayList<TransPurContentRow> rows = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                TransPurContentRow row = new TransPurContentRow();
                row.setCategory(categories.get(i).toString());
                // Sort follows list position, starting at 0 for the first name; status is left
                // unset.
                row.setSort(i);
                rows.add(row);
            }
            TransPurContentStore.getInstance();
            TransPurContentStore.saveAll(rows);
            TransPurContentStore.getInstance();
            // The default category becomes the first stored row. Any exception in these steps is
            // only printed and leaves category as it was.
            this.category = TransPurContentStore.loadFirst().getCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_transaction_edit, container, false);
        this.cancelButton = (BottomButtonBar) this.rootView.findViewById(R.id.button_cancel);
        this.cancelButton.setOnClickListener(this.cancelClickListener);
        this.saveButton = (BottomButtonBar) this.rootView.findViewById(R.id.button_save);
        this.saveButton.setOnClickListener(this.saveClickListener);
        this.purposeView = (PurposeSelectView) this.rootView.findViewById(R.id.purpose_select_view);
        this.messageView = (CommentInputView) this.rootView.findViewById(R.id.comment_layout);
        this.noteInput = (MessageInputView) this.rootView.findViewById(R.id.message_layout);
        this.categoryLayout = (LinearLayout) this.rootView.findViewById(R.id.transaction_category);
        this.categoryLayout.setOnClickListener(this.categoryClickListener);
        // Save reads this free-text row and its input when the free-text option is active.
        this.otherLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_otherText);
        this.otherInput = (EditText) this.rootView.findViewById(R.id.tv_other);
        // Hides the soft keyboard once the free-text input loses focus.
        this.otherInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public final void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    ((InputMethodManager) AppUtil.getInstance().getSystemService("input_method")).hideSoftInputFromWindow(TransactionEditFragment2.this.otherInput.getWindowToken(), 0);
                }
            }
        });
        this.transactionLabel = (TextView) this.rootView.findViewById(R.id.transaction_label);
        return this.rootView;
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key that onCreate reads, so a re-created fragment gets the row back.
        outState.putSerializable("TransactionRow", this.transaction);
    }

    public final void onResume() {
        super.onResume();
        // A message already on the row is shown in the comment view, which then takes focus.
        if (!this.transaction.getMessage().isEmpty()) {
            this.messageView.setMessage(this.transaction.getMessage());
            this.messageView.requestFocus();
        }
    }
}
