package com.quavolio.appstore.familylogin;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f100021;
        public static final int action_login = 0x7f10001f;
        public static final int action_logout = 0x7f100020;
        public static final int appstore_down_url = 0x7f100023;
    }
}
