package com.cysavo.core.adjust.MIR;

// MIR数据监听器
public interface IMIRListener
{
    /**
     * 接收MIR数据
     * 
     * @param data MIR数据
     * @param result MIR获取结果
     * @param errMsg 错误原因
     */
    void onReceiveData(MIRData data, boolean result, String errMsg);
}
