package com.bratera.site.hhjs;

/**
 * Custom view attributes declared in res/values/attrs.xml, as the views read them.
 */
public final class AttrResources {

    public static final class Styleable {

        /**
         * GifView's attributes: index 0 the gif raw resource, index 1 the paused flag.
         */
        public static final int[] GifView = R.styleable.GifView;
    }
}
