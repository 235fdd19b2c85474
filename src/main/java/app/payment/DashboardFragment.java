/*
 * Runs a home dashboard screen. It fills a RecyclerView adapter with a header, four quick links
 * and a list of service entries, fetches a banner ad list for a pager driven by an auto-scroller,
 * and turns the StepCallback calls setState, setMode and setStep into screen launches, network
 * requests and dialogs. Camera-based actions share one permission helper, which runs
 * actionRunnable; that runnable reads actionPending to choose the screen. Payments go from
 * checkPaymentEligibility through startPaymentFlow to a fingerprint prompt or a code dialog, and
 * several onActivityResult branches re-enter these flows. The two network flows share the
 * progressDialog field, which must be dismissed and cleared on every outcome.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.newui.activities.NewDashboardActivity;
import tw.com.quavazo.android.pi.rows.BalanceRow;
import tw.com.quavazo.android.pi.rows.CreditCardRow;
import tw.com.quavazo.android.pi.rows.KgiBillIdHistoryRow;
import tw.com.quavazo.android.pi.rows.KgiTelecomHistoryRow;
import tw.com.quavazo.android.pi.rows.ProfileRow;
import tw.com.quavazo.android.pi.rows.Row;

/**
 * Implements StepCallback, so the adapter built in onActivityCreated can pass banner binding and
 * tap positions back here. The host context is expected to implement ReadyListener; onAttach casts
 * it.
 */
public final class DashboardFragment extends Fragment implements StepCallback {
    /**
     * decodeText passes these four keys to CharPairCipher.decrypt in the order 1, 2, 3, 4, not in
     * the order they are declared.
     */
    private static char cipherKey4 = '\ua27e';
    private static char cipherKey2 = '\uff3b';
    private static char cipherKey3 = '\u2e2b';
    private static char cipherKey1 = '\u19c0';
    /**
     * Holds the last code dialog so it can be dismissed before a new one is shown or before the
     * fingerprint prompt opens, which keeps two dialogs from stacking.
     */
    private PaymentCodeInputDialog paymentCodeDialog;
    /**
     * Drawable choices for pickBackground. Position 0 also matters to setMode case 3, which opens
     * the card website only while that first drawable is the one chosen.
     */
    private int[] backgroundResIds;
    public DashboardAdapter dashboardAdapter;
    /**
     * Set to true once fingerprint authentication succeeds, so the cancel callback that may follow
     * does not reopen the code dialog.
     */
    private boolean fidoPending;
    private BannerAutoScroller bannerCarousel;
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout anchorLayout;
    private PermissionProcess cameraPermissionHelper;
    /**
     * Stays null until the ad response or loadDefaultAds fills it. refreshBannerPager copies it
     * into the pager adapter, so an ad list that arrives before setPager waits here until a pager
     * is bound.
     */
    private ArrayList<SelectOption> adItems;
    /**
     * Tells actionRunnable which screen to open. Callers set it to 2, 3, 5, 8 or 9 just before
     * asking the permission helper to run the action.
     */
    private int actionPending;
    private ReadyListener readyListener;
    private ArrayList<StateHolder> headerItems;
    private ArrayList<IconItem> quickLinkItems;
    private ArrayList<IconEntryWithCode> serviceItems;
    /**
     * Guards the one-time global layout callback so its body runs at most once, even if the
     * framework calls it again before the listener is removed.
     */
    private boolean layoutReady;
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Counts calls to refreshBannerPager made while adItems is still null. Only the first such
     * call falls back to the default ad, which stops repeated reloads.
     */
    private int retryCount;
    private Context mContext;
    ProgressDialog progressDialog;
    private String loginUrl;

