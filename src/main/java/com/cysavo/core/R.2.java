package com.cysavo.core;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int gcm_defaultSenderId =                 0x7f12008c;
        public static final int google_api_key =                      0x7f12008d;

        public static final int google_app_id =                       0x7f12008e;
        public static final int google_crash_reporting_api_key =      0x7f12008f;
        public static final int google_storage_bucket =               0x7f120090;
        public static final int project_id =                          0x7f120092;
    }
}
