/*
 * Filters log calls by an enable flag and a minimum level before passing them to a subclass
 * output. Each public method v, d, i, w and e carries a fixed level from 0 to 4 and asks canLog,
 * which reads the shared _enable and _filterLevel fields. Only messages that pass reach the
 * matching abstract logV to logE hook.
 */
package com.cysavo.core.log;

public abstract class LogBase implements ILog
{
    public static final String TAG = "[KaboomSDK-Unity]";
    /**
     * Off by default, so nothing is written until setEnable(true) is called.
     */
    private boolean     _enable = false;
    private int         _filterLevel = 0;

    /**
     * Unboxing a null Boolean here throws a NullPointerException.
     */
    public void setEnable(Boolean enable)
    {
        this._enable = enable;
    }

    public void setFilterLevel(int logLevel)
    {
        this._filterLevel = logLevel;
    }

    public Boolean getEnable()
    {
        return this._enable;
    }

    public int getFilterLevel()
    {
        return this._filterLevel;
    }

    public void v(String msg)
    {
        if ( !this.canLog( 0 ) ) return;
        logV(msg);
    }
    public void d(String msg)
    {
        if ( !this.canLog( 1 ) ) return;
        logD(msg);
    }
    public void i(String msg)
    {
        if ( !this.canLog( 2 ) ) return;
        logI(msg);
    }
    public void w(String msg)
    {
        if ( !this.canLog( 3 ) ) return;
        logW(msg);
    }
    public void e(String msg)
    {
        if ( !this.canLog( 4 ) ) return;
        logE(msg);
    }

    /**
     * With filter level 2, d (1) is dropped while i (2) and e (4) pass; a filter above 4 drops
     * everything.
     */
    private boolean canLog(int logLevel)
    {
        if ( !this._enable ) return false;
        if ( logLevel < this._filterLevel ) return false;
        return true;
    }

    protected abstract void logV(String data);
    protected abstract void logD(String data);
    protected abstract void logI(String data);
    protected abstract void logW(String data);
    protected abstract void logE(String data);
}