    /**
     * Public no-argument constructor, which the framework needs to recreate a Fragment. It builds
     * the listeners and runnables the lifecycle methods use later.
     */
    public DashboardFragment() {
        this.headerItems = new ArrayList<>();
        this.quickLinkItems = new ArrayList<>();
        this.serviceItems = new ArrayList<>();
        this.layoutReady = false;
        this.retryCount = 0;
        // Any network failure of the ad request shows the single default banner. The same listener
        // also serves the library check request in setState.
        this.errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                loadDefaultAds();
            }
        };
        this.lastClickTime = 0L;
        this.backgroundIndex = 0;
        this.random = new Random();
        // The three background drawables that pickBackground chooses among by random index 0, 1 or
        // 2.
        this.backgroundResIds = new int[]{R.drawable.bg_default_ccard, R.drawable.bg_default_city, R.drawable.bg_default_store};
        this.fidoPending = false;
        this.adResponseListener = new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                // The server wraps its payload as a JSON string under "response", so the payload
                // is parsed a second time before "result" can be read.
                JSONObject jsonObj = (JSONObject) response;
                try {
                    String responseBody = jsonObj.getString("response");
                    JSONObject result = new JSONObject(responseBody);
                    // A result other than "success", an empty ad list or any JSONException all end
                    // in loadDefaultAds, so the banner always gets at least one page.
                    if (!"success".equals(result.getString("result"))) {
                        loadDefaultAds();
                        return;
                    }
                    // Seconds between automatic page turns. It is multiplied by 1000 below because
                    // the handler delay is in milliseconds.
                    int carouselInterval = result.getInt("ad_carousel_sec");
                    JSONArray adArray = result.getJSONArray("ad_list");
                    int count = adArray.length();
                    if (count == 0) {
                        loadDefaultAds();
                        return;
                    }
                    // Builds a fresh list rather than appending, so ads from an earlier response
                    // do not remain.
                    adItems = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        SelectOption item = new SelectOption();
                        JSONObject adJson = adArray.getJSONObject(i);
                        // An ad is marked checked only when its "url_status" is the empty string;
                        // any other value leaves checked false.
                        item.checked = adJson.getString("url_status").equals("");
                        item.label = adJson.getString("ad_url");
                        item.id = adJson.getString("");
                        item.index = adJson.getInt("index");
                        item.value = adJson.getString("img_url");
                        item.description = adJson.has("open_browser")
                                ? adJson.getString("open_browser")
                                : "";
                        adItems.add(item);
                    }

                    // Puts ads in ascending server "index" order. For indices 3, 1, 2 the pager
                    // shows them as 1, 2, 3, whatever order the JSON array used.
                    Collections.sort(adItems, new AdIndexComparator());
                    BannerAutoScroller scroller = bannerCarousel;
                    scroller.pageCount = count;
                    // For example, an "ad_carousel_sec" of 5 gives an interval of 5000 ms between
                    // turns.
                    scroller.interval = carouselInterval * 1000;

                    // Auto-scrolling starts only when a pager is already bound and there are at
                    // least two pages. Existing callbacks are removed first so two timers never
                    // run at once.
                    if (scroller.viewPager != null && scroller.pageCount > 1) {
                        scroller.updateIndicator();
                        scroller.handler.removeCallbacks(scroller.scrollRunnable);
                        scroller.handler.postDelayed(scroller.scrollRunnable, scroller.interval);
                    }

                    // Pushes the new list to the pager. If setPager has not run yet, this returns
                    // at once and setPager applies the list later.
                    refreshBannerPager();

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadDefaultAds();
                }
            }
        };
        // Opens the screen chosen by actionPending once the camera permission check passes
        this.actionRunnable = new Task2() {
            @Override
            public final void run() {
                // Codes other than 2, 3, 5, 8 and 9 match no case, so the runnable then does
                // nothing.
                switch (actionPending) {
                    case 2: {
                        Intent payIntent = new Intent(getActivity(), PaymentScanActivity.class);
                        payIntent.putExtra("unit", "user");
                        // Started for result under code 80, so onActivityResult can pass the
                        // returned extras to the hosting NewDashboardActivity. Cases 3, 5 and 8
                        // start their screens without a result.
                        startActivityForResult(payIntent, 80);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                    case 3: {
                        Intent cardIntent = new Intent(getActivity(), PaymentScanActivity.class);
                        getActivity().startActivity(cardIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                    case 5:
                        getActivity().startActivity(new Intent(getActivity(), PaymentScanActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    case 8: {
                        Intent scanIntent = new Intent(getActivity(), BarcodeScanActivity.class);
                        getActivity().startActivity(scanIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                    case 9: {
                        Intent codeIntent = new Intent(getActivity(), PaymentScanActivity.class);
                        startActivityForResult(codeIntent, 80);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                }
            }
        };
    }

    /**
     * Sets up the same fields, listeners and runnable as the public constructor, statement for
     * statement, so a change to one must be made in the other too. Reached only through
     * newInstance.
     */
    @SuppressLint({"ValidFragment"})
    private DashboardFragment(Activity mActivity) {
        this.headerItems = new ArrayList<>();
        this.quickLinkItems = new ArrayList<>();
        this.serviceItems = new ArrayList<>();
        this.layoutReady = false;
        this.retryCount = 0;
        this.errorListener = new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                loadDefaultAds();
            }
        };
        this.lastClickTime = 0L;
        this.backgroundIndex = 0;
        this.random = new Random();
        this.backgroundResIds = new int[]{R.drawable.bg_default_ccard, R.drawable.bg_default_city, R.drawable.bg_default_store};
        this.fidoPending = false;
        this.adResponseListener = new Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                JSONObject jsonObj = (JSONObject) response;
                try {
                    String responseBody = jsonObj.getString("response");
                    JSONObject result = new JSONObject(responseBody);
                    if (!"success".equals(result.getString("result"))) {
                        loadDefaultAds();
                        return;
                    }
                    int carouselInterval = result.getInt("ad_carousel_sec");
                    JSONArray adArray = result.getJSONArray("ad_list");
                    int count = adArray.length();
                    if (count == 0) {
                        loadDefaultAds();
                        return;
                    }
                    adItems = new ArrayList<>();

                    for (int i = 0; i < count; i++) {
                        SelectOption item = new SelectOption();
                        JSONObject adJson = adArray.getJSONObject(i);
                        item.checked = adJson.getString("url_status").equals("");
                        item.label = adJson.getString("ad_url");
                        item.id = adJson.getString("");
                        item.index = adJson.getInt("index");
                        item.value = adJson.getString("img_url");
                        item.description = adJson.has("open_browser")
                                ? adJson.getString("open_browser")
                                : "";
                        adItems.add(item);
                    }

                    Collections.sort(adItems, new AdIndexComparator());
                    BannerAutoScroller scroller = bannerCarousel;
                    scroller.pageCount = count;
                    scroller.interval = carouselInterval * 1000;

                    if (scroller.viewPager != null && scroller.pageCount > 1) {
                        scroller.updateIndicator();
                        scroller.handler.removeCallbacks(scroller.scrollRunnable);
                        scroller.handler.postDelayed(scroller.scrollRunnable, scroller.interval);
                    }

                    refreshBannerPager();

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadDefaultAds();
                }
            }
        };
        // Opens the screen chosen by actionPending once the camera permission check passes
        this.actionRunnable = new Task2() {
            @Override
            public final void run() {
                switch (actionPending) {
                    case 2: {
                        Intent payIntent = new Intent(getActivity(), PaymentScanActivity.class);
                        payIntent.putExtra("unit", "user");
                        startActivityForResult(payIntent, 80);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                    case 3: {
                        Intent cardIntent = new Intent(getActivity(), PaymentScanActivity.class);
                        getActivity().startActivity(cardIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                    case 5:
                        getActivity().startActivity(new Intent(getActivity(), PaymentScanActivity.class));
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    case 8: {
                        Intent scanIntent = new Intent(getActivity(), BarcodeScanActivity.class);
                        getActivity().startActivity(scanIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                    case 9: {
                        Intent codeIntent = new Intent(getActivity(), PaymentScanActivity.class);
                        startActivityForResult(codeIntent, 80);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                }
            }
        };
    }

    /**
     * These fields are declared after the constructors but have no initializers, so the values the
     * constructors assign are not overwritten.
     */
    private long lastClickTime;
    private int backgroundIndex;
    private Random random;
    private Response.ErrorListener errorListener;
    private Response.Listener<JSONObject> adResponseListener;
    private Task2 actionRunnable;

    /**
     * Factory that uses the private constructor.
     */
    public static DashboardFragment newInstance(Activity tabFrg) {
        return new DashboardFragment(tabFrg);
    }

    // ---- Lifecycle ----
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The context must implement ReadyListener. mContext is assigned after the cast, so it
            // stays null when the cast fails; the exception is reported rather than thrown.
            readyListener = (ReadyListener) context;
            mContext = context;
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Restarts banner auto-scrolling (for two or more pages), chooses a new random background,
     * refreshes the notification badge and reloads the points text from BalanceRow on every return
     * to the screen.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // Clearing paused and removing any queued scroll before posting a new one means exactly
        // one delayed scroll is pending after a resume.
        if (bannerCarousel.viewPager != null && bannerCarousel.pageCount > 1) {
            bannerCarousel.paused = false;
            bannerCarousel.handler.removeCallbacks(bannerCarousel.scrollRunnable);
            bannerCarousel.handler.postDelayed(bannerCarousel.scrollRunnable, bannerCarousel.interval);
        }
        pickBackground();
        updateNotificationBadge();
        // Creates the holder singleton lazily before BalanceRow.getInstance is read.
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        BalanceRow balance = BalanceRow.getInstance();
        String pointsText = balance.getPointsAmoutText();
        dashboardAdapter.pointsText = pointsText;
        dashboardAdapter.notifyDataSetChanged();
    }

    /**
     * The badge count is the sum of regular and special notifications; for example 2 regular and 1
     * special give 3.
     */
    public final void updateNotificationBadge() {
        int notifCount = NotificationRepository.getInstance().getRegularNotifications().size()
                + NotificationRepository.getInstance().getSpecialNotifications().size();
        dashboardAdapter.notificationCount = notifCount;
        dashboardAdapter.notifyDataSetChanged();
    }

    /**
     * nextInt(3) gives 0, 1 or 2, so every drawable in backgroundResIds can be picked, and repeats
     * between resumes are possible.
     */
    public final void pickBackground() {
        backgroundIndex = random.nextInt(backgroundResIds.length);
        // A public caller can reach this before onActivityCreated builds the adapter. The index
        // still changes, but no drawable is applied until a later call.
        if (dashboardAdapter != null) {
            dashboardAdapter.backgroundDrawable = ContextCompat.getDrawable(dashboardAdapter.context, backgroundResIds[backgroundIndex]);
            dashboardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the carousel while the screen is hidden. onResume clears paused and posts the scroll
     * again.
     */
    @Override
    public final void onPause() {
        super.onPause();
        bannerCarousel.paused = true;
        bannerCarousel.handler.removeCallbacks(bannerCarousel.scrollRunnable);
    }

    // ---- View setup ----
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Builds the list, its adapter and the banner scroller, sends the ad request, sets up the
        // camera permission helper once, and then calls onReady. onCreateView must already have
        // set rootView.
        super.onActivityCreated(savedInstanceState);

        // rootView is the view inflated in onCreateView, the same one getView returns below.
        anchorLayout = (LinearLayout) rootView.findViewById(R.id.cl_permission_anchor);

        recyclerView = (RecyclerView) getView().findViewById(R.id.rv_main_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

        // One header entry and four quick links. The quick-link codes 1 to 4 are the positions
        // setStep handles.
        headerItems.add(new StateHolder());
        quickLinkItems.add(new IconItem(R.drawable.img_main_qrcode, 1));
        quickLinkItems.add(new IconItem(R.drawable.img_main_scan, 2));
        quickLinkItems.add(new IconItem(R.drawable.img_main_pointicket,3));
        quickLinkItems.add(new IconItem(R.drawable.img_main_order, 4));
        // Each code here also appears as a case in setState (1, 2, 3, 4, 5, 7, 8, 9, 10, 12, 13,
        // 14). List order sets display order, so the codes are not in sequence.
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_parking_side, 1));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_cdcard, 2));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_mobilefee, 3));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_remind, 13));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_electrictiy, 5));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_trade, 14));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_donation, 7));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_tpwater, 4));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_fubon, 8));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_mshospital, 9));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_tplibaray, 10));
        serviceItems.add(new IconEntryWithCode(R.drawable.img_sv_picard, 12));

        dashboardAdapter = new DashboardAdapter(getContext(), this, headerItems, quickLinkItems, serviceItems);
        recyclerView.setAdapter(dashboardAdapter);

        // The scroller must exist before the ad request is queued and before setPager can run,
        // because both the response listener and setPager dereference bannerCarousel.
        bannerCarousel = new app.payment.BannerAutoScroller();

        // Runs once after the first layout pass and then removes itself. The SDK check is needed
        // because removeOnGlobalLayoutListener was added in API 16; older versions have only
        // removeGlobalOnLayoutListener.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                if (!layoutReady) {
                    layoutReady = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    Rect visibleBounds = new Rect();
                    recyclerView.getGlobalVisibleRect(visibleBounds);
                }
            }
        });

        // Reset so a new view gets its own single fallback attempt in refreshBannerPager.
        retryCount = 0;
        String apiUrl = AppUtil.getApiUrl(decodeText(new char[]{}).intern());

        JSONObject body = new JSONObject();
        try {
            body.put("", "");
            // The ad request reports to adResponseListener or errorListener. A JSONException while
            // building the body shows the default banner at once.
            app.payment.ApiRequest2 request = new app.payment.ApiRequest2(apiUrl, body, adResponseListener, errorListener, null, null);
            AppUtil.getInstance().addToRequestQueue(request, false);
        } catch (JSONException e) {
            e.printStackTrace();
            loadDefaultAds();
        }

        // Built only once per fragment instance, so a view that is created again reuses the
        // existing helper and its request code.
        if (cameraPermissionHelper == null) {
            PermissionProcess.Builder permBuilder = new PermissionProcess.Builder();
            String[] cameraPerm = {"android.permission.CAMERA"};
            permBuilder.process.setPermissions(cameraPerm);
            permBuilder.process.setAction(actionRunnable);
            permBuilder.process.setActivity(getActivity());
            String[] permKeys = new String[]{"per_camera"};
            permBuilder.process.setMessageKeys(permKeys);
            // Request code 336 is what onRequestPermissionsResult compares against before
            // forwarding grant results.
            permBuilder.process.setRequestCode(336);
            permBuilder.process.setAnchorView(anchorLayout);
            permBuilder.process.rationaleMessageRes = R.string.permission_rationale_camera;
            permBuilder.process.settingsMessageRes = R.string.permission_denied_will_always_camera;
            permBuilder.process.requestMessageRes = R.string.permission_request_camera;
            permBuilder.process.deniedMessageRes = R.string.permission_denied_camera;
            permBuilder.process.grantedMessageRes = R.string.permission_granted_camera;
            // The helper is given actionRunnable, so the screen it opens after permission depends
            // on the actionPending value set just before the call.
            cameraPermissionHelper = permBuilder.build();
        }

        // Called last, after the adapter and scroller exist, so the host can act on a fully built
        // fragment.
        readyListener.onReady();
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the framework adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return rootView;
    }

    // ---- Banner ----
    private void loadDefaultAds() {
        // Stops any running carousel, then replaces the ad list with one placeholder item whose
        // value is "default". With one page, the auto-scroll checks that need more than one page
        // stay off.
        if (bannerCarousel != null) {
            bannerCarousel.stop();
        }
        SelectOption defaultAd = new SelectOption();
        defaultAd.checked = false;
        defaultAd.label = "";
        defaultAd.id = "";
        defaultAd.index = 0;
        defaultAd.value = "default";
        adItems = new ArrayList<>();
        adItems.add(defaultAd);
        refreshBannerPager();
    }

    /**
     * Copies adItems into the pager adapter and rebinds it. Returns at once while no pager is
     * bound. When adItems is null, the first call loads the default ad (retryCount goes 0 to 1)
     * and later calls only count.
     */
    private void refreshBannerPager() {
        if (bannerAdapter == null) return;
        // Trace: retryCount 0 goes to 1, 1 < 2, so loadDefaultAds fills adItems and calls back
        // here, which then copies the placeholder. A second null visit goes to 2 and returns
        // without loading.
        if (adItems == null) {
            retryCount++;
            if (retryCount < 2) loadDefaultAds();
            return;
        }
        // Clears and refills the adapter's own list, so it holds no items from an earlier
        // response.
        bannerAdapter.banners.clear();
        bannerAdapter.banners.addAll(adItems);
        bannerAdapter.notifyDataSetChanged();
        // Setting the adapter again after notifying makes the pager rebuild its pages from the new
        // list.
        bannerPager.setAdapter(bannerAdapter);
    }

    @Override
    public final void setPager(ViewPager pager, BannerDotIndicator dotIndicator) {
        // Takes the pager and its adapter from the caller, binds the scroller with the dot
        // indicator, and resets retryCount so this binding gets its own fallback before the
        // current ad list is applied.
        bannerPager = pager;
        bannerAdapter = (BannerPagerAdapter) pager.getAdapter();
        bannerCarousel.bindPager(pager, dotIndicator);
        retryCount = 0;
        refreshBannerPager();
    }

    @Override
    public final void reset() {
        // Pauses the scroller and drops any pending scroll, as onPause does.
        BannerAutoScroller scroller = bannerCarousel;
        scroller.paused = true;
        scroller.handler.removeCallbacks(scroller.scrollRunnable);
    }

    @Override
    public final void startAutoPlay() {
        // Resumes scrolling. A new scroll is posted only when a pager is bound and there are two
        // or more pages.
        BannerAutoScroller scroller = bannerCarousel;
        scroller.paused = false;
        if (scroller.viewPager != null && scroller.pageCount > 1) {
            scroller.handler.removeCallbacks(scroller.scrollRunnable);
            scroller.handler.postDelayed(scroller.scrollRunnable, scroller.interval);
        }
    }

    @Override
    public final void stopAutoPlay() {
    }

    // ---- State selection callback ----
    @Override
    public final void setState(int position) {
        // Dispatches a service entry code. Most cases first check ImageTransformer.isSwitchEnabled
        // and call openServiceDoc when it fails. Cases 11, 12 and 13 skip that check.
        switch (position) {
            case 1:
                startActivityForResult(new Intent(getActivity(), ParkingFeeCityActivity.class), 221);
                getActivity().overridePendingTransition(0, 0);
                break;

            case 2:
                // Bill lookup of type "1": when local history exists the page opens at once;
                // otherwise the records are fetched first.
                if (ImageTransformer.isSwitchEnabled("")) {
                    if (BillIdHistory.instance == null) {
                        BillIdHistory.instance = new BillIdHistory();
                    }
                    if (BillIdHistory.getBillIdHistory().size() > 0) {
                        openBillingPage("1");
                    } else {
                        loadBillRecords("1");
                    }
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 3:
                if (ImageTransformer.isSwitchEnabled("")) {
                    if (KgiTelecomHistoryStore.instance == null) {
                        KgiTelecomHistoryStore.instance = new KgiTelecomHistoryStore();
                    }
                    // Same flow as case 2 but for billing type "2", using the telecom history
                    // store.
                    if (KgiTelecomHistoryStore.loadHistory().size() > 0) {
                        openBillingPage("2");
                    } else {
                        loadBillRecords("2");
                    }
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 4:
                startActivity(new Intent(getActivity(), WaterBillActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case 5:
                if (ImageTransformer.isSwitchEnabled("")) {
                    showLimitedCardDialog();
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 7:
                if (ImageTransformer.isSwitchEnabled("")) {
                    startActivity(new Intent(getActivity(), DonateActivity.class));
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 8:
                if (ImageTransformer.isSwitchEnabled("")) {
                    // Case 8 opens the barcode scanner and case 9 the code screen. Both pass
                    // through the camera permission helper, which does nothing if it has not been
                    // built yet.
                    actionPending = 8;
                    if (cameraPermissionHelper != null) {
                        cameraPermissionHelper.runIfGrantedSilently();
                    }
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 9:
                if (ImageTransformer.isSwitchEnabled("")) {
                    actionPending = 9;
                    if (cameraPermissionHelper != null) {
                        cameraPermissionHelper.runIfGrantedSilently();
                    }
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 10: {
                if (ImageTransformer.isSwitchEnabled("")) {
                    // Drops taps that come within 2000 ms of the last accepted one. With a last
                    // accepted tap at t = 1000, a tap at t = 2500 is dropped (1500 ≤ 2000) and one
                    // at t = 3100 is sent. The first tap passes because lastClickTime starts at 0.
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > 2000L) {
                        lastClickTime = currentTime;
                        try {
                            JSONObject body = new JSONObject();
                            body.put("gov_source", "taipei");
                            app.payment.ApiRequest2 request = new app.payment.ApiRequest2(
                                    AppUtil.getApiUrl("/api/enterprise/library/auth/check"),
                                    body,
                                    new AuthResponseListener(this, "taipei"),
                                    errorListener);
                            AppUtil.getInstance().addToRequestQueue(request, false);
                        } catch (Exception e) {
                            AppUtil.reportException(e);
                        }
                    }
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;
            }

            case 11:
                // Case 11 sets action 3, which opens PaymentScanActivity without waiting for a
                // result.
                actionPending = 3;
                if (cameraPermissionHelper != null) {
                    cameraPermissionHelper.runIfGrantedSilently();
                }
                break;

            case 12:
                // Opens the card website and then sends a tracking event, whether or not the
                // browser intent started.
                openCardWebsite();
                PaymentVerifier.trackEvent(getActivity(), "COLLECT", "Home_Click", "", "");
                break;

            case 13: {
                Intent intent = new Intent(getActivity(), PaymentNoticeActivity.class);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            }

            case 14:
                if (ImageTransformer.isSwitchEnabled("")) {
                    Intent paymentIntent = new Intent(getActivity(), PaymentActivity3.class);
                    paymentIntent.putExtra("click_event", "");
                    getActivity().startActivity(paymentIntent);
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;
        }
    }

    /**
     * Shows the loading dialog and posts the user id with the billing type. Each returned record
     * is stored in the matching local history table, then openBillingPage runs. Any failure in
     * building, sending or handling dismisses the dialog and shows an error dialog.
     */
    private void loadBillRecords(final String billingType) {
        try {
            showLoadingDialog();
            Row profile = ProfileRow.getInstance();

            JSONObject body = new JSONObject();
            body.put("user_id", profile.getId());
            body.put("billing_type", billingType);

            app.payment.ApiRequest2 request = new app.payment.ApiRequest2(
                    AppUtil.getApiUrl("/api/user/bill/get"),
                    body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public final void onResponse(JSONObject response) {
                            try {
                                // Nested encoding: "response" holds a JSON string and its "record"
                                // field holds another JSON string, so each level is parsed
                                // separately.
                                JSONObject wrapper = new JSONObject(response.getString("response"));
                                JSONArray records = new JSONArray(wrapper.getString("record"));
                                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                int recordCount = records.length();

                                // With no records nothing is stored, but the billing page below
                                // still opens.
                                if (recordCount > 0) {
                                    if (billingType.equals("1")) {
                                        for (int i = 0; i < recordCount; i++) {
                                            JSONObject record = records.getJSONObject(i);
                                            JSONObject billingData = new JSONObject(record.getString("billing_data"));
                                            String bankCode = billingData.getString("bank");
                                            String noticeNo = billingData.getString("notice_no");
                                            // The display bank name is found through the bank
                                            // code's index in CardBankTable.
                                            String bankName = CardBankTable.names[CardBankTable.findBankCodeIndex(bankCode)];

                                            KgiBillIdHistoryRow historyRow = new KgiBillIdHistoryRow();
                                            // The row id is bank code followed by notice number.
                                            // createOrUpdate below therefore overwrites a stored
                                            // row with the same pair instead of adding a
                                            // duplicate; for example bank "012" with notice "A1"
                                            // gives id "012A1".
                                            historyRow.setId(bankCode + noticeNo);
                                            historyRow.setBill_ID(noticeNo);
                                            historyRow.setBank_name(bankName);
                                            historyRow.setBank_code(bankCode);
                                            Date updatedDate = dateFormat.parse(record.getString("updated_at"));
                                            historyRow.setCreatedAt(updatedDate);

                                            if (BillIdHistory.instance == null) {
                                                BillIdHistory.instance = new BillIdHistory();
                                            }
                                            try {
                                                PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
                                                // The DAO is fetched lazily on first use and cached
                                                // on the helper.
                                                if (dbHelper.kgiBillIdHistoryDao == null) {
                                                    dbHelper.kgiBillIdHistoryDao = dbHelper.getDao(KgiBillIdHistoryRow.class);
                                                }
                                                dbHelper.kgiBillIdHistoryDao.createOrUpdate(historyRow);
                                            } catch (SQLException sqlException) {
                                                AppUtil.reportException(sqlException);
                                                // Reported and then rethrown, so the outer catch
                                                // ends the loop, dismisses the dialog and shows the
                                                // error.
                                                throw sqlException;
                                            }
                                        }
                                    } else {
                                        for (int i = 0; i < recordCount; i++) {
                                            JSONObject record = records.getJSONObject(i);
                                            JSONObject billingData = new JSONObject(record.getString("billing_data"));
                                            String phone = billingData.getString("telecom_no");
                                            if (KgiTelecomHistoryStore.instance == null) {
                                                KgiTelecomHistoryStore.instance = new KgiTelecomHistoryStore();
                                            }
                                            // Telecom records whose phone is already in the store
                                            // are skipped, so only new numbers are written.
                                            if (!KgiTelecomHistoryStore.hasPhone(phone)) {
                                                String carrierCode = billingData.getString("operator");
                                                String userId = billingData.has("")
                                                        ? billingData.getString("")
                                                        : "";
                                                String carrierName = CarrierNames.names[CarrierNames.indexOfCode(carrierCode)];

                                                KgiTelecomHistoryRow telecomRow = new KgiTelecomHistoryRow();
                                                telecomRow.setTelecom_name(carrierName);
                                                telecomRow.setPhone(phone);
                                                telecomRow.setOperator(carrierCode);
                                                telecomRow.setUserid(userId);
                                                Date updatedDate = dateFormat.parse(record.getString("updated_at"));
                                                telecomRow.setCreatedAt(updatedDate);

                                                if (KgiTelecomHistoryStore.instance == null) {
                                                    KgiTelecomHistoryStore.instance = new KgiTelecomHistoryStore();
                                                }
                                                try {
                                                    PiDatabaseHelper dbHelper = PiDatabaseHelper.getInstance();
                                                    if (dbHelper.kgiTelecomHistoryDao == null) {
                                                        dbHelper.kgiTelecomHistoryDao = dbHelper.getDao(KgiTelecomHistoryRow.class);
                                                    }
                                                    dbHelper.kgiTelecomHistoryDao.createOrUpdate(telecomRow);
                                                } catch (SQLException sqlException) {
                                                    AppUtil.reportException(sqlException);
                                                    throw sqlException;
                                                }
                                            }
                                        }
                                    }
                                }

                                // The page opens before the dialog is dismissed, and it opens even
                                // when no record was stored.
                                if (billingType.equals("1")) {
                                    openBillingPage("1");
                                } else {
                                    openBillingPage("2");
                                }
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                progressDialog = null;

                            } catch (Exception e) {
                                // Any parse, date or database failure ends here. The dialog is
                                // closed and nulled so a later showLoadingDialog starts clean.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                progressDialog = null;
                                AppUtil.reportException(e);
                                new ConfirmDialog(getActivity(), "資料處理發生錯誤，請重新操作。").show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            new ConfirmDialog(getActivity(), "資料處理發生錯誤，請重新操作。").show();
                        }
                    });

            AppUtil.getInstance().addToRequestQueue(request, false);

        } catch (Exception e) {
            // Covers failures before the request is queued, such as ProfileRow access or body
            // building.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            AppUtil.reportException(e);
            new ConfirmDialog(getActivity(), "資料處理發生錯誤，請重新操作。").show();
        }
    }

    /**
     * "1" opens the bank list; any other value, including "2", opens the telecom query screen.
     */
    private void openBillingPage(String billingType) {
        if (!billingType.equals("1")) {
            getActivity().startActivity(new Intent(getActivity(), KgiTelecomQueryActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            getActivity().startActivity(new Intent(getActivity(), KgiBankListActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    // ---- Mode callback ----
    @Override
    public final void setMode(int position) {
        // Header actions: 1 opens the notification list for result 225, 2 opens points, and 3
        // opens the card website only while the background at index 0 is shown.
        switch (position) {
            case 1:
                startActivityForResult(new Intent(getActivity(), NotificationListActivity.class), 225);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 2:
                Intent pointsIntent = new Intent(getActivity(), PointsActivity.class);
                getActivity().startActivity(pointsIntent);
                getActivity().overridePendingTransition(0, 0);
                break;
            case 3:
                if (backgroundIndex == 0) {
                    openCardWebsite();
                }
                break;
        }
    }

    /**
     * Opens the card page in whatever app handles VIEW intents. If none exists, the exception is
     * reported and nothing else happens.
     */
    private void openCardWebsite() {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://www.vendor.example/card"));
            getActivity().startActivity(intent);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    // ---- Service entry callback ----
    @Override
    public final void setStep(int position) {
        // Quick-link actions: 1 checks payment eligibility, 2 scans with the "unit" extra after
        // camera permission, 3 starts the web login, and 4 shows a two-item menu.
        Dialog dialog;
        switch (position) {
            case 1:
                if (ImageTransformer.isSwitchEnabled("")) {
                    checkPaymentEligibility(mContext);
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 2:
                if (ImageTransformer.isSwitchEnabled("")) {
                    actionPending = 2;
                    if (cameraPermissionHelper != null) {
                        cameraPermissionHelper.runIfGrantedSilently();
                    }
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 3:
                if (ImageTransformer.isSwitchEnabled("")) {
                    // Needs API 21 or later; older versions get a message instead of the login
                    // request.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        grantStartPermission();
                    } else {
                        new ConfirmDialog(getActivity(), "此功能只支援Android 5以上的版本，\n請更新版本").show();
                    }
                } else {
                    ImageTransformer.openServiceDoc(getActivity(), "");
                }
                break;

            case 4:
                // Item 0 opens StoreMenuActivity for result 41, which onActivityResult handles;
                // item 1 opens MenuOrderActivity for result 5001, which reaches the default branch
                // there and is ignored.
                String[] menuItems = {"", ""};
                AlertDialog.Builder menuDialog = new AlertDialog.Builder(getActivity());
                menuDialog.setTitle("")
                        .setNegativeButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                        .setItems(menuItems, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialogInterface, int which) {
                                switch (which) {
                                    case 0:
                                        if (ImageTransformer.isSwitchEnabled("")) {
                                            Intent foodIntent = new Intent(getActivity(), StoreMenuActivity.class);
                                            startActivityForResult(foodIntent, 41);
                                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else {
                                            ImageTransformer.openServiceDoc(getActivity(), "");
                                        }
                                        break;
                                    case 1:
                                        if (ImageTransformer.isSwitchEnabled("")) {
                                            Intent orderIntent = new Intent(getActivity(), MenuOrderActivity.class);
                                            startActivityForResult(orderIntent, 5001);
                                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                        } else {
                                            ImageTransformer.openServiceDoc(getActivity(), "");
                                        }
                                        break;
                                }
                            }
                        });
                dialog = menuDialog.create();
                dialog.show();
                break;
        }
    }

    private void grantStartPermission() {
        // Sets loginUrl before the request is sent, because the success listener reads the field
        // when it builds the web view intent.
        if ("release".equals("dev")) {
            loginUrl = "https://dev-oauth.vendor.example:1443/login/edenred";
        } else if ("release".equals("partner")) {
            loginUrl = "https://p-oauth.vendor.example/login/edenred";
        } else if ("release".equals("production")) {
            loginUrl = "https://oauth.vendor.example/login/edenred";
        } else {
            loginUrl = "https://oauth.vendor.example/login/edenred";
        }

        try {
            showLoadingDialog();

            JSONObject body = new JSONObject();
            body.put("fake_input", "");

            app.payment.ApiRequest2 request = new app.payment.ApiRequest2(
                    AppUtil.getApiUrl("/api/auth/get-login-token"),
                    body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public final void onResponse(JSONObject response) {
                            try {
                                // The dialog is closed before the response is parsed, so the
                                // failure path only has to repeat the cleanup.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                progressDialog = null;

                                JSONObject wrapper = new JSONObject(response.getString("response"));
                                if ("success".equals(wrapper.getString("result"))) {
                                    wrapper.getString("token");
                                    Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
                                    webIntent.putExtra("show_title", "");
                                    webIntent.putExtra("connect_url", loginUrl);
                                    webIntent.putExtra("exchange_token", wrapper.getString("token"));
                                    webIntent.putExtra("platform", "edenred");
                                    startActivity(webIntent);
                                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                } else {
                                    new ConfirmDialog(getActivity(), "資料處理發生錯誤，請重新操作。").show();
                                }
                            } catch (Exception e) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                progressDialog = null;
                                AppUtil.reportException(e);
                                new ConfirmDialog(getActivity(), "資料處理發生錯誤，請重新操作。").show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                            new ConfirmDialog(getActivity(), "資料處理發生錯誤，請重新操作。").show();
                        }
                    });

            AppUtil.getInstance().addToRequestQueue(request, false);

        } catch (Exception e) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            AppUtil.reportException(e);
            new ConfirmDialog(getActivity(), "資料處理發生錯誤，請重新操作。").show();
        }
    }

    /**
     * Stores the context for later fingerprint use. When the user has no enabled cards, no stored
     * instruments and a zero deposit, it asks them to add a card; otherwise it goes on to
     * startPaymentFlow.
     */
    public final void checkPaymentEligibility(Context context) {
        mContext = context;
        List<CreditCardRow> cards = CreditCardRepository.getInstance().getEnabledCards();
        List creditCards = PaymentInstrumentStore.getInstance().getAll();
        if (BalanceRowHolder.instance == null) {
            BalanceRowHolder.instance = new BalanceRowHolder();
        }
        BalanceRow balance = BalanceRow.getInstance();
        // With no balance record the method returns without any dialog.
        if (balance == null) return;

        // All three must be empty or zero for the prompt; any one card, instrument or nonzero
        // deposit allows payment.
        if (cards.size() == 0 && creditCards.size() == 0 && balance.getDepositedAmount() == 0) {
            MessageDialog dialog = new MessageDialog(getActivity(), "您必須新增一張信用卡，才可進行付款");
            dialog.cancelButton.setText("");
            dialog.confirmButton.setText("");
            dialog.listener = new MessageDialog.ConfirmListener() {
                @Override
                public final void onConfirm() {
                    Intent addCardIntent = new Intent(getActivity(), AddCreditCardActivity.class);
                    // Code 126 returns to onActivityResult, which calls startPaymentFlow directly
                    // on success without repeating this check.
                    startActivityForResult(addCardIntent, 126);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                @Override
                public final void onCancel2() {
                }
            };
            // If the dialog cannot be shown, for example because the activity is gone, the tap is
            // dropped silently.
            try {
                dialog.show();
            } catch (Exception e) {
                return;
            }
        } else {
            startPaymentFlow();
        }
    }

    private void startPaymentFlow() {
        // Without a payment password the verifier's confirm dialog is shown instead of any code
        // entry.
        if (ProfileRow.getInstance().isHavePayPassward()) {
            AppUtil app = AppUtil.getInstance();
            AppUtil.EncryptedPrefs prefs = app.new EncryptedPrefs((byte) 0);
            String fidoMode = prefs.getValue("PREFS_FIDO", "");
            // Only the exact stored value "PREFS_FIDO_ENABLE" turns on fingerprint entry; a
            // missing preference reads as the empty default and falls back to the code dialog.
            if (fidoMode.equals("PREFS_FIDO_ENABLE")) {
                if (paymentCodeDialog != null) {
                    paymentCodeDialog.dismiss();
                }
                showFidoDialog();
            } else {
                showPaymentCodeDialog();
            }
        } else {
            try {
                PaymentVerifier.showConfirmDialog(getActivity(), false);
            } catch (Exception e) {
                AppUtil.reportException(e);
            }
        }
    }

    /**
     * Replaces any open code dialog. The entered code opens PaymentCodeActivity6 for result 1201,
     * and a successful result starts the payment flow again.
     */
    private void showPaymentCodeDialog() {
        if (paymentCodeDialog != null) {
            paymentCodeDialog.dismiss();
        }
        paymentCodeDialog = new PaymentCodeInputDialog();
        paymentCodeDialog.listener = new PaymentCodeInputDialog.OnCodeEnteredListener() {
            @Override
            public final void onCodeEntered(String paymentCode) {
                Intent codeIntent = new Intent(getActivity(), PaymentCodeActivity6.class);
                codeIntent.putExtra("payment_code", paymentCode);
                startActivityForResult(codeIntent, 1201);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        };
        // Uses getFragmentManager, while the fingerprint dialog is shown through the activity's
        // support fragment manager.
        paymentCodeDialog.show(getFragmentManager(), "PaymentCodeDialog");
    }

    private void showFidoDialog() {
        // Needs mContext, which onAttach or checkPaymentEligibility sets; it is also cast to
        // FragmentActivity below.
        if (mContext == null) return;
        // Cleared on every prompt so a success from an earlier prompt does not block the
        // code-dialog fallback.
        fidoPending = false;
        FingerprintAuthHelper fingerprintHelper = new FingerprintAuthHelper(mContext,
                new FingerprintAuthHelper.AuthCallback() {
                    @Override
                    public final void onSuccess(String paymentCode) {
                        // Set before the activity starts so a cancel callback that arrives
                        // afterwards is ignored.
                        fidoPending = true;
                        Intent codeIntent = new Intent(mContext, PaymentCodeActivity6.class);
                        codeIntent.putExtra("payment_code", paymentCode);
                        codeIntent.putExtra("payment_fido_code", true);
                        startActivityForResult(codeIntent, 1201);
                        if (mContext != null) {
                            ((FragmentActivity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }

                    @Override
                    public final void onCancel() {
                        // A cancel before any success falls back to manual code entry, as
                        // onUnavailable does.
                        if (!fidoPending) {
                            showPaymentCodeDialog();
                        }
                    }

                    @Override
                    public final void onTokenUsed(String msg) {
                    }

                    @Override
                    public final void onUnavailable() {
                        showPaymentCodeDialog();
                    }
                });

        // The returned dialog is shown only when it is non-null and the context's fragment manager
        // exists; otherwise no prompt appears.
        DialogFragment dialogFragment = fingerprintHelper.authenticate(true);
        if (dialogFragment != null && mContext != null) {
            if (((FragmentActivity) mContext).getSupportFragmentManager() != null) {
                dialogFragment.show(
                        ((FragmentActivity) mContext).getSupportFragmentManager(),
                        FingerprintDialog.TAG);
            }
        }
    }

    // Decodes a string stored as enciphered char pairs; the first decoded char holds the length.
    private static String decodeText(char[] encoded) {
        // A hidden string whose chars were left out stays empty.
        if (encoded.length == 0) {
            return "";
        }
        // Input is read two chars at a time, so its length must be even or encoded[i + 1] goes
        // past the end.
        char[] holder = new char[encoded.length];
        char[] temp = new char[2];
        for (int i = 0; i < encoded.length; i += 2) {
            temp[0] = encoded[i];
            temp[1] = encoded[i + 1];
            CharPairCipher.decrypt(temp, cipherKey1, cipherKey2, cipherKey3, cipherKey4);
            holder[i] = temp[0];
            holder[i + 1] = temp[1];
        }
        // The first decoded char is read as a count, and the result is that many chars starting at
        // position 1. The count must be at most the array length minus one or the String
        // constructor throws.
        int length = holder[0];
        return new String(holder, 1, length);
    }

    private void showLimitedCardDialog() {
        // An active card for bank code "808" allows the camera flow with action 5. Without one the
        // user is told to add a card, and a successful add (code 134) calls this method again.
        if (CreditCardRepository.getInstance().hasActiveCardForBank("808")) {
            actionPending = 5;
            if (cameraPermissionHelper != null) {
                cameraPermissionHelper.runIfGrantedSilently();
                return;
            }
            return;
        }
        // Shown only when no matching card is found; confirming opens the add-card screen.
        MessageDialog dialog = new MessageDialog(getActivity(), "「電費」限用玉山卡繳費，請前往「我的」新增信用卡");
        dialog.cancelButton.setText("");
        dialog.confirmButton.setText("");
        dialog.listener = new MessageDialog.ConfirmListener() {
            @Override
            public final void onConfirm() {
                Intent addCardIntent = new Intent(getActivity(), AddCreditCardActivity.class);
                startActivityForResult(addCardIntent, 134);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }

            @Override
            public final void onCancel2() {
            }
        };
        dialog.show();
    }

    /**
     * Replaces any showing loading dialog with a new one. It cannot be cancelled by back or
     * outside touch, so the request's listeners are the only place it gets closed.
     */
    private void showLoadingDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        progressDialog = ProgressDialog.show(getContext(), "", "");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards grant results only when the helper exists and the request code is its own
        // (336); other codes are ignored.
        if (cameraPermissionHelper == null) return;
        if (cameraPermissionHelper.getRequestCode() == requestCode) {
            cameraPermissionHelper.onRequestPermissionsResult(grantResults);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        // Results of OK for 41, 80 and 225 with extras are passed to the host, which must be a
        // NewDashboardActivity for the cast. Non-OK results and codes without a case end with no
        // action.
        switch (requestCode) {
            case 41:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else if (dataIntent != null && null != dataIntent.getExtras()) {
                    ((NewDashboardActivity) getActivity()).handleTransExtras(dataIntent);
                    return;
                } else {
                    return;
                }
            case 80:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else if (dataIntent != null && null != dataIntent.getExtras()) {
                    ((NewDashboardActivity) getActivity()).handleTransExtras(dataIntent);
                    return;
                } else {
                    return;
                }
            case 81:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else {
                    Bundle extras = dataIntent.getExtras();
                    if (extras != null) {
                        String govSource = extras.getString("gov_source");
                        String authId = extras.getString("auth_id");
                        String authName = extras.getString("name");
                        Intent libIntent = new Intent(getActivity(), LibraryCardActivity.class);
                        libIntent.putExtra("library_card_number", authId);
                        libIntent.putExtra("name", authName);
                        libIntent.putExtra("gov_source", govSource);
                        startActivity(libIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        return;
                    }
                    return;
                }
            // A successful card add (126) or a finished code payment (1201) runs startPaymentFlow
            // again, which reopens fingerprint or code entry.
            case 126:
            case 1201:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else {
                    startPaymentFlow();
                    return;
                }
            case 134:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else {
                    showLimitedCardDialog();
                    return;
                }
            // Only a "dashboard_direction" of "payment_setting" leads to vehicle binding; any
            // other value or missing extras are ignored.
            case 221:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else {
                    if (dataIntent != null && null != dataIntent.getExtras()) {
                        String direction = dataIntent.getExtras().getString("dashboard_direction");
                        if (direction != null && !direction.equals("") && direction.equals("payment_setting")) {
                            ((NewDashboardActivity) getActivity()).openVehicleBinding(dataIntent);
                            return;
                        }
                        return;
                    }
                    return;
                }
            case 225:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else if (dataIntent != null && null != dataIntent.getExtras()) {
                    ((NewDashboardActivity) getActivity()).handleTransExtras(dataIntent);
                    return;
                } else {
                    return;
                }
            // An OK for 233 starts LibraryAuthActivity under 81. Case 81 then reads "gov_source",
            // "auth_id" and "name" from the result and opens LibraryCardActivity with them.
            case 233:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                } else {
                    Intent authIntent = new Intent(getActivity(), LibraryAuthActivity.class);
                    authIntent.putExtra("gov_source", "taipei");
                    startActivityForResult(authIntent, 81);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Orders SelectOption items by index, ascending. It is used on the raw Comparator type, so
     * both arguments are cast.
     */
    final class AdIndexComparator implements Comparator {
        @Override
        public final int compare(Object obj1, Object obj2) {
            SelectOption ad1 = (SelectOption) obj1;
            SelectOption ad2 = (SelectOption) obj2;
            // A negative difference puts ad1 first: indices 1 and 4 give -3, so index 1 comes
            // before 4.
            return ad1.index - ad2.index;
        }
    }

    /**
     * Implemented by the host context; onReady is called at the end of onActivityCreated.
     */
    public interface ReadyListener {
        void onReady();
    }
}
