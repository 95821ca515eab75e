/*
 * Single-method callback that gives the implementer the selected position as an int.
 */
package com.obnerio.listener;

public interface OnItemSelected {
	void onPositionSelected(int position);
}
