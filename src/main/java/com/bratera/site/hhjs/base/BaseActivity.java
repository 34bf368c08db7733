package com.bratera.site.hhjs.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. A FragmentActivity, so a screen can host support fragments (the
 * main screen's four tabs). The screens call nothing beyond Android's own members.
 */
public class BaseActivity extends FragmentActivity {
}
