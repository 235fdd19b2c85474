/*
 * Applies the account-lookup reply for a 09 mobile number typed into TransferFragment. If the
 * number is still in the field, it empties and then refills the payee real name and nickname from
 * the nested "response" JSON. It shows the nickname, or failing that the real name, beside the
 * input. The finally block then either enables both transfer buttons or shows an invite dialog.
 */
package app.payment;

import com.android.volley.Response;

import org.json.JSONObject;

final class UserLookupListener implements Response.Listener {
    private TransferFragment owner;
    private String friendAccount;

    UserLookupListener(TransferFragment owner, String friendAccount) {
        this.owner = owner;
        this.friendAccount = friendAccount;
    }

    @Override
    public void onResponse(Object response) {
        JSONObject r = (JSONObject) response;
        // Starts false, so an exception before the comparison makes the finally block return
        // without touching the UI.
        boolean current = false;
        try {
            current = friendAccount.equals(owner.accountInput.editText.getText().toString());
            if (current) {
                owner.payeeRealName = "";
                owner.payeeNickname = "";
                r = new JSONObject(r.getString("response"));

                if ("success".equals(r.getString("result"))) {
                    owner.payeeRealName = r.getString("real_name");
                    owner.payeeNickname = r.getString("nickname");

                    // The nickname is shown first; the real name is shown only when the nickname
                    // is empty, and nothing is shown when both are empty.
                    if (!owner.payeeNickname.isEmpty()) {
                        owner.accountInput.setPostfixText(owner.payeeNickname);
                    } else if (!owner.payeeRealName.isEmpty()) {
                        owner.accountInput.setPostfixText(owner.payeeRealName);
                    }
                }
            }
        } catch (Exception e) {
            AppUtil.reportException(e);
        } finally {
            // Stale responses are skipped; payeeRealName is reset before the lookup, so only a
            // name from this lookup enables the buttons and suppresses the invite dialog.
            if (!current) {
                return;
            }
            // A success reply with an empty real_name also leads to the invite dialog rather than
            // enabling the buttons.
            if (owner.payeeRealName.isEmpty()) {
                new ConfirmDialog(owner.getActivity(), "好友 " + friendAccount + " 尚未使用 Pi 拍錢包，快邀請他加入會員").show();
            } else {
                owner.phoneTransferButton.enable();
                owner.storeTransferButton.enable();
            }
        }
    }
}
