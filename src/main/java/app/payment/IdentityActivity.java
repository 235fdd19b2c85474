/*
 * Shows the user's identity profile screen: an avatar that can be replaced from the camera or the
 * gallery, and a list of rows for name, nickname, ID number, mobile phone, email and login
 * password. A new avatar moves through onActivityResult in stages. A camera or gallery result goes
 * to AvatarCompressTask, which fixes EXIF rotation and opens a square crop, and the crop result is
 * uploaded, copied to the profile's avatar file and followed by a basic-info fetch. The
 * constructor builds the click listeners and permission actions before onCreate wires them to
 * views and PermissionProcess objects. onResume redraws every row from ProfileRow and registers a
 * local receiver that reruns it on profile updates, and onPause removes that receiver.
 */
package app.payment;

import com.github.siyamed.shapeimageview.CircularImageView;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.exceptions.InvalidRequestException;
import tw.com.quavazo.android.pi.rows.ProfileRow;

public class IdentityActivity extends BaseActivity {
    private PermissionProcess galleryPermission;
    private PermissionProcess cameraPermission;
    /**
     * The cropped avatar file and its decoded bitmap, kept from the start of an upload until
     * either upload callback reads them and sets both back to null. The callbacks read these
     * fields, not locals, so they must not change while an upload is pending.
     */
    private Bitmap avatarBitmap;
    private File avatarFile;
    private ImageView avatarEditButton;
    CircularImageView avatarImage;
    private LinearLayout rootLayout;
    private LinearLayout itemContainer;
    /**
     * Non-null only between registration in onResume and removal in onPause; the null check in
     * onResume stops a second registration when the receiver itself reruns onResume.
     */
    private ProfileUpdateReceiver profileUpdateReceiver;
    /**
     * Gallery picks are re-saved to this cache file before compression and cropping.
     */
    private File tempFile;
    /**
     * Where the camera writes its photo; set by createImageFile just before the capture intent
     * starts and read back when request code 1 returns.
     */
    private String tempImagePath;
    /**
     * Copied from the profile when the email row is tapped, before the status request goes out, so
     * emailStatusListener can tell an empty address from a set one.
     */
    private String email;
    /**
     * This field and the three below are built in the constructor, so they already exist when
     * onCreate hands them to views and permission processes.
     */
    private View.OnClickListener avatarClickListener;
    private Task2 cameraAction;
    private Task2 galleryAction;
    private Response.Listener<JSONObject> emailStatusListener;
    
    @Override
    protected final int getPageType() {
        return 3;
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so any use of it during the base class's onCreate sees
        // this screen's value.
        this.themeResId = R.string.screen_identity;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_identity);
        this.setToolbarTitle(R.string.title_identity);
        this.setupToolbar();
        this.rootLayout = (LinearLayout)this.findViewById(R.id.ll_container);
        this.avatarImage = (CircularImageView)this.findViewById(R.id.iv_avatar);
        // The avatar and its edit icon share one listener, so tapping either opens the same source
        // sheet.
        this.avatarImage.setOnClickListener(this.avatarClickListener);
        (this.avatarEditButton = (ImageView)this.findViewById(R.id.iv_avatar_edit)).setOnClickListener(this.avatarClickListener);
        this.itemContainer = (LinearLayout)this.findViewById(R.id.ll_item_container);
        // Camera capture asks for both camera and external-storage permission because
        // createImageFile writes the photo under public Pictures storage. Request code 339 is what
        // onRequestPermissionsResult matches to route the answer back to this process.
        final PermissionProcess.Builder cameraPermissionBuilder = new PermissionProcess.Builder();
        cameraPermissionBuilder.process.setPermissions(new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" });
        cameraPermissionBuilder.process.setAction(this.cameraAction);
        cameraPermissionBuilder.process.setActivity(this);
        cameraPermissionBuilder.process.setMessageKeys(new String[] { "per_camera", "per_sd" });
        cameraPermissionBuilder.process.setRequestCode(339);
        cameraPermissionBuilder.process.setAnchorView(this.rootLayout);
        cameraPermissionBuilder.process.rationaleMessageRes = R.string.permission_rationale_camera_avatar;
        cameraPermissionBuilder.process.settingsMessageRes = R.string.permission_settings_camera_avatar;
        cameraPermissionBuilder.process.requestMessageRes = R.string.permission_request_camera_avatar;
        cameraPermissionBuilder.process.deniedMessageRes = R.string.permission_denied_camera_avatar;
        cameraPermissionBuilder.process.grantedMessageRes = R.string.permission_granted_camera_avatar;
        this.cameraPermission = cameraPermissionBuilder.build();
        // Gallery picks ask only for storage permission and use request code 340, which must stay
        // different from the camera's 339 because onRequestPermissionsResult tells the two apart
        // by code alone.
        final PermissionProcess.Builder galleryPermissionBuilder = new PermissionProcess.Builder();
        galleryPermissionBuilder.process.setPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" });
        galleryPermissionBuilder.process.setAction(this.galleryAction);
        galleryPermissionBuilder.process.setActivity(this);
        galleryPermissionBuilder.process.setMessageKeys(new String[] { "per_sd" });
        galleryPermissionBuilder.process.setRequestCode(340);
        galleryPermissionBuilder.process.setAnchorView(this.rootLayout);
        galleryPermissionBuilder.process.rationaleMessageRes = R.string.permission_rationale_storage;
        galleryPermissionBuilder.process.settingsMessageRes = R.string.permission_settings_storage;
        galleryPermissionBuilder.process.requestMessageRes = R.string.permission_request_storage;
        galleryPermissionBuilder.process.deniedMessageRes = R.string.permission_denied_storage;
        galleryPermissionBuilder.process.grantedMessageRes = R.string.permission_granted_storage;
        this.galleryPermission = galleryPermissionBuilder.build();
    }
    
