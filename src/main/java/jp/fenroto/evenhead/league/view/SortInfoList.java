/*
 * Serializable form of a Sort list: each Sort is wrapped in a SortInfo in order, and getSortList
 * rebuilds a fresh list of Sorts from them.
 */
package jp.fenroto.evenhead.league.view;

import java.io.Serializable;
import java.util.ArrayList;

import jp.fenroto.evenhead.league.sort.Sort;

class SortInfoList implements Serializable {
	private final ArrayList<SortInfo> m_sort = new ArrayList<SortInfo>();
	
	SortInfoList(final ArrayList<Sort> sort_list) {
		for (Sort sort : sort_list) {
			this.m_sort.add(new SortInfo(sort));
		}
	}
	
	/**
	 * Each call builds new Sort objects through SortInfo.getSort.
	 */
	ArrayList<Sort> getSortList() {
		ArrayList<Sort> sort_list = new ArrayList<Sort>();
		for (SortInfo sort : this.m_sort) {
			sort_list.add(sort.getSort());
		}
		return sort_list;
	}
}
