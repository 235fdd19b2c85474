/*
 * Turns a Bitmap into a drawable resource, and nests several helpers beside that transcoder. The
 * helpers are tables of Android resource IDs copied from several R classes, small value types for
 * sizes and rotations, a scanner that lists kit descriptors found in a zip file, and two load
 * providers that hand out a loader, decoders, encoders and a transcoder. Resources2.transcode
 * wraps the incoming Bitmap in a GlideBitmapDrawable built with the stored Resources, then returns
 * it inside a BitmapDrawableResource that also carries the stored pool. KitScanner.call merges a
 * map from a class-presence probe with a map read from properties files under the zip's fabric/
 * folder, and entries from the zip win on equal identifiers. CachedLoadProvider forwards every
 * request to a wrapped provider except where its two public override fields have been set.
 */
package app.payment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Transcoder whose two fields are written only by the constructors and then read on every
 * transcode call. Nothing here synchronizes access, so one instance can be shared between threads
 * only as long as no caller writes its fields after construction.
 */
public final class Resources2 implements ResourceTranscoder<Bitmap, GlideBitmapDrawable> {
    /**
     * Handed unchanged to every GlideBitmapDrawable this transcoder builds. It stays null when the
     * instance comes from the no-arg constructor.
     */
    private Resources         resources;
    /**
     * Passed along with each drawable into the BitmapDrawableResource that transcode returns, so
     * every resource produced by one transcoder refers to this same pool object.
     */
    private BitmapPool bitmapPool;

    /**
     * Leaves resources and bitmapPool null. transcode still runs on such an instance and passes
     * those nulls on to the drawable and resource constructors; what they do with null is decided
     * there, not here.
     */
    public Resources2() {

    }

    /**
     * Derives both collaborators from the Context: resources from context.getResources() and the
     * pool from the bitmapPool field of whatever BitmapUtil.get(context) returns. A null context
     * fails with NullPointerException on the getResources call, before any field is set.
     */
    public Resources2(Context context) {
        this(context.getResources(), BitmapUtil.get(context).bitmapPool);
    }

    /**
     * Stores both arguments exactly as given, with no null checks. This is the constructor the
     * Context overload delegates to.
     */
    public Resources2(Resources resources, BitmapPool bitmapPool) {
        this.resources = resources;
        this.bitmapPool = bitmapPool;
    }

    /**
     * Builds a new drawable and a new resource wrapper on every call, so two calls with the same
     * input give two distinct results. The Bitmap returned by toTranscode.get() goes straight into
     * the drawable constructor, with no null check in this method.
     */
    @Override
    public final NumberKeyView.Recyclable<GlideBitmapDrawable> transcode(NumberKeyView.Recyclable<Bitmap> toTranscode) {
        GlideBitmapDrawable drawable = new GlideBitmapDrawable(resources, toTranscode.get());
        // The returned wrapper pairs the drawable with the pool held by this transcoder, so
        // whatever the wrapper later does with its pool acts on that shared object.
        return new BitmapDrawableResource(drawable, bitmapPool);
    }

