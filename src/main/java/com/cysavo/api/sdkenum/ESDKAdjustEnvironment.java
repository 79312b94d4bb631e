/*
 * Defines the two Adjust environment codes, 0 for sandbox and 1 for production, with a source-only
 * IntDef so lint can check arguments; getName turns a code into its label for logs.
 */
package com.cysavo.api.sdkenum;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ESDKAdjustEnvironment
{
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ENVIRONMENT_SANDBOX, ENVIRONMENT_PRODUCTION})
    @interface Type
    {
    }

    int ENVIRONMENT_SANDBOX = 0;
    int ENVIRONMENT_PRODUCTION = 1;

    static String getName(@Type int environment)
    {
        switch (environment)
        {
            case ENVIRONMENT_SANDBOX:
                return "ENVIRONMENT_SANDBOX";
            case ENVIRONMENT_PRODUCTION:
                return "ENVIRONMENT_PRODUCTION";
            default:
                // Any other integer yields "Invalid" rather than an exception.
                return "Invalid";
        }
    }
}
