/*
 * Holds a Sort in serializable form as the number from SortFactory.getSortNo, and rebuilds a Sort
 * through SortFactory.create on each getSort call.
 */
package jp.fenroto.evenhead.league.view;

import java.io.Serializable;

import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

class SortInfo implements Serializable {
	private final int m_sort_no;
	
	SortInfo(final Sort sort) {
		this.m_sort_no = SortFactory.getSortNo(sort);
	}
	
	public Sort getSort() {
		return SortFactory.create(this.m_sort_no);
	}
}
