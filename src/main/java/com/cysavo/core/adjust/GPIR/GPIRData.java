/*
 * Pairs the parsed but undecrypted referrer fields with their decrypted form; the constructor
 * makes both non-null.
 */
package com.cysavo.core.adjust.GPIR;

import com.cysavo.core.adjust.InstallReferrer.IRDecryptData;

public class GPIRData {

    // 解析后，未解密数据
    public GPIRSourceData sourceData;
    // 解密后的数据
    public IRDecryptData decryptData;


    public GPIRData() {
        this.sourceData = new GPIRSourceData();
        this.decryptData = new IRDecryptData();
    }
}
