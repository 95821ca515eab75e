/*
 * Captures ArrayList of WorkInviteBean as a Gson type; the invite request callback creates it to
 * decode each page.
 */
package com.obnerio.fragments;

import com.google.gson.reflect.TypeToken;
import com.obnerio.model.WorkInviteBean;

import java.util.ArrayList;

class WorkInviteFragment$3$1 extends TypeToken<ArrayList<WorkInviteBean>> {
    final WorkInviteFragment$3 callback;

    WorkInviteFragment$3$1(WorkInviteFragment$3 callback) {
        this.callback = callback;
    }
}
