/*
 * Decorates each log call with an optional subtitle prefix and forwards it to the matching static
 * LogHelper method, so one instance can tag every message from one module. The plain methods go
 * through LogHelper's routing to the native or current logger. The force variants go straight to
 * the platform log. The subtitle is set at construction and is the only state.
 */
package com.cysavo.core.log;

public class LogEx {
    /**
     * Null or empty means no prefix; the no-arg constructor leaves it null.
     */
    private String mSubTitle;

    public LogEx() {}

    public LogEx(String subTitle) {
        this.mSubTitle = subTitle;
    }

    /**
     * With subtitle "Ads" and msg "loaded" this logs "<Ads> loaded"; without a subtitle the
     * message passes through unchanged. A null msg becomes the text "null", because String.format
     * renders null that way for %s.
     */
    public void v(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.v(String.format("%s", msg));
        } else {
            LogHelper.v(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    public void d(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.d(String.format("%s", msg));
        } else {
            LogHelper.d(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    public void i(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.i(String.format("%s", msg));
        } else {
            LogHelper.i(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    public void w(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.w(String.format("%s", msg));
        } else {
            LogHelper.w(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    public void e(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.e(String.format("%s", msg));
        } else {
            LogHelper.e(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    /**
     * Same prefixing as above, but forwarded to LogHelper's force methods, which ignore the enable
     * flag and the filter level.
     */
    public void forceV(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.forceV(String.format("%s", msg));
        } else {
            LogHelper.forceV(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    public void forceD(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.forceD(String.format("%s", msg));
        } else {
            LogHelper.forceD(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    public void forceI(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.forceI(String.format("%s", msg));
        } else {
            LogHelper.forceI(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    public void forceW(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.forceW(String.format("%s", msg));
        } else {
            LogHelper.forceW(String.format("<%s> %s", mSubTitle, msg));
        }
    }

    public void forceE(String msg) {
        if (mSubTitle == null || mSubTitle.isEmpty()) {
            LogHelper.forceE(String.format("%s", msg));
        } else {
            LogHelper.forceE(String.format("<%s> %s", mSubTitle, msg));
        }
    }
}
