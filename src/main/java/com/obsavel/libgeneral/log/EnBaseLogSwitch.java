package com.obsavel.libgeneral.log;

/**
 * Log switch of one tool: each subclass names its category, and the switch turns that category's
 * logging on or off (EnToolLog logs a category only while its value is positive).
 */
public abstract class EnBaseLogSwitch {

    public abstract LogCategory giveLogCategory();

    public LogCategory getLogCategory() {
        return giveLogCategory();
    }

    public boolean getShowLog() {
        return giveLogCategory().getValue() > 0L;
    }

    public void setShowLog(boolean showLog) {
        giveLogCategory().setValue(showLog ? 1L : 0L);
    }
}
