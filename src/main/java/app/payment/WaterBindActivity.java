/*
 * Lists the water utility numbers bound to the account as cards. A long press on a card offers to
 * unbind it, and an extra add card appears while fewer than five are bound. On each resume it
 * checks connectivity. When online it requests the bind list from the server and passes the reply
 * to WaterBindListListener. When offline it shows a notice and builds the cards from locally
 * stored rows. refreshWaterList always rebuilds the cards from TaiwanWaterRepository, and
 * WaterUnbindClickListener calls it again after a successful unbind.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TaiwanWaterRow;

public class WaterBindActivity extends BaseActivity {

  private LinearLayout container;

  /**
   * Confirm is the negative button and cancel the positive one; the null listener on cancel simply
   * dismisses the dialog.
   */
  static void showUnbindDialog(WaterBindActivity activity, String utilityNo) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);// 創建build對象

    builder.setTitle("解除約定");// 設定title

    builder.setMessage("解除約定後，即刻起將不會收到此水號之繳費通知，請問是否確定要解除？");// 設定內容

    //確認按鈕
    builder.setNegativeButton("確認", new WaterUnbindClickListener(activity, utilityNo));
    //取消按鈕
    builder.setPositiveButton("取消",null);

    // 顯示
    builder.show();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.water_index);
    setToolbarTitle("水號設定");
    initViews();
    // container must be set before refreshWaterList runs; onResume follows onCreate, so it is
    // ready by then.
    container = (LinearLayout) findViewById(R.id.container);
  }

  @Override
  protected final int getPageType() {
    return 3;
  }

  @Override
  protected void onResume() {
    super.onResume();
    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(
            Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = null;
    if (connMgr != null) {
      networkInfo = connMgr.getActiveNetworkInfo();
    }
    // Counts as online only when an active network exists and is both available and connected; a
    // missing ConnectivityManager counts as offline.
    boolean isConnected = networkInfo != null && networkInfo.isAvailable() && networkInfo
            .isConnected();
    if (isConnected) {
      // get water list
      try {
        showLoading();
        JSONObject params;
        String url = AppUtil.getApiUrl("/api/enterprise/taiwater/bindlist");
        params = new JSONObject();
        params.put("", "");
        ApiRequest2 request = new ApiRequest2(url, params, new WaterBindListListener(this), errorListener, null, null);
        AppUtil.getInstance()
                .addToRequestQueue(request, false);
      } catch (Exception e) {
        // If building or queuing the request fails, the loading indicator is stopped and nothing
        // is sent.
        onFinish();
        e.printStackTrace();
      }
    } else {
      ConfirmDialog dialogBuilder = new ConfirmDialog(this,
              "此功能需要網路連線操作\n請開啟您的網路設定");
      dialogBuilder.show();
      // Offline, the list shows only what the local repository already holds.
      refreshWaterList();
    }
  }

  void refreshWaterList() {

    // Clearing first lets repeated calls rebuild the list without duplicate cards.
    container.removeAllViews();

    TaiwanWaterRepository repo = TaiwanWaterRepository.getInstance();
    ArrayList<TaiwanWaterRow> dataList = repo.getAllRows();

    for (final TaiwanWaterRow item : dataList) {


      View.OnLongClickListener long_listener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
          showUnbindDialog(WaterBindActivity.this, item.getUtility_no());
          return true;
        }
      };

      WaterInfoDialog card = new WaterInfoDialog(this);
      // Inserts dashes after the 2nd character and then at index 11 of the lengthened string;
      // "123456789012" becomes "12-34567890-12". Numbers shorter than 10 characters throw
      // StringIndexOutOfBoundsException.
      StringBuilder utility_no_format = new StringBuilder(item.getUtility_no());
      utility_no_format.insert(2, "-");
      utility_no_format.insert(11, "-");
      card.setWaterNum(utility_no_format.toString());
      card.setWaterName(item.getUtility_name());
      card.setHideDataMenu(false);
      card.setOnLongClickListener(long_listener);

      container.addView(card);
    }

    // 只允許最多新增五個水號
    if (dataList.size() < 5) {
      final WaterBindActivity activity = this;
      View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(activity, WaterMeterBindActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.move_in_left, R.anim.move_out_right);
        }
      };
      WaterInfoDialog card = new WaterInfoDialog(this);
      card.setOnClickListener(clickListener);
      // The add card sets this flag to true, while bound-number cards above set it to false.
      card.setHideDataMenu(true);
      container.addView(card);
    }
  }
}
