/*
 * Forwards a touch event to an Updatable only if more than a minimum interval has passed since the
 * last forwarded event, and drops the rest.
 */
package com.lornelio.colorpicker;

import android.view.MotionEvent;

class ThrottledTouchEventHandler {
  private int minInterval = Constants.EVENT_MIN_INTERVAL;
  /**
   * Starts at 0, so the first event after creation is forwarded.
   */
  private long lastPassedEventTime = 0L;
  private Updatable updatable;

  private ThrottledTouchEventHandler(int minInterval, Updatable updatable) {
    this.minInterval = minInterval;
    this.updatable = updatable;
  }

  ThrottledTouchEventHandler(Updatable updatable) {
    this(Constants.EVENT_MIN_INTERVAL, updatable);
  }

  void onTouchEvent(MotionEvent event) {
    if (updatable == null) {
      return;
    }
    final long current = System.currentTimeMillis();
    // With the 16 ms default, an event 16 ms after the last forwarded one is dropped, while one 17
    // ms after is forwarded.
    if (current - lastPassedEventTime <= minInterval) {
      return;
    }
    lastPassedEventTime = current;
    updatable.update(event);
  }
}
