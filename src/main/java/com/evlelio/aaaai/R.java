package com.evlelio.aaaai;

public final class R {

    // -------------------------------------------------------------------------
    // drawable
    // -------------------------------------------------------------------------
    public static final class drawable {
        private drawable() {}

        public static int google_g = 0x7f08006c;
        public static int ic_launcher_foreground = 0x7f080075;
    }

    // -------------------------------------------------------------------------
    // font
    // -------------------------------------------------------------------------
    public static final class font {
        private font() {}

        public static int inter_tight_light    = 0x7f090000;
        public static int inter_tight_medium   = 0x7f090001;
        public static int inter_tight_regular  = 0x7f090002;
        public static int inter_tight_semibold = 0x7f090003;
    }

    // -------------------------------------------------------------------------
    // string
    // -------------------------------------------------------------------------
    public static final class string {
        private string() {}

        public static int api_base_url                    = 0x7f0f001c;
        public static int app_name                        = 0x7f0f001d;
        public static int biometric_failed                = 0x7f0f001e;
        public static int biometric_hint_save_first       = 0x7f0f001f;
        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f0f0029;
        public static int gcm_defaultSenderId             = 0x7f0f0049;
        public static int google_api_key                  = 0x7f0f004d;
        public static int google_app_id                   = 0x7f0f004e;
        public static int google_crash_reporting_api_key  = 0x7f0f004f;
        public static int google_storage_bucket           = 0x7f0f0050;
        public static int google_web_client_id            = 0x7f0f0051;
        public static int notification_channel_llm_response      = 0x7f0f008e;
        public static int notification_channel_llm_response_desc = 0x7f0f008f;
        public static int project_id                      = 0x7f0f0092;
        public static int require_biometric_launch        = 0x7f0f0095;
        public static int sign_in_with_biometric          = 0x7f0f0098;
        public static int sign_in_with_google             = 0x7f0f0099;
        public static int unlock_reason                   = 0x7f0f00a0;
        public static int unlock_with_biometric           = 0x7f0f00a1;
    }

    // -------------------------------------------------------------------------
    // style
    // -------------------------------------------------------------------------
    public static final class style {
        private style() {}

        public static int Theme_AAAAI = 0x7f1000f7;
    }

    // -------------------------------------------------------------------------
    // xml
    // -------------------------------------------------------------------------
    public static final class xml {
        private xml() {}

        public static int file_paths = 0x7f120001;
    }

    private R() {}
}
