/*
 * Callback that receives one value of type T and returns nothing.
 */
package com.cysavo.core.callback;

public interface ICallback0_1<T> extends ICallback
{
    void invoke(T arg1);
}
