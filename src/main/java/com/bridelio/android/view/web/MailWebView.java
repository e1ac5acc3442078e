/*
 * A WebView for a mail message that forwards its scroll and over-scroll callbacks to one optional
 * OnScrollChangeListener and switches the page between light and dark rendering. Every ActionMode
 * started through startActionMode(Callback) is wrapped, so registered ActionModeListeners are told
 * when it is prepared and when it is destroyed. The most recent ActionMode is kept, so
 * finishActionMode can close it from outside. Touch events are logged with a readable action name
 * and then handled as usual.
 */
package com.bridelio.android.view.web;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.my.mail.R;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "BaseWebView")
public class MailWebView extends WebView {

  private static final Log LOG = Log.getLog(MailWebView.class);

  private ActionMode mActionMode;
  /**
   * Holds one listener at most: setting a new one replaces the old one, and setting null turns
   * forwarding off.
   */
  private OnScrollChangeListener mScrollListener;
  /**
   * Listeners are only ever added, never removed, and they are notified in the order they were
   * registered.
   */
  private List<ActionModeListener> mActionModeListeners = new ArrayList<ActionModeListener>();


  public MailWebView(Context context) {
    this(context, null);
  }

  public MailWebView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.webViewStyle);
  }

  public MailWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs);
  }

  /**
   * These overrides change no behaviour; they widen the inherited protected View methods to public
   * so outside code can read the content ranges.
   */
  @Override
  public int computeHorizontalScrollRange() {
    return super.computeHorizontalScrollRange();
  }

  @Override
  public int computeVerticalScrollRange() {
    return super.computeVerticalScrollRange();
  }

  @Override
  protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

    if (mScrollListener != null) {
      mScrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }
  }

  @Override
  protected boolean overScrollBy(
      int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
      int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent
  ) {
    // The listener gets the raw deltas and ranges before the base class applies and clamps them;
    // onOverScrolled reports the clamped result afterwards.
    if (mScrollListener != null) {
      mScrollListener.onOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
    return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    LOG.d("onTouchEvent, action = " + getActionStr(event));
    return super.onTouchEvent(event);
  }

  /**
   * Names only five masked actions; any other action, such as a secondary pointer going up, gives
   * an empty string.
   */
  public static String getActionStr(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        return "ACTION_DOWN";
      case MotionEvent.ACTION_CANCEL:
        return "ACTION_CANCEL";
      case MotionEvent.ACTION_MOVE:
        return "ACTION_MOVE";
      case MotionEvent.ACTION_UP:
        return "ACTION_UP  ";
      case MotionEvent.ACTION_POINTER_DOWN:
        return "ACTION_POINTER_DOWN";
      default:
        return "";
    }
  }

  public interface OnScrollChangeListener {

    void onScrollChanged(int l, int t, int o, int oldTop);
    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                        int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    if (mScrollListener != null) {
      mScrollListener.onScrollChanged(l, t, oldl, oldt);
    }
  }

  public void setScrollListener(OnScrollChangeListener scrollListener) {
    mScrollListener = scrollListener;
  }

  public void addActionModeListener(ActionModeListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("listener can not be null");
    }

    mActionModeListeners.add(listener);
  }

  @Override
  public ActionMode startActionMode(ActionMode.Callback callback) {
    // Wraps the caller's callback so listeners are notified. Keeping the returned mode means each
    // call replaces the stored reference, so finishActionMode can close only the newest mode.
    mActionMode = super.startActionMode(new ActionModeCallbackWrapper(callback));
    return mActionMode;
  }

  public void finishActionMode() {
    if (mActionMode != null) {
      // finish makes the framework call onDestroyActionMode on the wrapper, so listeners get
      // onActionModeFinished.
      mActionMode.finish();
      mActionMode = null;
    }
  }

  public void toggleDarkTheme(Context context, boolean isDark) {
    initBackground(context, isDark);
    // Sets the native background first and then runs script in the loaded page, which must define
    // window.applyDarkosha; String.valueOf gives the bare word true or false, so window.isDark
    // becomes a JavaScript boolean.
    loadUrl(String.format("javascript:window.isDark = %s; window.applyDarkosha(); console.log('darkosha toggled to isDark = ' + window.isDark); ", String.valueOf(isDark)));
  }

  public void initBackground(Context context, boolean isDark) {
    if (isDark) {
      setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg));
    } else {
      setBackgroundColor(Color.WHITE);
    }
  }

  public interface ActionModeListener {

    public void onActionModeStarted();

    public void onActionModeFinished();
  }

  /**
   * Passes every callback through to the wrapped one and adds listener notification in the prepare
   * and destroy steps.
   */
  private class ActionModeCallbackWrapper implements ActionMode.Callback {

    private final ActionMode.Callback callback;

    private ActionModeCallbackWrapper(ActionMode.Callback callback) {
      this.callback = callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      return callback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // The framework runs onPrepareActionMode again each time the mode is invalidated, so
      // onActionModeStarted can fire more than once for one mode.
      for (ActionModeListener listener : mActionModeListeners) {
        listener.onActionModeStarted();
      }
      return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      // Listeners are told before the wrapped callback runs its own cleanup.
      for (ActionModeListener listener : mActionModeListeners) {
        listener.onActionModeFinished();
      }
      callback.onDestroyActionMode(mode);
    }
  }
}
