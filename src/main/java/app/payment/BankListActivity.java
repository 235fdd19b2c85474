/*
 * Shows a searchable list of banks and returns the picked bank's code to the activity that started
 * it. onResume calls refreshBankLists, which rebuilds a recent-history section from stored history
 * rows and a full list from KgiBankDao. Typing in the search field hides those sections and shows
 * results built by searchBanks. Every tapped row puts its code under "bank_code" in the result
 * intent with RESULT_OK and finishes. The hasHistory flag is set while refreshing and cleared by
 * the clear-history link, and it tells the search watcher whether to show history again once the
 * query is emptied.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.KgiBankHistoryRow;
import tw.com.quavazo.android.pi.rows.KgiBankRow;

public class BankListActivity extends BaseActivity {
    private float density;
    /**
     * A single instance is shared by every touch callback, so the remove-then-add in the touch
     * listener acts on the same object and never registers two copies.
     */
    final ViewTreeObserver.OnScrollChangedListener scrollListener;
    private TextWatcher searchWatcher;

    private EditText searchEdit;

    private LinearLayout historyTitleLayout;

    private TextView clearHistoryText;

    private LinearLayout allBankSectionLayout;

    private LinearLayout searchResultLayout;

    private LinearLayout historySectionLayout;

    private ScrollView scrollView;

    private LinearLayout bankListLayout;

    private LinearLayout noResultLayout;

    private ImageView clearSearchButton;

    private LinearLayout historyLabelLayout;

    private ImageView backButton;

    /**
     * Holds the result of the last refresh or clear; the search watcher reads it only when the
     * query becomes empty.
     */
    private Boolean hasHistory = Boolean.FALSE;

    private LinearLayout historyListLayout;

    /** Hides the soft keyboard shortly after the list is scrolled. */
    final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener, Runnable {
        private BankListActivity activity;

        ScrollListener(BankListActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onScrollChanged() {
            // Each scroll event posts another 10 ms delayed hide, so a long scroll can queue
            // several runs; each one only hides the keyboard again.
            this.activity.scrollView.postDelayed(this, 10);
        }

        /**
         * Uses the scroll view's window token, so this only works while the scroll view is
         * attached to a window.
         */
        @Override
        public final void run() {
            ((InputMethodManager) AppUtil.getInstance().getSystemService("input_method")).hideSoftInputFromWindow(this.activity.scrollView.getWindowToken(), 0);
        }
    }

    /**
     * The watcher reads the view fields when it fires, not when it is built, so it relies on
     * onCreate having assigned them all before the first text change.
     */
    public BankListActivity() {
        this.scrollListener = new ScrollListener(this);
        final BankListActivity activity = this;
        this.searchWatcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Concatenating with "" turns the Editable into a String. Text made only of spaces
                // passes this check and is searched with an empty keyword.
                if (("" + activity.searchEdit.getText()).length() == 0) {
                    activity.clearSearchButton.setVisibility(View.GONE);
                    if (activity.hasHistory) {
                        activity.historyTitleLayout.setVisibility(View.VISIBLE);
                        activity.historySectionLayout.setVisibility(View.VISIBLE);
                    }
                    activity.allBankSectionLayout.setVisibility(View.VISIBLE);
                    activity.searchResultLayout.setVisibility(View.GONE);
                    activity.noResultLayout.setVisibility(View.GONE);
                    return;
                }
                activity.clearSearchButton.setVisibility(View.VISIBLE);
                activity.historyTitleLayout.setVisibility(View.GONE);
                activity.historySectionLayout.setVisibility(View.GONE);
                // searchBanks hides the all-banks section again in both of its branches, so this
                // only holds until that call returns.
                activity.allBankSectionLayout.setVisibility(View.VISIBLE);
                activity.searchResultLayout.setVisibility(View.VISIBLE);
                // Spaces are removed before searching. For example, " ab c " is trimmed to "ab c"
                // and then becomes "abc". Other whitespace such as tabs is kept.
                activity.searchBanks(activity.searchEdit.getText().toString().trim().replaceAll(" ", ""));
            }
        };
    }

    /**
     * Rebuilds the search-result container on each call. An empty result shows only the no-result
     * view and leaves the old result views hidden but not removed. Otherwise each row gets a click
     * listener, and a divider is added after every row but the last. For 3 results, i becomes 1
     * and 2 after the first two rows, which adds dividers, then 3, which does not, so the result
     * is 3 rows and 2 dividers.
     */
    private void searchBanks(String keyword) {
        KgiBankDao.getInstance();
        CopyOnWriteArrayList<KgiBankRow> results = KgiBankDao.search(keyword);
        if (results.size() <= 0) {
            this.noResultLayout.setVisibility(View.VISIBLE);
            this.allBankSectionLayout.setVisibility(View.GONE);
            this.searchResultLayout.setVisibility(View.GONE);
            return;
        }
        this.noResultLayout.setVisibility(View.GONE);
        this.allBankSectionLayout.setVisibility(View.GONE);
        this.searchResultLayout.removeAllViews();
        int i = 0;
        int size = results.size();
        for (KgiBankRow row : results) {
            View view = new BankLogoView(this, row);
            view.setOnClickListener(new BankClickListener(this, row));
            this.searchResultLayout.addView(view);
            if (++i < size) {
                this.searchResultLayout.addView(createDivider());
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        this.themeResId = R.string.screen_bank_list;
        super.onCreate(bundle);
        setContentView(R.layout.activity_bank_list);
        this.density = getResources().getDisplayMetrics().density;
        // A final alias that lets the anonymous listeners below reach the activity's fields.
        final BankListActivity activity = this;
        this.clearHistoryText = (TextView) findViewById(R.id.bank_list_clear_history);
        this.historyTitleLayout = (LinearLayout) findViewById(R.id.bank_list_history_title);
        this.historyLabelLayout = (LinearLayout) findViewById(R.id.bank_list_history_label);
        this.historyListLayout = (LinearLayout) findViewById(R.id.bank_list_history_list);
        this.bankListLayout = (LinearLayout) findViewById(R.id.bank_list_all_banks);
        this.searchResultLayout = (LinearLayout) findViewById(R.id.bank_list_search_result);
        this.historySectionLayout = (LinearLayout) findViewById(R.id.bank_list_history_section);
        this.clearHistoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                try {
                    // Cleared before the delete, so the search watcher will not show history again
                    // even if the delete below fails.
                    activity.hasHistory = Boolean.FALSE;
                    if (HistoryRowLoader.instance == null) {
                        HistoryRowLoader.instance = new HistoryRowLoader();
                    }
                    try {
                        PiDatabaseHelper instance = PiDatabaseHelper.getInstance();
                        if (instance.kgiBankHistoryDao == null) {
                            // The history DAO is created lazily on the shared helper and cached
                            // there for later calls.
                            instance.kgiBankHistoryDao = (Dao) instance.getDao(KgiBankHistoryRow.class);
                        }
                        Dao kgiBankHistoryDao = instance.kgiBankHistoryDao;
                        // A query builder with no conditions selects every row, so this deletes
                        // the whole history table.
                        kgiBankHistoryDao.delete(kgiBankHistoryDao.query(kgiBankHistoryDao.queryBuilder().prepare()));
                        // Rebuilds both lists so the screen matches the now-empty history.
                        activity.refreshBankLists();
                    } catch (SQLException e) {
                        AppUtil.reportException(e);
                        // The SQLException is rethrown to the outer catch, which reports it, so a
                        // failed delete never reaches the refresh and never crashes the click.
                        throw e;
                    }
                } catch (Exception e2) {
                    AppUtil.reportException(e2);
                }
            }
        });
        this.backButton = (ImageView) findViewById(R.id.bank_list_back_button);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                activity.finish();
            }
        });
        this.searchEdit = (EditText) findViewById(R.id.bank_list_search_edit);
        this.searchEdit.addTextChangedListener(this.searchWatcher);
        this.clearSearchButton = (ImageView) findViewById(R.id.bank_list_clear_search);
        this.clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Setting empty text fires the search watcher, which restores the default
                // sections.
                activity.searchEdit.setText("");
            }
        });
        this.noResultLayout = (LinearLayout) findViewById(R.id.bank_list_no_result);
        this.allBankSectionLayout = (LinearLayout) findViewById(R.id.bank_list_all_section);
        this.scrollView = (ScrollView) findViewById(R.id.bank_list_scroll);
        // Returns false, so the touch is not consumed and the scroll view still scrolls normally.
        // The scroll listener is hooked up on the first touch rather than in onCreate.
        this.scrollView.setOnTouchListener(new View.OnTouchListener() {
            private ViewTreeObserver viewTreeObserver;

            @Override
            public final boolean onTouch(View view, MotionEvent motionEvent) {
                // Attach the scroll listener, re-attaching if the observer is no longer alive
                if (this.viewTreeObserver == null) {
                    this.viewTreeObserver = activity.scrollView.getViewTreeObserver();
                    this.viewTreeObserver.addOnScrollChangedListener(activity.scrollListener);
                } else if (!this.viewTreeObserver.isAlive()) {
                    this.viewTreeObserver = activity.scrollView.getViewTreeObserver();
                    // Removing before adding keeps the listener from being registered twice on the
                    // fresh observer.
                    this.viewTreeObserver.removeOnScrollChangedListener(activity.scrollListener);
                    this.viewTreeObserver.addOnScrollChangedListener(activity.scrollListener);
                }
                return false;
            }
        });
        SoftKeyboardWatcher.attach(this, new SoftKeyboardWatcher.VisibilityListener() {
            @Override
            public final void onVisibilityChanged(boolean visible) {
                // When the keyboard closes, focus leaves the search field.
                if (!visible) {
                    activity.searchEdit.clearFocus();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the lists are rebuilt from current data each
        // time.
        refreshBankLists();
    }

    /**
     * Both containers are emptied first, so repeated calls from onResume or clear-history never
     * duplicate rows. hasHistory and the history section's visibility follow the number of loaded
     * history rows, not how many of them end up shown.
     */
    private void refreshBankLists() {
        this.historyListLayout.removeAllViews();
        this.bankListLayout.removeAllViews();
        if (HistoryRowLoader.instance == null) {
            HistoryRowLoader.instance = new HistoryRowLoader();
        }
        CopyOnWriteArrayList loadRecentRows = HistoryRowLoader.loadRecentRows();
        int i;
        if (loadRecentRows.size() > 0) {
            this.hasHistory = Boolean.TRUE;
            i = 0;
            int size = loadRecentRows.size();
            Iterator it = loadRecentRows.iterator();
            while (it.hasNext()) {
                final KgiBankHistoryRow kgiBankHistoryRow = (KgiBankHistoryRow) it.next();
                KgiBankDao.getInstance();
                KgiBankRow kgiBankRow = KgiBankDao.getByCode(kgiBankHistoryRow.getBankCode());
                // The check relies on getByCode returning a row object, where a null code marks a
                // bank that was not found.
                if (kgiBankRow.getCode() != null) {
                    BankLogoView bankLogoView = new BankLogoView(this, kgiBankRow);
                    final BankListActivity bankListActivity = this;
                    bankLogoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The history row's code is returned, and it matched this bank's code
                            // in the lookup above.
                            bundle.putString("bank_code", kgiBankHistoryRow.getBankCode());
                            intent.putExtras(bundle);
                            bankListActivity.setResult(Activity.RESULT_OK, intent);
                            bankListActivity.finish();
                        }
                    });
                    // i counts only the rows that were shown, so dropped entries leave no stray
                    // divider. For history A, X (missing), B, the result is A, divider, B.
                    if (i > 0) {
                        this.historyListLayout.addView(createDivider());
                    }
                    this.historyListLayout.addView(bankLogoView);
                    i++;
                } else {
                    // The bank no longer exists, so drop it from the history
                    try {
                        if (HistoryRowLoader.instance == null) {
                            HistoryRowLoader.instance = new HistoryRowLoader();
                        }
                        try {
                            PiDatabaseHelper instance = PiDatabaseHelper.getInstance();
                            if (instance.kgiBankHistoryDao == null) {
                                instance.kgiBankHistoryDao = (Dao) instance.getDao(KgiBankHistoryRow.class);
                            }
                            // Deletes only this one history row. Failures are reported and the
                            // loop continues with the next entry.
                            instance.kgiBankHistoryDao.delete(kgiBankHistoryRow);
                        } catch (SQLException e) {
                            AppUtil.reportException(e);
                            throw e;
                        }
                    } catch (Exception e) {
                        AppUtil.reportException(e);
                    }
                }
            }
            this.historySectionLayout.setVisibility(View.VISIBLE);
        } else {
            // With no history, the title, label and section are all hidden. The search watcher
            // re-shows the title and section only when hasHistory is true.
            this.historyTitleLayout.setVisibility(View.GONE);
            this.historyLabelLayout.setVisibility(View.GONE);
            this.historySectionLayout.setVisibility(View.GONE);
        }
        KgiBankDao.getInstance();
        CopyOnWriteArrayList all = KgiBankDao.getAll();
        i = 0;
        int size2 = all.size();
        Iterator it2 = all.iterator();
        while (it2.hasNext()) {
            final KgiBankRow kgiBankRow2 = (KgiBankRow) it2.next();
            BankLogoView bankLogoView2 = new BankLogoView(this, kgiBankRow2);
            final BankListActivity bankListActivity2 = this;
            bankLogoView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("bank_code", kgiBankRow2.getCode());
                    intent.putExtras(bundle);
                    bankListActivity2.setResult(Activity.RESULT_OK, intent);
                    bankListActivity2.finish();
                }
            });
            this.bankListLayout.addView(bankLogoView2);
            i++;
            // A divider is added after every bank but the last. For 4 banks, the container gets 4
            // rows and 3 dividers.
            if (i < size2) {
                this.bankListLayout.addView(createDivider());
            }
        }
    }

    /**
     * The height of 2 is in raw pixels, because LayoutParams take pixels, so the line gets thinner
     * as screen density rises.
     */
    private LinearLayout createDivider() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        linearLayout.setBackgroundColor(Color.parseColor("#f5f6f5"));
        return linearLayout;
    }
}
