/*
 * Callback with no arguments that produces a value of type R.
 */
package com.cysavo.core.callback;

public interface ICallback1_0<R> extends ICallback
{
    R invoke();
}
