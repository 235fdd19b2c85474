/*
 * Lets the user enter a mobile number and either return an existing friend's talk room or ask the
 * server to create the friendship. A click first checks the local friend table, and only a miss
 * sends a create request. On success that request starts a friend sync and keeps the returned talk
 * room. The activity then waits for the new-friend local broadcast, whose receiver returns that
 * room's id to the caller as the result. The receiver is registered only between onResume and
 * onPause, so broadcasts sent while paused are not seen.
 */
package app.payment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.android.volley.Response;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.rows.FriendRow;

public class AddFriendActivity extends BaseActivity {

    private BottomButtonBar submitButton;
    /**
     * Set from the create response's "talk_room" object; the receiver reads its "id" when the
     * new-friend broadcast arrives.
     */
    private JSONObject talkRoom;
    private FormInputView mobileInput;
    private NumberKeyboardView numberKeyboard;
    private NewFriendReceiver newFriendReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        themeResId = R.string.screen_add_friend;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        initToolbar();
        setToolbarTitle("加入好友");
        this.numberKeyboard = (NumberKeyboardView) findViewById(R.id.number_keyboard);
        this.submitButton = (BottomButtonBar) findViewById(R.id.button_submit);
        this.submitButton.setOnClickListener(this.clickListener);
        // Starts disabled; the mobile field is given this button as its next button, along with
        // the validator below.
        this.submitButton.disable();
        this.mobileInput = ((FormInputView) findViewById(R.id.edittext_mobile));
        this.mobileInput.setNumberKeyboard(this.numberKeyboard);
        this.mobileInput.nextButton = this.submitButton;
        this.mobileInput.setValidation(new FormInputView.Validator() {
            public boolean isValid() {
                // Accepts exactly ten digits starting with "09": "0912345678" matches, while
                // "091234567" (nine digits) and "0812345678" fail.
                Matcher matcher = Pattern.compile("^09[0-9]{8}$").matcher(AddFriendActivity.this.mobileInput.editText.getText().toString());
                return matcher.matches();
            }
        });
    }

    protected void onResume() {
        super.onResume();

        // The null check keeps a second resume from registering a duplicate receiver; onPause
        // clears the field so the next resume registers again.
        if (this.newFriendReceiver == null) {
            this.newFriendReceiver = new NewFriendReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND");
            LocalBroadcastManager.getInstance(this).registerReceiver(newFriendReceiver, intentFilter);
        }
    }

    protected void onPause() {
        super.onPause();

        if (this.newFriendReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(newFriendReceiver);
            this.newFriendReceiver = null;
        }
    }

    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
            try
            {
                // The "response" field holds a JSON string that is parsed a second time to reach
                // "result".
                JSONObject result = new JSONObject(response.getString("response"));
                if ("success".equals(result.getString("result")))
                {
                    // The activity does not finish here; it waits for the new-friend broadcast,
                    // and the room stored below supplies the id it returns.
                    FriendSyncService.startSync(AddFriendActivity.this);
                    talkRoom = result.getJSONObject("talk_room");
                } else {
                    // Each known failure code shows its own dialog and leaves the activity open; a
                    // result other than these and "success" does nothing.
                    if ("not_user".equals(result.getString("result")))
                    {
                        // The dialog text includes the number that was entered.
                        ConfirmDialog notUserDialog = new ConfirmDialog(AddFriendActivity.this, "好友 " + AddFriendActivity.this.mobileInput.editText.getText().toString() + "\n尚未使用 Acme Pay");
                        notUserDialog.confirmButton.setText("確定");
                        notUserDialog.show();
                        return;
                    }
                    if ("invalid_mobile_phone".equals(result.getString("result")))
                    {
                        ConfirmDialog selfDialog = new ConfirmDialog(AddFriendActivity.this, "不可以加自己為好友呦！");
                        selfDialog.show();
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                AppUtil.reportException(e);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            try
            {
                String phone = AddFriendActivity.this.mobileInput.editText.getText().toString();
                FriendRow row = FriendDao.getInstance().findByMobilePhone(phone);
                // instanceof is false for null, so a number with no local row falls through to the
                // server request.
                if ((row instanceof FriendRow))
                {
                    // A friend already in the local table is returned at once with its talk room
                    // id, skipping the network call.
                    Intent intent = new Intent();
                    intent.putExtra("room_id", row.getTalkRoomId());
                    AddFriendActivity.this.setResult(Activity.RESULT_OK, intent);
                    AddFriendActivity.this.finish();
                    AddFriendActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    return;
                }
                JSONObject params = new JSONObject();
                params.put("mobile_phone", phone);
                // The submit button is handed to the request; responses go to responseListener and
                // failures to errorListener.
                ApiRequest2 request = new ApiRequest2(AppUtil.getApiUrl("/api/friend/create"), params, responseListener, errorListener, submitButton, AddFriendActivity.this);
                AppUtil.getInstance().addToRequestQueue(request, false);
                return;
            }
            catch (Exception e)
            {
                AppUtil.reportException(e);
            }
        }
    };

    final class NewFriendReceiver extends BroadcastReceiver
    {
        /**
         * Holds the enclosing activity so onReceive can set its result and finish it.
         */
        private AddFriendActivity owner = AddFriendActivity.this;

        private NewFriendReceiver()
        {
        }

        public final void onReceive(Context context, Intent intent)
        {
            try
            {
                if ("tw.com.quavazo.android.pi.FriendServices.BCAST_NEW_FRIEND".equals(intent.getAction()))
                {
                    Intent resultIntent = new Intent();
                    // Passes back the id of the talk room stored from the create response, under
                    // the same "room_id" key used for a local hit.
                    resultIntent.putExtra("room_id", this.owner.talkRoom.getString("id"));
                    this.owner.setResult(Activity.RESULT_OK, resultIntent);
                    this.owner.finish();
                    this.owner.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                return;
            }
            catch (Exception e)
            {
                AppUtil.reportException(e);
            }
        }
    }
}
