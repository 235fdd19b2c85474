/*
 * Prepares a TransactionRow for payment. onCreate reads the row from the arguments and refreshes
 * the local category list when its saved timestamp is missing or a day old; the Volley listeners
 * replace TransPurContentStore with the server's list or fall back to a built-in one. The category
 * row opens a dropdown whose CategorySelectListener writes selectedCategory, customMode and the
 * summary text into package-visible fields here. The confirm listener then reads those fields,
 * fills purpose, message and note, and pushes TransactionPayFragment.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public final class TransactionEditFragment extends Fragment {
    /**
     * Read from the "TransactionRow" argument in onCreate; the confirm step fills its purpose,
     * message and note before handing it on.
     */
    TransactionRow transaction;
    /**
     * Seconds since the epoch at onCreate, as a decimal string; saved as category_timestamp only
     * when the server returns a non-empty success reply.
     */
    String timestamp;
    private View rootView;
    private BottomButtonBar categoryButton, confirmButton;
    PurposeSelectView purposeView;
    CommentInputView messageInput;
    MessageInputView noteInput;
    private LinearLayout storeRow, categoryRow;
    LinearLayout customInputRow;
    EditText customInput;
    TextView summaryText;
    /**
     * True while the "其他" category is selected; it makes the custom text required and appended to
     * the message on confirm.
     */
    boolean customMode = false;
    String defaultCategory;
    /**
     * Written by CategorySelectListener; stays null until the user picks from the dropdown or
     * confirms without picking.
     */
    String selectedCategory;

    public TransactionEditFragment() {
    }

    /**
     * The row is kept in the arguments Bundle rather than a field, which is where onCreate reads
     * it back.
     */
    @SuppressLint("ValidFragment")
    public TransactionEditFragment(TransactionRow transaction) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TransactionRow", transaction);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transaction = (TransactionRow) getArguments().getSerializable("TransactionRow");
        AppUtil piApplication = AppUtil.getInstance();
        AppUtil.EncryptedPrefs prefs = piApplication.new EncryptedPrefs();
        String categoryTimestamp = prefs.getString("category_timestamp", "");
        // Example: with category_timestamp 1000 and now 87400, diff is 86400, which equals
        // 24*60*60, so categories are fetched again; at 87399 the cached list is kept.
        Long now = System.currentTimeMillis() / 1000;
        timestamp = now.toString();
        if (categoryTimestamp.equals("")) {
            requestCategories();
            // Returning here skips setting defaultCategory; the success listener doesn't set it
            // either, but loadDefaultCategories and the confirm listener do.
            return;
        } else {
            Long diff = now - Long.parseLong(categoryTimestamp);
            if (diff >= 24 * 60 * 60) {
                requestCategories();
                return;
            }
        }
        // With a fresh cache, the row loadFirst returns gives the default category; an empty store
        // leaves it null.
        TransPurContentStore purcontentTS = TransPurContentStore.getInstance();
        TransPurContentRow purcontent = purcontentTS.loadFirst();
        if (purcontent != null) {
            defaultCategory = purcontent.getCategory();
        }
    }

    private void requestCategories() {
        try {
            // Any exception while building or queuing the request falls back to the built-in
            // categories instead.
            String url = AppUtil.getApiUrl("/api/transaction/categories");
            JSONObject param = new JSONObject();
            param.put("", "");
            ApiRequest2 request = new ApiRequest2(
                    url, param, categoriesListener, errorListener, null, null);
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (Exception e) {
            loadDefaultCategories();
            e.printStackTrace();
        }
    }

    /**
     * Replaces the store with fourteen built-in categories whose sort values are their list
     * positions, 0 for 食品餐點 up to 13 for 其他, then reads back the row loadFirst returns as
     * defaultCategory. It never writes category_timestamp, so the next onCreate fetches again.
     * Exceptions are only printed.
     */
    final void loadDefaultCategories() {
        try {
            TransPurContentStore.getInstance().deleteAll();
            ArrayList<String> defaultCategorys = new ArrayList<String>();
            defaultCategorys.add("食品餐點");
            defaultCategorys.add("生活用品");
            defaultCategorys.add("電腦3C");
            defaultCategorys.add("手機通訊");
            defaultCategorys.add("家電視聽");
            defaultCategorys.add("寵物用品");
            defaultCategorys.add("玩具公仔");
            defaultCategorys.add("服飾配件");
            defaultCategorys.add("運動用品");
            defaultCategorys.add("戶外旅行用品");
            defaultCategorys.add("保養彩妝");
            defaultCategorys.add("書籍文具");
            defaultCategorys.add("交通");
            defaultCategorys.add("其他");
            int count = defaultCategorys.size();
            ArrayList<TransPurContentRow> saveAry = new ArrayList<TransPurContentRow>();
            for (int i = 0; i < count; i++) {
                TransPurContentRow pcRow = new TransPurContentRow();
                pcRow.setCategory(defaultCategorys.get(i).toString());
                pcRow.setSort(i);
                saveAry.add(pcRow);
            }
            //没有资料去初始化项目数据
            TransPurContentStore purcontentTS = TransPurContentStore.getInstance();
            purcontentTS.saveAll(saveAry);
            //从资料库中取出第一笔资料
            TransPurContentStore purcontentGS = TransPurContentStore.getInstance();
            TransPurContentRow purcontent = purcontentGS.loadFirst();
            defaultCategory = purcontent.getCategory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply carries a JSON string under "response" that is parsed a second time; only result
     * "success" with a non-empty categories array replaces the store, while other results and
     * parse failures load the built-in list.
     */
    private Response.Listener<JSONObject> categoriesListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                String responseJson = response.getString("response");
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    String result = jsonObject.getString("result");
                    if ("success".equals(result)) {
                        JSONArray categoriesAry = jsonObject.getJSONArray("categories");
                        int count = categoriesAry.length();
                        // An empty array returns without touching the store or timestamp, so the
                        // previous categories remain and the next onCreate fetches again.
                        if (count == 0)
                            return;
                        //清除资料库中的资料
                        TransPurContentStore purcontentTS = TransPurContentStore.getInstance();
                        // The store is cleared and the timestamp saved before the rows are parsed,
                        // so if a row lacks category, sort or status, the catch below reloads the
                        // built-in list while the new timestamp stays saved.
                        purcontentTS.deleteAll();
                        // 存储category_timestamp
                        AppUtil piApplication = AppUtil.getInstance();
                        AppUtil.EncryptedPrefs prefs = piApplication.new EncryptedPrefs();
                        // The value takes effect through prefs.editor, which is applied only when
                        // it is non-null.
                        prefs.putString2("category_timestamp", timestamp);
                        if (prefs.editor != null) {
                            prefs.editor.apply();
                        }

                        ArrayList<TransPurContentRow> saveAry = new ArrayList<TransPurContentRow>();
                        for (int i = 0; i < count; i++) {
                            JSONObject category = categoriesAry.getJSONObject(i);
                            TransPurContentRow pcRow = new TransPurContentRow();
                            pcRow.setCategory(category.getString("category"));
                            pcRow.setSort(category.getInt("sort"));
                            pcRow.setStatus(category.getString("status"));
                            saveAry.add(pcRow);
                        }
                        TransPurContentStore.getInstance().saveAll(saveAry);
                    } else {
                        loadDefaultCategories();
                    }
                } catch (Exception e) {
                    loadDefaultCategories();
                    e.printStackTrace();
                }
            } catch (Exception e) {
                loadDefaultCategories();
                e.printStackTrace();
            }
        }
    };

    /**
     * Volley network or server errors fall back to the built-in categories.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadDefaultCategories();
            error.printStackTrace();
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pay_edit, container, false);
        categoryButton = (BottomButtonBar) rootView.findViewById(R.id.category_button);
        categoryButton.setOnClickListener(categoryButtonListener);
        confirmButton = (BottomButtonBar) rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(confirmListener);
        purposeView = (PurposeSelectView) rootView.findViewById(R.id.purpose_select);
        messageInput = (CommentInputView) rootView.findViewById(R.id.message_input);
        noteInput = (MessageInputView) rootView.findViewById(R.id.note_input);
        storeRow = (LinearLayout) rootView.findViewById(R.id.store_row);
        categoryRow = (LinearLayout) rootView.findViewById(R.id.category_row);
        categoryRow.setOnClickListener(categoryRowListener);
        customInputRow = (LinearLayout) rootView.findViewById(R.id.custom_row);
        customInput = (EditText) rootView.findViewById(R.id.edit2);
        // Losing focus hides the soft keyboard that CategorySelectListener raises when the custom
        // category is chosen.
        customInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) AppUtil
                            .getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(customInput.getWindowToken(), 0);
                }
            }
        });
        summaryText = (TextView) rootView.findViewById(R.id.summary);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Donation stores show the store row and free message box, hide purpose, note and
        // category, and fix the purpose code to "10", which confirm keeps.
        if (transaction.isDonateStore()) {
            storeRow.setVisibility(View.VISIBLE);
            messageInput.setVisibility(View.VISIBLE);
            noteInput.setVisibility(View.GONE);
            purposeView.setVisibility(View.GONE);
            categoryRow.setVisibility(View.GONE);
            transaction.setPurpose("10");
            messageInput.setHintMessage("(非必填) 如需索取收據，才要填寫收件地址、收件人及收據抬頭等資訊，並由受贈單位寄出收據給您。不領收據則免填，一同環保愛地球！");
            messageInput.setIndicatorHintMessage("(非必填) 如需索取收據，才要填寫收件地址、收件人及收據抬頭等資訊，並由受贈單位寄出收據給您。不領收據則免填，一同環保愛地球！");
        }
        // A message already on the transaction is put back into the message box and focused.
        if (transaction != null && transaction.getMessage() != null && !transaction.getMessage().isEmpty()) {
            messageInput.setMessage(transaction.getMessage());
            messageInput.requestFocus();
        }
    }

    /**
     * The category button asks for confirmation and then leaves this screen for TransferFragment.
     */
    private View.OnClickListener categoryButtonListener = new CategoryConfirmListener(this);

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With the custom category chosen and its text empty, the hint turns the cinnabar
            // colour and confirm stops here.
            if (!transaction.isDonateStore() && customMode && customInput.getText().toString().isEmpty()) {
                customInput.setHintTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.cinnabar));
                return;
            }
            if (!transaction.isDonateStore()) {
                transaction.setPurpose(purposeView.purposeCode);
                // Without a pick, the first stored category is used; if the store is empty,
                // selectedCategory stays null and the message is set to null.
                if (selectedCategory == null || selectedCategory.equals("")) {
                    TransPurContentStore purcontentGS = TransPurContentStore.getInstance();
                    TransPurContentRow purcontent = purcontentGS.loadFirst();
                    if (purcontent != null) {
                        defaultCategory = purcontent.getCategory();
                        selectedCategory = defaultCategory;
                    }
                }
                if (!customMode) {
                    transaction.setMessage(selectedCategory);
                } else {
                    // Example: category 其他 with custom text 午餐 gives the message "其他 / 午餐".
                    transaction.setMessage(selectedCategory + " / " + customInput.getText().toString());
                }
                transaction.setNote(noteInput.messageInput.getText().toString());
            } else {
                // Donation stores send only the free message text; purpose stays "10" from
                // onResume and note is left as is.
                transaction.setMessage(messageInput.messageInput.getText().toString());
            }
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.fade_out_back, R.anim.fade_in_back);
            fragmentTransaction.replace(R.id.dialog_container, new TransactionPayFragment(transaction),
                    "NewPayPaymentModeFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Adding to the back stack lets Back return here; CategoryConfirmListener's confirm
            // clears these entries.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    };

    private View.OnClickListener categoryRowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 读取缓存中的分类资料
            TransPurContentStore purcontentGAS = TransPurContentStore.getInstance();
            // The dropdown lists whatever the store holds at that moment, which may be the
            // server's list or the built-in one.
            CopyOnWriteArrayList<TransPurContentRow> categoryAry = purcontentGAS.loadAll();
            // 显示分类下拉方块
            TransactionCategoryDialog dropdownListDialog = new TransactionCategoryDialog(getContext(), categoryAry);
            // A new listener on each opening writes the pick straight back into this fragment's
            // fields.
            dropdownListDialog.setOnSelectListener(new CategorySelectListener(TransactionEditFragment.this));
            dropdownListDialog.show();
        }
    };
}
