package com.teldatia.appraterlibrary.activity;

public final class R {
    public static final class drawable {
        public static final int nothanks=0x7f020059;
        public static final int rate_bg=0x7f02006c;
        public static final int ratingstars=0x7f02006d;
        public static final int star_active=0x7f02007f;
        public static final int star_inactive=0x7f020080;
        public static final int submit=0x7f02008d;
    }
    public static final class id {
        public static final int bg=0x7f0c0078;
        public static final int ratingBar=0x7f0c0079;
    }
    public static final class layout {
        public static final int activity_app_rater=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f0b0000;
        public static final int hello_world=0x7f0b002d;
        public static final int menu_settings=0x7f0b002e;
        public static final int please_wait=0x7f0b002f;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f0a000a;
        public static final int myRatingBar=0x7f0a000b;
    }
}
