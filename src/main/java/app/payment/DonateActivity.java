/*
 * Shows a fixed list of eighteen donation recipients and turns the chosen one into a zero-amount
 * transfer opened in TransferAmountActivity. onCreate builds the list and gives it to
 * BankGridAdapter along with this activity as the ResultCallback, and onResult handles a chosen
 * IconItem2. The remaining callbacks drive a banner pager through a BannerAutoScroller. setPager
 * shrinks the pager to one placeholder page, and while pageCount stays 1, startAutoPlay posts no
 * scroll.
 */
package app.payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class DonateActivity extends BaseActivity implements ResultCallback {
    /**
     * Holds the single placeholder page built in setPager.
     */
    private ArrayList<SelectOption> pageItems;
    private ViewPager pager;
    /**
     * Created in onCreate. setPager, reset and startAutoPlay all dereference it, so they need
     * onCreate to have run.
     */
    private BannerAutoScroller scroller;
    private BannerPagerAdapter pagerAdapter;
    private BankGridAdapter listAdapter;
    private RecyclerView donateList;
    private ArrayList<IconItem2> donateItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the value is already set while the inherited
        // onCreate runs.
        this.themeResId = R.string.screen_donate;
        super.onCreate(savedInstanceState);
        // This is BaseActivity's override; hideActionButton and showTextTitle only take effect
        // after it has cached the toolbar views.
        this.setContentView(R.layout.activity_donate);
        this.hideActionButton();
        this.showTextTitle("公益捐款");
        donateList = (RecyclerView) findViewById(R.id.donate_list);
        LinearLayoutManager layoutManger = new LinearLayoutManager(this);
        layoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        donateList.setLayoutManager(layoutManger);
        donateList.setItemAnimator(new DefaultItemAnimator());
        this.scroller = new BannerAutoScroller();
        // Ensures the list holds only the entries added below.
        donateItems.clear();
        // Each entry pairs a display name, a ten-digit code that onResult sends as the QR code
        // OTP, and a logo drawable.
        donateItems.add(new IconItem2(
                "社團法人中華民國喜願協會",
                "1890912342", R.drawable.ic_donate_mawtpe_logo));

        donateItems.add(new IconItem2
                ("喜憨兒社會福利基金會", "1026326578", R.drawable.ic_donate_careus_logo));
        donateItems.add(new IconItem2
                ("財團法人伊甸社會福利基金會", "1165463581", R.drawable.ic_donate_eden_logo));

        donateItems.add(new IconItem2
                ("天使心家族社會福利基金會", "1429186413", R.drawable.ic_donate_angelheart_logo));
        donateItems.add(new IconItem2
                ("癌症希望基金會", "1227507730", R.drawable.ic_donate_hope_logo));
        donateItems.add(new IconItem2
                ("台灣露德協會", "1275946544", R.drawable.ic_donate_lourdes_logo));
        donateItems.add(new IconItem2
                ("台灣喜福會", "1618063737", R.drawable.ic_donate_twbcg_logo));
        donateItems.add(new IconItem2
                ("現代婦女基金會", "1826389884", R.drawable.ic_donate_mwf_logo));
        donateItems.add(new IconItem2
                ("門諾醫院", "1913010795", R.drawable.ic_donate_mch_logo));
        donateItems.add(new IconItem2
                ("肯愛社會服務協會", "1374271705", R.drawable.ic_donate_canlove_logo));
        donateItems.add(new IconItem2
                ("社團法人中華安得烈慈善協會", "1656704738", R.drawable.ic_donate_andrew_logo));
        donateItems.add(new IconItem2
                ("中華民國遲緩兒童早期療癒協會", "1246728480", R.drawable.ic_donate_caeip_logo));
        donateItems.add(new IconItem2
                ("社團法人中華基督教救助協會", "1559581561", R.drawable.ic_donate_ccra_logo));
        donateItems.add(new IconItem2
                ("台北市康復之友協會", "1936114749", R.drawable.ic_donate_tpmra_logo));
        donateItems.add(new IconItem2
                ("社團法人至善社會福利基金會", "1241054896", R.drawable.ic_donate_zhishan_logo));
        donateItems.add(new IconItem2
                ("白永恩社會福利基金會", "1954355880", R.drawable.ic_donate_beunen_logo));
        donateItems.add(new IconItem2
                ("社團法人台灣少年權益與福利促進聯盟", "1163364640", R.drawable.ic_donate_youthempower_logo));
        donateItems.add(new IconItem2
                ("財團法人愛盲基金會", "1459709701", R.drawable.ic_donate_tfb_logo));

        // The activity is passed as the ResultCallback whose onResult handles a chosen item.
        listAdapter = new BankGridAdapter(this, donateItems, this);
        donateList.setAdapter(listAdapter);
    }

    @Override
    public void onResult(IconItem2 iconItem2) {
        TransactionRow transationRow = new TransactionRow();
        transationRow.setType("1");
        transationRow.setReceiverRealname("");
        transationRow.setReceiverNickname(iconItem2.name);
        transationRow.setIsDonateStore(true);
        // The transfer starts with an amount of 0 and an empty cart object.
        transationRow.setMoney(0);
        transationRow.setCart(new JSONObject());
        transationRow.setTransType("2");
        transationRow.setQrcodeOtp(iconItem2.code);
        // Overwrites the nickname set above, so the receiver reads as code then name; for the
        // second entry that gives "1026326578 喜憨兒社會福利基金會".
        transationRow.setReceiverNickname(iconItem2.code + " " + iconItem2.name);
        Intent transferAmount = new Intent();
        transferAmount.setClass(this, TransferAmountActivity.class);
        // The extra key is "transacation" as spelled here, and the receiving side must use the
        // same string.
        transferAmount.putExtra("transacation", transationRow);
        this.startActivity(transferAmount);
    }

    public void onDestroy() {
        // Only defers to BaseActivity, whose onDestroy removes the PaymentSessionUtil registration
        // when one was made.
        super.onDestroy();
    }

    @Override
    public void setPager(ViewPager pager, BannerDotIndicator indicator) {
        this.pager = pager;
        // The cast requires the pager to already hold a BannerPagerAdapter; any other adapter
        // throws ClassCastException here.
        this.pagerAdapter = (BannerPagerAdapter) pager.getAdapter();
        this.scroller.bindPager(pager, indicator);
        if (this.scroller != null) {
            // reset the scroller to a single page and clear its dots
            this.scroller.pageCount = 1;
            this.scroller.handler.removeCallbacks(this.scroller.scrollRunnable);
            if (this.scroller.indicator != null) {
                this.scroller.indicator.container.removeAllViews();
                this.scroller.indicator.dots.clear();
            }
        }
        // The only page is a placeholder option whose value is default_donation.
        SelectOption selectOption = new SelectOption();
        selectOption.checked = false;
        selectOption.label = "";
        selectOption.id = "";
        selectOption.index = 0;
        selectOption.value = "default_donation";
        pageItems = new ArrayList<>();
        pageItems.add(selectOption);
        // The banner list is replaced, not appended to, so repeated calls still leave exactly one
        // page.
        this.pagerAdapter.banners.clear();
        this.pagerAdapter.banners.addAll(pageItems);
        this.pagerAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild its pages from the new banner list.
        this.pager.setAdapter(this.pagerAdapter);
    }

    @Override
    public void reset() {
        // Sets the paused flag and drops any pending scroll. startAutoPlay clears the flag
        // again.
        this.scroller.paused = true;
        this.scroller.handler.removeCallbacks(this.scroller.scrollRunnable);
    }

    @Override
    public void startAutoPlay() {
        this.scroller.paused = false;
        // With pageCount at 1, as setPager leaves it, nothing is posted. Removing the callback
        // first keeps repeated calls from queuing two runs.
        if (this.scroller.viewPager != null && this.scroller.pageCount > 1) {
            this.scroller.handler.removeCallbacks(this.scroller.scrollRunnable);
            this.scroller.handler.postDelayed(this.scroller.scrollRunnable, this.scroller.interval);
        }
    }

    @Override
    public void stopAutoPlay() {
        // Shows an error dialog and does not touch the scroller: paused keeps its value and any
        // pending scroll stays queued.
        this.showErrorDialog("很抱歉，播放影片功能不支援作業系統版本 4.0.x 的裝置");
    }
}