    /**
     * Returns a constant literal that ignores the instance's state, so two transcoders built with
     * different Resources or pools report the same id. Any code that tells transcoders apart by
     * this value cannot distinguish them.
     */
    @Override
    public final String getId() {
        return "GlideBitmapDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }

    /**
     * Serves two roles at once. Its static fields form a table of style resource IDs, and each
     * instance is a small value made of a name and a flag, with equals and hashCode over both.
     */
    public static final class StyleKey {
        /**
         * Declared without an initializer and assigned once in the static block further down. Java
         * requires a blank static final to be assigned exactly once during class initialization,
         * and code in this class cannot read it before that assignment.
         */
        public static final int AlertDialogCustom;
        /**
         * This entry and the style entries after it each take the int of the same-named field in
         * the R class written before the dot. The owning package changes from line to line, so
         * changing the qualifier on an entry changes its value even when the field name stays the
         * same.
         */
        public static final int AlertDialog_AppCompat = com.facebook.stetho.R.style.AlertDialog_AppCompat;
        public static final int AlertDialog_AppCompat_Light = com.facebook.stetho.R.style.AlertDialog_AppCompat_Light;
        public static final int Animation_AppCompat_Dialog = com.facebook.stetho.R.style.Animation_AppCompat_Dialog;
        public static final int Animation_AppCompat_DropDownUp = com.facebook.stetho.R.style.Animation_AppCompat_DropDownUp;
        /**
         * Here and on the other android.support.design lines, the value comes from that library's
         * R class rather than the one used by the lines around it. Keep that package if the entry
         * is moved or reordered.
         */
        public static final int Animation_AppCompat_Tooltip = android.support.design.R.style.Animation_AppCompat_Tooltip;
        public static final int Animation_Design_BottomSheetDialog = android.support.design.R.style.Animation_Design_BottomSheetDialog;
        public static final int Base_AlertDialog_AppCompat = com.facebook.stetho.R.style.Base_AlertDialog_AppCompat;
        public static final int Base_AlertDialog_AppCompat_Light = com.facebook.stetho.R.style.Base_AlertDialog_AppCompat_Light;
        public static final int Base_Animation_AppCompat_Dialog = com.facebook.stetho.R.style.Base_Animation_AppCompat_Dialog;
        public static final int Base_Animation_AppCompat_DropDownUp = com.facebook.stetho.R.style.Base_Animation_AppCompat_DropDownUp;
        public static final int Base_Animation_AppCompat_Tooltip = android.support.design.R.style.Base_Animation_AppCompat_Tooltip;
        /**
         * Read from the cardview library's R class, while the CardView entries further down take
         * other sources. The three CardView constants therefore come from two different classes.
         */
        public static final int Base_CardView = android.support.v7.cardview.R.style.Base_CardView;
        public static final int Base_DialogWindowTitleBackground_AppCompat = com.facebook.stetho.R.style.Base_DialogWindowTitleBackground_AppCompat;
        public static final int Base_DialogWindowTitle_AppCompat = com.facebook.stetho.R.style.Base_DialogWindowTitle_AppCompat;
        public static final int Base_TextAppearance_AppCompat = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat;
        public static final int Base_TextAppearance_AppCompat_Body1 = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Body1;
        public static final int Base_TextAppearance_AppCompat_Body2 = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Body2;
        public static final int Base_TextAppearance_AppCompat_Button = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Button;
        public static final int Base_TextAppearance_AppCompat_Caption = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Caption;
        public static final int Base_TextAppearance_AppCompat_Display1 = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Display1;
        public static final int Base_TextAppearance_AppCompat_Display2 = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Display2;
        public static final int Base_TextAppearance_AppCompat_Display3 = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Display3;
        public static final int Base_TextAppearance_AppCompat_Display4 = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Display4;
        public static final int Base_TextAppearance_AppCompat_Headline = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Headline;
        public static final int Base_TextAppearance_AppCompat_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Inverse;
        public static final int Base_TextAppearance_AppCompat_Large = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Large;
        public static final int Base_TextAppearance_AppCompat_Large_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Large_Inverse;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Large;
        public static final int Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Light_Widget_PopupMenu_Small;
        public static final int Base_TextAppearance_AppCompat_Medium = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Medium;
        public static final int Base_TextAppearance_AppCompat_Medium_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Medium_Inverse;
        public static final int Base_TextAppearance_AppCompat_Menu = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Menu;
        public static final int Base_TextAppearance_AppCompat_SearchResult = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_SearchResult;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Subtitle = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_SearchResult_Subtitle;
        public static final int Base_TextAppearance_AppCompat_SearchResult_Title = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_SearchResult_Title;
        public static final int Base_TextAppearance_AppCompat_Small = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Small;
        public static final int Base_TextAppearance_AppCompat_Small_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Small_Inverse;
        public static final int Base_TextAppearance_AppCompat_Subhead = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Subhead;
        public static final int Base_TextAppearance_AppCompat_Subhead_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Subhead_Inverse;
        public static final int Base_TextAppearance_AppCompat_Title = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Title;
        public static final int Base_TextAppearance_AppCompat_Title_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Title_Inverse;
        public static final int Base_TextAppearance_AppCompat_Tooltip = android.support.design.R.style.Base_TextAppearance_AppCompat_Tooltip;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Menu = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Menu;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Title;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_ActionMode_Subtitle;
        public static final int Base_TextAppearance_AppCompat_Widget_ActionMode_Title = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_ActionMode_Title;
        public static final int Base_TextAppearance_AppCompat_Widget_Button = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_Button;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored = android.support.design.R.style.Base_TextAppearance_AppCompat_Widget_Button_Borderless_Colored;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Colored = android.support.design.R.style.Base_TextAppearance_AppCompat_Widget_Button_Colored;
        public static final int Base_TextAppearance_AppCompat_Widget_Button_Inverse = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_Button_Inverse;
        public static final int Base_TextAppearance_AppCompat_Widget_DropDownItem = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_DropDownItem;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Header = android.support.design.R.style.Base_TextAppearance_AppCompat_Widget_PopupMenu_Header;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Large = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_PopupMenu_Large;
        public static final int Base_TextAppearance_AppCompat_Widget_PopupMenu_Small = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_PopupMenu_Small;
        public static final int Base_TextAppearance_AppCompat_Widget_Switch = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_Switch;
        public static final int Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem = com.facebook.stetho.R.style.Base_TextAppearance_AppCompat_Widget_TextView_SpinnerItem;
        public static final int Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item = com.facebook.stetho.R.style.Base_TextAppearance_Widget_AppCompat_ExpandedMenu_Item;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle = com.facebook.stetho.R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Subtitle;
        public static final int Base_TextAppearance_Widget_AppCompat_Toolbar_Title = com.facebook.stetho.R.style.Base_TextAppearance_Widget_AppCompat_Toolbar_Title;
        public static final int Base_ThemeOverlay_AppCompat = com.facebook.stetho.R.style.Base_ThemeOverlay_AppCompat;
        public static final int Base_ThemeOverlay_AppCompat_ActionBar = com.facebook.stetho.R.style.Base_ThemeOverlay_AppCompat_ActionBar;
        public static final int Base_ThemeOverlay_AppCompat_Dark = com.facebook.stetho.R.style.Base_ThemeOverlay_AppCompat_Dark;
        public static final int Base_ThemeOverlay_AppCompat_Dark_ActionBar = com.facebook.stetho.R.style.Base_ThemeOverlay_AppCompat_Dark_ActionBar;
        public static final int Base_ThemeOverlay_AppCompat_Dialog = android.support.design.R.style.Base_ThemeOverlay_AppCompat_Dialog;
        public static final int Base_ThemeOverlay_AppCompat_Dialog_Alert = android.support.design.R.style.Base_ThemeOverlay_AppCompat_Dialog_Alert;
        public static final int Base_ThemeOverlay_AppCompat_Light = com.facebook.stetho.R.style.Base_ThemeOverlay_AppCompat_Light;
        public static final int Base_Theme_AppCompat = com.facebook.stetho.R.style.Base_Theme_AppCompat;
        public static final int Base_Theme_AppCompat_CompactMenu = com.facebook.stetho.R.style.Base_Theme_AppCompat_CompactMenu;
        public static final int Base_Theme_AppCompat_Dialog = com.facebook.stetho.R.style.Base_Theme_AppCompat_Dialog;
        public static final int Base_Theme_AppCompat_DialogWhenLarge = com.facebook.stetho.R.style.Base_Theme_AppCompat_DialogWhenLarge;
        public static final int Base_Theme_AppCompat_Dialog_Alert = com.facebook.stetho.R.style.Base_Theme_AppCompat_Dialog_Alert;
        public static final int Base_Theme_AppCompat_Dialog_FixedSize = com.facebook.stetho.R.style.Base_Theme_AppCompat_Dialog_FixedSize;
        public static final int Base_Theme_AppCompat_Dialog_MinWidth = com.facebook.stetho.R.style.Base_Theme_AppCompat_Dialog_MinWidth;
        public static final int Base_Theme_AppCompat_Light = com.facebook.stetho.R.style.Base_Theme_AppCompat_Light;
        public static final int Base_Theme_AppCompat_Light_DarkActionBar = com.facebook.stetho.R.style.Base_Theme_AppCompat_Light_DarkActionBar;
        public static final int Base_Theme_AppCompat_Light_Dialog = com.facebook.stetho.R.style.Base_Theme_AppCompat_Light_Dialog;
        public static final int Base_Theme_AppCompat_Light_DialogWhenLarge = com.facebook.stetho.R.style.Base_Theme_AppCompat_Light_DialogWhenLarge;
        public static final int Base_Theme_AppCompat_Light_Dialog_Alert = com.facebook.stetho.R.style.Base_Theme_AppCompat_Light_Dialog_Alert;
        public static final int Base_Theme_AppCompat_Light_Dialog_FixedSize = com.facebook.stetho.R.style.Base_Theme_AppCompat_Light_Dialog_FixedSize;
        public static final int Base_Theme_AppCompat_Light_Dialog_MinWidth = com.facebook.stetho.R.style.Base_Theme_AppCompat_Light_Dialog_MinWidth;
        public static final int Base_V11_ThemeOverlay_AppCompat_Dialog = android.support.design.R.style.Base_V11_ThemeOverlay_AppCompat_Dialog;
        public static final int Base_V11_Theme_AppCompat_Dialog = com.facebook.stetho.R.style.Base_V11_Theme_AppCompat_Dialog;
        public static final int Base_V11_Theme_AppCompat_Light_Dialog = com.facebook.stetho.R.style.Base_V11_Theme_AppCompat_Light_Dialog;
        public static final int Base_V12_Widget_AppCompat_AutoCompleteTextView = com.facebook.stetho.R.style.Base_V12_Widget_AppCompat_AutoCompleteTextView;
        public static final int Base_V12_Widget_AppCompat_EditText = com.facebook.stetho.R.style.Base_V12_Widget_AppCompat_EditText;
        public static final int Base_V14_Widget_Design_AppBarLayout = android.support.design.R.style.Base_V14_Widget_Design_AppBarLayout;
        public static final int Base_V21_ThemeOverlay_AppCompat_Dialog = android.support.design.R.style.Base_V21_ThemeOverlay_AppCompat_Dialog;
        public static final int Base_V21_Theme_AppCompat = com.facebook.stetho.R.style.Base_V21_Theme_AppCompat;
        public static final int Base_V21_Theme_AppCompat_Dialog = com.facebook.stetho.R.style.Base_V21_Theme_AppCompat_Dialog;
        public static final int Base_V21_Theme_AppCompat_Light = com.facebook.stetho.R.style.Base_V21_Theme_AppCompat_Light;
        public static final int Base_V21_Theme_AppCompat_Light_Dialog = com.facebook.stetho.R.style.Base_V21_Theme_AppCompat_Light_Dialog;
        public static final int Base_V21_Widget_Design_AppBarLayout = android.support.design.R.style.Base_V21_Widget_Design_AppBarLayout;
        public static final int Base_V22_Theme_AppCompat = com.facebook.stetho.R.style.Base_V22_Theme_AppCompat;
        public static final int Base_V22_Theme_AppCompat_Light = com.facebook.stetho.R.style.Base_V22_Theme_AppCompat_Light;
        public static final int Base_V23_Theme_AppCompat = com.facebook.stetho.R.style.Base_V23_Theme_AppCompat;
        public static final int Base_V23_Theme_AppCompat_Light = com.facebook.stetho.R.style.Base_V23_Theme_AppCompat_Light;
        public static final int Base_V26_Theme_AppCompat = android.support.design.R.style.Base_V26_Theme_AppCompat;
        public static final int Base_V26_Theme_AppCompat_Light = android.support.design.R.style.Base_V26_Theme_AppCompat_Light;
        public static final int Base_V26_Widget_AppCompat_Toolbar = android.support.design.R.style.Base_V26_Widget_AppCompat_Toolbar;
        public static final int Base_V26_Widget_Design_AppBarLayout = android.support.design.R.style.Base_V26_Widget_Design_AppBarLayout;
        public static final int Base_V7_ThemeOverlay_AppCompat_Dialog = android.support.design.R.style.Base_V7_ThemeOverlay_AppCompat_Dialog;
        public static final int Base_V7_Theme_AppCompat = com.facebook.stetho.R.style.Base_V7_Theme_AppCompat;
        public static final int Base_V7_Theme_AppCompat_Dialog = com.facebook.stetho.R.style.Base_V7_Theme_AppCompat_Dialog;
        public static final int Base_V7_Theme_AppCompat_Light = com.facebook.stetho.R.style.Base_V7_Theme_AppCompat_Light;
        public static final int Base_V7_Theme_AppCompat_Light_Dialog = com.facebook.stetho.R.style.Base_V7_Theme_AppCompat_Light_Dialog;
        public static final int Base_V7_Widget_AppCompat_AutoCompleteTextView = com.facebook.stetho.R.style.Base_V7_Widget_AppCompat_AutoCompleteTextView;
        public static final int Base_V7_Widget_AppCompat_EditText = com.facebook.stetho.R.style.Base_V7_Widget_AppCompat_EditText;
        public static final int Base_V7_Widget_AppCompat_Toolbar = android.support.design.R.style.Base_V7_Widget_AppCompat_Toolbar;
        public static final int Base_Widget_AppCompat_ActionBar = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionBar;
        public static final int Base_Widget_AppCompat_ActionBar_Solid = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionBar_Solid;
        public static final int Base_Widget_AppCompat_ActionBar_TabBar = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionBar_TabBar;
        public static final int Base_Widget_AppCompat_ActionBar_TabText = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionBar_TabText;
        public static final int Base_Widget_AppCompat_ActionBar_TabView = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionBar_TabView;
        public static final int Base_Widget_AppCompat_ActionButton = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionButton;
        public static final int Base_Widget_AppCompat_ActionButton_CloseMode = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionButton_CloseMode;
        public static final int Base_Widget_AppCompat_ActionButton_Overflow = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionButton_Overflow;
        public static final int Base_Widget_AppCompat_ActionMode = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActionMode;
        public static final int Base_Widget_AppCompat_ActivityChooserView = com.facebook.stetho.R.style.Base_Widget_AppCompat_ActivityChooserView;
        public static final int Base_Widget_AppCompat_AutoCompleteTextView = com.facebook.stetho.R.style.Base_Widget_AppCompat_AutoCompleteTextView;
        public static final int Base_Widget_AppCompat_Button = com.facebook.stetho.R.style.Base_Widget_AppCompat_Button;
        public static final int Base_Widget_AppCompat_ButtonBar = com.facebook.stetho.R.style.Base_Widget_AppCompat_ButtonBar;
        public static final int Base_Widget_AppCompat_ButtonBar_AlertDialog = com.facebook.stetho.R.style.Base_Widget_AppCompat_ButtonBar_AlertDialog;
        public static final int Base_Widget_AppCompat_Button_Borderless = com.facebook.stetho.R.style.Base_Widget_AppCompat_Button_Borderless;
        public static final int Base_Widget_AppCompat_Button_Borderless_Colored = com.facebook.stetho.R.style.Base_Widget_AppCompat_Button_Borderless_Colored;
        public static final int Base_Widget_AppCompat_Button_ButtonBar_AlertDialog = com.facebook.stetho.R.style.Base_Widget_AppCompat_Button_ButtonBar_AlertDialog;
        public static final int Base_Widget_AppCompat_Button_Colored = com.facebook.stetho.R.style.Base_Widget_AppCompat_Button_Colored;
        public static final int Base_Widget_AppCompat_Button_Small = com.facebook.stetho.R.style.Base_Widget_AppCompat_Button_Small;
        public static final int Base_Widget_AppCompat_CompoundButton_CheckBox = com.facebook.stetho.R.style.Base_Widget_AppCompat_CompoundButton_CheckBox;
        public static final int Base_Widget_AppCompat_CompoundButton_RadioButton = com.facebook.stetho.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton;
        public static final int Base_Widget_AppCompat_CompoundButton_Switch = com.facebook.stetho.R.style.Base_Widget_AppCompat_CompoundButton_Switch;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle = com.facebook.stetho.R.style.Base_Widget_AppCompat_DrawerArrowToggle;
        public static final int Base_Widget_AppCompat_DrawerArrowToggle_Common = com.facebook.stetho.R.style.Base_Widget_AppCompat_DrawerArrowToggle_Common;
        public static final int Base_Widget_AppCompat_DropDownItem_Spinner = com.facebook.stetho.R.style.Base_Widget_AppCompat_DropDownItem_Spinner;
        public static final int Base_Widget_AppCompat_EditText = com.facebook.stetho.R.style.Base_Widget_AppCompat_EditText;
        public static final int Base_Widget_AppCompat_ImageButton = android.support.design.R.style.Base_Widget_AppCompat_ImageButton;
        public static final int Base_Widget_AppCompat_Light_ActionBar = com.facebook.stetho.R.style.Base_Widget_AppCompat_Light_ActionBar;
        public static final int Base_Widget_AppCompat_Light_ActionBar_Solid = com.facebook.stetho.R.style.Base_Widget_AppCompat_Light_ActionBar_Solid;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabBar = com.facebook.stetho.R.style.Base_Widget_AppCompat_Light_ActionBar_TabBar;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText = com.facebook.stetho.R.style.Base_Widget_AppCompat_Light_ActionBar_TabText;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse = com.facebook.stetho.R.style.Base_Widget_AppCompat_Light_ActionBar_TabText_Inverse;
        public static final int Base_Widget_AppCompat_Light_ActionBar_TabView = com.facebook.stetho.R.style.Base_Widget_AppCompat_Light_ActionBar_TabView;
        public static final int Base_Widget_AppCompat_Light_PopupMenu = com.facebook.stetho.R.style.Base_Widget_AppCompat_Light_PopupMenu;
        public static final int Base_Widget_AppCompat_Light_PopupMenu_Overflow = com.facebook.stetho.R.style.Base_Widget_AppCompat_Light_PopupMenu_Overflow;
        public static final int Base_Widget_AppCompat_ListMenuView = android.support.design.R.style.Base_Widget_AppCompat_ListMenuView;
        public static final int Base_Widget_AppCompat_ListPopupWindow = com.facebook.stetho.R.style.Base_Widget_AppCompat_ListPopupWindow;
        public static final int Base_Widget_AppCompat_ListView = com.facebook.stetho.R.style.Base_Widget_AppCompat_ListView;
        public static final int Base_Widget_AppCompat_ListView_DropDown = com.facebook.stetho.R.style.Base_Widget_AppCompat_ListView_DropDown;
        public static final int Base_Widget_AppCompat_ListView_Menu = com.facebook.stetho.R.style.Base_Widget_AppCompat_ListView_Menu;
        public static final int Base_Widget_AppCompat_PopupMenu = com.facebook.stetho.R.style.Base_Widget_AppCompat_PopupMenu;
        public static final int Base_Widget_AppCompat_PopupMenu_Overflow = com.facebook.stetho.R.style.Base_Widget_AppCompat_PopupMenu_Overflow;
        public static final int Base_Widget_AppCompat_PopupWindow = com.facebook.stetho.R.style.Base_Widget_AppCompat_PopupWindow;
        public static final int Base_Widget_AppCompat_ProgressBar = com.facebook.stetho.R.style.Base_Widget_AppCompat_ProgressBar;
        public static final int Base_Widget_AppCompat_ProgressBar_Horizontal = com.facebook.stetho.R.style.Base_Widget_AppCompat_ProgressBar_Horizontal;
        public static final int Base_Widget_AppCompat_RatingBar = com.facebook.stetho.R.style.Base_Widget_AppCompat_RatingBar;
        public static final int Base_Widget_AppCompat_RatingBar_Indicator = android.support.design.R.style.Base_Widget_AppCompat_RatingBar_Indicator;
        public static final int Base_Widget_AppCompat_RatingBar_Small = android.support.design.R.style.Base_Widget_AppCompat_RatingBar_Small;
        public static final int Base_Widget_AppCompat_SearchView = com.facebook.stetho.R.style.Base_Widget_AppCompat_SearchView;
        public static final int Base_Widget_AppCompat_SearchView_ActionBar = com.facebook.stetho.R.style.Base_Widget_AppCompat_SearchView_ActionBar;
        public static final int Base_Widget_AppCompat_SeekBar = android.support.design.R.style.Base_Widget_AppCompat_SeekBar;
        public static final int Base_Widget_AppCompat_SeekBar_Discrete = android.support.design.R.style.Base_Widget_AppCompat_SeekBar_Discrete;
        public static final int Base_Widget_AppCompat_Spinner = com.facebook.stetho.R.style.Base_Widget_AppCompat_Spinner;
        public static final int Base_Widget_AppCompat_Spinner_Underlined = com.facebook.stetho.R.style.Base_Widget_AppCompat_Spinner_Underlined;
        public static final int Base_Widget_AppCompat_TextView_SpinnerItem = com.facebook.stetho.R.style.Base_Widget_AppCompat_TextView_SpinnerItem;
        public static final int Base_Widget_AppCompat_Toolbar = com.facebook.stetho.R.style.Base_Widget_AppCompat_Toolbar;
        public static final int Base_Widget_AppCompat_Toolbar_Button_Navigation = com.facebook.stetho.R.style.Base_Widget_AppCompat_Toolbar_Button_Navigation;
        public static final int Base_Widget_Design_AppBarLayout = android.support.design.R.style.Base_Widget_Design_AppBarLayout;
        public static final int Base_Widget_Design_TabLayout = android.support.design.R.style.Base_Widget_Design_TabLayout;
        /**
         * An unqualified R here resolves to app.payment.R, because the file lives in that package
         * and imports no other type named R. The other entries in this class that use a bare
         * R.style resolve the same way.
         */
        public static final int CardView = R.style.CardView;
        public static final int CardView_Dark = android.support.v7.cardview.R.style.CardView_Dark;
        public static final int CardView_Light = android.support.v7.cardview.R.style.CardView_Light;
        public static final int ImageView = R.style.ImageView;
        public static final int InputEditText = R.style.InputEditText;
        public static final int InputImage = R.style.InputImage;
        public static final int Platform_AppCompat = com.facebook.stetho.R.style.Platform_AppCompat;
        public static final int Platform_AppCompat_Light = com.facebook.stetho.R.style.Platform_AppCompat_Light;
        public static final int Platform_ThemeOverlay_AppCompat = com.facebook.stetho.R.style.Platform_ThemeOverlay_AppCompat;
        public static final int Platform_ThemeOverlay_AppCompat_Dark = com.facebook.stetho.R.style.Platform_ThemeOverlay_AppCompat_Dark;
        public static final int Platform_ThemeOverlay_AppCompat_Light = com.facebook.stetho.R.style.Platform_ThemeOverlay_AppCompat_Light;
        public static final int Platform_V11_AppCompat = com.facebook.stetho.R.style.Platform_V11_AppCompat;
        public static final int Platform_V11_AppCompat_Light = com.facebook.stetho.R.style.Platform_V11_AppCompat_Light;
        public static final int Platform_V14_AppCompat = com.facebook.stetho.R.style.Platform_V14_AppCompat;
        public static final int Platform_V14_AppCompat_Light = com.facebook.stetho.R.style.Platform_V14_AppCompat_Light;
        public static final int Platform_V21_AppCompat = android.support.design.R.style.Platform_V21_AppCompat;
        public static final int Platform_V21_AppCompat_Light = android.support.design.R.style.Platform_V21_AppCompat_Light;
        public static final int Platform_V25_AppCompat = android.support.design.R.style.Platform_V25_AppCompat;
        public static final int Platform_V25_AppCompat_Light = android.support.design.R.style.Platform_V25_AppCompat_Light;
        public static final int Platform_Widget_AppCompat_Spinner = com.facebook.stetho.R.style.Platform_Widget_AppCompat_Spinner;
        public static final int RegisterInputEditText = R.style.RegisterInputEditText;
        public static final int RegisterInputImage = R.style.RegisterInputImage;
        public static final int RegisterPhoneInputEditText = R.style.RegisterPhoneInputEditText;
        public static final int RtlOverlay_DialogWindowTitle_AppCompat = com.facebook.stetho.R.style.RtlOverlay_DialogWindowTitle_AppCompat;
        public static final int RtlOverlay_Widget_AppCompat_ActionBar_TitleItem = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_ActionBar_TitleItem;
        public static final int RtlOverlay_Widget_AppCompat_DialogTitle_Icon = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_DialogTitle_Icon;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_InternalGroup;
        public static final int RtlOverlay_Widget_AppCompat_PopupMenuItem_Text = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_PopupMenuItem_Text;
        public static final int RtlOverlay_Widget_AppCompat_SearchView_MagIcon = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_SearchView_MagIcon;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1 = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon1;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2 = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Icon2;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Query = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Query;
        public static final int RtlOverlay_Widget_AppCompat_Search_DropDown_Text = com.facebook.stetho.R.style.RtlOverlay_Widget_AppCompat_Search_DropDown_Text;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton = android.support.design.R.style.RtlUnderlay_Widget_AppCompat_ActionButton;
        public static final int RtlUnderlay_Widget_AppCompat_ActionButton_Overflow = android.support.design.R.style.RtlUnderlay_Widget_AppCompat_ActionButton_Overflow;
        public static final int TextAppearance_AppCompat = com.facebook.stetho.R.style.TextAppearance_AppCompat;
        public static final int TextAppearance_AppCompat_Body1 = com.facebook.stetho.R.style.TextAppearance_AppCompat_Body1;
        public static final int TextAppearance_AppCompat_Body2 = com.facebook.stetho.R.style.TextAppearance_AppCompat_Body2;
        public static final int TextAppearance_AppCompat_Button = com.facebook.stetho.R.style.TextAppearance_AppCompat_Button;
        public static final int TextAppearance_AppCompat_Caption = com.facebook.stetho.R.style.TextAppearance_AppCompat_Caption;
        public static final int TextAppearance_AppCompat_Display1 = com.facebook.stetho.R.style.TextAppearance_AppCompat_Display1;
        public static final int TextAppearance_AppCompat_Display2 = com.facebook.stetho.R.style.TextAppearance_AppCompat_Display2;
        public static final int TextAppearance_AppCompat_Display3 = com.facebook.stetho.R.style.TextAppearance_AppCompat_Display3;
        public static final int TextAppearance_AppCompat_Display4 = com.facebook.stetho.R.style.TextAppearance_AppCompat_Display4;
        public static final int TextAppearance_AppCompat_Headline = com.facebook.stetho.R.style.TextAppearance_AppCompat_Headline;
        public static final int TextAppearance_AppCompat_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Inverse;
        public static final int TextAppearance_AppCompat_Large = com.facebook.stetho.R.style.TextAppearance_AppCompat_Large;
        public static final int TextAppearance_AppCompat_Large_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Large_Inverse;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = com.facebook.stetho.R.style.TextAppearance_AppCompat_Light_SearchResult_Subtitle;
        public static final int TextAppearance_AppCompat_Light_SearchResult_Title = com.facebook.stetho.R.style.TextAppearance_AppCompat_Light_SearchResult_Title;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = com.facebook.stetho.R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Large;
        public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = com.facebook.stetho.R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small;
        public static final int TextAppearance_AppCompat_Medium = com.facebook.stetho.R.style.TextAppearance_AppCompat_Medium;
        public static final int TextAppearance_AppCompat_Medium_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Medium_Inverse;
        public static final int TextAppearance_AppCompat_Menu = com.facebook.stetho.R.style.TextAppearance_AppCompat_Menu;
        public static final int TextAppearance_AppCompat_SearchResult_Subtitle = com.facebook.stetho.R.style.TextAppearance_AppCompat_SearchResult_Subtitle;
        public static final int TextAppearance_AppCompat_SearchResult_Title = com.facebook.stetho.R.style.TextAppearance_AppCompat_SearchResult_Title;
        public static final int TextAppearance_AppCompat_Small = com.facebook.stetho.R.style.TextAppearance_AppCompat_Small;
        public static final int TextAppearance_AppCompat_Small_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Small_Inverse;
        public static final int TextAppearance_AppCompat_Subhead = com.facebook.stetho.R.style.TextAppearance_AppCompat_Subhead;
        public static final int TextAppearance_AppCompat_Subhead_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Subhead_Inverse;
        public static final int TextAppearance_AppCompat_Title = com.facebook.stetho.R.style.TextAppearance_AppCompat_Title;
        public static final int TextAppearance_AppCompat_Title_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Title_Inverse;
        public static final int TextAppearance_AppCompat_Tooltip = android.support.design.R.style.TextAppearance_AppCompat_Tooltip;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionBar_Menu;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title;
        public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionMode_Subtitle;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionMode_Title;
        public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse;
        public static final int TextAppearance_AppCompat_Widget_Button = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_Button;
        public static final int TextAppearance_AppCompat_Widget_Button_Borderless_Colored = android.support.design.R.style.TextAppearance_AppCompat_Widget_Button_Borderless_Colored;
        public static final int TextAppearance_AppCompat_Widget_Button_Colored = android.support.design.R.style.TextAppearance_AppCompat_Widget_Button_Colored;
        public static final int TextAppearance_AppCompat_Widget_Button_Inverse = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_Button_Inverse;
        public static final int TextAppearance_AppCompat_Widget_DropDownItem = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_DropDownItem;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Header = android.support.design.R.style.TextAppearance_AppCompat_Widget_PopupMenu_Header;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_PopupMenu_Large;
        public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_PopupMenu_Small;
        public static final int TextAppearance_AppCompat_Widget_Switch = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_Switch;
        public static final int TextAppearance_AppCompat_Widget_TextView_SpinnerItem = com.facebook.stetho.R.style.TextAppearance_AppCompat_Widget_TextView_SpinnerItem;
        /**
         * The notification text appearances here and below come from the support v4 R class, the
         * third library source used in this table.
         */
        public static final int TextAppearance_Compat_Notification = android.support.v4.R.style.TextAppearance_Compat_Notification;
        public static final int TextAppearance_Compat_Notification_Info = android.support.v4.R.style.TextAppearance_Compat_Notification_Info;
        public static final int TextAppearance_Compat_Notification_Info_Media = android.support.v4.R.style.TextAppearance_Compat_Notification_Info_Media;
        public static final int TextAppearance_Compat_Notification_Line2 = android.support.v4.R.style.TextAppearance_Compat_Notification_Line2;
        public static final int TextAppearance_Compat_Notification_Line2_Media = android.support.v4.R.style.TextAppearance_Compat_Notification_Line2_Media;
        public static final int TextAppearance_Compat_Notification_Media = android.support.v4.R.style.TextAppearance_Compat_Notification_Media;
        public static final int TextAppearance_Compat_Notification_Time = android.support.v4.R.style.TextAppearance_Compat_Notification_Time;
        public static final int TextAppearance_Compat_Notification_Time_Media = android.support.v4.R.style.TextAppearance_Compat_Notification_Time_Media;
        public static final int TextAppearance_Compat_Notification_Title = android.support.v4.R.style.TextAppearance_Compat_Notification_Title;
        public static final int TextAppearance_Compat_Notification_Title_Media = android.support.v4.R.style.TextAppearance_Compat_Notification_Title_Media;
        public static final int TextAppearance_Design_CollapsingToolbar_Expanded = R.style.TextAppearance_Design_CollapsingToolbar_Expanded;
        public static final int TextAppearance_Design_Counter = android.support.design.R.style.TextAppearance_Design_Counter;
        public static final int TextAppearance_Design_Counter_Overflow = android.support.design.R.style.TextAppearance_Design_Counter_Overflow;
        public static final int TextAppearance_Design_Error = android.support.design.R.style.TextAppearance_Design_Error;
        public static final int TextAppearance_Design_Hint = android.support.design.R.style.TextAppearance_Design_Hint;
        public static final int TextAppearance_Design_Snackbar_Message = android.support.design.R.style.TextAppearance_Design_Snackbar_Message;
        public static final int TextAppearance_Design_Tab = R.style.TextAppearance_Design_Tab;
        public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = com.facebook.stetho.R.style.TextAppearance_Widget_AppCompat_ExpandedMenu_Item;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Subtitle = com.facebook.stetho.R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle;
        public static final int TextAppearance_Widget_AppCompat_Toolbar_Title = com.facebook.stetho.R.style.TextAppearance_Widget_AppCompat_Toolbar_Title;
        public static final int ThemeOverlay_AppCompat = com.facebook.stetho.R.style.ThemeOverlay_AppCompat;
        public static final int ThemeOverlay_AppCompat_ActionBar = com.facebook.stetho.R.style.ThemeOverlay_AppCompat_ActionBar;
        public static final int ThemeOverlay_AppCompat_Dark = com.facebook.stetho.R.style.ThemeOverlay_AppCompat_Dark;
        public static final int ThemeOverlay_AppCompat_Dark_ActionBar = com.facebook.stetho.R.style.ThemeOverlay_AppCompat_Dark_ActionBar;
        public static final int ThemeOverlay_AppCompat_Dialog = android.support.design.R.style.ThemeOverlay_AppCompat_Dialog;
        public static final int ThemeOverlay_AppCompat_Dialog_Alert = android.support.design.R.style.ThemeOverlay_AppCompat_Dialog_Alert;
        public static final int ThemeOverlay_AppCompat_Light = com.facebook.stetho.R.style.ThemeOverlay_AppCompat_Light;
        public static final int Theme_AppCompat = com.facebook.stetho.R.style.Theme_AppCompat;
        public static final int Theme_AppCompat_CompactMenu = com.facebook.stetho.R.style.Theme_AppCompat_CompactMenu;
        public static final int Theme_AppCompat_DayNight = android.support.design.R.style.Theme_AppCompat_DayNight;
        public static final int Theme_AppCompat_DayNight_DarkActionBar = android.support.design.R.style.Theme_AppCompat_DayNight_DarkActionBar;
        public static final int Theme_AppCompat_DayNight_Dialog = android.support.design.R.style.Theme_AppCompat_DayNight_Dialog;
        public static final int Theme_AppCompat_DayNight_DialogWhenLarge = android.support.design.R.style.Theme_AppCompat_DayNight_DialogWhenLarge;
        public static final int Theme_AppCompat_DayNight_Dialog_Alert = android.support.design.R.style.Theme_AppCompat_DayNight_Dialog_Alert;
        public static final int Theme_AppCompat_DayNight_Dialog_MinWidth = android.support.design.R.style.Theme_AppCompat_DayNight_Dialog_MinWidth;
        public static final int Theme_AppCompat_DayNight_NoActionBar = android.support.design.R.style.Theme_AppCompat_DayNight_NoActionBar;
        public static final int Theme_AppCompat_Dialog = com.facebook.stetho.R.style.Theme_AppCompat_Dialog;
        public static final int Theme_AppCompat_DialogWhenLarge = com.facebook.stetho.R.style.Theme_AppCompat_DialogWhenLarge;
        public static final int Theme_AppCompat_Dialog_Alert = com.facebook.stetho.R.style.Theme_AppCompat_Dialog_Alert;
        public static final int Theme_AppCompat_Dialog_MinWidth = com.facebook.stetho.R.style.Theme_AppCompat_Dialog_MinWidth;
        public static final int Theme_AppCompat_Light = com.facebook.stetho.R.style.Theme_AppCompat_Light;
        public static final int Theme_AppCompat_Light_DarkActionBar = com.facebook.stetho.R.style.Theme_AppCompat_Light_DarkActionBar;
        public static final int Theme_AppCompat_Light_Dialog = com.facebook.stetho.R.style.Theme_AppCompat_Light_Dialog;
        public static final int Theme_AppCompat_Light_DialogWhenLarge = com.facebook.stetho.R.style.Theme_AppCompat_Light_DialogWhenLarge;
        public static final int Theme_AppCompat_Light_Dialog_Alert = com.facebook.stetho.R.style.Theme_AppCompat_Light_Dialog_Alert;
        public static final int Theme_AppCompat_Light_Dialog_MinWidth = com.facebook.stetho.R.style.Theme_AppCompat_Light_Dialog_MinWidth;
        public static final int Theme_AppCompat_Light_NoActionBar = com.facebook.stetho.R.style.Theme_AppCompat_Light_NoActionBar;
        public static final int Theme_AppCompat_NoActionBar = com.facebook.stetho.R.style.Theme_AppCompat_NoActionBar;
        public static final int Theme_Design = android.support.design.R.style.Theme_Design;
        public static final int Theme_Design_BottomSheetDialog = android.support.design.R.style.Theme_Design_BottomSheetDialog;
        public static final int Theme_Design_Light = android.support.design.R.style.Theme_Design_Light;
        public static final int Theme_Design_Light_BottomSheetDialog = R.style.Theme_Design_Light_BottomSheetDialog;
        public static final int Theme_Design_Light_NoActionBar = android.support.design.R.style.Theme_Design_Light_NoActionBar;
        public static final int Theme_Design_NoActionBar = android.support.design.R.style.Theme_Design_NoActionBar;
        public static final int ToolbarTheme = R.style.ToolbarTheme;
        public static final int WhiteDrawerIconStyle = R.style.WhiteDrawerIconStyle;
        public static final int Widget_AppCompat_ActionBar = com.facebook.stetho.R.style.Widget_AppCompat_ActionBar;
        public static final int Widget_AppCompat_ActionBar_Solid = com.facebook.stetho.R.style.Widget_AppCompat_ActionBar_Solid;
        public static final int Widget_AppCompat_ActionBar_TabBar = com.facebook.stetho.R.style.Widget_AppCompat_ActionBar_TabBar;
        public static final int Widget_AppCompat_ActionBar_TabText = com.facebook.stetho.R.style.Widget_AppCompat_ActionBar_TabText;
        public static final int Widget_AppCompat_ActionBar_TabView = com.facebook.stetho.R.style.Widget_AppCompat_ActionBar_TabView;
        public static final int Widget_AppCompat_ActionButton = com.facebook.stetho.R.style.Widget_AppCompat_ActionButton;
        public static final int Widget_AppCompat_ActionButton_CloseMode = com.facebook.stetho.R.style.Widget_AppCompat_ActionButton_CloseMode;
        public static final int Widget_AppCompat_ActionButton_Overflow = com.facebook.stetho.R.style.Widget_AppCompat_ActionButton_Overflow;
        public static final int Widget_AppCompat_ActionMode = com.facebook.stetho.R.style.Widget_AppCompat_ActionMode;
        public static final int Widget_AppCompat_ActivityChooserView = com.facebook.stetho.R.style.Widget_AppCompat_ActivityChooserView;
        public static final int Widget_AppCompat_AutoCompleteTextView = com.facebook.stetho.R.style.Widget_AppCompat_AutoCompleteTextView;
        public static final int Widget_AppCompat_Button = com.facebook.stetho.R.style.Widget_AppCompat_Button;
        public static final int Widget_AppCompat_ButtonBar = com.facebook.stetho.R.style.Widget_AppCompat_ButtonBar;
        public static final int Widget_AppCompat_ButtonBar_AlertDialog = com.facebook.stetho.R.style.Widget_AppCompat_ButtonBar_AlertDialog;
        public static final int Widget_AppCompat_Button_Borderless = com.facebook.stetho.R.style.Widget_AppCompat_Button_Borderless;
        public static final int Widget_AppCompat_Button_Borderless_Colored = com.facebook.stetho.R.style.Widget_AppCompat_Button_Borderless_Colored;
        public static final int Widget_AppCompat_Button_ButtonBar_AlertDialog = com.facebook.stetho.R.style.Widget_AppCompat_Button_ButtonBar_AlertDialog;
        public static final int Widget_AppCompat_Button_Colored = com.facebook.stetho.R.style.Widget_AppCompat_Button_Colored;
        public static final int Widget_AppCompat_Button_Small = com.facebook.stetho.R.style.Widget_AppCompat_Button_Small;
        public static final int Widget_AppCompat_CompoundButton_CheckBox = com.facebook.stetho.R.style.Widget_AppCompat_CompoundButton_CheckBox;
        public static final int Widget_AppCompat_CompoundButton_RadioButton = com.facebook.stetho.R.style.Widget_AppCompat_CompoundButton_RadioButton;
        public static final int Widget_AppCompat_CompoundButton_Switch = com.facebook.stetho.R.style.Widget_AppCompat_CompoundButton_Switch;
        public static final int Widget_AppCompat_DrawerArrowToggle = com.facebook.stetho.R.style.Widget_AppCompat_DrawerArrowToggle;
        public static final int Widget_AppCompat_DropDownItem_Spinner = com.facebook.stetho.R.style.Widget_AppCompat_DropDownItem_Spinner;
        public static final int Widget_AppCompat_EditText = com.facebook.stetho.R.style.Widget_AppCompat_EditText;
        public static final int Widget_AppCompat_ImageButton = android.support.design.R.style.Widget_AppCompat_ImageButton;
        public static final int Widget_AppCompat_Light_ActionBar = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar;
        public static final int Widget_AppCompat_Light_ActionBar_Solid = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar_Solid;
        public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar_Solid_Inverse;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar_TabBar;
        public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar_TabBar_Inverse;
        public static final int Widget_AppCompat_Light_ActionBar_TabText = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar_TabText;
        public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar_TabText_Inverse;
        public static final int Widget_AppCompat_Light_ActionBar_TabView = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar_TabView;
        public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionBar_TabView_Inverse;
        public static final int Widget_AppCompat_Light_ActionButton = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionButton;
        public static final int Widget_AppCompat_Light_ActionButton_CloseMode = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionButton_CloseMode;
        public static final int Widget_AppCompat_Light_ActionButton_Overflow = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionButton_Overflow;
        public static final int Widget_AppCompat_Light_ActionMode_Inverse = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActionMode_Inverse;
        public static final int Widget_AppCompat_Light_ActivityChooserView = com.facebook.stetho.R.style.Widget_AppCompat_Light_ActivityChooserView;
        public static final int Widget_AppCompat_Light_AutoCompleteTextView = com.facebook.stetho.R.style.Widget_AppCompat_Light_AutoCompleteTextView;
        public static final int Widget_AppCompat_Light_DropDownItem_Spinner = com.facebook.stetho.R.style.Widget_AppCompat_Light_DropDownItem_Spinner;
        public static final int Widget_AppCompat_Light_ListPopupWindow = com.facebook.stetho.R.style.Widget_AppCompat_Light_ListPopupWindow;
        public static final int Widget_AppCompat_Light_ListView_DropDown = com.facebook.stetho.R.style.Widget_AppCompat_Light_ListView_DropDown;
        public static final int Widget_AppCompat_Light_PopupMenu = com.facebook.stetho.R.style.Widget_AppCompat_Light_PopupMenu;
        public static final int Widget_AppCompat_Light_PopupMenu_Overflow = com.facebook.stetho.R.style.Widget_AppCompat_Light_PopupMenu_Overflow;
        public static final int Widget_AppCompat_Light_SearchView = com.facebook.stetho.R.style.Widget_AppCompat_Light_SearchView;
        public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = com.facebook.stetho.R.style.Widget_AppCompat_Light_Spinner_DropDown_ActionBar;
        public static final int Widget_AppCompat_ListMenuView = android.support.design.R.style.Widget_AppCompat_ListMenuView;
        public static final int Widget_AppCompat_ListPopupWindow = com.facebook.stetho.R.style.Widget_AppCompat_ListPopupWindow;
        public static final int Widget_AppCompat_ListView = com.facebook.stetho.R.style.Widget_AppCompat_ListView;
        public static final int Widget_AppCompat_ListView_DropDown = com.facebook.stetho.R.style.Widget_AppCompat_ListView_DropDown;
        public static final int Widget_AppCompat_ListView_Menu = com.facebook.stetho.R.style.Widget_AppCompat_ListView_Menu;
        public static final int Widget_AppCompat_PopupMenu = com.facebook.stetho.R.style.Widget_AppCompat_PopupMenu;
        public static final int Widget_AppCompat_PopupMenu_Overflow = com.facebook.stetho.R.style.Widget_AppCompat_PopupMenu_Overflow;
        public static final int Widget_AppCompat_PopupWindow = com.facebook.stetho.R.style.Widget_AppCompat_PopupWindow;
        public static final int Widget_AppCompat_ProgressBar = com.facebook.stetho.R.style.Widget_AppCompat_ProgressBar;
        public static final int Widget_AppCompat_ProgressBar_Horizontal = com.facebook.stetho.R.style.Widget_AppCompat_ProgressBar_Horizontal;
        public static final int Widget_AppCompat_RatingBar = com.facebook.stetho.R.style.Widget_AppCompat_RatingBar;
        public static final int Widget_AppCompat_RatingBar_Indicator = android.support.design.R.style.Widget_AppCompat_RatingBar_Indicator;
        public static final int Widget_AppCompat_RatingBar_Small = android.support.design.R.style.Widget_AppCompat_RatingBar_Small;
        public static final int Widget_AppCompat_SearchView = com.facebook.stetho.R.style.Widget_AppCompat_SearchView;
        public static final int Widget_AppCompat_SearchView_ActionBar = com.facebook.stetho.R.style.Widget_AppCompat_SearchView_ActionBar;
        public static final int Widget_AppCompat_SeekBar = android.support.design.R.style.Widget_AppCompat_SeekBar;
        public static final int Widget_AppCompat_SeekBar_Discrete = android.support.design.R.style.Widget_AppCompat_SeekBar_Discrete;
        public static final int Widget_AppCompat_Spinner = com.facebook.stetho.R.style.Widget_AppCompat_Spinner;
        public static final int Widget_AppCompat_Spinner_DropDown = com.facebook.stetho.R.style.Widget_AppCompat_Spinner_DropDown;
        public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = com.facebook.stetho.R.style.Widget_AppCompat_Spinner_DropDown_ActionBar;
        public static final int Widget_AppCompat_Spinner_Underlined = com.facebook.stetho.R.style.Widget_AppCompat_Spinner_Underlined;
        public static final int Widget_AppCompat_TextView_SpinnerItem = com.facebook.stetho.R.style.Widget_AppCompat_TextView_SpinnerItem;
        public static final int Widget_AppCompat_Toolbar = com.facebook.stetho.R.style.Widget_AppCompat_Toolbar;
        public static final int Widget_AppCompat_Toolbar_Button_Navigation = com.facebook.stetho.R.style.Widget_AppCompat_Toolbar_Button_Navigation;
        public static final int Widget_Compat_NotificationActionContainer = android.support.v4.R.style.Widget_Compat_NotificationActionContainer;
        public static final int Widget_Compat_NotificationActionText = android.support.v4.R.style.Widget_Compat_NotificationActionText;
        public static final int Widget_Design_AppBarLayout = R.style.Widget_Design_AppBarLayout;
        public static final int Widget_Design_BottomNavigationView = R.style.Widget_Design_BottomNavigationView;
        public static final int Widget_Design_BottomSheet_Modal = android.support.design.R.style.Widget_Design_BottomSheet_Modal;
        public static final int Widget_Design_CollapsingToolbar = R.style.Widget_Design_CollapsingToolbar;
        public static final int Widget_Design_CoordinatorLayout = R.style.Widget_Design_CoordinatorLayout;
        public static final int Widget_Design_FloatingActionButton = R.style.Widget_Design_FloatingActionButton;
        public static final int Widget_Design_NavigationView = R.style.Widget_Design_NavigationView;
        public static final int Widget_Design_ScrimInsetsFrameLayout = R.style.Widget_Design_ScrimInsetsFrameLayout;
        public static final int Widget_Design_Snackbar = android.support.design.R.style.Widget_Design_Snackbar;
        public static final int Widget_Design_TabLayout = R.style.Widget_Design_TabLayout;
        public static final int Widget_Design_TextInputLayout = R.style.Widget_Design_TextInputLayout;
        public static final int actionbar_center_title = R.style.actionbar_center_title;
        public static final int actionbar_center_title_text = R.style.actionbar_center_title_text;
        public static final int date_picker_theme = R.style.date_picker_theme;
        public static final int pickTheme = R.style.pickTheme;
        /**
         * Half of the instance identity used by equals and hashCode. It may be null, and null
         * names are treated as equal to each other.
         */
        public String name;
        /**
         * The other half of the identity. Instances with equal names but different flags are
         * unequal and hash one apart.
         */
        public boolean enabled;

        static {
            // Static initializers run in textual order, so this assignment happens after every
            // field initializer above it. Any static code placed earlier in the class could not
            // read this field.
            AlertDialogCustom = R.style.AlertDialogCustom;
        }

        /**
         * Leaves name null and enabled false. Every instance created this way equals every other
         * one and hashes to 0.
         */
        public StyleKey() {
        }

        /**
         * Stores both values as given. A null name is allowed and is handled by equals and
         * hashCode.
         */
        public StyleKey(String name, boolean enabled) {
            this.name = name;
            this.enabled = enabled;
        }

        /**
         * Uses getClass rather than instanceof; the class is final, so the two tests agree.
         * Example: new StyleKey("a", true) equals another new StyleKey("a", true), but not new
         * StyleKey("a", false) or new StyleKey(null, true).
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            StyleKey styleKey = (StyleKey) obj;
            // The flag is compared first, so keys that differ there are rejected before any String
            // comparison.
            if (enabled != styleKey.enabled) {
                return false;
            }
            // Treats two null names as equal and a null name as unequal to any non-null one, so
            // equals never throws for a key without a name.
            return name != null ? name.equals(styleKey.name) : styleKey.name == null;
        }

        /**
         * Combines the same two fields that equals compares, so equal keys always hash equally.
         * Example: name "a" has String hash 97, which gives 31*97 + 1 = 3008 when enabled and 3007
         * when not. A null name contributes 0, giving 1 or 0.
         */
        @Override
        public final int hashCode() {
            return (31 * (name != null ? name.hashCode() : 0)) + (enabled ? 1 : 0);
        }
    }

    /**
     * Describes one kit with three public mutable strings. KitScanner uses identifier as the map
     * key. The static fields are a separate table of string resource IDs.
     */
    public static final class KitInfo {
        /**
         * Each string entry from here down copies the int of the same-named field in the R class
         * written before it. As in the other tables, the source package varies per line.
         */
        public static final int abc_action_bar_home_description = com.facebook.stetho.R.string.abc_action_bar_home_description;
        public static final int abc_action_bar_up_description = com.facebook.stetho.R.string.abc_action_bar_up_description;
        public static final int abc_action_menu_overflow_description = com.facebook.stetho.R.string.abc_action_menu_overflow_description;
        public static final int abc_action_mode_done = com.facebook.stetho.R.string.abc_action_mode_done;
        public static final int abc_activity_chooser_view_see_all = com.facebook.stetho.R.string.abc_activity_chooser_view_see_all;
        public static final int abc_activitychooserview_choose_application = com.facebook.stetho.R.string.abc_activitychooserview_choose_application;
        public static final int abc_capital_off = android.support.design.R.string.abc_capital_off;
        public static final int abc_capital_on = android.support.design.R.string.abc_capital_on;
        public static final int abc_font_family_body_1_material = android.support.design.R.string.abc_font_family_body_1_material;
        public static final int abc_font_family_body_2_material = android.support.design.R.string.abc_font_family_body_2_material;
        public static final int abc_font_family_button_material = android.support.design.R.string.abc_font_family_button_material;
        public static final int abc_font_family_caption_material = android.support.design.R.string.abc_font_family_caption_material;
        public static final int abc_font_family_display_1_material = android.support.design.R.string.abc_font_family_display_1_material;
        public static final int abc_font_family_display_2_material = android.support.design.R.string.abc_font_family_display_2_material;
        public static final int abc_font_family_display_3_material = android.support.design.R.string.abc_font_family_display_3_material;
        public static final int abc_font_family_display_4_material = android.support.design.R.string.abc_font_family_display_4_material;
        public static final int abc_font_family_headline_material = android.support.design.R.string.abc_font_family_headline_material;
        public static final int abc_font_family_menu_material = android.support.design.R.string.abc_font_family_menu_material;
        public static final int abc_font_family_subhead_material = android.support.design.R.string.abc_font_family_subhead_material;
        public static final int abc_font_family_title_material = android.support.design.R.string.abc_font_family_title_material;
        public static final int abc_search_hint = com.facebook.stetho.R.string.abc_search_hint;
        public static final int abc_searchview_description_clear = com.facebook.stetho.R.string.abc_searchview_description_clear;
        public static final int abc_searchview_description_query = com.facebook.stetho.R.string.abc_searchview_description_query;
        public static final int abc_searchview_description_search = com.facebook.stetho.R.string.abc_searchview_description_search;
        public static final int abc_searchview_description_submit = com.facebook.stetho.R.string.abc_searchview_description_submit;
        public static final int abc_searchview_description_voice = com.facebook.stetho.R.string.abc_searchview_description_voice;
        public static final int abc_shareactionprovider_share_with = com.facebook.stetho.R.string.abc_shareactionprovider_share_with;
        public static final int abc_shareactionprovider_share_with_application = com.facebook.stetho.R.string.abc_shareactionprovider_share_with_application;
        public static final int abc_toolbar_collapse_description = com.facebook.stetho.R.string.abc_toolbar_collapse_description;
        /**
         * A bare R here resolves to app.payment.R, the class in this file's own package.
         */
        public static final int app_name = R.string.app_name;
        public static final int appbar_scrolling_view_behavior = android.support.design.R.string.appbar_scrolling_view_behavior;
        public static final int bottom_sheet_behavior = android.support.design.R.string.bottom_sheet_behavior;
        public static final int character_counter_pattern = R.string.character_counter_pattern;
        /**
         * This field and the four pi_ fields below are blank finals, filled in by the static block
         * of this class instead of at their declarations.
         */
        public static final int no_network_connection;
        public static final int password_toggle_content_description = android.support.design.R.string.password_toggle_content_description;
        public static final int path_password_eye = android.support.design.R.string.path_password_eye;
        public static final int path_password_eye_mask_strike_through = android.support.design.R.string.path_password_eye_mask_strike_through;
        public static final int path_password_eye_mask_visible = android.support.design.R.string.path_password_eye_mask_visible;
        public static final int path_password_strike_through = android.support.design.R.string.path_password_strike_through;
        public static final int pi_ask_give_up_transacation;
        public static final int pi_not_installed;
        public static final int pi_old_version;
        public static final int pi_sdk_agree_terms;
        public static final int search_menu_title = android.support.design.R.string.search_menu_title;
        public static final int status_bar_notification_info_overflow = android.support.v4.R.string.status_bar_notification_info_overflow;
        /**
         * Serves as the map key in KitScanner. A second KitInfo with the same identifier replaces
         * the first in those maps.
         */
        public String identifier;
        /**
         * Required to be non-empty when read from a zip descriptor. The class-presence probe sets
         * it to a fixed placeholder string.
         */
        public String version;
        /**
         * Optional. It is null when a descriptor file has no build-type property, because the
         * value is passed through without a check.
         */
        public String type;

        static {
            // Runs after all the field initializers above it, and sets each of the five blank
            // finals exactly once, as Java requires.
            no_network_connection = R.string.no_network_connection;
            pi_ask_give_up_transacation = R.string.pi_ask_give_up_transacation;
            pi_not_installed = R.string.pi_not_installed;
            pi_old_version = R.string.pi_old_version;
            pi_sdk_agree_terms = R.string.pi_sdk_agree_terms;
        }

        /**
         * Leaves all three strings null. A KitInfo built this way and put in a map would have a
         * null key.
         */
        public KitInfo() {
        }

        /**
         * Stores the three values without validation. readKitInfo performs the emptiness checks
         * before calling it.
         */
        public KitInfo(String identifier, String version, String type) {
            this.identifier = identifier;
            this.version = version;
            this.type = type;
        }
    }

    /**
     * Raw Callable whose call() result is a Map from identifier to KitInfo, typed as Object. It
     * opens a file and reads the archive on the calling thread, so it blocks until the scan ends
     * or throws.
     */
    public static final class KitScanner implements Callable {
        /**
         * Blank final, assigned from R.raw.pi in the static block below. It takes no part in the
         * scanning methods of this class.
         */
        public static final int piappcomtw;

        static {
            // The only statement in this static block. It runs once, when the class is
            // initialized.
            piappcomtw = R.raw.pi;
        }

        /**
         * File-system path of the zip archive that loadFabricKits opens on each call. It stays
         * null with the no-arg constructor.
         */
        private String path;

        /**
         * With this constructor path stays null, so loadFabricKits, and with it call(), fails when
         * it tries to open the archive.
         */
        public KitScanner() {
        }

        /**
         * Stores the path without checking it. Whether the file exists or is a valid zip is only
         * found out inside call().
         */
        public KitScanner(String path) {
            this.path = path;
        }

        /**
         * Probes for one class by name. Class.forName also initializes the class it finds. If the
         * class is found, one fixed descriptor is recorded. The map is freshly allocated and holds
         * at most that one entry.
         */
        private static Map<String, KitInfo> loadBuiltInKits() {
            Map<String, KitInfo> hashMap = new HashMap<>();
            try {
                // A missing class raises ClassNotFoundException, which the catch below absorbs, so
                // the method returns an empty map. Errors such as a linkage failure are not
                // Exceptions; they pass through this catch and out of call().
                Class.forName("com.google.android.gms.ads.AdView");
                // Version and build type are fixed literals, not read from anywhere. The
                // identifier becomes the map key that a matching zip descriptor can later
                // override.
                KitInfo kitInfo = new KitInfo("com.google.firebase.firebase-ads", "0.0.0", "binary");
                hashMap.put(kitInfo.identifier, kitInfo);
                // Reached only when the probe succeeded and the entry was stored. It calls
                // Logger.log() with no arguments.
                Logger.log();
            } catch (Exception e) {
            }
            // Returned even when the probe fails. In that case it is empty, so putAll in call()
            // adds nothing.
            return hashMap;
        }

        /**
         * Collects one KitInfo per readable descriptor under the fabric/ prefix in the archive at
         * path. It reads entries in the order ZipFile.entries yields them, and closes the archive
         * before returning or throwing.
         */
        private Map<String, KitInfo> loadFabricKits() throws IOException {
            Map<String, KitInfo> hashMap = new HashMap<>();
            // Opened outside the try, so if the constructor fails (a missing or corrupt file gives
            // IOException, a null path gives NullPointerException) there is nothing to close and
            // the exception goes straight to call().
            ZipFile zipFile = new ZipFile(this.path);
            try {
                // Visits every entry in the archive, including directories and files unrelated to
                // kits. The prefix test below filters them.
                Enumeration entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    // The cast is needed because the raw Enumeration returns Object. ZipFile only
                    // yields ZipEntry instances, so it does not fail.
                    ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                    // kit descriptors are the entries inside the "fabric/" folder
                    if (zipEntry.getName().startsWith("fabric/") && zipEntry.getName().length() > 7) {
                        // Returns null when reading the entry hits an IOException, so that entry
                        // is skipped. An entry missing its identifier or version instead throws
                        // IllegalStateException, which ends the whole scan.
                        KitInfo readKitInfo = readKitInfo(zipEntry, zipFile);
                        if (readKitInfo != null) {
                            // Keys on identifier, so a later entry with the same identifier
                            // replaces an earlier one. The map's final content depends on entry
                            // order inside the archive.
                            hashMap.put(readKitInfo.identifier, readKitInfo);
                            // Called once for each kit that was stored; entries that were skipped
                            // do not reach it.
                            Logger.log();
                            Object[] objArr = {readKitInfo.identifier, readKitInfo.version};
                        }
                    }
                }
            } finally {
                // This runs whether or not the loop throws, and any exception from the loop still
                // propagates. A failure to close is ignored.
                try {
                    // Runs both after a normal loop and when the loop threw. Streams for
                    // individual entries are closed earlier, in readKitInfo, so only the archive
                    // itself is released here.
                    zipFile.close();
                } catch (IOException e) {
                }
            }
            // Reached only when every entry was processed without a runtime exception. Otherwise
            // the caller gets the exception and no partial map.
            return hashMap;
        }

        /**
         * Reads one archive entry as a Java properties file and turns it into a KitInfo. It
         * returns null on I/O failure and throws IllegalStateException when a required key is
         * missing or empty.
         */
        private static KitInfo readKitInfo(ZipEntry zipEntry, ZipFile zipFile) {
            InputStream inputStream = null;
            try {
                // Fails with IOException for an unreadable entry. In that case inputStream stays
                // null and control goes to the catch and the finally.
                inputStream = zipFile.getInputStream(zipEntry);
                Properties properties = new Properties();
                // The InputStream overload of Properties.load parses key=value or key:value lines
                // in ISO 8859-1 and skips lines starting with # or !. Bytes outside that encoding
                // are not decoded as UTF-8.
                properties.load(inputStream);
                // Each of the three getProperty calls returns null for an absent key. Only the
                // first two are checked before construction.
                String property = properties.getProperty("fabric-identifier");
                String property2 = properties.getProperty("fabric-version");
                String property3 = properties.getProperty("fabric-build-type");
                // TextUtils.isEmpty is true for both null and the empty string, so a key written
                // as fabric-version= with nothing after it counts as missing, just like an absent
                // key.
                if (!TextUtils.isEmpty(property) && !TextUtils.isEmpty(property2)) {
                    // Example: an entry with the lines fabric-identifier=a.b and
                    // fabric-version=1.0 and no build-type key gives KitInfo("a.b", "1.0", null).
                    return new KitInfo(property, property2, property3);
                }
                // This is a RuntimeException, not an IOException, so the catch below does not take
                // it. It passes through the finally, which closes the stream, then out of
                // loadFabricKits after the archive is closed, and out of call().
                throw new IllegalStateException("Invalid format of fabric file," + zipEntry.getName());
            } catch (IOException e) {
                Logger.log();
                zipEntry.getName();
                return null;
            } finally {
                // Runs on every path: success, IOException and IllegalStateException. It receives
                // null when getInputStream itself threw before inputStream was assigned.
                IoUtils.closeQuietly(inputStream);
            }
        }

        /**
         * Builds a new map on each call, so repeated calls rescan the archive and reprobe the
         * class instead of reusing earlier results.
         */
        @Override
        public final Object call() throws IOException {
            // Declared as a raw Map, so the returned object carries no generic type. Callers must
            // cast it to use it as a Map from String to KitInfo.
            Map hashMap = new HashMap<>();
            SystemClock.elapsedRealtime();
            // The probe result goes in first, so that it can be overwritten in the next step.
            hashMap.putAll(loadBuiltInKits());
            // putAll replaces values for keys already present, so a zip descriptor whose
            // identifier equals the probed one overrides the fixed 0.0.0 entry. An IOException
            // here propagates out of call() and the probe result is discarded with the rest of the
            // map.
            hashMap.putAll(loadFabricKits());
            Logger.log();
            SystemClock.elapsedRealtime();
            // Holds the probe entry, if any, merged with the zip entries. It is empty when neither
            // source produced a kit.
            return hashMap;
        }
    }

