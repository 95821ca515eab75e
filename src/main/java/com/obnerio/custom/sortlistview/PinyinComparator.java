/*
 * Orders CityBean items by sort letters: "@" entries come first, "#" entries come last, and all
 * others follow String.compareTo.
 */
package com.obnerio.custom.sortlistview;

import com.obnerio.model.CityBean;

import java.util.Comparator;

/**
 * 
 * 用于SortListView中的排序
 */
@SuppressWarnings("rawtypes")
public class PinyinComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		CityBean city1=(CityBean)o1;
		CityBean city2=(CityBean)o2;
		return compareBySortLetters(city1, city2);
	}

	public int compareBySortLetters(CityBean city1, CityBean city2) {
		if (city1.getSortLetters().equals(city2.getSortLetters())) {
			return 0;
		}
		// Equal letters already returned 0, so "@" against "@" never reaches here; for example "@"
		// against "A" gives -1 and "A" against "#" gives -1.
		if (city1.getSortLetters().equals("@")||city2.getSortLetters().equals("#")) {
			return -1;
		} 
		else	
		if (city1.getSortLetters().equals("#")||city2.getSortLetters().equals("@")) {
			return 1;
		} 
		return city1.getSortLetters().compareTo(city2.getSortLetters());
	}
}
