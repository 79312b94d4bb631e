/*
 * Defines the run mode codes Debug (0) and Product (1), lint-checked through the source-retained
 * ModeType IntDef; getName maps a code to its label and returns "Invalid" for anything else.
 */
package com.cysavo.casual;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ESDKRunMode {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {Debug, Product})
    @interface ModeType {
    }

    int Debug = 0;

    int Product = 1;

    static String getName(@ModeType int type) {
        switch (type) {
            case Debug:
                return "Debug";
            case Product:
                return "Product";
            default:
                return "Invalid";
        }
    }
}
