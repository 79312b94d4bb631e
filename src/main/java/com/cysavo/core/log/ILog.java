/*
 * Logging contract with an on/off switch, a minimum level filter and five severity methods from v
 * up to e.
 */
package com.cysavo.core.log;

public interface ILog
{
    void setEnable(Boolean enable);
    void setFilterLevel(int logLevel);
    Boolean getEnable();
    int getFilterLevel();

    void v(String msg);
    void d(String msg);
    void i(String msg);
    void w(String msg);
    void e(String msg);
}
