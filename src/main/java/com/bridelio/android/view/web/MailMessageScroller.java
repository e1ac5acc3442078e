/*
 * Drives a scroll animation by having a Handler post messages to itself instead of relying on a
 * view's redraw loop. Starting a fling or a timed scroll queues one message. Each handled message
 * advances the inherited scroller state, reports the new position to the ScrollingListener, and
 * queues the next message until the animation is finished. The Handler has no explicit Looper, so
 * it binds to the Looper of the thread that constructs the scroller, and every callback runs on
 * that thread.
 */
package com.bridelio.android.view.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import ru.pelraro.view.slide.Scroller;

public class MailMessageScroller extends Scroller {

  /**
   * Positions are ints, so a gap below 1 means the current and final coordinates are equal.
   */
  public static final int MIN_DELTA_FOR_SCROLLING = 1;

  private static final int MSG_SCROLL = 0;

  private final Handler mAnimationHandler = new AnimationHandler();
  private final ScrollingListener listener;

  public MailMessageScroller(Context context, ScrollingListener listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
    super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    setNextMessage(MSG_SCROLL);
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    super.startScroll(startX, startY, dx, dy, duration);
    setNextMessage(MSG_SCROLL);
  }

  /**
   * Drops any message still queued from an earlier scroll before posting, so a restarted scroll
   * keeps one loop running instead of two loops advancing the same state.
   */
  private void setNextMessage(int what) {
    clearMessages();
    mAnimationHandler.sendEmptyMessage(what);
  }

  private void clearMessages() {
    mAnimationHandler.removeMessages(MSG_SCROLL);
  }

  public interface ScrollingListener {

    public void onScrollTo(int x, int y);

  }

  private final class AnimationHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
      // A message left in the queue after forceFinished or after the end was reached stops the
      // loop here without notifying the listener.
      if (isFinished()) {
        return;
      }

      computeScrollOffset();   // incrementing the values
      // and updating the mCurX, mCurY
      listener.onScrollTo(getCurrX(), getCurrY());
      // Ends the animation once both the horizontal and vertical positions are within one pixel
      // of their targets.
      if (Math.abs(getCurrY() - getFinalY()) < MIN_DELTA_FOR_SCROLLING
          && Math.abs(getCurrX() - getFinalX()) < MIN_DELTA_FOR_SCROLLING) {
        // Example: a current Y of 99 and a final Y of 100 give a gap of 1, which is not below 1,
        // so the loop goes on; the loop stops only when both axes match exactly.
        forceFinished(true);
      }

      if (!isFinished()) {
        // Posts again with no delay, so steps run back to back on the looper; reusing the same
        // message code lets clearMessages cancel it.
        mAnimationHandler.sendEmptyMessage(msg.what);
      }
    }
  }
}
