/*
 * Serializable holder that groups title and des strings with a chance_list of OppNewsBean entries.
 */
package com.obnerio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerDetailBean implements Serializable {

	public String title, des;
	public ArrayList<OppNewsBean> chance_list;
}
