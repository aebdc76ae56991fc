package com.fensaria.gtmobile;

public final class R {
    
    private R() {}
    
    public static final class drawable{
        public static int close = 0x7f0800a3;
        public static int ic_launcher = 0x7f0800df;

        private drawable() {}
    }
    public static final class string{
        public static int app_name = 0x7f100020;
        public static int facebook_client_token = 0x7f10008d;
        public static int fb_login_protocol_scheme = 0x7f100091;

        private string() {}
    }
    public static final class style {
        public static int AppTheme = 0x7f110007;
        public static int AppBaseTheme = 0x7f110006;

        private style() {}
    }
    

}
