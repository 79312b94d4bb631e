/*
 * Callback that receives three typed values and returns nothing.
 */
package com.cysavo.core.callback;

public interface ICallback0_3<T1,T2,T3> extends ICallback
{
    void invoke(T1 arg1,T2 arg2,T3 arg3);
}
