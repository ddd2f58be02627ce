package com.lornelio.colorpicker;

class Constants {
  // For throttle touch event.
  // When an moving action enters, we first check if the time interval between this event and the last passed is
  // smaller than this value. If yes, this event will be ignored. Otherwise it will be passed to updatable.
  static final int EVENT_MIN_INTERVAL = 16;
  /**
   * Given in dp, whereas ColorWheelSelector takes its radius in pixels.
   */
  static final int SELECTOR_RADIUS_DP = 18;
}
