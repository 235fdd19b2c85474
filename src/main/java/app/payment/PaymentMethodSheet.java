/*
 * Bottom sheet that lets the user pick one payment source (a balance, a stored instrument or an
 * enabled credit card) and reports the pick to a SelectionListener. refreshSections rebuilds the
 * section list from CreditCardRepository and PaymentInstrumentStore, flags the current choice as
 * used, and creates or updates the SectionAdapter. It runs when the view is created, on resume,
 * and when a card-update broadcast arrives. onItemSelected, called back by the adapter, moves the
 * selection and compares it with the saved* fields to set changed. It then notifies the listener
 * and dismisses the sheet. The saved* fields are public, are never written in this class, and
 * serve as the baseline for that comparison.
 */
package app.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.PaymentInstrumentRow;

public final class PaymentMethodSheet extends BottomSheetDialogFragment implements SectionAdapter.ItemCallback {

    /**
     * Set in onAttach; onCreateView and refreshSections use it, so they rely on onAttach having
     * run first.
     */
    private Context mContext;

    public CreditCardRow selectedCard;
    public BalanceRow balanceRow;
    public PaymentInstrumentRow selectedInstrument;

    private View rootView;
    private RecyclerView recyclerView;

    private SectionAdapter adapter;
    private List<PaymentGroup<String, Object>> sections;
    private List<PaymentInstrumentRow> instruments;
    private CopyOnWriteArrayList<CreditCardRow> cards;

    /**
     * The row last marked as used, together with its section key; it is handed to the adapter on
     * create and on update.
     */
    private TaggedPosition selectedItem;

    public SelectionListener listener;
    /**
     * Only ever set to true in this class and never reset. After one detected difference, later
     * reports stay true even if the user returns to the saved choice.
     */
    Boolean changed = false;
    /**
     * The three selection flags are kept mutually exclusive by onItemSelected and the update
     * receiver; a card is the default choice.
     */
    public Boolean balanceSelected = false;
    public Boolean cardSelected = true;
    public Boolean instrumentSelected = false;

    public Boolean savedBalanceSelected = false;
    public Boolean savedCardSelected = true;
    public Boolean savedInstrumentSelected = false;
    public CreditCardRow savedCard;
    public PaymentInstrumentRow savedInstrument;

    public interface SelectionListener {
        void onPaymentChanged(Boolean changed, Boolean balanceSelected, Boolean cardSelected, Boolean instrumentSelected, CreditCardRow creditCardRow, PaymentInstrumentRow paymentInstrumentRow);
    }

