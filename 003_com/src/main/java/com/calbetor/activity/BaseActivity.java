/*
 * Abstract Activity base that requires every subclass to supply its own finishActivity step.
 */
package com.calbetor.activity;

import android.app.Activity;

public abstract class BaseActivity extends Activity {

    public abstract void finishActivity();

}
