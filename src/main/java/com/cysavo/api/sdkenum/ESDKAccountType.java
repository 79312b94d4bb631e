/*
 * Sign-in account types as int flags, with a source-only IntDef and a lookup of each flag's name.
 */
package com.cysavo.api.sdkenum;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ESDKAccountType
{
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({Facebook, Google, Guest})
    @interface Type
    {
    }

    /**
     * Powers of two so types can be combined, but getName takes a single flag, so Facebook and
     * Google together, 3, give Invalid.
     */
    int Facebook = 1;
    int Google = 2;
    int Guest = 4;

    static String getName(@Type int accountType)
    {
        switch (accountType)
        {
            case Facebook:
                return "Facebook";
            case Google:
                return "Google";
            case Guest:
                return "Guest";
            default:
                return "Invalid";
        }
    }
}