    /**
     * Assigned by ShowListener when the dialog is shown, so it is null before that.
     */
    BottomSheetBehavior behavior;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_payment_method_sheet, container, false);

        // The sheet's behaviour can only be set up once the dialog shows, which is why it is
        // configured in a show listener.
        getDialog().setOnShowListener(new ShowListener(PaymentMethodSheet.this));

        ((ImageView) rootView.findViewById(R.id.image_view_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                PaymentMethodSheet.this.dismiss();
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.simpleRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext.getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // recyclerView must be assigned before this call, because the first refresh attaches the
        // adapter to it.
        refreshSections();

        // Registered here and unregistered in onDestroy; broadcasts arrive only if the sender uses
        // exactly this action string.
        IntentFilter intentFilter = new IntentFilter("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, intentFilter);

        return rootView;
    }

    /**
     * Rebuilds the sections in the order balance, other, credit_card, then walks them to set each
     * row's used flag from the selection flags. Finally it creates or updates the adapter.
     */
    final void refreshSections() {
        int i;

        sections = new ArrayList<>();

        CreditCardRepository.getInstance();
        cards = CreditCardRepository.getEnabledCards();
        PaymentInstrumentStore.getInstance();
        instruments = PaymentInstrumentStore.getAll();

        // In card mode with no card chosen yet, the card from findCard(0, false) becomes the
        // default.
        if (cardSelected && this.selectedCard == null) {
            CreditCardRepository.getInstance();
            this.selectedCard = CreditCardRepository.findCard(0, false);
        }

        // The balance section appears only when balanceRow is set, has amount text and a positive
        // amount. For example, an amount of 0 hides it even while balanceSelected is true.
        if (this.balanceRow != null && this.balanceRow.getDepositedAmountText() != null && this.balanceRow.getDepositedAmount() > 0) {
            List<Object> balanceItems = new ArrayList<>();
            balanceItems.add(this.balanceRow);
            sections.add(new PaymentGroup("balance", balanceItems));
        }


        // The "other" section is left out entirely when there are no instruments.
        if (instruments.size() > 0) {
            List<Object> instrumentSearch = new ArrayList<>();
            for (PaymentInstrumentRow instrument : instruments) {
                instrumentSearch.add(instrument);
            }
            sections.add(new PaymentGroup("other", instrumentSearch));
        }

        List<Object> creditCards = new ArrayList<>();
        for (CreditCardRow card : cards) {
            creditCards.add(card);
        }

        CreditCardRepository.getInstance();
        // The "new_credit_card" placeholder is added only below 6 enabled cards. With 5 cards the
        // section holds 6 items including the add entry; with 6 cards it holds just the 6 cards.
        int numberOfCardsFound = CreditCardRepository.getEnabledCards().size();
        if (numberOfCardsFound < 6) {
            creditCards.add("new_credit_card");
        }

        // The credit_card section is added every time, so sections always holds at least one
        // group, even with zero cards.
        sections.add(new PaymentGroup("credit_card", creditCards));


        // Marks rows as used in section order; when a row matches, selectedItem points at it. If
        // nothing matches, selectedItem keeps its previous value.
        for (i = 0; i < sections.size(); ++i) {
            int y = 0;

            if ("credit_card".equals(sections.get(i).key)) {

                List<Object> xyz = sections.get(i).items;

                for (y = 0; y < xyz.size(); ++y) {
                    Object child = xyz.get(y);
                    // The instanceof check skips the "new_credit_card" string placeholder.
                    if (child instanceof CreditCardRow) {
                        CreditCardRow card = (CreditCardRow) child;
                        if (this.cardSelected && (this.selectedCard != null)) {
                            // Cards match by id, so a fresh CreditCardRow from the repository
                            // still matches the stored selectedCard.
                            if (card.getId().equals(this.selectedCard.getId())) {
                                card.setUsed(true);
                                this.selectedItem = new TaggedPosition(sections.get(i).key, card, -1);
                            } else {
                                card.setUsed(false);
                            }
                        } else {
                            card.setUsed(false);
                        }
                    }
                }

            } else if ("balance".equals(sections.get(i).key)) {

                List<Object> balanceItems1 = sections.get(i).items;

                for (y = 0; y < balanceItems1.size(); ++y) {
                    Object balanceChild = balanceItems1.get(y);
                    if (balanceChild instanceof BalanceRow) {
                        BalanceRow balanceRow1 = (BalanceRow) balanceChild;
                        if (this.balanceSelected) {
                            balanceRow1.setBalanceUsed(true);
                            this.selectedItem = new TaggedPosition(sections.get(i).key, balanceRow1, -1);
                        } else {
                            balanceRow1.setBalanceUsed(false);
                        }

                    }
                }

            } else if ("other".equals(sections.get(i).key)) {

                List<Object> instrumentSearch1 = sections.get(i).items;

                for (y = 0; y < instrumentSearch1.size(); ++y) {
                    Object instrumentChild = instrumentSearch1.get(y);
                    if (instrumentChild instanceof PaymentInstrumentRow) {
                        PaymentInstrumentRow paymentInstrumentRow = (PaymentInstrumentRow) instrumentChild;
                        if (this.instrumentSelected && (this.selectedInstrument != null)) {
                            // Instruments also match by id, not by object identity.
                            if (this.selectedInstrument.getId().equals(paymentInstrumentRow.getId())) {
                                paymentInstrumentRow.setUsed(true);
                                this.selectedItem = new TaggedPosition(sections.get(i).key, paymentInstrumentRow, -1);
                            } else {
                                paymentInstrumentRow.setUsed(false);
                            }
                        } else {
                            paymentInstrumentRow.setUsed(false);
                        }
                    }
                }

            }
        }

        // The first call creates the adapter and attaches it. The return stops that call from also
        // running update, which every later call uses to pass the new lists.
        if (adapter == null) {
            adapter = new SectionAdapter(mContext, sections, this, this.selectedItem);
            recyclerView.setAdapter(adapter);

            return;
        }

        adapter.update(sections, this.selectedItem);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on resume brings the sheet up to date with card or instrument changes made
        // while it was in the background, for example after openCardManager.
        refreshSections();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. rootView is then detached from its parent
        // so the view can be attached again later.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /**
     * When a card update arrives, resets the choice to the card from findCard(0, false), redraws,
     * works out changed against the saved baseline, and notifies listener without dismissing the
     * sheet.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;

            if (intent.getAction().equals("tw.com.quavazo.android.pi.services.action.ACTION_LATER_UPDATE_CARD")) {
                PaymentMethodSheet paymentMethodSheet = PaymentMethodSheet.this;
                CreditCardRepository.getInstance();
                // Whatever the user had picked is dropped: the selection goes back to card mode,
                // and balance and instrument are cleared.
                paymentMethodSheet.selectedCard = CreditCardRepository.findCard(0, false);

                balanceSelected = false;
                cardSelected = true;
                instrumentSelected = false;
                selectedInstrument = null;

                // The refresh runs before the comparison so the rows already show the new card as
                // used when the listener is told.
                refreshSections();

                // Same comparison as in onItemSelected: changed is set when any flag differs from
                // its saved value or the card's last four digits differ. With no saved card, any
                // selected card counts as a change.
                if (selectedCard == null) {
                    if (selectedInstrument == null) {
                        if (balanceSelected != savedBalanceSelected || cardSelected != savedCardSelected || instrumentSelected != savedInstrumentSelected) {
                            changed = true;
                        }
                    } else {
                        if (balanceSelected != savedBalanceSelected || cardSelected != savedCardSelected || instrumentSelected != savedInstrumentSelected || !selectedInstrument.getProvider().equals(savedInstrument.getProvider())) {
                            changed = true;
                        }
                    }

                } else {
                    if (savedCard != null) {
                        if (selectedInstrument == null) {
                            if (balanceSelected != savedBalanceSelected || cardSelected != savedCardSelected || instrumentSelected != savedInstrumentSelected || !selectedCard.getLast4Code().equals(savedCard.getLast4Code())) {
                                changed = true;
                            }
                        } else {
                            if (balanceSelected != savedBalanceSelected || cardSelected != savedCardSelected || instrumentSelected != savedInstrumentSelected || !selectedCard.getLast4Code().equals(savedCard.getLast4Code()) || !selectedInstrument.getProvider().equals(savedInstrument.getProvider())) {
                                changed = true;
                            }
                        }
                    } else {
                        changed = true;
                    }

                }

                // listener must be set before a broadcast arrives, since it is called without a
                // null check.
                listener.onPaymentChanged(changed, balanceSelected, cardSelected, instrumentSelected, selectedCard, selectedInstrument);
            }
        }
    };

    /**
     * Sets the used flag with the setter that matches the row's type; any other object, such as
     * the "new_credit_card" string, is ignored.
     */
    private static void setRowUsed(Object object, boolean used) {

        if (object instanceof CreditCardRow) {
            ((CreditCardRow) object).setUsed(used);
        } else if (object instanceof BalanceRow) {
            ((BalanceRow) object).setBalanceUsed(used);
        } else if (object instanceof PaymentInstrumentRow) {
            ((PaymentInstrumentRow) object).setUsed(used);
        }
    }

    @Override
    public void onItemSelected(TaggedPosition item) {
        int i;

        this.selectedItem = item;

        Object selectedChild = this.selectedItem.value;

        // position is an adapter position; getViewHolderInfo below maps it to the index of the
        // section that holds the row.
        int selectedIndex = this.selectedItem.position;


        Object object2 = selectedChild;
        boolean setSelected = true;
        // A BalanceRow with an amount of 0 or less is ignored. No row or flag changes, but the
        // change check, the listener call and dismiss still run.
        if (!(object2 instanceof BalanceRow) || ((BalanceRow) object2).getDepositedAmount() > 0) {
            ViewHolderInfo viewHolderInfo = adapter.getViewHolderInfo(selectedIndex);
            for (i = 0; i < sections.size(); i++) {
                // In the tapped section only rows equal to the chosen one are marked used; every
                // row in every other section is cleared.
                if (i == viewHolderInfo.position) {
                    for (Object child : sections.get(viewHolderInfo.position).items) {
                        if (child.equals(selectedChild)) {
                            setRowUsed(child, setSelected);
                        } else {
                            setRowUsed(child, false);
                        }
                    }
                } else {
                    Iterator<Object> iterator2 = sections.get(i).items.iterator();
                    while (iterator2.hasNext()) {
                        setRowUsed(iterator2.next(), false);
                    }
                }
            }

            // Sets exactly one flag and keeps only the matching row reference. An item of any
            // other type leaves the flags and references unchanged.
            if (selectedChild instanceof CreditCardRow) {
                this.balanceSelected = false;
                this.cardSelected = true;
                this.instrumentSelected = false;
                this.selectedCard = (CreditCardRow) selectedChild;
                this.selectedInstrument = null;
            } else if (selectedChild instanceof BalanceRow) {
                this.balanceSelected = true;
                this.instrumentSelected = false;
                this.cardSelected = false;
                this.selectedCard = null;
                this.selectedInstrument = null;
            } else if (selectedChild instanceof PaymentInstrumentRow) {
                this.balanceSelected = false;
                this.cardSelected = false;
                this.instrumentSelected = true;
                this.selectedCard = null;
                this.selectedInstrument = (PaymentInstrumentRow) selectedChild;
            }
        }

        // Example: a saved card ending 1234 and a picked card ending 5678, with all flags equal to
        // their saved values. The last-four check differs, so changed becomes true. Instruments
        // are compared by provider instead.
        if (selectedCard == null) {
            if (selectedInstrument == null) {
                if (balanceSelected != savedBalanceSelected || cardSelected != savedCardSelected || instrumentSelected != savedInstrumentSelected) {
                    changed = true;
                }
            } else {
                if (balanceSelected != savedBalanceSelected || cardSelected != savedCardSelected || instrumentSelected != savedInstrumentSelected || !selectedInstrument.getProvider().equals(savedInstrument.getProvider())) {
                    changed = true;
                }
            }

        } else {
            if (savedCard != null) {
                if (selectedInstrument == null) {
                    if (balanceSelected != savedBalanceSelected || cardSelected != savedCardSelected || instrumentSelected != savedInstrumentSelected || !selectedCard.getLast4Code().equals(savedCard.getLast4Code())) {
                        changed = true;
                    }
                } else {
                    if (balanceSelected != savedBalanceSelected || cardSelected != savedCardSelected || instrumentSelected != savedInstrumentSelected || !selectedCard.getLast4Code().equals(savedCard.getLast4Code()) || !selectedInstrument.getProvider().equals(savedInstrument.getProvider())) {
                        changed = true;
                    }
                }

            } else {
                changed = true;
            }
        }


        // The listener gets the full current state even when changed is false; then the sheet
        // closes.
        this.listener.onPaymentChanged(this.changed, this.balanceSelected, this.cardSelected, this.instrumentSelected, this.selectedCard, this.selectedInstrument);

        dismiss();
    }

    @Override
    public void openCardManager() {
        Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
    }
}
