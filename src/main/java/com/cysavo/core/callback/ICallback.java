package com.cysavo.core.callback;

/// 回调接口-------------------------------------------------------------
public interface ICallback
{

}
