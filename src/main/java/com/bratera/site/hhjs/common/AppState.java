/*
 * Plain mutable static fields with no locking or persistence. They keep their values while the
 * process lives and start again from these defaults when it is recreated. The four tab indices are
 * also the values that pendingIndex takes.
 */
package com.bratera.site.hhjs.common;

/**
 * State shared between screens for the life of the process.
 */
public class AppState {

    /**
     * The main screen's tabs, by position; also the tags of their fragments.
     */
    public static final int shopIndex = 0;
    public static final int manyRaiseIndex = 1;
    public static final int messageIndex = 2;
    public static final int myIndex = 3;

    /**
     * A tab switch asked for while the main screen was not in front (after a login, from a web
     * page, the popup menu or a notification). MainActivity.onResume switches to pendingIndex and
     * resets both; -1 means no tab.
     */
    public static boolean pendingSwitch = false;
    public static int pendingIndex = -1;

    /**
     * Set at logout, so the message tab reloads once on its next resume.
     */
    public static boolean needRefresh = false;

    /**
     * Reset to 0 at logout.
     */
    public static int count = 0;

    /**
     * Set once a message list screen has been opened.
     */
    public static boolean messagePageShown = false;
}
