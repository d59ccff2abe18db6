package com.garsano.faluzhushou.general.base;

import android.support.v4.app.FragmentActivity;

/** Base of the album picker's screens. */
public class BaseActivity extends FragmentActivity {
}