    /**
     * Builds one tappable row with the given title, icon and value, the value drawn in the gray
     * row color and the prefix text hidden; onResume adds one per profile field.
     */
    private PrefixedRowView createProfileItem(final String title, final String lastText, final int prefixImage, final View.OnClickListener onClickListener) {
        final PrefixedRowView item = new PrefixedRowView(this);
        item.setTitle(title);
        item.prefixText.setVisibility(View.GONE);
        item.setLastText(lastText);
        item.setLastTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.row_value_gray));
        item.setPrefixImage(prefixImage);
        item.setOnClickListener(onClickListener);
        return item;
    }
    
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] ignoredPermissions, final int[] grantResults) {
        if (requestCode == this.cameraPermission.getRequestCode()) {
            this.cameraPermission.onRequestPermissionsResult(grantResults);
        }
        else if (requestCode == this.galleryPermission.getRequestCode()) {
            this.galleryPermission.onRequestPermissionsResult(grantResults);
        }
    }
    
    @Override
    protected void onActivityResult(final int cameraIdx, final int resultCode, final Intent data) {
        try {
            switch (cameraIdx) {
                case 1: {
                    // Needs tempImagePath from createImageFile; a cancelled capture or a missing
                    // path skips compression, so no crop screen opens.
                    if (resultCode == Activity.RESULT_OK && this.tempImagePath != null) {
                        new AvatarCompressTask(this.tempImagePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        break;
                    }
                    break;
                }
                case 2: {
                    // The chosen image is decoded at full size with default options and written to
                    // a fresh file under the external cache's "pi" folder. That copy is what gets
                    // compressed, so the later steps work on a local file path rather than the
                    // content Uri.
                    if (resultCode == Activity.RESULT_OK) {
                        final Uri uri = data.getData();
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        final InputStream input = this.getContentResolver().openInputStream(uri);
                        final Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
                        input.close();
                        File dir = new File(this.getExternalCacheDir(), "pi");
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // nextInt can return a negative value, so a name like temp_-52.jpg is
                        // possible.
                        dir = new File(dir, "temp_" + new Random().nextInt() + ".jpg");
                        ImageEncoder.saveBitmap(bitmap, this.tempFile = dir);
                        new AvatarCompressTask(this.tempFile.getPath()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        break;
                    }
                    break;
                }
                // Crop result that carries its output Uri in the "output" extra; from here the
                // steps match the 203 branch.
                case 6709: {
                    if (resultCode == Activity.RESULT_OK) {
                        // This path becomes both the file that is uploaded and the bitmap shown
                        // once the upload succeeds.
                        final String path = ((Uri)data.getParcelableExtra("output")).getPath();
                        this.avatarFile = new File(path);
                        this.avatarBitmap = BitmapFactory.decodeFile(path);
                        // Sends reset_default "0" together with the file, whereas the reset option
                        // in AvatarClickListener sends "1" and no file.
                        final JSONObject json = new JSONObject();
                        json.put("reset_default", "0");
                        // The progress shown here is hidden by whichever of the two callbacks
                        // below runs.
                        this.showProgress();
                        // On success the upload's file is copied over the profile's avatar file,
                        // the already-decoded bitmap is shown and a local avatar_updated broadcast
                        // goes out. A basic-info request follows, and its reply updates the avatar
                        // value in ProfileRow through AvatarSyncRunnable.
                        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                            @Override
                            public final void onResponse(final JSONObject o) {
                                try {
                                    ImageEncoder.copyFile(IdentityActivity.this.avatarFile, ProfileRow.getInstance().getAvatarFile());
                                    IdentityActivity.this.avatarImage.setImageBitmap(IdentityActivity.this.avatarBitmap);
                                    final Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction("tw.com.quavazo.android.pi.setting.ProfileSettingActivity.avatar_updated");
                                    LocalBroadcastManager.getInstance(IdentityActivity.this).sendBroadcast(broadcastIntent);
                                    // Stays an empty string if the package lookup fails, so the
                                    // request is still sent.
                                    String appVersionName = "";
                                    try {
                                        appVersionName = IdentityActivity.this.getPackageManager().getPackageInfo(IdentityActivity.this.getPackageName(), 0).versionName;
                                    }
                                    catch (PackageManager.NameNotFoundException ignored) {}
                                    final JSONObject jsonData = new JSONObject();
                                    try {
                                        // Current time as epoch milliseconds from the device
                                        // clock.
                                        jsonData.put("now", Calendar.getInstance().getTime().getTime());
                                        jsonData.put("os_version", Build.VERSION.RELEASE);
                                        jsonData.put("app_version", appVersionName);
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Its reply is handled by BasicInfoListener and its failure by
                                    // BasicInfoErrorListener, both holding this activity.
                                    final ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/get-basic-info"), jsonData, new BasicInfoListener(IdentityActivity.this), new BasicInfoErrorListener(IdentityActivity.this));
                                    AppUtil.getInstance().addToRequestQueue(request, false);
                                }
                                catch (Exception e2) {
                                    AppUtil.reportException(e2);
                                }
                                // Placed after the try/catch so the progress hides and the fields
                                // clear even when the copy or the follow-up request fails.
                                IdentityActivity.this.hideProgress();
                                IdentityActivity.this.avatarFile = null;
                                IdentityActivity.this.avatarBitmap = null;
                            }
                        };
                        // A failed upload leaves the old avatar file and image in place; this only
                        // hides progress and drops the pending file and bitmap, without reporting
                        // the error.
                        final Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(final VolleyError volleyError) {
                                IdentityActivity.this.hideProgress();
                                IdentityActivity.this.avatarFile = null;
                                IdentityActivity.this.avatarBitmap = null;
                            }
                        };
                        final AvatarUploadRequest request2 = new AvatarUploadRequest(AppUtil.getApiUrl("/api/user/set-avatar"), json, this.avatarFile, responseListener, errorListener);
                        AppUtil.getInstance().addToRequestQueue(request2, false);
                        break;
                    }
                    break;
                }
                case 203: {
                    CropImage.ActivityResult result = null;
                    if (data != null) {
                        // The crop screen's result parcel; stays null when the screen returned no
                        // data.
                        result = (CropImage.ActivityResult)data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT");
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        // From here to the queued upload this branch repeats the 6709 branch, and
                        // the two copies have to be kept in step.
                        final String path = result.mUri.getPath();
                        this.avatarFile = new File(path);
                        this.avatarBitmap = BitmapFactory.decodeFile(path);
                        final JSONObject json = new JSONObject();
                        json.put("reset_default", "0");
                        this.showProgress();
                        // Same success steps as the 6709 branch: copy to the avatar file, show the
                        // bitmap, broadcast avatar_updated, then request basic info.
                        final Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                            @Override
                            public final void onResponse(final JSONObject o) {
                                try {
                                    ImageEncoder.copyFile(IdentityActivity.this.avatarFile, ProfileRow.getInstance().getAvatarFile());
                                    IdentityActivity.this.avatarImage.setImageBitmap(IdentityActivity.this.avatarBitmap);
                                    final Intent broadcastIntent = new Intent();
                                    broadcastIntent.setAction("tw.com.quavazo.android.pi.setting.ProfileSettingActivity.avatar_updated");
                                    LocalBroadcastManager.getInstance(IdentityActivity.this).sendBroadcast(broadcastIntent);
                                    String appVersionName = "";
                                    try {
                                        appVersionName = IdentityActivity.this.getPackageManager().getPackageInfo(IdentityActivity.this.getPackageName(), 0).versionName;
                                    }
                                    catch (PackageManager.NameNotFoundException ignored) {}
                                    final JSONObject jsonData = new JSONObject();
                                    try {
                                        jsonData.put("now", Calendar.getInstance().getTime().getTime());
                                        jsonData.put("os_version", Build.VERSION.RELEASE);
                                        jsonData.put("app_version", appVersionName);
                                    }
                                    catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    final ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/get-basic-info"), jsonData, new BasicInfoListener(IdentityActivity.this), new BasicInfoErrorListener(IdentityActivity.this));
                                    AppUtil.getInstance().addToRequestQueue(request, false);
                                }
                                catch (Exception e2) {
                                    AppUtil.reportException(e2);
                                }
                                IdentityActivity.this.hideProgress();
                                IdentityActivity.this.avatarFile = null;
                                IdentityActivity.this.avatarBitmap = null;
                            }
                        };
                        final Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public final void onErrorResponse(final VolleyError volleyError) {
                                IdentityActivity.this.hideProgress();
                                IdentityActivity.this.avatarFile = null;
                                IdentityActivity.this.avatarBitmap = null;
                            }
                        };
                        final AvatarUploadRequest request2 = new AvatarUploadRequest(AppUtil.getApiUrl("/api/user/set-avatar"), json, this.avatarFile, responseListener, errorListener);
                        AppUtil.getInstance().addToRequestQueue(request2, false);
                        break;
                    }
                    // A result code of 204 carries the cropper's error in result.mError, which is
                    // reported; no upload starts.
                    if (resultCode == 204) {
                        AppUtil.reportException(result.mError);
                        break;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {
            AppUtil.reportException(ex);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registers the local profile-update receiver only when none is held; onPause unregisters
        // it and nulls the field.
        if (this.profileUpdateReceiver == null) {
            this.profileUpdateReceiver = new ProfileUpdateReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("tw.com.quavazo.android.pi.services.action.BCAST_PROFILE_UPDATE");
            LocalBroadcastManager.getInstance(this).registerReceiver(this.profileUpdateReceiver, filter);
        }
        final ProfileRow profile = ProfileRow.getInstance();
        try {
            // If no avatar file exists yet, the image view keeps whatever it showed before; read
            // errors are reported and the rows are still built.
            final File file = ProfileRow.getInstance().getAvatarFile();
            if (file.exists()) {
                final InputStream input = this.getContentResolver().openInputStream(Uri.fromFile(file));
                final Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                this.avatarImage.setImageBitmap(bitmap);
            }
        }
        catch (FileNotFoundException e) {
            AppUtil.reportException(e);
        }
        catch (IOException e2) {
            AppUtil.reportException(e2);
        }
        // Clearing first keeps repeated runs from stacking duplicate rows.
        this.itemContainer.removeAllViews();
        AppUtil.getInstance();
        final PrefixedRowView name = this.createProfileItem("姓名", profile.getRealname(), R.drawable.ic_name_after, new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final Intent intent = new Intent(IdentityActivity.this, SetNameActivity.class);
                IdentityActivity.this.startActivity(intent);
                IdentityActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        this.itemContainer.addView(name);
        AppUtil.getInstance();
        String usernameValue;
        // An empty nickname shows "設定" (set) as the value instead of a blank.
        if (profile.getNickname().isEmpty()) {
            AppUtil.getInstance();
            usernameValue = "設定";
        }
        else {
            usernameValue = profile.getNickname();
        }
        final PrefixedRowView username = this.createProfileItem("暱稱", usernameValue, R.drawable.ic_name_after, new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final Intent intent = new Intent(IdentityActivity.this, NicknameActivity.class);
                IdentityActivity.this.startActivity(intent);
                IdentityActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        this.itemContainer.addView(username);
        // Whether an active card exists for bank code "822", and whether any withdrawal rows load,
        // are read once here. The ID row's handler keeps these captured values until the next
        // onResume rebuilds it.
        final boolean hasCard = CreditCardRepository.getInstance().hasActiveCardForBank("822");
        BalanceWithdrawStore.load();
        final boolean hasRemittance = BalanceWithdrawStore.getRows().size() > 0;
        AppUtil.getInstance();
    
        // Set value of Identification check
        final PrefixedRowView idItem = this.createProfileItem("身分證/居留證號", AccountCipher.maskPhone(profile.getIdno()), R.drawable.ic_id_after, new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Editing is blocked when an ID number or a non-"N" certificate status exists and
                // a card or withdrawal record exists too. Example: idno "" with status "N" never
                // blocks, while a set idno plus hasRemittance true shows msg_idno_edit_blocked and
                // stops.
                if ((!profile.getIdno().equals("") || !profile.getAuthCertStatus().equals("N")) && (hasCard || hasRemittance)) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(IdentityActivity.this, R.string.msg_idno_edit_blocked);
                    confirmDialog.show();
                    return;
                }
                else
                {
                    // Without a blocking record, changing the ID first needs password
                    // verification. With no password set, the dialog instead offers to set one,
                    // and confirming goes to ForgotPasswordActivity through
                    // PasswordDialogListener.
                    if (profile.getPasswdSet()) {
                        final Intent intent = new Intent(IdentityActivity.this, PasswordVerifyActivity2.class);
                        IdentityActivity.this.startActivity(intent);
                        IdentityActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    else {
                        final MessageDialog dialog = new MessageDialog(IdentityActivity.this, R.string.msg_set_password_for_idno);
                        AppUtil.getInstance();
                        dialog.confirmButton.setText("設定登入密碼");
                        AppUtil.getInstance();
                        dialog.cancelButton.setText("取消");
                        dialog.listener = new PasswordDialogListener(IdentityActivity.this);
                        dialog.show();
                    }
                }
            }
        });
        this.itemContainer.addView(idItem);
        AppUtil.getInstance();

        // Phone row handler that is also its own dialog callback. With a password set it opens
        // VerifyIdentityActivity; otherwise a dialog opens whose confirm leads to
        // ForgotPasswordActivity and whose cancel does nothing.
        class PhoneClickListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {

            private IdentityActivity outerActivity;
            private ProfileRow profile;

            PhoneClickListener(final IdentityActivity outerActivity, final ProfileRow profileRow) {
                this.outerActivity = outerActivity;
                this.profile = profileRow;
            }

            @Override
            public final void onClick(final View view) {
                if (this.profile.getPasswdSet()) {
                    final Intent intent = new Intent(this.outerActivity, VerifyIdentityActivity.class);
                    this.outerActivity.startActivity(intent);
                    this.outerActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else {
                    final MessageDialog dialog = new MessageDialog(this.outerActivity, R.string.msg_set_password_for_phone);
                    AppUtil.getInstance();
                    dialog.confirmButton.setText("設定登入密碼");
                    AppUtil.getInstance();
                    dialog.cancelButton.setText("取消");
                    dialog.listener = this;
                    dialog.show();
                }
            }

            @Override
            public void onCancel2() {

            }

            @Override
            public void onConfirm() {
                final Intent intent2 = new Intent(this.outerActivity, ForgotPasswordActivity.class);
                this.outerActivity.startActivity(intent2);
                this.outerActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

        // The mobile number is passed through AccountCipher.maskTaiwanMobile before it is shown.
        final PrefixedRowView phone = this.createProfileItem("手機號碼",AccountCipher.maskTaiwanMobile(profile.getMobilePhone()), R.drawable.ic_phone_after, new PhoneClickListener(this,profile));
        this.itemContainer.addView(phone);
        AppUtil.getInstance();
    
        String emailDotstValue;

        // A missing, empty or malformed address shows "設定" (set). A valid one is shortened by the
        // rules below, based on the length of its local part and of the "@domain" part.
        final String email2 = profile.getEmail();
        final boolean isValidEmail = !TextUtils.isEmpty(email2) && Patterns.EMAIL_ADDRESS.matcher(email2).matches();

        if (isValidEmail) {
            emailDotstValue = profile.getEmail();

            if (emailDotstValue != null && !TextUtils.isEmpty(emailDotstValue) && Patterns.EMAIL_ADDRESS.matcher(emailDotstValue).matches()) {

                //在@前網址
                final String emailStr = emailDotstValue.substring(0, emailDotstValue.indexOf("@"));

                //@之後長度超過10並且@前字元長度超過8則進入這個判斷
                if(emailDotstValue.length()-emailDotstValue.indexOf("@") > 10 && emailStr.length() > 8) {
                    final String startStr = emailDotstValue.substring(0, 4);
                    final String emailmid = emailDotstValue.substring(emailDotstValue.indexOf("@"), emailDotstValue.indexOf("@") + 7);
                    emailDotstValue = (new StringBuilder()).append(startStr).append("***")
                            .append(emailmid).append("...").toString();
                }
                else if (emailStr.length() > 3)
                {
                    //@前超過三個字會用***替代
                    final String emailBefore = emailDotstValue.substring(0, emailDotstValue.indexOf("@"));
                    final String emailOldStr = emailDotstValue.substring(emailBefore.length() - 3);
                    final String emailNewStr = "***";

                    emailDotstValue = (new StringBuilder()).append(emailDotstValue.replace(emailOldStr, emailNewStr)).append(emailDotstValue.substring(emailDotstValue.indexOf("@"), emailDotstValue.length())).toString();
                }
            }
            else
            {
                emailDotstValue = "";
            }
        }
        else
        {
            AppUtil.getInstance();
            emailDotstValue = "設定";
        }

        // Email row handler and dialog callback. With a password set it asks the server for the
        // email verification status and lets emailStatusListener pick the next screen. Without one
        // it offers to set a password, and confirming goes to ForgotPasswordActivity.
        class EmailClickListener implements View.OnClickListener, BaseDialog.BaseDialogCallback {
            private IdentityActivity outerActivity;
            private ProfileRow profile;

            EmailClickListener(final IdentityActivity outerActivity, final ProfileRow profileRow) {
                this.outerActivity = outerActivity;
                this.profile = profileRow;
            }

            @Override
            public final void onClick(final View view) {
                if (this.profile.getPasswdSet()) {
                    // Stored before the request is queued because emailStatusListener reads this
                    // field when the reply arrives.
                    this.outerActivity.email = this.profile.getEmail();
                    try {
                        final JSONObject json = new JSONObject();
                        json.put("user_id", this.profile.getId());
                        // errorListener is the activity's, not this class's; a JSONException while
                        // building the body only prints a stack trace and sends nothing.
                        final ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/get-email-verification-status"), json, this.outerActivity.emailStatusListener, this.outerActivity.errorListener);
                        AppUtil.getInstance().addToRequestQueue(request, false);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    final MessageDialog dialog = new MessageDialog(this.outerActivity, R.string.msg_set_password_for_email);
                    AppUtil.getInstance();
                    dialog.confirmButton.setText("設定登入密碼");
                    AppUtil.getInstance();
                    dialog.cancelButton.setText("取消");
                    dialog.listener = this;
                    dialog.show();
                }
            }

            @Override
            public void onCancel2() {

            }

            @Override
            public void onConfirm() {
                final Intent intent2 = new Intent(this.outerActivity, ForgotPasswordActivity.class);
                this.outerActivity.startActivity(intent2);
                this.outerActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }

        final PrefixedRowView email = this.createProfileItem("電子郵件", emailDotstValue, R.drawable.ic_mail_after, new EmailClickListener(this,profile));
        this.itemContainer.addView(email);
        AppUtil.getInstance();
    
        String passwordtValue;
        // The value text reads "變更" (change) once a password exists and "設定" (set) otherwise.
        if (profile.getPasswdSet()) {
            AppUtil.getInstance();
            passwordtValue = "變更";
        }
        else {
            AppUtil.getInstance();
            passwordtValue = "設定";
        }
        final PrefixedRowView password = this.createProfileItem("登入密碼", passwordtValue, R.drawable.ic_password_after, new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (profile.getPasswdSet()) {
                    final Intent intent6 = new Intent(IdentityActivity.this, PasswordVerifyActivity.class);
                    IdentityActivity.this.startActivity(intent6);
                    IdentityActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else {
                    // With no password, the row's listener is swapped for a
                    // MobileVerifyClickListener and fired at once. This tap and later taps then go
                    // to mobile verification until onResume rebuilds the row with a fresh
                    // listener.
                    view.setOnClickListener(new MobileVerifyClickListener(IdentityActivity.this, false));
                    view.callOnClick();
                }
            }
        });
        this.itemContainer.addView(password);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (this.profileUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.profileUpdateReceiver);
            this.profileUpdateReceiver = null;
        }
    }
    
    /**
     * Prepares a file for the camera under the public Pictures/takePic folder and records its path
     * in tempImagePath for request code 1. Returns null, which cancels the capture, when the
     * folder is missing and cannot be created.
     */
    final File createImageFile() {
        final File dir = new File(Environment.getExternalStoragePublicDirectory("Pictures"), "takePic");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "temp_" + new Random().nextInt() + ".jpg");
        this.tempImagePath = file.getPath();
        return file;
    }
    
    /**
     * Builds the listeners and tasks as fields here, before onCreate runs, because onCreate
     * attaches avatarClickListener to views and hands cameraAction and galleryAction to the
     * permission processes.
     */
    public IdentityActivity() {
        // Opens the avatar source sheet on tap and acts on the chosen button. Camera and picture
        // go through their permission processes, and reset posts reset_default "1" to the
        // set-avatar endpoint.
        final class AvatarClickListener implements View.OnClickListener, BaseSheetDialog.OnSelectListener {
            @Override
            public final void onClick(final View view) {
                final AvatarSourceDialog dialog = new AvatarSourceDialog(IdentityActivity.this);
                dialog.setOnSelectListener(this);
                dialog.show();
            }

            @Override
            public final void onSelected(final View view) {
                if (R.id.button_avatar_camera == view.getId()) {
                    // Hands control to cameraPermission, whose action is cameraAction as set in
                    // onCreate.
                    IdentityActivity.this.cameraPermission.runIfGranted();
                }
                else if (R.id.button_avatar_picture == view.getId()) {
                    IdentityActivity.this.galleryPermission.runIfGranted();
                }
                else if (R.id.button_avatar_reset == view.getId()) {
                    try {
                        final JSONObject json = new JSONObject();
                        json.put("reset_default", "1");
                        // The reply goes to ResetAvatarListener and errors to VolleyErrorListener,
                        // both given this click listener; a failure while building the request is
                        // reported.
                        final ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/user/set-avatar"), json, new ResetAvatarListener(this), new VolleyErrorListener(this));
                        AppUtil.getInstance().addToRequestQueue(request, false);
                    }
                    catch (Exception ex) {
                        AppUtil.reportException(ex);
                    }
                }
            }
        }
        this.avatarClickListener = new AvatarClickListener();
        // Launches the camera with request code 1 after creating the target file; if
        // createImageFile returns null, nothing starts.
        this.cameraAction = new Task2() {
            @Override
            public final void run() {
                final IdentityActivity activity = IdentityActivity.this;
                final Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
                // This string output extra is replaced below by a file Uri before the intent is
                // sent.
                camera.putExtra("output", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
                camera.putExtra("return-data", false);
                final File imageFile = activity.createImageFile();
                if (imageFile == null) {
                    return;
                }
                // From Android M the file is shared through the app's FileProvider, whose
                // authority is the package name plus ".fileprovider"; older versions pass a plain
                // file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    camera.putExtra("output", FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", imageFile));
                }
                else {
                    camera.putExtra("output", Uri.fromFile(imageFile));
                }
                activity.startActivityForResult(camera, 1);
            }
        };
        // Opens a chooser over GET_CONTENT for local images, titled "選擇個人圖像" (choose a profile
        // image), with request code 2; a failure to start it is reported.
        this.galleryAction = new Task2() {
            @Override
            public final void run() {
                try {
                    final Intent pickIntent = new Intent("android.intent.action.GET_CONTENT", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    pickIntent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                    pickIntent.setType("image/*");
                    final Intent pick = Intent.createChooser(pickIntent, "選擇個人圖像");
                    IdentityActivity.this.startActivityForResult(pick, 2);
                }
                catch (Exception e) {
                    AppUtil.reportException(e);
                }
            }
        };
        // Picks the screen that follows the email verification status reply. A "status" of "error"
        // becomes an InvalidRequestException, which the catch below reports. Otherwise the nested
        // "response" and "user_action" strings are parsed, and when the result is "success" the
        // action status and the stored email choose the screen.
        this.emailStatusListener = new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(final JSONObject obj) {
                try {
                    if ("error".equals(obj.getString("status"))) {
                        throw new InvalidRequestException(obj.getString("err_message"), obj.getString("err_code"), obj.getString("err_type"));
                    }
                    final JSONObject jsonObjectResponse = new JSONObject(obj.getString("response"));
                    if ("success".equals(jsonObjectResponse.getString("result"))) {
                        Intent intent = null;
                        final JSONObject jsonUserAction = new JSONObject(jsonObjectResponse.getString("user_action"));
                        // Status "N": with no stored email the user goes to ResetEmailActivity;
                        // otherwise NextStepActivity opens with email_status "E1".
                        if ("N".equals(jsonUserAction.getString("status"))) {
                            if ("".equals(IdentityActivity.this.email)) {
                                intent = new Intent(IdentityActivity.this, ResetEmailActivity.class);
                            }
                            else {
                                intent = new Intent(IdentityActivity.this, NextStepActivity.class);
                                intent.putExtra("email_status", "E1");
                                // Every NextStepActivity intent carries the action id and
                                // call_self "false"; user_new_email is added only when new_email
                                // is non-empty.
                                intent.putExtra("user_action_id", jsonUserAction.getString("id"));
                                intent.putExtra("call_self", "false");
                                if (!"".equals(jsonUserAction.getString("new_email"))) {
                                    intent.putExtra("user_new_email", jsonUserAction.getString("new_email"));
                                }
                            }
                        }
                        else if ("I".equals(jsonUserAction.getString("status"))) {
                            if ("".equals(IdentityActivity.this.email)) {
                                intent = new Intent(IdentityActivity.this, NextStepActivity.class);
                                intent.putExtra("email_status", "E2");
                                intent.putExtra("user_action_id", jsonUserAction.getString("id"));
                                intent.putExtra("call_self", "false");
                                if (!"".equals(jsonUserAction.getString("new_email"))) {
                                    intent.putExtra("user_new_email", jsonUserAction.getString("new_email"));
                                }
                            }
                            else {
                                intent = new Intent(IdentityActivity.this, NextStepActivity.class);
                                intent.putExtra("email_status", "E3");
                                intent.putExtra("user_action_id", jsonUserAction.getString("id"));
                                intent.putExtra("call_self", "false");
                                if (!"".equals(jsonUserAction.getString("new_email"))) {
                                    intent.putExtra("user_new_email", jsonUserAction.getString("new_email"));
                                }
                            }
                        }
                        else if ("Y".equals(jsonUserAction.getString("status"))) {
                            intent = new Intent(IdentityActivity.this, NextStepActivity.class);
                            intent.putExtra("email_status", "E4");
                            intent.putExtra("user_action_id", jsonUserAction.getString("id"));
                            intent.putExtra("call_self", "false");
                            if (!"".equals(jsonUserAction.getString("new_email"))) {
                                intent.putExtra("user_new_email", jsonUserAction.getString("new_email"));
                            }
                        }
                        IdentityActivity.this.startActivity(intent);
                        IdentityActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
                catch (Exception ex) {
                    AppUtil.reportException(ex);
                }
            }
        };
    }
    
    /**
     * Prepares a captured or picked image for cropping off the main thread. Progress shows before
     * the work, and the file is rewritten upright if EXIF says it is rotated. Afterwards the crop
     * screen opens with request code 203, and cancelling only hides the progress.
     */
    final class AvatarCompressTask extends AsyncTask
    {
        private String imagePath;
        private IdentityActivity outerActivity;

        // Rewrites the image upright when its EXIF data says it is rotated
        private Void compressImage() {
            // A rotation of 0 leaves the file untouched, and the crop screen opens on it as-is.
            final int exifRotation = ImageStreamLoader.getExifRotation(this.imagePath);
            if (exifRotation != 0) {
                final String path = this.imagePath;
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // Decodes at half width and height with 2 bytes per pixel: a 4000×3000 photo
                // becomes 2000×1500, about 6,000,000 bytes in memory.
                options.inSampleSize = 2;
                final Bitmap bitmap = ImageStreamLoader.rotateBitmap(BitmapFactory.decodeFile(path, options), exifRotation);
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The upright bitmap is encoded as PNG and written over the original path, so the
                // crop step reads the corrected pixels; write errors only print a stack trace.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, byteArrayOutputStream);
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                try {
                    final FileOutputStream stream = new FileOutputStream(new File(path));
                    try {
                        stream.write(byteArray);
                        stream.flush();
                    }
                    finally {
                        stream.close();
                    }
                }
                catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                }
                catch (IOException ex2) {
                    ex2.printStackTrace();
                }
            }
            return null;
        }
        
        @Override
        protected final Object doInBackground(final Object[] array) {
            return this.compressImage();
        }
        
        @Override
        protected final void onPostExecute(final Object o) {
            super.onPostExecute(o);
            this.outerActivity.hideProgress();
            final Uri imageUri = Uri.fromFile(new File(this.imagePath));
            final CropImage.ActivityBuilder builder = new CropImage.ActivityBuilder(imageUri, (byte)0);
            builder.mOptions.aspectRatioX = 1;
            builder.mOptions.aspectRatioY = 1;
            builder.mOptions.fixAspectRatio = true;
            builder.mOptions.validate();
            builder.mOptions.validate();
            final Intent intent = new Intent();
            intent.setClass(this.outerActivity, ImageCropActivity.class);
            final Bundle extras = new Bundle();
            extras.putParcelable("CROP_IMAGE_EXTRA_SOURCE", builder.mSource);
            extras.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", builder.mOptions);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", extras);
            this.outerActivity.startActivityForResult(intent, 203);
        }
        
        public AvatarCompressTask(final String imagePath) {
            super();
            this.outerActivity = IdentityActivity.this;
            this.imagePath = imagePath;
        }
        
        @Override
        protected final void onCancelled() {
            super.onCancelled();
            this.outerActivity.hideProgress();
        }
        
        @Override
        protected final void onPreExecute() {
            // Shows progress on the main thread before doInBackground; onPostExecute or
            // onCancelled hides it.
            super.onPreExecute();
            this.outerActivity.showProgress();
        }
    }
        
    /**
     * Reruns onResume whenever the profile-update action arrives, so every row and the avatar are
     * redrawn from the updated ProfileRow; any other action is ignored.
     */
    public final class ProfileUpdateReceiver extends BroadcastReceiver
    {
        private IdentityActivity outerActivity;
        
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if ("tw.com.quavazo.android.pi.services.action.BCAST_PROFILE_UPDATE".equals(intent.getAction())) {
                this.outerActivity.onResume();
            }
        }
        
        public ProfileUpdateReceiver() {
            super();
            this.outerActivity = IdentityActivity.this;
        }
    }
}
