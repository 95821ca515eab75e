/*
 * Holder that pairs a hasNext flag with a chance_list of OppNewsBean entries.
 */
package com.obnerio.model;

import java.util.ArrayList;

public class OppResult {
	public boolean hasNext;
	public ArrayList<OppNewsBean> chance_list;
}