    /**
     * Pairs a Bitmap with a rotation in degrees and builds a Matrix that rotates the bitmap about
     * its center and moves the result back into a box starting at the origin. Its static fields
     * are a table of layout resource IDs.
     */
    public static final class RotatedBitmap {
        /**
         * Each layout entry from here down copies the int of the same-named field in the R class
         * written before the dot.
         */
        public static final int abc_action_bar_title_item = com.facebook.stetho.R.layout.abc_action_bar_title_item;
        public static final int abc_action_bar_up_container = com.facebook.stetho.R.layout.abc_action_bar_up_container;
        public static final int abc_action_menu_item_layout = com.facebook.stetho.R.layout.abc_action_menu_item_layout;
        public static final int abc_action_menu_layout = com.facebook.stetho.R.layout.abc_action_menu_layout;
        public static final int abc_action_mode_bar = com.facebook.stetho.R.layout.abc_action_mode_bar;
        public static final int abc_action_mode_close_item_material = com.facebook.stetho.R.layout.abc_action_mode_close_item_material;
        public static final int abc_activity_chooser_view = com.facebook.stetho.R.layout.abc_activity_chooser_view;
        public static final int abc_activity_chooser_view_list_item = com.facebook.stetho.R.layout.abc_activity_chooser_view_list_item;
        public static final int abc_alert_dialog_button_bar_material = android.support.design.R.layout.abc_alert_dialog_button_bar_material;
        public static final int abc_alert_dialog_material = com.facebook.stetho.R.layout.abc_alert_dialog_material;
        public static final int abc_alert_dialog_title_material = android.support.design.R.layout.abc_alert_dialog_title_material;
        public static final int abc_dialog_title_material = com.facebook.stetho.R.layout.abc_dialog_title_material;
        public static final int abc_expanded_menu_layout = com.facebook.stetho.R.layout.abc_expanded_menu_layout;
        public static final int abc_list_menu_item_checkbox = com.facebook.stetho.R.layout.abc_list_menu_item_checkbox;
        public static final int abc_list_menu_item_icon = com.facebook.stetho.R.layout.abc_list_menu_item_icon;
        public static final int abc_list_menu_item_layout = com.facebook.stetho.R.layout.abc_list_menu_item_layout;
        public static final int abc_list_menu_item_radio = com.facebook.stetho.R.layout.abc_list_menu_item_radio;
        public static final int abc_popup_menu_header_item_layout = android.support.design.R.layout.abc_popup_menu_header_item_layout;
        public static final int abc_popup_menu_item_layout = com.facebook.stetho.R.layout.abc_popup_menu_item_layout;
        public static final int abc_screen_content_include = com.facebook.stetho.R.layout.abc_screen_content_include;
        public static final int abc_screen_simple = com.facebook.stetho.R.layout.abc_screen_simple;
        public static final int abc_screen_simple_overlay_action_mode = com.facebook.stetho.R.layout.abc_screen_simple_overlay_action_mode;
        public static final int abc_screen_toolbar = com.facebook.stetho.R.layout.abc_screen_toolbar;
        public static final int abc_search_dropdown_item_icons_2line = com.facebook.stetho.R.layout.abc_search_dropdown_item_icons_2line;
        public static final int abc_search_view = com.facebook.stetho.R.layout.abc_search_view;
        public static final int abc_select_dialog_material = com.facebook.stetho.R.layout.abc_select_dialog_material;
        /**
         * Blank finals like this one and the next are assigned in the static block below instead
         * of at their declarations.
         */
        public static final int activity_sdk_payment_ui;
        public static final int activity_sdk_terms;
        public static final int design_bottom_navigation_item = R.layout.design_bottom_navigation_item;
        public static final int design_bottom_sheet_dialog = R.layout.design_bottom_sheet_dialog;
        public static final int design_layout_snackbar = R.layout.design_layout_snackbar;
        public static final int design_layout_snackbar_include = R.layout.design_layout_snackbar_include;
        public static final int design_layout_tab_icon = R.layout.design_layout_tab_icon;
        public static final int design_layout_tab_text = R.layout.design_layout_tab_text;
        public static final int design_menu_item_action_area = android.support.design.R.layout.design_menu_item_action_area;
        public static final int design_navigation_item = R.layout.design_navigation_item;
        public static final int design_navigation_item_header = R.layout.design_navigation_item_header;
        public static final int design_navigation_item_separator = R.layout.design_navigation_item_separator;
        public static final int design_navigation_item_subheader = R.layout.design_navigation_item_subheader;
        public static final int design_navigation_menu = R.layout.design_navigation_menu;
        public static final int design_navigation_menu_item = R.layout.design_navigation_menu_item;
        public static final int design_text_input_password_icon = R.layout.design_text_input_password_icon;
        /**
         * The notification layouts here and below are taken from the support v4 R class.
         */
        public static final int notification_action = android.support.v4.R.layout.notification_action;
        public static final int notification_action_tombstone = android.support.v4.R.layout.notification_action_tombstone;
        public static final int notification_media_action = android.support.v4.R.layout.notification_media_action;
        public static final int notification_media_cancel_action = android.support.v4.R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = android.support.v4.R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom = android.support.v4.R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow = android.support.v4.R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom = android.support.v4.R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = android.support.v4.R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = android.support.v4.R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media = android.support.v4.R.layout.notification_template_lines_media;
        public static final int notification_template_media = android.support.v4.R.layout.notification_template_media;
        public static final int notification_template_media_custom = android.support.v4.R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer = android.support.v4.R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = android.support.v4.R.layout.notification_template_part_time;
        public static final int select_dialog_item_material = com.facebook.stetho.R.layout.select_dialog_item_material;
        public static final int select_dialog_multichoice_material = com.facebook.stetho.R.layout.select_dialog_multichoice_material;
        public static final int select_dialog_singlechoice_material = com.facebook.stetho.R.layout.select_dialog_singlechoice_material;
        public static final int support_simple_spinner_dropdown_item = com.facebook.stetho.R.layout.support_simple_spinner_dropdown_item;
        public static final int tooltip = android.support.design.R.layout.tooltip;
        public static final int view_base_activity = R.layout.view_base_activity;
        public static final int view_toolbar = R.layout.view_toolbar;
        /**
         * Public and mutable, so callers can swap the bitmap after construction. rotationMatrix
         * reads its current size on each call.
         */
        public Bitmap bitmap;
        /**
         * The constructor reduces this to the range -359..359, but the field is public. A value
         * written directly, such as 450, is used as is, and because 450/90 = 5 is odd it still
         * swaps the dimensions correctly.
         */
        public int rotation;

