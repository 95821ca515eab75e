/*
 * Adds nothing to BaseActivity, so subclasses get only its ActivityManager registration under this
 * type.
 */
package com.obnerio.activitys;

import com.obnerio.BaseActivity;

public class BaseInOutAty extends BaseActivity {
}
