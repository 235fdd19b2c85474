/*
 * Shows a title with two icons that act as on/off switches for device and email notifications.
 * Each icon keeps its state as a Boolean tag. A click flips the tag, swaps the icon's image to
 * match, and then calls the matching setting listener if one is set. setDeviceNotification and
 * setEmailNotification change the tag and image without calling those listeners, so code can show
 * a stored state without triggering a settings callback.
 */
package app.payment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

public final class NotificationToggleView extends InflatedLinearLayout implements View.OnClickListener {
      public ImageView deviceIcon;
      ImageView emailIcon;
      private TextView titleView;
      /**
       * The view itself handles device-icon clicks, through onClick at the bottom.
       */
      private View.OnClickListener deviceClickListener = this;
      private View.OnClickListener emailClickListener;
      private View.OnClickListener deviceSettingListener;
      View.OnClickListener emailSettingListener;

      public NotificationToggleView(Context context) {
            super(context, R.layout.notification_toggle_view);
            final NotificationToggleView toggleView = this;
            this.emailClickListener = new View.OnClickListener() {
                  @Override
                  public final void onClick(View view) {
                        // String.valueOf followed by parseBoolean turns a null or non-Boolean tag
                        // into false, so an unset tag counts as off.
                        if (Boolean.parseBoolean(String.valueOf(toggleView.emailIcon.getTag()))) {
                              toggleView.emailIcon.setTag(Boolean.valueOf(false));
                              toggleView.emailIcon.setImageResource(R.drawable.ic_notmail_before);
                        } else {
                              toggleView.emailIcon.setTag(Boolean.valueOf(true));
                              toggleView.emailIcon.setImageResource(R.drawable.ic_notmail_after);
                        }
                        // The listener runs after the tag has flipped, so it can read the new
                        // state from emailIcon.getTag().
                        if (toggleView.emailSettingListener != null) {
                              toggleView.emailSettingListener.onClick(view);
                        }
                  }
            };
            this.deviceIcon = (ImageView) this.rootLayout.findViewById(R.id.device_notification_icon);
            this.deviceIcon.setOnClickListener(this.deviceClickListener);
            // Both tags start false, so the first click on either icon turns it on.
            this.deviceIcon.setTag(Boolean.valueOf(false));
            this.emailIcon = (ImageView) this.rootLayout.findViewById(R.id.email_notification_icon);
            this.emailIcon.setOnClickListener(this.emailClickListener);
            this.emailIcon.setTag(Boolean.valueOf(false));
            this.titleView = (TextView) this.rootLayout.findViewById(R.id.img_hint);
      }

      public final void setTitle(String str) {
            this.titleView.setText(str);
      }

      public final void setTitileColor(int i) {
            this.titleView.setTextColor(i);
      }

      public final void setDeviceNotification(boolean z) {
            // Unlike a click, this does not call deviceSettingListener.
            if (z) {
                  this.deviceIcon.setTag(Boolean.valueOf(true));
                  this.deviceIcon.setImageResource(R.drawable.ic_device_after);
                  return;
            }
            this.deviceIcon.setTag(Boolean.valueOf(false));
            this.deviceIcon.setImageResource(R.drawable.ic_device_before);
      }

      public final void setEmailNotification(boolean z) {
            // Unlike a click, this does not call emailSettingListener.
            if (z) {
                  this.emailIcon.setTag(Boolean.valueOf(true));
                  this.emailIcon.setImageResource(R.drawable.ic_notmail_after);
                  return;
            }
            this.emailIcon.setTag(Boolean.valueOf(false));
            this.emailIcon.setImageResource(R.drawable.ic_notmail_before);
      }

      /**
       * Null is allowed; clicks then only flip the icon.
       */
      public final void setOnClickDeviceSettingListener(View.OnClickListener onClickListener) {
            this.deviceSettingListener = onClickListener;
      }

      public final void setOnClickEmailSettingListener(View.OnClickListener onClickListener) {
            this.emailSettingListener = onClickListener;
      }

      @Override
      public final void onClick(View view) {
            // Same toggle as the email listener: read the tag, flip it, set the matching image,
            // then notify.
            if (Boolean.parseBoolean(String.valueOf(this.deviceIcon.getTag()))) {
                  this.deviceIcon.setTag(Boolean.valueOf(false));
                  this.deviceIcon.setImageResource(R.drawable.ic_device_before);
            } else {
                  this.deviceIcon.setTag(Boolean.valueOf(true));
                  this.deviceIcon.setImageResource(R.drawable.ic_device_after);
            }
            if (this.deviceSettingListener != null) {
                  this.deviceSettingListener.onClick(view);
            }
      }
}