        static {
            // Assigns the two blank layout IDs once, during class initialization, after all the
            // field initializers above.
            activity_sdk_payment_ui = R.layout.activity_sdk_payment_ui;
            activity_sdk_terms = R.layout.activity_sdk_terms;
        }

        /**
         * Leaves bitmap null and rotation 0, so rotationMatrix returns an identity matrix for such
         * an instance.
         */
        public RotatedBitmap() {
        }

        public RotatedBitmap(Bitmap bitmap, int rotation) {
            this.bitmap = bitmap;
            // Java's % keeps the sign of the dividend: 450 becomes 90, 720 becomes 0, and -90
            // stays -90. Angles that are not multiples of 90, such as 45, pass through unchanged.
            this.rotation = rotation % 360;
        }

        /**
         * Builds a new Matrix on each call. Example: a 100x60 bitmap at rotation 90 is moved by
         * (-50, -30) so its center sits at the origin, rotated 90 degrees, then moved by (30, 50),
         * so the rotated image fills a 60x100 box starting at (0, 0).
         */
        public final Matrix rotationMatrix() {
            Matrix matrix = new Matrix();
            // With no bitmap, or a zero rotation (which includes 360 after the constructor's
            // reduction), the matrix stays identity and the bitmap is drawn unchanged.
            if (!(this.bitmap == null || this.rotation == 0)) {
                // preTranslate makes this step apply first to each point, before the rotation
                // added by postRotate. Integer division truncates, so a 101-pixel-wide bitmap is
                // moved by 50 rather than 50.5, leaving a half-pixel offset.
                matrix.preTranslate((float) (-(this.bitmap.getWidth() / 2)), (float) (-(this.bitmap.getHeight() / 2)));
                // postRotate appends the rotation after the centering step. The next call appends
                // the final translation after it, so the order is: center, rotate, move back.
                matrix.postRotate((float) this.rotation);
                // an odd number of quarter turns swaps width and height
                matrix.postTranslate((float) (((this.rotation / 90) % 2 != 0 ? this.bitmap.getHeight() : this.bitmap.getWidth()) / 2), (float) (((this.rotation / 90) % 2 != 0 ? this.bitmap.getWidth() : this.bitmap.getHeight()) / 2));
            }
            // For -90, -90/90 = -1 and -1 % 2 = -1, which is nonzero, so the dimensions still
            // swap. For 45, 45/90 = 0, so no swap happens and the corners of the rotated image
            // extend past the original width and height box.
            return matrix;
        }
    }

