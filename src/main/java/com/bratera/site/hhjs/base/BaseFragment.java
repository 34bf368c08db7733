package com.bratera.site.hhjs.base;

import android.support.v4.app.Fragment;

/**
 * Base of the main screen's tab fragments (support library). The tabs call nothing beyond the
 * support Fragment's own members.
 */
public class BaseFragment extends Fragment {
}
