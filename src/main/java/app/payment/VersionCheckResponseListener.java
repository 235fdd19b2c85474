/*
 * Reads the version check reply and, when the inner result is "success", writes a clock offset,
 * the update config and the feature switches into one EncryptedPrefs, then applies them together.
 * The "response" text is parsed into a second JSONObject, and the "timestamp", "config" and
 * "switches" parts are each handled only when present. From the config the AccountService is asked
 * to show the forced prompt first and the recommended one only if no forced prompt was shown, and
 * then all five values are stored. A JSON error anywhere goes to the exception reporter, and a
 * non-success result only logs a tracking event.
 */
package app.payment;

import com.android.volley.Response;

import java.util.Date;

import org.json.JSONObject;

/**
 * Handles a successful HTTP reply to the version check. The server's own result field still
 * decides whether anything is stored.
 */
final class VersionCheckResponseListener implements Response.Listener {
    /**
     * Set once by the constructor. It shows both update prompts and supplies the context for the
     * tracking event in the non-success branch.
     */
    private AccountService service;

    /**
     * A null service fails only when it is used, on a config reply or a non-success result, and
     * the NullPointerException then ends in the catch below.
     */
    VersionCheckResponseListener(AccountService accountService) {
        service = accountService;
    }

    /**
     * Nothing is returned, so the only effects are the preference writes, the prompts and the
     * reports.
     */
    @Override
    public final void onResponse(Object response) {
        // The cast sits before the try, so a reply of any other type throws ClassCastException out
        // of this method instead of being reported.
        JSONObject json = (JSONObject) response;
        try {
            // The "response" field holds JSON as a string, so it is parsed a second time.
            JSONObject jdata = new JSONObject(json.getString("response"));
            // A missing "result" key throws here, before the EncryptedPrefs exists, so nothing at
            // all is stored for that reply.
            final String result = jdata.getString("result");
            // Only the exact lowercase text matches: "Success" or "ok" both take the tracking
            // branch.
            if ("success".equals(result)) {
                // This one instance receives every putString below, and its editor is applied once
                // at the end.
                final AppUtil.EncryptedPrefs encryptor = AppUtil.getInstance().new EncryptedPrefs();

                // Store the difference between local and server time in seconds.
                if (jdata.has("timestamp")) {
                    // A value that can't be read as a long throws and skips the config, the
                    // switches and the apply. A reply without "timestamp" leaves any earlier C10
                    // as it was.
                    long server_timestamp = jdata.getLong("timestamp");
                    // Local seconds minus server seconds. Local 1000 and server 990 store "10",
                    // and a positive value means the local clock is ahead.
                    long time_diff_sec = new Date().getTime() / 1000 - server_timestamp;
                    // The integer division drops milliseconds, so a local time of 1,000,999 ms
                    // counts as 1000 s. A local clock five seconds behind stores "-5".
                    encryptor.putString("C10", Long.toString(time_diff_sec));
                }

                // Update configuration.
                if (jdata.has("config") && jdata.get("config") != null) {
                    // All five config fields are required. A missing one makes getString throw,
                    // which skips the prompts, the stored config, the switches and the final
                    // apply.
                    JSONObject jitem = jdata.getJSONObject("config");
                    // getString turns a non-string value, such as a number, into its text instead
                    // of rejecting it, so a numeric version is stored as digits.
                    String recommandUpdateVersion = jitem.getString("recommand_update_ver");
                    String recommandUpdateContent = jitem.getString("recommand_update_content");
                    String recommandUpdateAlert = jitem.getString("recommand_update_alert");

                    // The forced pair has no alert text, unlike the recommended trio above.
                    String forcedUpdateVersion = jitem.getString("forced_update_ver");
                    String forcedUpdateContent = jitem.getString("forced_update_content");

                    // The prompts must run before the new version is written to C4 below, because
                    // showRecommendedUpdate compares against the previous C4 to reset its counter.
                    boolean isForecdUpdate = service.showForcedUpdate(forcedUpdateVersion, forcedUpdateContent);
                    // The boolean alone decides whether the recommended prompt is offered: a true
                    // result means no recommended prompt for this reply, whatever version it
                    // lists.
                    if (!isForecdUpdate) {
                        service.showRecommendedUpdate(recommandUpdateVersion, recommandUpdateContent, recommandUpdateAlert);
                    }

                    // These values feed the offline path of the version check in AccountService.
                    encryptor.putString("C4", recommandUpdateVersion);
                    // C4 to C6 take the recommended trio and C8, C9 the forced pair. This listener
                    // never writes C7.
                    encryptor.putString("C5", recommandUpdateContent);
                    encryptor.putString("C6", recommandUpdateAlert);
                    encryptor.putString("C8", forcedUpdateVersion);
                    // No stored value is compared first, so every config reply overwrites all five
                    // keys, even when they are unchanged.
                    encryptor.putString("C9", forcedUpdateContent);
                }

                // Update app feature switches.
                if (jdata.has("switches") && jdata.get("switches") != null) {
                    // Each switch is optional, and one absent from the response keeps the value
                    // stored by an earlier check. A switch that is present but not a JSON object
                    // makes getJSONObject throw, which skips the remaining switches and the apply.
                    JSONObject jappconfig = jdata.getJSONObject("switches");

                    // Paybarcode.
                    if (jappconfig.has("pi-paybarcode") && jappconfig.get("pi-paybarcode") != null) {
                        // Each block maps one switch name to one fixed preference key, C20 here,
                        // and the keys rise by one per block up to C46 for the last of the 27
                        // blocks. A new switch therefore needs its own block and an unused key.
                        JSONObject jitem = jappconfig.getJSONObject("pi-paybarcode");
                        // An object without "turn" is skipped without a report and keeps that
                        // key's earlier value.
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            // The "turn" value is stored as text whatever its JSON type.
                            encryptor.putString("C20", jitem.getString("turn"));
                        }
                    }

                    // Scanner.
                    if (jappconfig.has("pi-scanner") && jappconfig.get("pi-scanner") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pi-scanner");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C21", jitem.getString("turn"));
                        }
                    }

                    // Ctoc.
                    if (jappconfig.has("pi-ctoc") && jappconfig.get("pi-ctoc") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pi-ctoc");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C22", jitem.getString("turn"));
                        }
                    }

                    // mPos.
                    if (jappconfig.has("pi-mpos") && jappconfig.get("pi-mpos") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pi-mpos");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C23", jitem.getString("turn"));
                        }
                    }


                    // Taipei.
                    if (jappconfig.has("pkf-taipei") && jappconfig.get("pkf-taipei") != null) {
                        // The city blocks from here through the Hualien block use C24 to C34, one
                        // key per city, in the order they appear.
                        JSONObject jitem = jappconfig.getJSONObject("pkf-taipei");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C24", jitem.getString("turn"));
                        }
                    }
                    // New Taipei.
                    if (jappconfig.has("pkf-newtaipei") && jappconfig.get("pkf-newtaipei") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-newtaipei");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C25", jitem.getString("turn"));
                        }
                    }
                    // Keelung City.
                    if (jappconfig.has("pkf-keelung") && jappconfig.get("pkf-keelung") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-keelung");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C26", jitem.getString("turn"));
                        }
                    }
                    // Taoyuan City.
                    if (jappconfig.has("pkf-taoyuan") && jappconfig.get("pkf-taoyuan") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-taoyuan");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C27", jitem.getString("turn"));
                        }
                    }
                    // Hsinchu City.
                    if (jappconfig.has("pkf-hsinchu-city") && jappconfig.get("pkf-hsinchu-city") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-hsinchu-city");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C28", jitem.getString("turn"));
                        }
                    }
                    // Hsinchu County.
                    if (jappconfig.has("pkf-hsinchu-county") && jappconfig.get("pkf-hsinchu-county") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-hsinchu-county");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C29", jitem.getString("turn"));
                        }
                    }
                    // Miaoli County.
                    if (jappconfig.has("pkf-miaoli") && jappconfig.get("pkf-miaoli") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-miaoli");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C30", jitem.getString("turn"));
                        }
                    }
                    // Taichung City.
                    if (jappconfig.has("pkf-taichung") && jappconfig.get("pkf-taichung") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-taichung");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C31", jitem.getString("turn"));
                        }
                    }
                    // Tainan City.
                    if (jappconfig.has("pkf-tainan") && jappconfig.get("pkf-tainan") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-tainan");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C32", jitem.getString("turn"));
                        }
                    }
                    // Kaohsiung City.
                    if (jappconfig.has("pkf-kaohsiung") && jappconfig.get("pkf-kaohsiung") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-kaohsiung");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C33", jitem.getString("turn"));
                        }
                    }
                    // Hualien.
                    if (jappconfig.has("pkf-hualien") && jappconfig.get("pkf-hualien") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pkf-hualien");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C34", jitem.getString("turn"));
                        }
                    }

                    // Credit card.
                    if (jappconfig.has("fee-creditcard") && jappconfig.get("fee-creditcard") != null) {
                        // The fee and vendor blocks take C35 onward. Reusing a number already
                        // taken would let the later block overwrite the earlier switch in the same
                        // reply.
                        JSONObject jitem = jappconfig.getJSONObject("fee-creditcard");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C35", jitem.getString("turn"));
                        }
                    }

                    // Telecom.
                    if (jappconfig.has("fee-telecom") && jappconfig.get("fee-telecom") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("fee-telecom");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C36", jitem.getString("turn"));
                        }
                    }

                    // Electricity fee.
                    if (jappconfig.has("fee-taipower") && jappconfig.get("fee-taipower") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("fee-taipower");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C37", jitem.getString("turn"));
                        }
                    }

                    // Vendor.
                    if (jappconfig.has("vendor-heysong") && jappconfig.get("vendor-heysong") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("vendor-heysong");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C38", jitem.getString("turn"));
                        }
                    }

                    // Donations.
                    if (jappconfig.has("pi-donation") && jappconfig.get("pi-donation") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pi-donation");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C39", jitem.getString("turn"));
                        }
                    }

                    // Taipei Water.
                    if (jappconfig.has("fee-taipei-water") && jappconfig.get("fee-taipei-water") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("fee-taipei-water");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C40", jitem.getString("turn"));
                        }
                    }

                    // Taiwan Water.
                    if (jappconfig.has("fee-taiwan-water") && jappconfig.get("fee-taiwan-water") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("fee-taiwan-water");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C41", jitem.getString("turn"));
                        }
                    }

                    // Insurance fee.
                    if (jappconfig.has("fee-fubon-insurance") && jappconfig.get("fee-fubon-insurance") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("fee-fubon-insurance");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C42", jitem.getString("turn"));
                        }
                    }

                    // Vendor.
                    if (jappconfig.has("vendor-minsheng") && jappconfig.get("vendor-minsheng") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("vendor-minsheng");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C43", jitem.getString("turn"));
                        }
                    }

                    // Library.
                    if (jappconfig.has("pi-library") && jappconfig.get("pi-library") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("pi-library");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C44", jitem.getString("turn"));
                        }
                    }

                    // Vendor.
                    if (jappconfig.has("vendor-edenred") && jappconfig.get("vendor-edenred") != null) {
                        JSONObject jitem = jappconfig.getJSONObject("vendor-edenred");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C45", jitem.getString("turn"));
                        }
                    }

                    // Vendor.
                    if (jappconfig.has("vendor-yowoo") && jappconfig.get("vendor-yowoo") != null) {
                        // The last switch. Like all those before it, its value reaches storage
                        // only through the apply below.
                        JSONObject jitem = jappconfig.getJSONObject("vendor-yowoo");
                        if (jitem.has("turn") && jitem.get("turn") != null) {
                            encryptor.putString("C46", jitem.getString("turn"));
                        }
                    }
                }

                // All writes from this reply are committed by this one apply, and only when the
                // editor exists.
                if (encryptor.editor != null) {
                    encryptor.editor.apply();
                }
            } else {
                // A non-success result stores nothing and only logs a tracking event.
                PaymentVerifier.trackEvent(service.getApplicationContext(), "DebugGA", "Version_Failed", "版本檢查錯誤", "無");
            }
        } catch (Exception e) {
            // JSON errors anywhere above end here, possibly after a prompt has already been
            // broadcast.
            AppUtil.reportException(e);
        }
    }
}