    /**
     * simple utility class for processing image size
     */
    public static final class ImageSize implements Comparable {
        /**
         * These IDs are static and have no link to the width and height of an instance. Each
         * copies the same-named field from the R class written before the dot.
         */
        public static final int action0 = android.support.v4.R.id.action0;
        public static final int action_bar = com.facebook.stetho.R.id.action_bar;
        public static final int action_bar_activity_content = com.facebook.stetho.R.id.action_bar_activity_content;
        public static final int action_bar_container = com.facebook.stetho.R.id.action_bar_container;
        public static final int action_bar_root = com.facebook.stetho.R.id.action_bar_root;
        public static final int action_bar_spinner = com.facebook.stetho.R.id.action_bar_spinner;
        public static final int action_bar_subtitle = com.facebook.stetho.R.id.action_bar_subtitle;
        public static final int action_bar_title = com.facebook.stetho.R.id.action_bar_title;
        public static final int action_container = android.support.v4.R.id.action_container;
        public static final int action_context_bar = com.facebook.stetho.R.id.action_context_bar;
        public static final int action_divider = android.support.v4.R.id.action_divider;
        public static final int action_image = android.support.v4.R.id.action_image;
        public static final int action_menu_divider = com.facebook.stetho.R.id.action_menu_divider;
        public static final int action_menu_presenter = com.facebook.stetho.R.id.action_menu_presenter;
        public static final int action_mode_bar = com.facebook.stetho.R.id.action_mode_bar;
        public static final int action_mode_bar_stub = com.facebook.stetho.R.id.action_mode_bar_stub;
        public static final int action_mode_close_button = com.facebook.stetho.R.id.action_mode_close_button;
        public static final int action_text = android.support.v4.R.id.action_text;
        /**
         * A bare R here resolves to app.payment.R, the class in this file's own package.
         */
        public static final int actionbar_logo = R.id.actionbar_logo;
        public static final int actionbar_right = R.id.actionbar_right;
        public static final int actionbar_title = R.id.actionbar_title;
        public static final int actions = android.support.v4.R.id.actions;
        public static final int activity_chooser_view_content = com.facebook.stetho.R.id.activity_chooser_view_content;
        public static final int add = android.support.design.R.id.add;
        public static final int alertTitle = com.facebook.stetho.R.id.alertTitle;
        public static final int all = R.id.all;
        public static final int async = android.support.v4.R.id.async;
        public static final int auto = android.support.design.R.id.auto;
        public static final int blocking = android.support.v4.R.id.blocking;
        public static final int bottom = android.support.design.R.id.bottom;
        public static final int btn_bottom = R.id.btn_bottom;
        public static final int btn_pay;
        public static final int buttonPanel = com.facebook.stetho.R.id.buttonPanel;
        public static final int cancel_action = android.support.v4.R.id.cancel_action;
        public static final int center = android.support.design.R.id.center;
        public static final int center_area = R.id.center_area;
        /**
         * Entries such as this one come from the constraint-layout library's R class, a fourth
         * source in this table.
         */
        public static final int chains = android.support.constraint.R.id.chains;
        public static final int checkbox = com.facebook.stetho.R.id.checkbox;
        public static final int chronometer = android.support.v4.R.id.chronometer;
        public static final int confirm_order_appbar_layout = R.id.confirm_order_appbar_layout;
        public static final int container = android.support.design.R.id.container;
        public static final int contentPanel = com.facebook.stetho.R.id.contentPanel;
        public static final int content_frame = R.id.content_frame;
        public static final int coordinator = R.id.coordinator;
        public static final int create_card = R.id.create_card;
        public static final int custom = com.facebook.stetho.R.id.custom;
        public static final int customPanel = com.facebook.stetho.R.id.customPanel;
        public static final int decor_content_parent = com.facebook.stetho.R.id.decor_content_parent;
        public static final int default_activity_button = com.facebook.stetho.R.id.default_activity_button;
        public static final int design_bottom_sheet = R.id.design_bottom_sheet;
        public static final int design_menu_item_action_area = android.support.design.R.id.design_menu_item_action_area;
        public static final int design_menu_item_action_area_stub = R.id.design_menu_item_action_area_stub;
        public static final int design_menu_item_text = R.id.design_menu_item_text;
        public static final int design_navigation_view = android.support.design.R.id.design_navigation_view;
        public static final int edit_query = com.facebook.stetho.R.id.edit_query;
        public static final int end = com.facebook.stetho.R.id.end;
        public static final int end_padder = android.support.v4.R.id.end_padder;
        public static final int et_cvv;
        public static final int et_edit_card;
        public static final int et_expired_date;
        public static final int et_mobile;
        public static final int expand_activities_button = com.facebook.stetho.R.id.expand_activities_button;
        public static final int expanded_menu = com.facebook.stetho.R.id.expanded_menu;
        public static final int fill = android.support.design.R.id.fill;
        public static final int fixed = android.support.design.R.id.fixed;
        public static final int forever = android.support.v4.R.id.forever;
        public static final int ghost_view = android.support.design.R.id.ghost_view;
        public static final int home = com.facebook.stetho.R.id.home;
        public static final int ib_i_agree;
        public static final int icon = android.support.v4.R.id.icon;
        public static final int icon_group = android.support.v4.R.id.icon_group;
        public static final int image = com.facebook.stetho.R.id.image;
        public static final int info = android.support.v4.R.id.info;
        public static final int italic = android.support.v4.R.id.italic;
        public static final int item_touch_helper_previous_elevation = android.support.design.R.id.item_touch_helper_previous_elevation;
        public static final int iv_prefix_image;
        public static final int largeLabel = R.id.largeLabel;
        public static final int layout_expired_date;
        public static final int left = android.support.design.R.id.left;
        public static final int line1 = android.support.v4.R.id.line1;
        public static final int line3 = android.support.v4.R.id.line3;
        public static final int listMode = com.facebook.stetho.R.id.listMode;
        public static final int list_item = com.facebook.stetho.R.id.list_item;
        public static final int ll_card_num = R.id.ll_card_num;
        public static final int ll_expiry = R.id.ll_expiry;
        public static final int ll_i_agree;
        public static final int ll_mobile = R.id.ll_mobile;
        public static final int masked = android.support.design.R.id.masked;
        public static final int media_actions = android.support.v4.R.id.media_actions;
        public static final int message = android.support.design.R.id.message;
        public static final int mini = android.support.design.R.id.mini;
        public static final int money_signed = R.id.money_signed;
        public static final int multiply = com.facebook.stetho.R.id.multiply;
        public static final int navigation_header_container = android.support.design.R.id.navigation_header_container;
        public static final int none = com.facebook.stetho.R.id.none;
        public static final int normal = android.support.v4.R.id.normal;
        public static final int notification_background = android.support.v4.R.id.notification_background;
        public static final int notification_main_column = android.support.v4.R.id.notification_main_column;
        public static final int notification_main_column_container = android.support.v4.R.id.notification_main_column_container;
        public static final int packed = android.support.constraint.R.id.packed;
        public static final int parallax = android.support.design.R.id.parallax;
        public static final int parent = android.support.constraint.R.id.parent;
        public static final int parentPanel = com.facebook.stetho.R.id.parentPanel;
        public static final int parent_matrix = android.support.design.R.id.parent_matrix;
        public static final int pin = android.support.design.R.id.pin;
        public static final int progress_circular = com.facebook.stetho.R.id.progress_circular;
        public static final int progress_horizontal = com.facebook.stetho.R.id.progress_horizontal;
        public static final int radio = com.facebook.stetho.R.id.radio;
        public static final int right = android.support.design.R.id.right;
        public static final int right_icon = android.support.v4.R.id.right_icon;
        public static final int right_side = android.support.v4.R.id.right_side;
        public static final int save_image_matrix = android.support.design.R.id.save_image_matrix;
        public static final int save_non_transition_alpha = android.support.design.R.id.save_non_transition_alpha;
        public static final int save_scale_type = android.support.design.R.id.save_scale_type;
        public static final int screen = com.facebook.stetho.R.id.screen;
        public static final int scrollIndicatorDown = android.support.design.R.id.scrollIndicatorDown;
        public static final int scrollIndicatorUp = android.support.design.R.id.scrollIndicatorUp;
        public static final int scrollView = com.facebook.stetho.R.id.scrollView;
        public static final int scrollable = android.support.design.R.id.scrollable;
        public static final int search_badge = com.facebook.stetho.R.id.search_badge;
        public static final int search_bar = com.facebook.stetho.R.id.search_bar;
        public static final int search_button = com.facebook.stetho.R.id.search_button;
        public static final int search_close_btn = com.facebook.stetho.R.id.search_close_btn;
        public static final int search_edit_frame = com.facebook.stetho.R.id.search_edit_frame;
        public static final int search_go_btn = com.facebook.stetho.R.id.search_go_btn;
        public static final int search_mag_icon = com.facebook.stetho.R.id.search_mag_icon;
        public static final int search_plate = com.facebook.stetho.R.id.search_plate;
        public static final int search_src_text = com.facebook.stetho.R.id.search_src_text;
        public static final int search_voice_btn = com.facebook.stetho.R.id.search_voice_btn;
        public static final int select_dialog_listview = com.facebook.stetho.R.id.select_dialog_listview;
        public static final int shortcut = com.facebook.stetho.R.id.shortcut;
        public static final int smallLabel = R.id.smallLabel;
        public static final int snackbar_action = R.id.snackbar_action;
        public static final int snackbar_text = R.id.snackbar_text;
        public static final int spacer = android.support.design.R.id.spacer;
        public static final int split_action_bar = com.facebook.stetho.R.id.split_action_bar;
        public static final int spread = android.support.constraint.R.id.spread;
        public static final int spread_inside = android.support.constraint.R.id.spread_inside;
        public static final int src_atop = com.facebook.stetho.R.id.src_atop;
        public static final int src_in = com.facebook.stetho.R.id.src_in;
        public static final int src_over = com.facebook.stetho.R.id.src_over;
        public static final int start = android.support.design.R.id.start;
        public static final int status_bar_latest_event_content = android.support.v4.R.id.status_bar_latest_event_content;
        public static final int submenuarrow = android.support.design.R.id.submenuarrow;
        public static final int submit_area = com.facebook.stetho.R.id.submit_area;
        public static final int tabMode = com.facebook.stetho.R.id.tabMode;
        public static final int tag_transition_group = android.support.v4.R.id.tag_transition_group;
        public static final int terms_webview;
        public static final int text = android.support.v4.R.id.text;
        public static final int text2 = android.support.v4.R.id.text2;
        public static final int textSpacerNoButtons = com.facebook.stetho.R.id.textSpacerNoButtons;
        public static final int textSpacerNoTitle = android.support.design.R.id.textSpacerNoTitle;
        public static final int text_input_password_toggle = android.support.design.R.id.text_input_password_toggle;
        public static final int textinput_counter = R.id.textinput_counter;
        public static final int textinput_error = R.id.textinput_error;
        public static final int time = android.support.v4.R.id.time;
        public static final int title = android.support.v4.R.id.title;
        public static final int titleDividerNoCustom = android.support.design.R.id.titleDividerNoCustom;
        public static final int title_template = com.facebook.stetho.R.id.title_template;
        public static final int toolbar;
        public static final int top = android.support.design.R.id.top;
        public static final int topPanel = com.facebook.stetho.R.id.topPanel;
        public static final int touch_outside = R.id.touch_outside;
        public static final int transition_current_scene = android.support.design.R.id.transition_current_scene;
        public static final int transition_layout_save = android.support.design.R.id.transition_layout_save;
        public static final int transition_position = android.support.design.R.id.transition_position;
        public static final int transition_scene_layoutid_cache = android.support.design.R.id.transition_scene_layoutid_cache;
        public static final int transition_transform = android.support.design.R.id.transition_transform;
        public static final int tv_agree;
        public static final int tv_card_num = R.id.tv_card_num;
        public static final int tv_mobile = R.id.tv_mobile;
        public static final int tv_money;
        public static final int tv_sdk_btn;
        public static final int uniform = android.support.design.R.id.uniform;
        public static final int up = com.facebook.stetho.R.id.up;
        public static final int view_offset_helper = R.id.view_offset_helper;
        public static final int visible = android.support.design.R.id.visible;
        public static final int wrap = android.support.constraint.R.id.wrap;
        public static final int wrap_content = com.facebook.stetho.R.id.wrap_content;
        /**
         * The second factor in area comparisons and the divisor in the else branch of centerCrop
         * and fitCenter. A zero height there throws ArithmeticException.
         */
        public int height;
        /**
         * The divisor in the first branch of centerCrop and fitCenter. A zero width reaching that
         * branch throws ArithmeticException.
         */
        public int width;

