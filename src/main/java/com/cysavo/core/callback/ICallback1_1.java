/*
 * Callback that maps one value of type T to a result of type R.
 */
package com.cysavo.core.callback;

public interface ICallback1_1<T,R> extends ICallback
{
    R invoke(T arg1);
}
