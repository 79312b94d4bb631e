package com.cysavo.core.adjust.MIR;

import com.cysavo.core.adjust.InstallReferrer.IRDecryptData;

// MIR数据
public class MIRData
{
    // 原始数据
    public MIRSourceData sourceData = new MIRSourceData();

    // 解密数据
    public IRDecryptData decryptData = new IRDecryptData();
}
