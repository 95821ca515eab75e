/*
 * Single-method callback; implementers get one no-argument notification per report click.
 */
package com.obnerio.listener;

public interface OnBtnReportClickListener {
    public void onReportClick();
}
