/*
 * Gives subclasses a shared frame around their screen layout. setContentView places the screen's
 * layout inside the content container of activity_base. When a toolbar is found, it becomes the
 * support action bar with a back arrow, and the title, left icon, action icon and subtitle views
 * are cached. The protected helpers act on those cached views and do nothing while a view is null,
 * that is, before setContentView or in a layout without a toolbar. The long run of public final
 * methods are alternate names that forward to one of those helpers. The PaymentSessionUtil
 * registration made in onCreate is removed in finish and in onDestroy under the same test.
 */
package app.payment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

import tw.com.quavazo.passenger.aidl.data.TransacationRequestInfo;

/**
 * Base for screens with a toolbar. It also registers with PaymentSessionUtil when the activity is
 * an OnNavigationListener started with a "third_way_info" extra.
 */
public abstract class BaseActivity extends BaseActivity2 implements SnackbarCallback {
    /**
     * The content FrameLayout inside activity_base, which receives the subclass layout.
     */
    private FrameLayout contentContainer;
    private TextView titleText;
    /**
     * Stays null when setContentView finds no toolbar, which is why every helper that touches it
     * checks for null first.
     */
    protected ImageView actionIcon;
    private ImageView leftIcon;
    protected TextView subtitleText;
    protected Toolbar toolbar;
    protected FrameLayout rootLayout;
    /**
     * Set from the intent in onCreate. finish and onDestroy test whether it is non-null before
     * removing the registration.
     */
    protected TransacationRequestInfo thirdWayInfo = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens only for an OnNavigationListener that has non-null third_way_info.
        // finish and onDestroy both remove it under the same condition, so remove can run twice
        // for one activity.
        if (this instanceof OnNavigationListener) {

            // getParcelableExtra returns null when the extra is absent, so no registration happens
            // for such a start.
            thirdWayInfo = getIntent().getParcelableExtra("third_way_info");
            if (thirdWayInfo != null) {
                PaymentSessionUtil.add((OnNavigationListener) this);
            }
        }
    }

    public void setContentView(int layoutResId) {
        // Inflated with no parent, so this root itself becomes the window content in the
        // super.setContentView call below.
        rootLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
        contentContainer = (FrameLayout) rootLayout.findViewById(R.id.content);
        // attachToRoot is true, so the screen's views go straight into the container and the
        // returned view is not needed.
        getLayoutInflater().inflate(layoutResId, contentContainer, true);
        super.setContentView(rootLayout);
        // Looked up only after the root is attached, because findViewById searches the window
        // content.
        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Replaced by the arrow further down in this same method, so the arrow is what ends up
            // showing.
            toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
            // The built-in title is turned off so that the custom title TextView is the only title
            // on screen.
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
            // These views are looked up only inside this toolbar branch, so with no toolbar they
            // all stay null.
            titleText = (TextView) findViewById(R.id.title);
            leftIcon = (ImageView) findViewById(R.id.img_left);
            actionIcon = (ImageView) findViewById(R.id.img);
            subtitleText = (TextView) findViewById(R.id.subtitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            if (toolbar != null) {
                // From Lollipop on, the arrow is passed as a Drawable loaded through
                // ContextCompat; older versions take the resource id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_left));
                } else {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
                }
                // Navigation taps end in onBackPressed, the same path as the system back key and
                // the home item handled in onOptionsItemSelected.
                toolbar.setNavigationOnClickListener(new BackClickListener(this));
            }
        }
    }

    protected final void hideActionIcon() {
        if (this.actionIcon != null) {
            // INVISIBLE keeps the icon's space in the toolbar, unlike the GONE used by
            // showSubtitle.
            this.actionIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void finish() {
        super.finish();
        if (this instanceof OnNavigationListener && thirdWayInfo != null) {
            PaymentSessionUtil.remove((OnNavigationListener) this);
        }
    }

    protected final void clearNavigationIcon() {
        if (this.toolbar != null) {
            // A null drawable removes the navigation icon set in setContentView.
            this.toolbar.setNavigationIcon(null);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home/up item enabled in setContentView is treated as a back press and consumed
            // here.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        // Returns true whatever the superclass returned, so the menu is always allowed to show.
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this instanceof OnNavigationListener && thirdWayInfo != null) {
            PaymentSessionUtil.remove((OnNavigationListener) this);
        }

    }

    protected void onPause() {
        super.onPause();

    }

    protected void onResume() {
        super.onResume();

    }

    protected final void hideActionButton() {
        if (this.actionIcon != null) {
            this.actionIcon.setVisibility(View.INVISIBLE);
        }
    }

    protected final void showActionIcon() {
        if (this.actionIcon != null) {
            this.actionIcon.setVisibility(View.VISIBLE);
        }
    }

    protected final void removeNavigationIcon() {
        if (this.toolbar != null) {
            this.toolbar.setNavigationIcon(null);
        }
    }

    protected final void showTitleResource(int resourceId) {
        if (this.leftIcon != null) {
            // GONE frees the left icon's space for the title.
            this.leftIcon.setVisibility(View.GONE);
        }
        if (this.titleText != null) {
            // getString resolves the id here, so an id that is not a string resource throws
            // Resources.NotFoundException.
            this.titleText.setText(this.getString(resourceId));
            this.titleText.setVisibility(View.VISIBLE);
        }
    }

    protected final void showTextTitle(String title) {
        if (this.leftIcon != null) {
            this.leftIcon.setVisibility(View.GONE);
        }
        if (this.titleText != null) {
            this.titleText.setText(title);
            this.titleText.setVisibility(View.VISIBLE);
        }
    }

    protected final void setCloseNavigationIcon() {
        if (this.toolbar != null) {
            // Only the icon changes. Taps still reach onBackPressed through the listener attached
            // in setContentView.
            this.toolbar.setNavigationIcon(R.drawable.ic_carsearch_x_before);
        }
    }

    protected final void setActionIconResource(int resourceId) {
        if (this.actionIcon != null) {
            this.actionIcon.setImageResource(resourceId);
        }
    }

    protected final void setActionIconListener(View.OnClickListener clickListener) {
        if (this.actionIcon != null) {
            this.actionIcon.setOnClickListener(clickListener);
        }
    }

    protected final void configureActionIcon() {
        // Width 120dp and height 56dp are converted to pixels and truncated to int; at a display
        // density of 2.0 that is 240 by 112 pixels. Despite its name, padding is the height
        // argument.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120.0f, getResources().getDisplayMetrics());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56.0f, getResources().getDisplayMetrics());
        // Gravity.RIGHT places the icon at the right end of the toolbar.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(size, padding, Gravity.RIGHT);
        if (this.actionIcon != null) {
            this.actionIcon.setLayoutParams(params);
            // Any padding from the layout is cleared, so only the new size applies.
            this.actionIcon.setPadding(0, 0, 0, 0);
        }
    }

    protected final void showSubtitle(String subtitleText) {
        // The action icon is hidden with GONE. The subtitle's own visibility is left unchanged, so
        // the text shows only if the layout already makes it visible.
        if (this.actionIcon != null) {
            this.actionIcon.setVisibility(View.GONE);
        }
        if (this.subtitleText != null) {
            this.subtitleText.setText(subtitleText);
        }
    }

    /*
     * The screens call the toolbar helpers above under the names below as well.
     */

    public final void setToolbarTitle(int resourceId) {
        // Each name in this group shows a title from a string resource, the same as
        // showTitleResource.
        showTitleResource(resourceId);
    }

    public final void setActionBarTitle(int resourceId) {
        showTitleResource(resourceId);
    }

    public final void setTitleRes(int resourceId) {
        showTitleResource(resourceId);
    }

    public final void setNavigationTitle(int resourceId) {
        showTitleResource(resourceId);
    }

    public final void setPageTitle(int resourceId) {
        showTitleResource(resourceId);
    }

    public final void setHeaderTitle(int resourceId) {
        showTitleResource(resourceId);
    }

    public final void titleBar(int resourceId) {
        showTitleResource(resourceId);
    }

    public final void setToolbarTitle(String title) {
        showTextTitle(title);
    }

    public final void setActionBarTitle(String title) {
        showTextTitle(title);
    }

    public final void setTitleText(String title) {
        showTextTitle(title);
    }

    public final void setPageTitle(String title) {
        showTextTitle(title);
    }

    public final void titleBar(String title) {
        showTextTitle(title);
    }

    /**
     * Every name in this group, whatever it suggests, only hides the action icon and leaves the
     * rest of the toolbar alone.
     */
    public final void initToolbar() {
        hideActionButton();
    }

    public final void setupToolbar() {
        hideActionButton();
    }

    public final void initNavigationBar() {
        hideActionButton();
    }

    public final void setupActionBar() {
        hideActionButton();
    }

    public final void setupHeader() {
        hideActionButton();
    }

    public final void initHeader() {
        hideActionButton();
    }

    public final void initTitleBar() {
        hideActionButton();
    }

    public final void createActionBar() {
        hideActionButton();
    }

    public final void initActionBar() {
        hideActionButton();
    }

    public final void resetToolbar() {
        hideActionButton();
    }

    public final void setupBaseLayout() {
        hideActionButton();
    }

    /**
     * Each name from here down to initStatusBar, whatever it suggests, only resizes the action
     * icon through configureActionIcon; none of them loads data, sets listeners or touches the
     * status bar.
     */
    public final void initViews() {
        configureActionIcon();
    }

    public final void setupViews() {
        configureActionIcon();
    }

    public final void initData() {
        configureActionIcon();
    }

    public final void initListeners() {
        configureActionIcon();
    }

    public final void setupListeners() {
        configureActionIcon();
    }

    public final void setupNavigation() {
        configureActionIcon();
    }

    public final void initNavigation() {
        configureActionIcon();
    }

    public final void initBackNavigation() {
        configureActionIcon();
    }

    public final void setupBackButton() {
        configureActionIcon();
    }

    public final void setupDefaults() {
        configureActionIcon();
    }

    public final void initStepBar() {
        configureActionIcon();
    }

    public final void adjustLogoImage() {
        configureActionIcon();
    }

    public final void initThirdWayInfo() {
        configureActionIcon();
    }

    public final void initStatusBar() {
        configureActionIcon();
    }

    public final void initCloseNavigation() {
        // Both close-navigation names set the close icon in place of the back arrow.
        setCloseNavigationIcon();
    }

    public final void initModalNavigation() {
        setCloseNavigationIcon();
    }

    public final void showToolbarNavigation() {
        showActionIcon();
    }

    public final void setToolbarIcon(int resourceId) {
        // These setters change the action icon's image, not the toolbar navigation icon, even
        // where the name says navigation.
        setActionIconResource(resourceId);
    }

    public final void setNavigationIcon(int resourceId) {
        setActionIconResource(resourceId);
    }

    public final void setToolbarNavigationListener(View.OnClickListener clickListener) {
        // These listeners go on the action icon. The toolbar's own navigation listener stays the
        // BackClickListener.
        setActionIconListener(clickListener);
    }

    public final void setNavigationOnClickListener(View.OnClickListener clickListener) {
        setActionIconListener(clickListener);
    }

    public final void setRightClickListener(View.OnClickListener clickListener) {
        setActionIconListener(clickListener);
    }

    public final void setRightButtonListener(View.OnClickListener clickListener) {
        setActionIconListener(clickListener);
    }

    public final void setupTitleBar() {
        configureActionIcon();
    }

    public final void setupActionButtons() {
        configureActionIcon();
    }

    public final void setToolbarTitleRes(int resourceId) {
        showTitleResource(resourceId);
    }

    public final void setTitleResource(int resourceId) {
        showTitleResource(resourceId);
    }

    public final void setActionIcon(int resourceId) {
        setActionIconResource(resourceId);
    }

    public final void setRightIcon(int resourceId) {
        setActionIconResource(resourceId);
    }

    public final void setAlarmIcon(int resourceId) {
        setActionIconResource(resourceId);
    }

    public final void setHeaderIcon(int resourceId) {
        setActionIconResource(resourceId);
    }

    public final void setActionClickListener(View.OnClickListener clickListener) {
        setActionIconListener(clickListener);
    }

    public final void setNextButtonListener(View.OnClickListener clickListener) {
        setActionIconListener(clickListener);
    }

    public final void showSkipArea() {
        // Makes the action icon visible again after any of the hide calls.
        showActionIcon();
    }

    public final void setSkipText(String text) {
        // These text setters go through showSubtitle, so they also hide the action icon.
        showSubtitle(text);
    }

    public final void setHeaderRightText(String text) {
        showSubtitle(text);
    }

    public final void setActionText(String text) {
        showSubtitle(text);
    }

    protected final Activity getActivity() {
        // Returns the activity itself, for callers that need a plain Activity reference.
        return this;
    }

    public void unbindDrawables(View view) {
        // Walks the view tree depth first. It detaches each background drawable's callback so the
        // drawable no longer refers to its view, and empties each ViewGroup once its children are
        // handled. A null view is ignored.
        if (view != null && view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view != null && view instanceof ViewGroup) {
            // Children are visited before removeAllViews, because after it getChildCount would be
            // zero.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            // AdapterView subclasses throw UnsupportedOperationException from removeAllViews;
            // catching it lets the walk go on for them.
            try {
                ((ViewGroup) view).removeAllViews();
            } catch (UnsupportedOperationException ex) {
            }
        }
    }
}
