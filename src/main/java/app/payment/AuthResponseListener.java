/*
 * Volley listener that reads a JSON reply whose "response" field holds a second JSON object
 * encoded as a string, then acts on that object's "result" value. Which constructor was used
 * decides the path. When activity is set, onResponse passes the reply to onActivityResponse.
 * Otherwise it sends the fragment on to a follow-up screen. A missing key or bad JSON throws
 * inside the try, so the exception is reported through AppUtil.reportException and no dialog is
 * shown.
 */
package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;
import android.app.Activity;
import app.ErrorCodeHelper;

/**
 * Handles the library auth check for DashboardFragment, and the auth update for
 * LibraryAuthActivity, each through its own constructor.
 *
 * For the activity: on success with both auth_id and user_name, it returns them with gov_source
 * as RESULT_OK and finishes. A success missing either key leaves the screen open with no message.
 */
final class AuthResponseListener implements Response.Listener<JSONObject> {

    private DashboardFragment fragment;
    private String govSource;
    final LibraryAuthActivity activity;

    AuthResponseListener(DashboardFragment fragment, String govSource) {
        this.fragment = fragment;
        this.govSource = govSource;
        // activity is final, so every constructor must assign it; null here marks fragment mode
        // and is the value onResponse tests to pick a path.
        this.activity = null;
    }

    AuthResponseListener(final LibraryAuthActivity activity) {
      // In this mode fragment and govSource stay null; onActivityResponse takes gov_source from
      // the activity's own govSource field instead.
      this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject object) {
        if (activity != null) {
            onActivityResponse(object);
            return;
        }
        JSONObject wrapper = object;

        try {
            // The "response" value is a string, so it is parsed a second time; getString throws if
            // the key is absent, and the catch below handles it.
            JSONObject authResponse = new JSONObject(wrapper.getString("response"));

            if ("success".equals(authResponse.getString("result"))) {

                // A success reply without has_auth_data does nothing: no screen opens and no
                // dialog appears.
                if (authResponse.has("has_auth_data")) {
                    // "Y" opens GovAuthActivity; any other value opens the policy page as a term
                    // screen. The two launches use distinct request codes, 81 and 233.
                    if (authResponse.getString("has_auth_data").equals("Y")) {
                        Intent intent = new Intent(fragment.getActivity(), GovAuthActivity.class);
                        intent.putExtra("gov_source", govSource);
                        intent.putExtra("partner", "library");
                        fragment.startActivityForResult(intent, 81);
                        // overridePendingTransition is called right after the launch so the custom
                        // animation applies to that transition.
                        fragment.getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    } else {
                        Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
                        intent.putExtra("connect_url", "https://www.wallet.example/legal/enterprise/library/policy");
                        intent.putExtra("term", true);
                        intent.putExtra("show_title", "資料蒐集聲明");
                        intent.putExtra("term_source_page", "city_library");
                        fragment.startActivityForResult(intent, 233);
                        fragment.getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    }
                }

            } else {
                // Any result other than "success" gets the same generic dialog; a reply with no
                // "result" key throws instead and shows nothing.
                ConfirmDialog builder = new ConfirmDialog(fragment.getActivity(), "資料處理發生錯誤，請重新操作。");
                builder.show();
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    private void onActivityResponse(final JSONObject response) {
      try {
        JSONObject body = new JSONObject(response.getString("response"));
        if ("success".equals(body.getString("result"))) {
          if (body.has("auth_id") && body.has("user_name")) {
            Intent intent = new Intent();
            intent.putExtra("gov_source", activity.govSource);
            intent.putExtra("auth_id", body.getString("auth_id"));
            intent.putExtra("name", body.getString("user_name"));
            activity.setResult(Activity.RESULT_OK, intent);

            activity.finish();
          }
        } else {
          // A failure reply must carry err_code; without it getString throws and the exception is
          // only reported.
          String errCode = body.getString("err_code");
          if (ErrorCodeHelper.isKnownErrorCode(errCode)) {
            ConfirmDialog dialog = new ConfirmDialog(activity, ErrorCodeHelper.getInstance().withErrorMessage(body).getErrorMessage(errCode));
            // Only known error codes attach ClearPasswordCallback, built with this listener, to
            // the dialog's confirm action.
            dialog.confirmListener = new ClearPasswordCallback(this);
            dialog.show();
          } else {
            ConfirmDialog dialog = new ConfirmDialog(activity, "資料處理發生錯誤，請重新操作。");
            dialog.show();
          }
        }
      } catch (Exception e) {
        AppUtil.reportException(e);
      }
    }
}
