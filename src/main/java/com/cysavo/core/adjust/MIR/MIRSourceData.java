package com.cysavo.core.adjust.MIR;

// MIR原始数据
public class MIRSourceData
{
    // install_referrer
    public String installReferrer;

    // actual_timestamp
    public long actualTimestamp;

    // is_ct
    public int isCT;
}