        static {
            // Fills every blank-final ID declared above. toolbar is the one taken from the Google
            // Play services R class, rather than from this package's R.
            btn_pay = R.id.btn_pay;
            et_cvv = R.id.et_cvv;
            et_edit_card = R.id.et_edit_card;
            et_expired_date = R.id.et_expired_date;
            et_mobile = R.id.et_mobile;
            ib_i_agree = R.id.ib_i_agree;
            iv_prefix_image = R.id.iv_prefix_image;
            layout_expired_date = R.id.layout_expired_date;
            ll_i_agree = R.id.ll_i_agree;
            terms_webview = R.id.terms_webview;
            // Unlike its neighbours in this block, this value comes from com.google.android.gms.R,
            // not app.payment.R.
            toolbar = com.google.android.gms.R.id.toolbar;
            tv_agree = R.id.tv_agree;
            tv_money = R.id.tv_money;
            tv_sdk_btn = R.id.tv_sdk_btn;
        }

        /**
         * Leaves both dimensions 0. Calling centerCrop or fitCenter on such a size divides by zero
         * when the target dimensions are non-negative.
         */
        public ImageSize() {
        }

        /**
         * Stores the values without range checks. Negative values flip the comparisons in
         * centerCrop and fitCenter.
         */
        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Compares aspect ratios by cross-multiplying in int, which needs no floating point. If
         * this size is at most as wide relative to its height as the target, the result keeps the
         * target width and scales the height. Otherwise it keeps the target height and scales the
         * width, so the result covers the target. Example: 400x300 against 200x200 gives
         * 80000 <= 60000, which is false, so the result is 266x200, since 400*200/300 = 266.67
         * truncated. Example: 300x400 against 200x200 gives 200x266.
         */
        public final ImageSize centerCrop(ImageSize imageSize) {
            // Both products are int, so the comparison is only valid while width times height of
            // either size stays within int range. Beyond that the products wrap around and the
            // wrong branch can be chosen.
            if (width * imageSize.height <= imageSize.width * height) {
                // The scaled height truncates toward zero. Example: 3x7 against 10x10 gives 30 <=
                // 70, so the result is 10 by 70/3 = 23.
                return new ImageSize(imageSize.width, (height * imageSize.width) / width);
            }
            // Reached only when this size is wider relative to its height than the target.
            // Example: 7x3 against 10x10 gives 70/3 = 23 by 10.
            return new ImageSize((width * imageSize.height) / height, imageSize.height);
        }

        /**
         * Same arithmetic as centerCrop with the comparison reversed, so the result fits inside
         * the target. Example: 400x300 against 200x200 gives 80000 >= 60000, so the result is
         * 200x150. When the aspect ratios are equal, both methods take the first branch and return
         * the target width: 400x300 against 200x150 gives 200x150.
         */
        public final ImageSize fitCenter(ImageSize imageSize) {
            // Uses the same int products as centerCrop, with the same limit on their range. Only
            // the direction of the test differs.
            if (width * imageSize.height >= imageSize.width * height) {
                // Example: 7x3 against 10x10 gives 70 >= 30, so the result is 10 by 30/7 = 4,
                // which fits inside the target.
                return new ImageSize(imageSize.width, (height * imageSize.width) / width);
            }
            // Example: 3x7 against 10x10 gives 30 >= 70, which is false, so the result is 30/7 = 4
            // by 10.
            return new ImageSize((width * imageSize.height) / height, imageSize.height);
        }

        @Override
        public final String toString() {
            return width + "x" + height;
        }

        /**
         * Two sizes are equal only when both dimensions match exactly. The class is final, so the
         * getClass test agrees with an instanceof test.
         */
        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ImageSize sizeVar = (ImageSize) obj;
            return width == sizeVar.width && height == sizeVar.height;
        }

        @Override
        public final int hashCode() {
            return (31 * width) + height;
        }

