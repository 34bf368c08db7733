package com.bratera.site.rest;

public final class R {

    public static final class raw {

        public static final int errorcode = 0x7f060000;
    }


    public static final class style {

        public static final int AppBaseTheme = 0x7f09000b;
    }
}
