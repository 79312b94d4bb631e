package com.cysavo.core;

public final class R {
    private R() {  }

    public static final class string {
        private string() {  }

        public static int default_web_client_id = 2131886219;

        public static int gcm_defaultSenderId = 2131886221;

        public static int google_api_key = 2131886222;

        public static int google_app_id = 2131886223;

        public static int google_crash_reporting_api_key = 2131886224;

        public static int google_storage_bucket = 2131886225;

        public static int project_id = 2131886227;
    }
}
