/*
 * Renders one transaction row as a chat bubble and drives its actions. setRow binds the row's
 * name, purpose and amount, then refresh chooses the tail image, the bubble and panel colours,
 * which action or result layout is visible with its click handlers, and starts or stops the expiry
 * countdown. Accept and cancel go through a confirmation dialog and then an API request;
 * successListener swaps in the server's copy of the row, saves it and refreshes. row,
 * countDownTimer and lastDays are shared with CountdownStarter and ExpiryCountDownTimer, and the
 * context must be an Activity because several paths cast it.
 */
package app.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import org.json.JSONObject;

import tw.com.quavazo.android.pi.R;
import tw.com.quavazo.android.pi.rows.TransactionRow;

public class TransactionView
  extends LinearLayout
{
  private Button acceptButton;
  private LinearLayout amountPanel;
  private LinearLayout bubbleLayout;
  private Button cancelButton;
  private LinearLayout canceledLayout;
  /**
   * Package-visible so CountdownStarter can store the running timer; it is cancelled on detach,
   * before each restart, and when the row is neither created nor paid.
   */
  CountDownTimer countDownTimer;
  private Button detailButton;
  private Button doneDetailButton;
  private LinearLayout doneLayout;
  /**
   * Receives the row id when the approve button is pressed; it stays null until
   * setEnabledCardCheck is called.
   */
  private TextCallback enabledCardCheck;
  private LinearLayout expiredLayout;
  private final Context mContext;
  private TextView moneyText;
  private TextView nameText;
  private Button payButton;
  private LinearLayout paymentFromLayout;
  private LinearLayout paymentToLayout;
  private TextView purposeText;
  private LinearLayout receiveFromLayout;
  private LinearLayout receiveToLayout;
  private LinearLayout refundedLayout;
  private Button retryButton;
  /**
   * The transaction being shown: set by setRow, replaced by successListener after accept or
   * cancel, and read by the countdown on every tick.
   */
  TransactionRow row;
  private Button confirmButton;
  private Button approveButton;
  /**
   * Shared by the accept and cancel requests; a failed request only shows the general error dialog
   * and leaves row untouched.
   */
  private Response.ErrorListener errorListener = new Response.ErrorListener()
  {
    @Override
    public void onErrorResponse(VolleyError error)
    {
      new ConfirmDialog(mContext, R.string.general_error).show();
    }
  };
  TextView statusText;
  private LinearLayout statusPanel;
  private ImageView tailImageView;
  private TextView timeText;
  /**
   * Handles the replies to both accept and cancel. On a success result it swaps in the returned
   * transaction, persists it, redraws the view and queues a balance update; any exception is
   * reported and the remaining steps are skipped.
   */
  private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>()
  {
    @Override
    public void onResponse(JSONObject response)
    {
      try
      {
        // The reply wraps its payload as a JSON string under response, so that string is parsed a
        // second time.
        JSONObject result = new JSONObject(response.getString("response"));
        // Any result other than success falls through to return with no change.
        if ("success".equals(result.getString("result")))
        {
          row = new TransactionRow(result.getJSONObject("txn"));
          try
          {
            if (false) {
              throw (SQLException) null;
            }
            // row is replaced before saving, so even if the save fails the view already holds the
            // new transaction.
            TransactionDao.getInstance().save(row);
          }
          catch (SQLException e)
          {
            AppUtil.reportException(e);
            // Rethrowing sends the error to the outer catch, which reports it again and skips the
            // timer cancel, the refresh and the balance update.
            throw e;
          }
          // Stops the countdown for the old state; refresh starts a new one only when the new row
          // is still created or paid.
          if (countDownTimer != null) {
            countDownTimer.cancel();
          }
          refresh();
          BalanceHelper.enqueueBalanceUpdate(mContext);
        }
        return;
      }
      catch (Exception e)
      {
        AppUtil.reportException(e);
      }
    }
  };
  /**
   * Day count from the last countdown tick; it starts at 0, and a change makes
   * ExpiryCountDownTimer call refresh.
   */
  long lastDays = 0L;
  
  /**
   * Inflates the layout into this view, caches each child it updates, and starts with every status
   * and result layout hidden; no row is bound yet, so refresh must not run before setRow.
   */
  public TransactionView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    mContext = context;
    LayoutInflater.from(context).inflate(R.layout.view_transaction, this);
    nameText = ((TextView)findViewById(R.id.txn_name_text));
    purposeText = ((TextView)findViewById(R.id.txn_purpose_text));
    timeText = ((TextView)findViewById(R.id.txn_time_text));
    moneyText = ((TextView)findViewById(R.id.txn_money_text));
    statusText = ((TextView)findViewById(R.id.txn_status_text));
    payButton = ((Button)findViewById(R.id.txn_pay_button));
    cancelButton = ((Button)findViewById(R.id.txn_cancel_button));
    acceptButton = ((Button)findViewById(R.id.txn_accept_button));
    confirmButton = ((Button)findViewById(R.id.txn_confirm_button));
    detailButton = ((Button)findViewById(R.id.txn_detail_button));
    approveButton = ((Button)findViewById(R.id.txn_approve_button));
    doneDetailButton = ((Button)findViewById(R.id.txn_done_detail_button));
    retryButton = ((Button)findViewById(R.id.txn_retry_button));
    bubbleLayout = ((LinearLayout)findViewById(R.id.txn_bubble_layout));
    paymentToLayout = ((LinearLayout)findViewById(R.id.txn_payment_to_layout));
    receiveToLayout = ((LinearLayout)findViewById(R.id.txn_receive_to_layout));
    paymentFromLayout = ((LinearLayout)findViewById(R.id.txn_payment_from_layout));
    receiveFromLayout = ((LinearLayout)findViewById(R.id.txn_receive_from_layout));
    expiredLayout = ((LinearLayout)findViewById(R.id.txn_expired_layout));
    canceledLayout = ((LinearLayout)findViewById(R.id.txn_canceled_layout));
    doneLayout = ((LinearLayout)findViewById(R.id.txn_done_layout));
    refundedLayout = ((LinearLayout)findViewById(R.id.txn_refunded_layout));
    amountPanel = ((LinearLayout)findViewById(R.id.txn_amount_panel));
    statusPanel = ((LinearLayout)findViewById(R.id.txn_status_panel));
    hideAllViews();
  }
  
  private void hideAllViews()
  {
    statusText.setVisibility(View.GONE);
    paymentToLayout.setVisibility(View.GONE);
    receiveToLayout.setVisibility(View.GONE);
    paymentFromLayout.setVisibility(View.GONE);
    receiveFromLayout.setVisibility(View.GONE);
    expiredLayout.setVisibility(View.GONE);
    canceledLayout.setVisibility(View.GONE);
    refundedLayout.setVisibility(View.GONE);
    doneLayout.setVisibility(View.GONE);
  }
  
  /**
   * Type codes pick the wording: "1" and "2" put a fixed label before the purpose, and "3" and "4"
   * add a second line to the trader name. Any other type leaves both texts as a previous row set
   * them.
   */
  public void setRow(TransactionRow transactionRow)
  {
    hideAllViews();
    row = transactionRow;
    if ("1".equals(transactionRow.getType()))
    {
      nameText.setText(transactionRow.getTraderName());
      purposeText.setText("付款-" + transactionRow.getPurposeText());
    }
    else if ("3".equals(transactionRow.getType()))
    {
      nameText.setText(transactionRow.getTraderName() + "\n付款給你");
      purposeText.setText(transactionRow.getPurposeText());
      // refresh, called at the end, hides this layout again and shows it only through its own
      // state checks.
      paymentFromLayout.setVisibility(View.VISIBLE);
    }
    else if ("2".equals(transactionRow.getType()))
    {
      nameText.setText(transactionRow.getTraderName());
      purposeText.setText("收款-" + transactionRow.getPurposeText());
    }
    else if ("4".equals(transactionRow.getType()))
    {
      nameText.setText(transactionRow.getTraderName() + "\n向您收款");
      purposeText.setText(transactionRow.getPurposeText());
    }
    moneyText.setText(transactionRow.getMoneyText());
    // Needs the tail image view to be set already, because refresh writes to it.
    refresh();
  }
  
  /**
   * Must be called before setRow or refresh, which set this image on every call.
   */
  public void setTailImageView(ImageView imageView)
  {
    tailImageView = imageView;
  }
  
  /**
   * Runs in four stages: the tail image by direction and state, the bubble and panel colours, one
   * action or result layout, then the countdown. The countdown calls it again when the day count
   * changes, and successListener calls it after a server reply.
   */
  public final void refresh()
  {
    // Rows that are neither payment-to nor receive-to take the you tail images and the others take
    // the me tails; in each pair, a row that is neither created nor paid, or is almost expired,
    // gets the first variant.
    if ((!row.isPaymentToType()) && (!row.isReceiveToType()))
    {
      if ((!row.isCreated()) && (!row.isPaied()) || (row.isAlmostExpired())) {
        tailImageView.setImageResource(R.drawable.ic_friend_talk_tail_you_ededed);
      } else {
        tailImageView.setImageResource(R.drawable.ic_friend_talk_tail_you);
      }
    }
    else if ((!row.isCreated()) && (!row.isPaied()) || (row.isAlmostExpired()))
    {
      tailImageView.setImageResource(R.drawable.ic_friend_talk_tail_me);
    }
    else
    {
      tailImageView.setImageResource(R.drawable.ic_friend_talk_tail_me_c8e7fd);
    }
    // Inactive rows, meaning not created and not paid or almost expired, get the outgoing bubble.
    // The inner check is false only for a row that is created or paid and also almost expired,
    // which then also gets red buttons and the matching panel and text colours.
    if ((!row.isCreated()) && (!row.isPaied()) || (row.isAlmostExpired()))
    {
      if ((!row.isCreated()) && (!row.isPaied()) || (!row.isAlmostExpired()))
      {
        bubbleLayout.setBackgroundResource(R.drawable.bg_outgoing_message);
      }
      else
      {
        bubbleLayout.setBackgroundResource(R.drawable.bg_outgoing_message);
        paymentToLayout.setBackgroundResource(R.drawable.bg_txn_btn_red);
        receiveToLayout.setBackgroundResource(R.drawable.bg_txn_btn_red);
        paymentFromLayout.setBackgroundResource(R.drawable.bg_txn_btn_red);
        receiveFromLayout.setBackgroundResource(R.drawable.bg_txn_btn_red);
        amountPanel.setBackgroundColor(-1184275);
        statusPanel.setBackgroundColor(-1184275);
        acceptButton.setTextColor(-1184275);
        detailButton.setTextColor(-1184275);
      }
    }
    else
    {
      // Active rows, created or paid and not almost expired, get the incoming bubble with blue
      // buttons and panels.
      bubbleLayout.setBackgroundResource(R.drawable.bg_incoming_message);
      paymentToLayout.setBackgroundResource(R.drawable.bg_txn_btn_blue);
      receiveToLayout.setBackgroundResource(R.drawable.bg_txn_btn_blue);
      paymentFromLayout.setBackgroundResource(R.drawable.bg_txn_btn_blue);
      receiveFromLayout.setBackgroundResource(R.drawable.bg_txn_btn_blue);
      amountPanel.setBackgroundColor(-3610627);
      statusPanel.setBackgroundColor(-3610627);
    }
    // Clears the four action layouts and the done, expired and canceled layouts before the checks
    // below choose which one to show.
    paymentToLayout.setVisibility(View.GONE);
    receiveToLayout.setVisibility(View.GONE);
    paymentFromLayout.setVisibility(View.GONE);
    receiveFromLayout.setVisibility(View.GONE);
    doneLayout.setVisibility(View.GONE);
    expiredLayout.setVisibility(View.GONE);
    canceledLayout.setVisibility(View.GONE);
    // Finished transactions show their final state; open ones show the actions for their direction.
    if ((!row.isCreated()) && (!row.isPaied()) || (row.isExpired()))
    {
      // The first match wins, in the order done, reject, expired, canceled, refunded; a row that
      // matches none of them shows no result layout.
      if (row.isDone())
      {
        doneLayout.setVisibility(View.VISIBLE);
        doneDetailButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent intent = new Intent(mContext, TransactionDetailActivity3.class);
            // The detail screen receives the row id under trans_id; the cast of getContext to
            // Activity for the slide transition needs an Activity host.
            intent.putExtra("trans_id", row.getId());
            mContext.startActivity(intent);
            ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
          }
        });
      }
      else if (row.isReject())
      {
        canceledLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent intent = new Intent(mContext, TransactionDetailActivity3.class);
            intent.putExtra("trans_id", row.getId());
            mContext.startActivity(intent);
            ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
          }
        });
      }
      else if (row.isExpired())
      {
        // Expired rows get no button handler here.
        expiredLayout.setVisibility(View.VISIBLE);
      }
      else if (row.isCanceled())
      {
        canceledLayout.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            Intent intent = new Intent(mContext, TransactionDetailActivity3.class);
            intent.putExtra("trans_id", row.getId());
            mContext.startActivity(intent);
            ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
          }
        });
      }
      else if (row.isRefunded())
      {
        refundedLayout.setVisibility(View.VISIBLE);
      }
    }
    else if (row.isPaymentToType())
    {
      paymentToLayout.setVisibility(View.VISIBLE);
    }
    else if (row.isReceiveToType())
    {
      receiveToLayout.setVisibility(View.VISIBLE);
      // The cancel button opens CancelListener's confirmation before any request is sent.
      cancelButton.setOnClickListener(new CancelListener(this));
    }
    else if (row.isPaymentFromType())
    {
      paymentFromLayout.setVisibility(View.VISIBLE);
      acceptButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(mContext, TransactionDetailActivity3.class);
          intent.putExtra("trans_id", row.getId());
          mContext.startActivity(intent);
          ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
      });
      // In this state the accept button opens the detail screen, while the confirm button goes
      // through AcceptListener's dialog and then sends the accept request.
      confirmButton.setOnClickListener(new AcceptListener(this));
    }
    else if (row.isReceiveFromType())
    {
      receiveFromLayout.setVisibility(View.VISIBLE);
      detailButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          Intent intent = new Intent(mContext, TransactionDetailActivity3.class);
          intent.putExtra("trans_id", row.getId());
          mContext.startActivity(intent);
          ((Activity)getContext()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
      });
      approveButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Passes the row id to the callback; setEnabledCardCheck must have been called first.
          enabledCardCheck.showMessage(row.getId());
        }
      });
    }
    // Rows that are neither created nor paid drop any timer and keep the short status text hidden.
    // All other rows, expired ones included, start a countdown, and its ticks hide the text again
    // for expired rows.
    if ((!row.isCreated()) && (!row.isPaied()))
    {
      if (countDownTimer != null)
      {
        countDownTimer.cancel();
        countDownTimer = null;
      }
      statusText.setText(row.getStatusSmallText());
      statusText.setVisibility(View.GONE);
      return;
    }
    startCountdown();
  }
  
  /**
   * Cancels the countdown so its ticks stop writing to a view that is no longer shown.
   */
  @Override
  protected void onDetachedFromWindow()
  {
    if (countDownTimer != null)
    {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    super.onDetachedFromWindow();
  }
  
  /**
   * Cancels any running timer, then builds the new one through CountdownStarter on the UI thread.
   * runOnUiThread runs it at once when already on that thread; otherwise countDownTimer keeps
   * pointing at the cancelled timer until the runnable runs. mContext must be an Activity.
   */
  private void startCountdown()
  {
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    ((Activity)mContext).runOnUiThread(new CountdownStarter(this));
  }
  
  /**
   * Must be set before the approve button of a receive-from row is pressed.
   */
  public void setEnabledCardCheck(TextCallback callback)
  {
    enabledCardCheck = callback;
  }
  
  /**
   * Two-step accept: a click shows a dialog naming the trader account, purpose and amount, and
   * only onConfirm sends the accept request; onCancel2 does nothing.
   */
  final class AcceptListener
    implements View.OnClickListener, MessageDialog.ConfirmListener
  {
    private TransactionView view;
    
    AcceptListener(TransactionView transactionView)
    {
      view = transactionView;
    }
    
    @Override
    public void onCancel2() {}
    
    @Override
    public void onClick(View v)
    {
      MessageDialog dialog = new MessageDialog(view.mContext, view.mContext.getString(R.string.msg_accept_transaction, new Object[] { view.row.getTraderNameAccount(), view.row.getPurposeText(), view.row.getMoneyText() }));
      AppUtil.getInstance();
      dialog.confirmButton.setText("確認");
      AppUtil.getInstance();
      dialog.cancelButton.setText("取消");
      // Registers this listener with the dialog for its confirm and cancel callbacks.
      dialog.listener = this;
      dialog.show();
    }
    
    @Override
    public void onConfirm()
    {
      try
      {
        JSONObject request = new JSONObject();
        request.put("txn_id", view.row.getId());
        // Both listeners are the view's shared ones, so the reply updates this view's row through
        // successListener.
        ApiRequest2 apiRequest = new ApiRequest2(AppUtil.getApiUrl("/api/transaction/accept"), request, view.successListener, view.errorListener);
        // The host is attached only when it implements StatusCallback, and only through a
        // WeakReference, so the request does not keep the Activity reachable.
        if ((view.getContext() != null) && ((view.getContext() instanceof StatusCallback))) {
          apiRequest.contextRef = new WeakReference<>((StatusCallback)view.getContext());
        }
        AppUtil.getInstance().addToRequestQueue(apiRequest, false);
        return;
      }
      catch (Exception e)
      {
        // A failure while building or queueing the request is reported and shown with the general
        // error dialog.
        AppUtil.reportException(e);
        new ConfirmDialog(view.mContext, R.string.general_error).show();
      }
    }
  }
  
  /**
   * Follows the same two-step flow as AcceptListener, but with the cancel message and the cancel
   * endpoint; refresh attaches it to receive-to rows.
   */
  final class CancelListener
    implements View.OnClickListener, MessageDialog.ConfirmListener
  {
    private TransactionView view;
    
    CancelListener(TransactionView transactionView)
    {
      view = transactionView;
    }
    
    @Override
    public void onCancel2() {}
    
    @Override
    public void onClick(View v)
    {
      MessageDialog dialog = new MessageDialog(view.mContext, view.mContext.getString(R.string.msg_cancel_transaction, new Object[] { view.row.getTraderNameAccount(), view.row.getPurposeText(), view.row.getMoneyText() }));
      AppUtil.getInstance();
      dialog.confirmButton.setText("確認");
      AppUtil.getInstance();
      dialog.cancelButton.setText("取消");
      dialog.listener = this;
      dialog.show();
    }
    
    @Override
    public void onConfirm()
    {
      try
      {
        JSONObject request = new JSONObject();
        request.put("txn_id", view.row.getId());
        // Replies go to the same successListener, so the returned transaction replaces row and
        // refresh shows its new state.
        ApiRequest2 apiRequest = new ApiRequest2(AppUtil.getApiUrl("/api/transaction/cancel"), request, view.successListener, view.errorListener);
        if ((view.getContext() != null) && ((view.getContext() instanceof StatusCallback))) {
          apiRequest.contextRef = new WeakReference<>((StatusCallback)view.getContext());
        }
        AppUtil.getInstance().addToRequestQueue(apiRequest, false);
        return;
      }
      catch (Exception e)
      {
        AppUtil.reportException(e);
        new ConfirmDialog(view.mContext, R.string.general_error).show();
      }
    }
  }
}
