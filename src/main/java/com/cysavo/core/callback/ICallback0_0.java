/*
 * Callback with no arguments and no result, run by calling invoke.
 */
package com.cysavo.core.callback;

public interface ICallback0_0 extends ICallback
{
    void invoke();
}
