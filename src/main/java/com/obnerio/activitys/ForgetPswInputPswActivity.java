/*
 * Only inflates its layout on creation and adds no behaviour of its own over BaseActivity.
 */
package com.obnerio.activitys;

import android.os.Bundle;

import com.obnerio.BaseActivity;
import com.obnerio.R;

public class ForgetPswInputPswActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw_input_psw);
    }
}
