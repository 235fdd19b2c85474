package app.payment;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Utility class to watch for software keyboard appearing & disappearing.
 */
public final class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * Simple callback interface to receive notifications as the visibility of the software keyboard
   * changes.
   */
  public interface VisibilityListener {
    /**
     * Execute business logic based upon the current visibility state of the software keyboard.
     *
     * @param isOpen true if the keyboard is currently visible
     */
    void onVisibilityChanged(boolean isOpen);
  }

  // One watcher per listener
  private static HashMap<VisibilityListener, SoftKeyboardWatcher> watchers = new HashMap<>();

  /**
   * Attach a SoftKeyboardWatcher to the specified Activity which will notify the VisibilityListener as the
   * software keyboard raises and lowers. Attaching the same VisibilityListener again removes the watcher
   * previously registered for it.
   *
   * @param activity the Activity to watch
   * @param listener the VisibilityListener to notify
   */
  public static void attach(Activity activity, VisibilityListener listener) {
    // Re-attaching a listener first detaches its old watcher, so it is never notified twice for
    // one layout pass.
    if (watchers.containsKey(listener)) {
      SoftKeyboardWatcher watcher = watchers.get(listener);
      // Clearing the listener makes the old watcher ignore any layout callback that still reaches
      // it.
      watcher.listener = null;
      watcher.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(watcher);
      watchers.remove(listener);
    }

    watchers.put(listener, new SoftKeyboardWatcher(activity, listener));
  }

  private Boolean lastVisible = null;
  private float density = 1;
  private VisibilityListener listener;
  private View contentView;

  private SoftKeyboardWatcher(Activity activity, VisibilityListener listener) {
    this.listener = listener;
    // Watches the first child of the content frame, which is the activity's own layout root.
    this.contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    // Once the layout root leaves its window (the activity is gone), drop this watcher.
    this.contentView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        SoftKeyboardWatcher self = SoftKeyboardWatcher.this;
        v.getViewTreeObserver().removeOnGlobalLayoutListener(self);
        v.removeOnAttachStateChangeListener(this);
        if (self.listener != null && watchers.get(self.listener) == self) {
          watchers.remove(self.listener);
        }
        self.listener = null;
      }
    });

    density = activity.getResources().getDisplayMetrics().density;
  }

  @Override
  public final void onGlobalLayout() {
    Rect r = new Rect();
    contentView.getWindowVisibleDisplayFrame(r);
    int screenHeight = contentView.getRootView().getHeight();
    int keypadHeight = screenHeight - (r.bottom - r.top);
    // Converting to dp keeps the 200 threshold the same across screens. For example, 600 px at
    // density 3 is exactly 200 dp and still counts as closed.
    boolean visible = (keypadHeight / density > 200);

    // A null lastVisible makes the first layout always report; after that, only changes are
    // reported.
    if (listener != null && (lastVisible == null || visible != lastVisible)) {
      lastVisible = visible;
      listener.onVisibilityChanged(visible);
    }
  }
}
