package app.payment;

import android.content.Intent;

import com.android.volley.Response;

import org.json.JSONObject;

final class AuthResponseListener implements Response.Listener {

    private LibraryAuthFragment fragment;
    private String govSource;

    AuthResponseListener(LibraryAuthFragment fragment, String govSource) {
        this.fragment = fragment;
        this.govSource = govSource;
    }

    @Override
    public final void onResponse(Object object) {
        // The payload is a JSON string nested under "response", so it is parsed a second time.
        JSONObject wrapper = (JSONObject) object;

        try {
            JSONObject authResponse = new JSONObject(wrapper.getString("response"));

            if ("success".equals(authResponse.getString("result"))) {

                // With no has_auth_data key, a successful result does nothing. "Y" opens the
                // payment code screen, and any other value opens the terms page. The results
                // return to the fragment's onActivityResult under request codes 81 and 233.
                if (authResponse.has("has_auth_data")) {
                    if (authResponse.getString("has_auth_data").equals("Y")) {
                        Intent intent = new Intent(fragment.getActivity(), PaymentCodeActivity4.class);
                        intent.putExtra("gov_source", govSource);
                        intent.putExtra("partner", "library");
                        fragment.startActivityForResult(intent, 81);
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
                ConfirmDialog builder = new ConfirmDialog(fragment.getActivity(), "資料處理發生錯誤，請重新操作。");
                builder.show();
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }
}