        @Override
        public final int compareTo(@NonNull Object obj) {
            ImageSize sizeVar = (ImageSize) obj;
            // The area is an int product, so sizes whose product exceeds Integer.MAX_VALUE wrap
            // around and sort incorrectly.
            int i = height * width;
            int i2 = sizeVar.height * sizeVar.width;
            // Returns only -1, 0 or 1 rather than the difference of the areas, so the result
            // cannot overflow even when the areas are far apart.
            if (i2 < i) {
                return 1;
            }
            if (i2 > i) {
                return -1;
            }
            // Equal areas compare as 0 even when the shapes differ: 400x300 and 200x600 both give
            // 120000. A TreeSet or TreeMap keyed on ImageSize keeps only one of them, although
            // equals says they differ.
            return 0;
        }
    }

    /**
     * use the fixed data ModelLoader
     */
    public static final class FixedLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R> {
        /**
         * Drawable IDs copied from several R classes. They are static and have no effect on the
         * loader, transcoder and converter held by each instance.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = com.facebook.stetho.R.drawable.abc_ab_share_pack_mtrl_alpha;
        public static final int abc_action_bar_item_background_material = com.facebook.stetho.R.drawable.abc_action_bar_item_background_material;
        public static final int abc_btn_borderless_material = com.facebook.stetho.R.drawable.abc_btn_borderless_material;
        public static final int abc_btn_check_material = com.facebook.stetho.R.drawable.abc_btn_check_material;
        public static final int abc_btn_check_to_on_mtrl_000 = com.facebook.stetho.R.drawable.abc_btn_check_to_on_mtrl_000;
        public static final int abc_btn_check_to_on_mtrl_015 = com.facebook.stetho.R.drawable.abc_btn_check_to_on_mtrl_015;
        public static final int abc_btn_colored_material = com.facebook.stetho.R.drawable.abc_btn_colored_material;
        public static final int abc_btn_default_mtrl_shape = com.facebook.stetho.R.drawable.abc_btn_default_mtrl_shape;
        public static final int abc_btn_radio_material = com.facebook.stetho.R.drawable.abc_btn_radio_material;
        public static final int abc_btn_radio_to_on_mtrl_000 = com.facebook.stetho.R.drawable.abc_btn_radio_to_on_mtrl_000;
        public static final int abc_btn_radio_to_on_mtrl_015 = com.facebook.stetho.R.drawable.abc_btn_radio_to_on_mtrl_015;
        public static final int abc_btn_switch_to_on_mtrl_00001 = com.facebook.stetho.R.drawable.abc_btn_switch_to_on_mtrl_00001;
        public static final int abc_btn_switch_to_on_mtrl_00012 = com.facebook.stetho.R.drawable.abc_btn_switch_to_on_mtrl_00012;
        public static final int abc_cab_background_internal_bg = com.facebook.stetho.R.drawable.abc_cab_background_internal_bg;
        public static final int abc_cab_background_top_material = com.facebook.stetho.R.drawable.abc_cab_background_top_material;
        public static final int abc_cab_background_top_mtrl_alpha = com.facebook.stetho.R.drawable.abc_cab_background_top_mtrl_alpha;
        public static final int abc_control_background_material = com.facebook.stetho.R.drawable.abc_control_background_material;
        public static final int abc_dialog_material_background = android.support.design.R.drawable.abc_dialog_material_background;
        public static final int abc_edit_text_material = com.facebook.stetho.R.drawable.abc_edit_text_material;
        public static final int abc_ic_ab_back_material = android.support.design.R.drawable.abc_ic_ab_back_material;
        public static final int abc_ic_arrow_drop_right_black_24dp = android.support.design.R.drawable.abc_ic_arrow_drop_right_black_24dp;
        public static final int abc_ic_clear_material = android.support.design.R.drawable.abc_ic_clear_material;
        public static final int abc_ic_commit_search_api_mtrl_alpha = com.facebook.stetho.R.drawable.abc_ic_commit_search_api_mtrl_alpha;
        public static final int abc_ic_go_search_api_material = android.support.design.R.drawable.abc_ic_go_search_api_material;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = com.facebook.stetho.R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
        public static final int abc_ic_menu_cut_mtrl_alpha = com.facebook.stetho.R.drawable.abc_ic_menu_cut_mtrl_alpha;
        public static final int abc_ic_menu_overflow_material = android.support.design.R.drawable.abc_ic_menu_overflow_material;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = com.facebook.stetho.R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
        public static final int abc_ic_menu_selectall_mtrl_alpha = com.facebook.stetho.R.drawable.abc_ic_menu_selectall_mtrl_alpha;
        public static final int abc_ic_menu_share_mtrl_alpha = com.facebook.stetho.R.drawable.abc_ic_menu_share_mtrl_alpha;
        public static final int abc_ic_search_api_material = android.support.design.R.drawable.abc_ic_search_api_material;
        public static final int abc_ic_star_black_16dp = android.support.design.R.drawable.abc_ic_star_black_16dp;
        public static final int abc_ic_star_black_36dp = android.support.design.R.drawable.abc_ic_star_black_36dp;
        public static final int abc_ic_star_black_48dp = android.support.design.R.drawable.abc_ic_star_black_48dp;
        public static final int abc_ic_star_half_black_16dp = android.support.design.R.drawable.abc_ic_star_half_black_16dp;
        public static final int abc_ic_star_half_black_36dp = android.support.design.R.drawable.abc_ic_star_half_black_36dp;
        public static final int abc_ic_star_half_black_48dp = android.support.design.R.drawable.abc_ic_star_half_black_48dp;
        public static final int abc_ic_voice_search_api_material = android.support.design.R.drawable.abc_ic_voice_search_api_material;
        public static final int abc_item_background_holo_dark = com.facebook.stetho.R.drawable.abc_item_background_holo_dark;
        public static final int abc_item_background_holo_light = com.facebook.stetho.R.drawable.abc_item_background_holo_light;
        public static final int abc_list_divider_mtrl_alpha = com.facebook.stetho.R.drawable.abc_list_divider_mtrl_alpha;
        public static final int abc_list_focused_holo = com.facebook.stetho.R.drawable.abc_list_focused_holo;
        public static final int abc_list_longpressed_holo = com.facebook.stetho.R.drawable.abc_list_longpressed_holo;
        public static final int abc_list_pressed_holo_dark = com.facebook.stetho.R.drawable.abc_list_pressed_holo_dark;
        public static final int abc_list_pressed_holo_light = com.facebook.stetho.R.drawable.abc_list_pressed_holo_light;
        public static final int abc_list_selector_background_transition_holo_dark = com.facebook.stetho.R.drawable.abc_list_selector_background_transition_holo_dark;
        public static final int abc_list_selector_background_transition_holo_light = com.facebook.stetho.R.drawable.abc_list_selector_background_transition_holo_light;
        public static final int abc_list_selector_disabled_holo_dark = com.facebook.stetho.R.drawable.abc_list_selector_disabled_holo_dark;
        public static final int abc_list_selector_disabled_holo_light = com.facebook.stetho.R.drawable.abc_list_selector_disabled_holo_light;
        public static final int abc_list_selector_holo_dark = com.facebook.stetho.R.drawable.abc_list_selector_holo_dark;
        public static final int abc_list_selector_holo_light = com.facebook.stetho.R.drawable.abc_list_selector_holo_light;
        public static final int abc_menu_hardkey_panel_mtrl_mult = com.facebook.stetho.R.drawable.abc_menu_hardkey_panel_mtrl_mult;
        public static final int abc_popup_background_mtrl_mult = com.facebook.stetho.R.drawable.abc_popup_background_mtrl_mult;
        public static final int abc_ratingbar_indicator_material = android.support.design.R.drawable.abc_ratingbar_indicator_material;
        public static final int abc_ratingbar_material = android.support.design.R.drawable.abc_ratingbar_material;
        public static final int abc_ratingbar_small_material = android.support.design.R.drawable.abc_ratingbar_small_material;
        public static final int abc_scrubber_control_off_mtrl_alpha = android.support.design.R.drawable.abc_scrubber_control_off_mtrl_alpha;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = android.support.design.R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = android.support.design.R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
        public static final int abc_scrubber_primary_mtrl_alpha = android.support.design.R.drawable.abc_scrubber_primary_mtrl_alpha;
        public static final int abc_scrubber_track_mtrl_alpha = android.support.design.R.drawable.abc_scrubber_track_mtrl_alpha;
        public static final int abc_seekbar_thumb_material = android.support.design.R.drawable.abc_seekbar_thumb_material;
        public static final int abc_seekbar_tick_mark_material = android.support.design.R.drawable.abc_seekbar_tick_mark_material;
        public static final int abc_seekbar_track_material = android.support.design.R.drawable.abc_seekbar_track_material;
        public static final int abc_spinner_mtrl_am_alpha = com.facebook.stetho.R.drawable.abc_spinner_mtrl_am_alpha;
        public static final int abc_spinner_textfield_background_material = com.facebook.stetho.R.drawable.abc_spinner_textfield_background_material;
        public static final int abc_switch_thumb_material = com.facebook.stetho.R.drawable.abc_switch_thumb_material;
        public static final int abc_switch_track_mtrl_alpha = com.facebook.stetho.R.drawable.abc_switch_track_mtrl_alpha;
        public static final int abc_tab_indicator_material = com.facebook.stetho.R.drawable.abc_tab_indicator_material;
        public static final int abc_tab_indicator_mtrl_alpha = com.facebook.stetho.R.drawable.abc_tab_indicator_mtrl_alpha;
        public static final int abc_text_cursor_material = com.facebook.stetho.R.drawable.abc_text_cursor_material;
        public static final int abc_text_select_handle_left_mtrl_dark = android.support.design.R.drawable.abc_text_select_handle_left_mtrl_dark;
        public static final int abc_text_select_handle_left_mtrl_light = android.support.design.R.drawable.abc_text_select_handle_left_mtrl_light;
        public static final int abc_text_select_handle_middle_mtrl_dark = android.support.design.R.drawable.abc_text_select_handle_middle_mtrl_dark;
        public static final int abc_text_select_handle_middle_mtrl_light = android.support.design.R.drawable.abc_text_select_handle_middle_mtrl_light;
        public static final int abc_text_select_handle_right_mtrl_dark = android.support.design.R.drawable.abc_text_select_handle_right_mtrl_dark;
        public static final int abc_text_select_handle_right_mtrl_light = android.support.design.R.drawable.abc_text_select_handle_right_mtrl_light;
        public static final int abc_textfield_activated_mtrl_alpha = com.facebook.stetho.R.drawable.abc_textfield_activated_mtrl_alpha;
        public static final int abc_textfield_default_mtrl_alpha = com.facebook.stetho.R.drawable.abc_textfield_default_mtrl_alpha;
        public static final int abc_textfield_search_activated_mtrl_alpha = com.facebook.stetho.R.drawable.abc_textfield_search_activated_mtrl_alpha;
        public static final int abc_textfield_search_default_mtrl_alpha = com.facebook.stetho.R.drawable.abc_textfield_search_default_mtrl_alpha;
        public static final int abc_textfield_search_material = com.facebook.stetho.R.drawable.abc_textfield_search_material;
        public static final int abc_vector_test = android.support.design.R.drawable.abc_vector_test;
        public static final int avd_hide_password = android.support.design.R.drawable.avd_hide_password;
        public static final int avd_show_password = android.support.design.R.drawable.avd_show_password;
        /**
         * Inside this generic class the simple name R refers to the fourth type parameter, so
         * every resource class here must be written out in full. An unqualified R.drawable would
         * not compile.
         */
        public static final int bg_common = tw.com.quavazo.android.pi.R.drawable.bg_common;
        public static final int bg_register_input = tw.com.quavazo.android.pi.R.drawable.bg_register_input;
        public static final int bg_register_input_focus = tw.com.quavazo.android.pi.R.drawable.bg_register_input_focus;
        public static final int design_bottom_navigation_item_background = tw.com.quavazo.android.pi.R.drawable.design_bottom_navigation_item_background;
        public static final int design_fab_background = android.support.design.R.drawable.design_fab_background;
        public static final int design_ic_visibility = android.support.design.R.drawable.design_ic_visibility;
        public static final int design_ic_visibility_off = android.support.design.R.drawable.design_ic_visibility_off;
        public static final int design_password_eye = android.support.design.R.drawable.design_password_eye;
        public static final int design_snackbar_background = android.support.design.R.drawable.design_snackbar_background;
        public static final int ic_carsearch_x_before = tw.com.quavazo.android.pi.R.drawable.ic_carsearch_x_before;
        public static final int ic_clear_white_24dp = tw.com.quavazo.android.pi.R.drawable.ic_clear_white_24dp;
        /**
         * This and the other ic_ blank finals are filled in by the static block of this class
         * instead of at their declarations.
         */
        public static final int ic_creditcard_before;
        public static final int ic_creditcard_jcb_after;
        public static final int ic_creditcard_mastercard_after;
        public static final int ic_creditcard_normalcard;
        public static final int ic_creditcard_visa_after;
        public static final int ic_logo = tw.com.quavazo.android.pi.R.drawable.ic_logo;
        public static final int ic_reload = tw.com.quavazo.android.pi.R.drawable.ic_reload;
        public static final int ic_sdk_checkbox_after;
        public static final int ic_sdk_checkbox_before;
        public static final int navigation_empty_icon = tw.com.quavazo.android.pi.R.drawable.navigation_empty_icon;
        public static final int notification_action_background = android.support.v4.R.drawable.notification_action_background;
        public static final int notification_bg = android.support.v4.R.drawable.notification_bg;
        public static final int notification_bg_low = android.support.v4.R.drawable.notification_bg_low;
        public static final int notification_bg_low_normal = android.support.v4.R.drawable.notification_bg_low_normal;
        public static final int notification_bg_low_pressed = android.support.v4.R.drawable.notification_bg_low_pressed;
        public static final int notification_bg_normal = android.support.v4.R.drawable.notification_bg_normal;
        public static final int notification_bg_normal_pressed = android.support.v4.R.drawable.notification_bg_normal_pressed;
        public static final int notification_icon_background = android.support.v4.R.drawable.notification_icon_background;
        public static final int notification_template_icon_bg = android.support.v4.R.drawable.notification_template_icon_bg;
        public static final int notification_template_icon_low_bg = android.support.v4.R.drawable.notification_template_icon_low_bg;
        public static final int notification_tile_bg = android.support.v4.R.drawable.notification_tile_bg;
        public static final int notify_panel_notification_icon_bg = android.support.v4.R.drawable.notify_panel_notification_icon_bg;
        public static final int tooltip_frame_dark = android.support.design.R.drawable.tooltip_frame_dark;
        public static final int tooltip_frame_light = android.support.design.R.drawable.tooltip_frame_light;
        /**
         * Returned as is by getModelLoader. It is non-null whenever the checking constructor was
         * used.
         */
        private SizedLoader<A, T>                  modelLoader;
        /**
         * Returned as is by getTranscoder. It is non-null whenever the checking constructor was
         * used.
         */
        private ResourceTranscoder<Z, R>         transcoder;
        /**
         * Source of all four decoders and encoders. Each getter asks it again on every call
         * instead of storing the result.
         */
        private Converter<T, Z> dataLoadProvider;

        static {
            // Assigns the seven blank drawable IDs once, during class initialization.
            ic_creditcard_before = tw.com.quavazo.android.pi.R.drawable.ic_creditcard_before;
            ic_creditcard_jcb_after = tw.com.quavazo.android.pi.R.drawable.ic_creditcard_jcb_after;
            ic_creditcard_mastercard_after = tw.com.quavazo.android.pi.R.drawable.ic_creditcard_mastercard_after;
            ic_creditcard_normalcard = tw.com.quavazo.android.pi.R.drawable.ic_creditcard_normalcard;
            ic_creditcard_visa_after = tw.com.quavazo.android.pi.R.drawable.ic_creditcard_visa_after;
            ic_sdk_checkbox_after = tw.com.quavazo.android.pi.R.drawable.ic_sdk_checkbox_after;
            ic_sdk_checkbox_before = tw.com.quavazo.android.pi.R.drawable.ic_sdk_checkbox_before;
        }

        /**
         * Leaves all three fields null. getModelLoader and getTranscoder then return null, and the
         * four delegating getters throw NullPointerException.
         */
        public FixedLoadProvider() {
        }

        /**
         * Checks the arguments in parameter order, so when several are null the message names the
         * first one. If a check fails, the constructor throws and no partly filled instance
         * reaches the caller.
         */
        public FixedLoadProvider(SizedLoader<A, T> modelLoader, ResourceTranscoder<Z, R> transcoder, Converter<T, Z> dataLoadProvider) {
            if (modelLoader == null) {
                throw new NullPointerException("ModelLoader must not be null");
            }
            this.modelLoader = modelLoader;
            if (transcoder == null) {
                throw new NullPointerException("Transcoder must not be null");
            }
            this.transcoder = transcoder;
            if (dataLoadProvider == null) {
                throw new NullPointerException("DataLoadProvider must not be null");
            }
            this.dataLoadProvider = dataLoadProvider;
        }

        /**
         * Returns the stored loader with no wrapping, so callers share the same object.
         */
        @Override
        public final SizedLoader<A, T> getModelLoader() {
            return this.modelLoader;
        }

        @Override
        public final ResourceTranscoder<Z, R> getTranscoder() {
            return this.transcoder;
        }

        /**
         * Forwards to the converter on each call, so if the converter returns different decoders
         * over time, callers see the change.
         */
        @Override
        public final Codec<File, Z> getCacheDecoder() {
            return this.dataLoadProvider.getCacheDecoder();
        }

        /**
         * Forwards to the converter in the same way as getCacheDecoder.
         */
        @Override
        public final Codec<T, Z> getSourceDecoder() {
            return this.dataLoadProvider.getSourceDecoder();
        }

        /**
         * Forwards to the converter. The result is not cached here.
         */
        @Override
        public final StreamEncoder<T> getSourceEncoder() {
            return this.dataLoadProvider.getSourceEncoder();
        }

        /**
         * Forwards to the converter, like the three getters above.
         */
        @Override
        public final StreamEncoder<Z> getEncoder() {
            return this.dataLoadProvider.getEncoder();
        }
    }

    /**
     * Delegates to another load provider; the source decoder and source encoder can be overridden.
     */
    public static final class CachedLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R>, Cloneable {
        /**
         * Color IDs taken from several R classes. Their values are unrelated to the delegation
         * done by instances of this class.
         */
        public static final int abc_background_cache_hint_selector_material_dark = com.facebook.stetho.R.color.abc_background_cache_hint_selector_material_dark;
        public static final int abc_background_cache_hint_selector_material_light = com.facebook.stetho.R.color.abc_background_cache_hint_selector_material_light;
        public static final int abc_btn_colored_borderless_text_material = android.support.design.R.color.abc_btn_colored_borderless_text_material;
        public static final int abc_btn_colored_text_material = android.support.design.R.color.abc_btn_colored_text_material;
        public static final int abc_color_highlight_material = com.facebook.stetho.R.color.abc_color_highlight_material;
        public static final int abc_hint_foreground_material_dark = android.support.design.R.color.abc_hint_foreground_material_dark;
        public static final int abc_hint_foreground_material_light = android.support.design.R.color.abc_hint_foreground_material_light;
        public static final int abc_input_method_navigation_guard = com.facebook.stetho.R.color.abc_input_method_navigation_guard;
        public static final int abc_primary_text_disable_only_material_dark = com.facebook.stetho.R.color.abc_primary_text_disable_only_material_dark;
        public static final int abc_primary_text_disable_only_material_light = com.facebook.stetho.R.color.abc_primary_text_disable_only_material_light;
        public static final int abc_primary_text_material_dark = com.facebook.stetho.R.color.abc_primary_text_material_dark;
        public static final int abc_primary_text_material_light = com.facebook.stetho.R.color.abc_primary_text_material_light;
        public static final int abc_search_url_text = com.facebook.stetho.R.color.abc_search_url_text;
        public static final int abc_search_url_text_normal = com.facebook.stetho.R.color.abc_search_url_text_normal;
        public static final int abc_search_url_text_pressed = com.facebook.stetho.R.color.abc_search_url_text_pressed;
        public static final int abc_search_url_text_selected = com.facebook.stetho.R.color.abc_search_url_text_selected;
        public static final int abc_secondary_text_material_dark = com.facebook.stetho.R.color.abc_secondary_text_material_dark;
        public static final int abc_secondary_text_material_light = com.facebook.stetho.R.color.abc_secondary_text_material_light;
        public static final int abc_tint_btn_checkable = android.support.design.R.color.abc_tint_btn_checkable;
        public static final int abc_tint_default = android.support.design.R.color.abc_tint_default;
        public static final int abc_tint_edittext = android.support.design.R.color.abc_tint_edittext;
        public static final int abc_tint_seek_thumb = android.support.design.R.color.abc_tint_seek_thumb;
        public static final int abc_tint_spinner = android.support.design.R.color.abc_tint_spinner;
        public static final int abc_tint_switch_track = android.support.design.R.color.abc_tint_switch_track;
        public static final int accent_material_dark = com.facebook.stetho.R.color.accent_material_dark;
        public static final int accent_material_light = com.facebook.stetho.R.color.accent_material_light;
        /**
         * Written as app.payment.R in full because, inside this generic class, a bare R names the
         * fourth type parameter.
         */
        public static final int background_blue = app.payment.R.color.background_blue;
        public static final int background_floating_material_dark = com.facebook.stetho.R.color.background_floating_material_dark;
        public static final int background_floating_material_light = com.facebook.stetho.R.color.background_floating_material_light;
        public static final int background_material_dark = com.facebook.stetho.R.color.background_material_dark;
        public static final int background_material_light = com.facebook.stetho.R.color.background_material_light;
        public static final int bottom_PayButton_bg = app.payment.R.color.bottom_PayButton_bg;
        public static final int bright_foreground_disabled_material_dark = com.facebook.stetho.R.color.bright_foreground_disabled_material_dark;
        public static final int bright_foreground_disabled_material_light = com.facebook.stetho.R.color.bright_foreground_disabled_material_light;
        public static final int bright_foreground_inverse_material_dark = com.facebook.stetho.R.color.bright_foreground_inverse_material_dark;
        public static final int bright_foreground_inverse_material_light = com.facebook.stetho.R.color.bright_foreground_inverse_material_light;
        public static final int bright_foreground_material_dark = com.facebook.stetho.R.color.bright_foreground_material_dark;
        public static final int bright_foreground_material_light = com.facebook.stetho.R.color.bright_foreground_material_light;
        public static final int button_material_dark = com.facebook.stetho.R.color.button_material_dark;
        public static final int button_material_light = com.facebook.stetho.R.color.button_material_light;
        public static final int cardview_dark_background = app.payment.R.color.cardview_dark_background;
        public static final int cardview_light_background = app.payment.R.color.cardview_light_background;
        public static final int cardview_shadow_end_color = app.payment.R.color.cardview_shadow_end_color;
        public static final int cardview_shadow_start_color = app.payment.R.color.cardview_shadow_start_color;
        public static final int design_bottom_navigation_shadow_color = app.payment.R.color.design_bottom_navigation_shadow_color;
        public static final int design_error = android.support.design.R.color.design_error;
        public static final int design_fab_shadow_end_color = app.payment.R.color.design_fab_shadow_end_color;
        public static final int design_fab_shadow_mid_color = app.payment.R.color.design_fab_shadow_mid_color;
        public static final int design_fab_shadow_start_color = app.payment.R.color.design_fab_shadow_start_color;
        public static final int design_fab_stroke_end_inner_color = app.payment.R.color.design_fab_stroke_end_inner_color;
        public static final int design_fab_stroke_end_outer_color = app.payment.R.color.design_fab_stroke_end_outer_color;
        public static final int design_fab_stroke_top_inner_color = app.payment.R.color.design_fab_stroke_top_inner_color;
        public static final int design_fab_stroke_top_outer_color = app.payment.R.color.design_fab_stroke_top_outer_color;
        public static final int design_snackbar_background_color = android.support.design.R.color.design_snackbar_background_color;
        public static final int design_tint_password_toggle = android.support.design.R.color.design_tint_password_toggle;
        public static final int dim_foreground_disabled_material_dark = com.facebook.stetho.R.color.dim_foreground_disabled_material_dark;
        public static final int dim_foreground_disabled_material_light = com.facebook.stetho.R.color.dim_foreground_disabled_material_light;
        public static final int dim_foreground_material_dark = com.facebook.stetho.R.color.dim_foreground_material_dark;
        public static final int dim_foreground_material_light = com.facebook.stetho.R.color.dim_foreground_material_light;
        public static final int error_color_material = android.support.design.R.color.error_color_material;
        public static final int foreground_material_dark = com.facebook.stetho.R.color.foreground_material_dark;
        public static final int foreground_material_light = com.facebook.stetho.R.color.foreground_material_light;
        public static final int highlighted_text_material_dark = com.facebook.stetho.R.color.highlighted_text_material_dark;
        public static final int highlighted_text_material_light = com.facebook.stetho.R.color.highlighted_text_material_light;
        public static final int logo_blue = app.payment.R.color.logo_blue;
        public static final int material_blue_grey_800 = com.facebook.stetho.R.color.material_blue_grey_800;
        public static final int material_blue_grey_900 = com.facebook.stetho.R.color.material_blue_grey_900;
        public static final int material_blue_grey_950 = com.facebook.stetho.R.color.material_blue_grey_950;
        public static final int material_deep_teal_200 = com.facebook.stetho.R.color.material_deep_teal_200;
        public static final int material_deep_teal_500 = com.facebook.stetho.R.color.material_deep_teal_500;
        public static final int material_grey_100 = com.facebook.stetho.R.color.material_grey_100;
        public static final int material_grey_300 = com.facebook.stetho.R.color.material_grey_300;
        public static final int material_grey_50 = com.facebook.stetho.R.color.material_grey_50;
        public static final int material_grey_600 = com.facebook.stetho.R.color.material_grey_600;
        public static final int material_grey_800 = com.facebook.stetho.R.color.material_grey_800;
        public static final int material_grey_850 = com.facebook.stetho.R.color.material_grey_850;
        public static final int material_grey_900 = com.facebook.stetho.R.color.material_grey_900;
        public static final int notification_action_color_filter = android.support.v4.R.color.notification_action_color_filter;
        public static final int notification_icon_bg_color = android.support.v4.R.color.notification_icon_bg_color;
        public static final int notification_material_background_media_default_color = android.support.v4.R.color.notification_material_background_media_default_color;
        public static final int primary_dark_material_dark = com.facebook.stetho.R.color.primary_dark_material_dark;
        public static final int primary_dark_material_light = com.facebook.stetho.R.color.primary_dark_material_light;
        public static final int primary_material_dark = com.facebook.stetho.R.color.primary_material_dark;
        public static final int primary_material_light = com.facebook.stetho.R.color.primary_material_light;
        /**
         * Neighbouring light and dark variants can come from different libraries: this dark entry
         * uses support v4 while its light twin uses another R class.
         */
        public static final int primary_text_default_material_dark = android.support.v4.R.color.primary_text_default_material_dark;
        public static final int primary_text_default_material_light = com.facebook.stetho.R.color.primary_text_default_material_light;
        public static final int primary_text_disabled_material_dark = com.facebook.stetho.R.color.primary_text_disabled_material_dark;
        public static final int primary_text_disabled_material_light = com.facebook.stetho.R.color.primary_text_disabled_material_light;
        public static final int ripple_material_dark = com.facebook.stetho.R.color.ripple_material_dark;
        public static final int ripple_material_light = android.support.v4.R.color.ripple_material_light;
        public static final int sdk_bg_color = app.payment.R.color.sdk_bg_color;
        public static final int sdk_btn_color = app.payment.R.color.sdk_btn_color;
        /**
         * Blank final, assigned in the static block below.
         */
        public static final int sdk_phone_verified;
        public static final int secondary_text_default_material_dark = android.support.v4.R.color.secondary_text_default_material_dark;
        public static final int secondary_text_default_material_light = android.support.v4.R.color.secondary_text_default_material_light;
        public static final int secondary_text_disabled_material_dark = com.facebook.stetho.R.color.secondary_text_disabled_material_dark;
        public static final int secondary_text_disabled_material_light = com.facebook.stetho.R.color.secondary_text_disabled_material_light;
        public static final int switch_thumb_disabled_material_dark = com.facebook.stetho.R.color.switch_thumb_disabled_material_dark;
        public static final int switch_thumb_disabled_material_light = com.facebook.stetho.R.color.switch_thumb_disabled_material_light;
        public static final int switch_thumb_material_dark = com.facebook.stetho.R.color.switch_thumb_material_dark;
        public static final int switch_thumb_material_light = com.facebook.stetho.R.color.switch_thumb_material_light;
        public static final int switch_thumb_normal_material_dark = com.facebook.stetho.R.color.switch_thumb_normal_material_dark;
        public static final int switch_thumb_normal_material_light = com.facebook.stetho.R.color.switch_thumb_normal_material_light;
        public static final int tooltip_background_dark = android.support.design.R.color.tooltip_background_dark;
        public static final int tooltip_background_light = android.support.design.R.color.tooltip_background_light;
        public static final int transparent = app.payment.R.color.transparent;
        public static final int transparent_pressed = app.payment.R.color.transparent_pressed;
        public static final int white = app.payment.R.color.white;
        /**
         * Wrapped provider that handles every request not covered by the two override fields. It
         * is null with the no-arg constructor.
         */
        private LoadProvider<A, T, Z, R> origin;

        /**
         * When non-null, getSourceEncoder returns this value instead of asking origin. Its type is
         * StreamEncoder, matching that getter rather than any decoder getter.
         */
        public StreamEncoder<T>                          sourceDecoder;
        /**
         * When non-null, getSourceDecoder returns this value instead of asking origin. Setting it
         * back to null restores delegation.
         */
        public Codec<T, Z> cacheDecoder;

        static {
            // Assigns the one blank color ID once, during class initialization.
            sdk_phone_verified = app.payment.R.color.sdk_phone_verified;
        }

        /**
         * With origin null, every getter that reaches origin throws NullPointerException. The two
         * override getters avoid this only while their field is set.
         */
        public CachedLoadProvider() {
        }

        /**
         * Stores the wrapped provider without a null check. A null here shows up as
         * NullPointerException on the first delegated call.
         */
        public CachedLoadProvider(LoadProvider<A, T, Z, R> origin) {
            this.origin = origin;
        }

        /**
         * Always delegates. This class has no override field for the model loader.
         */
        @Override
        public final SizedLoader<A, T> getModelLoader() {
            return this.origin.getModelLoader();
        }

        @Override
        public final Codec<File, Z> getCacheDecoder() {
            return this.origin.getCacheDecoder();
        }

        /**
         * The override wins whenever it is set. Example: with cacheDecoder set to some codec,
         * origin.getSourceDecoder is not called at all.
         */
        @Override
        public final Codec<T, Z> getSourceDecoder() {
            if (this.cacheDecoder != null) {
                return this.cacheDecoder;
            }
            return this.origin.getSourceDecoder();
        }

        /**
         * Same pattern as getSourceDecoder, using the sourceDecoder field as the override.
         */
        @Override
        public final StreamEncoder<T> getSourceEncoder() {
            if (this.sourceDecoder != null) {
                return this.sourceDecoder;
            }
            return this.origin.getSourceEncoder();
        }

        /**
         * Always delegates to origin. Only the source decoder and source encoder can be
         * overridden.
         */
        @Override
        public final StreamEncoder<Z> getEncoder() {
            return this.origin.getEncoder();
        }

        /**
         * Always delegates, so a copy and its original report the same transcoder as long as they
         * share origin.
         */
        @Override
        public final ResourceTranscoder<Z, R> getTranscoder() {
            return this.origin.getTranscoder();
        }

        /**
         * Object.clone makes a field-by-field copy, so the copy shares origin and both override
         * objects with this instance. Later writes to the copy's fields do not affect the
         * original.
         */
        public final CachedLoadProvider<A, T, Z, R> copy() {
            try {
                // The cast cannot fail, because super.clone returns an object of this class.
                return (CachedLoadProvider<A, T, Z, R>) super.clone();
            } catch (CloneNotSupportedException e) {
                // Object.clone throws CloneNotSupportedException only for classes that do not
                // implement Cloneable. This final class implements it, so this branch is not
                // reached.
                throw new RuntimeException(e);
            }
        }

        @Override
        public final Object clone() {
            return copy();
        }
    }
}
