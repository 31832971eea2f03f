/*
 * Ranks teams by applying the configured sort criteria in order, each one breaking only ties left
 * by earlier ones. Every team starts at rank 1 in m_info. sortExecute finds each run of equal
 * rank, lets a Sort rank that run through the visitor, adds the sub-ranks back into m_info,
 * re-sorts, and recurses on runs still tied. getRank reads the result.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.Team;

public class RankingTmp {
	/**
	 * Lookup key for indexOf, which calls the key's equals on each element; this reaches
	 * RankingTmpInfo.equals(Team), so the match is by team alone, whatever the rank.
	 */
	private static class ChkRankingTmpInfo {
		private final Team m_team;
		public ChkRankingTmpInfo(Team team) {
			m_team = team;
		}
		@Override
		public boolean equals(Object obj) {
			if(obj.getClass() != RankingTmpInfo.class)
				return false;
			return ((RankingTmpInfo)obj).equals(m_team);
		}
	}
	/**
	 * Orders by ascending rank; Collections.sort is stable, so tied teams keep their current
	 * order.
	 */
	static class CmpRankingTmp implements Comparator<RankingTmpInfo> {
		@Override
		public int compare(RankingTmpInfo obj1, RankingTmpInfo obj2) {
			return obj1.rank - obj2.rank;
		}
	}

	private final ArrayList<RankingTmpInfo> m_info;
	private final ArrayList<Sort> m_sort;

	public RankingTmp(ArrayList<Team> teams, DispStage disp, Conf conf) {
		m_info = new ArrayList<RankingTmpInfo>();
		m_sort = conf.getSort();

		for(Team team : teams)
			m_info.add(new RankingTmpInfo(team));
		RankingTmpVisitor visitor = new RankingTmpVisitor(false, conf);
		visitor.setStage(disp);
		sortExecute(0, visitor, 0, teams.size());
	}

	public RankingTmp(Group group, DispStage disp, Conf conf) {
		m_info = new ArrayList<RankingTmpInfo>();
		m_sort = conf.getSort();

		int n = group.getTeamNum();
		for(int i = 0;i < n;++i)
			m_info.add(new RankingTmpInfo(group.getTeam(i)));

		RankingTmpVisitor visitor = new RankingTmpVisitor(true, conf);
		visitor.setStage(disp);
		sortExecute(0, visitor, 0, n);
	}

	/**
	 * Ranks every tied run between begin_idx and end_idx with criterion sort_idx and later ones,
	 * and returns once the criteria run out.
	 */
	private void sortExecute(int sort_idx, RankingTmpVisitor visitor, int begin_idx, int end_idx) {
		ArrayList<RankingTmpInfo> tmp_list = new ArrayList<RankingTmpInfo>();
		int size = m_sort.size();
		if(sort_idx >= size)
			return;
		Sort s = m_sort.get(sort_idx);

		visitor.clearTarget();
		int m_info_size = m_info.size();
		int begin_idx_next = begin_idx;
		// Collect each run of teams sharing the same rank and break the tie
		for(int i = begin_idx;i < end_idx;++i) {
			// Copies start at rank 1, so the criterion ranks the run from scratch.
			tmp_list.add(new RankingTmpInfo(m_info.get(i).team));
			visitor.addTargetTeam(m_info.get(i).team);
			if(i + 1 != m_info_size && m_info.get(i).rank == m_info.get(i + 1).rank)
				continue;
			if(tmp_list.size() > 1) {
				boolean is_sorted = false;
				int sort_idx_next = sort_idx;
				int idx_next = i + 1;
				// Consecutive isTargetRank criteria are applied together. If any reports a change,
				// the same range is ranked again from sort_idx; otherwise ranking moves to the
				// first criterion after them, on this run only.
				if(s.isTargetRank()) {
					int sort_size = m_sort.size();
					int sort_i;
					for(sort_i = sort_idx;sort_i < sort_size;++sort_i) {
						Sort s_tmp = m_sort.get(sort_i);
						if(!s_tmp.isTargetRank())
							break;
						if(sortExecute(tmp_list, s_tmp, visitor))
							is_sorted = true;
					}
					sort_idx_next = sort_i;
					for(RankingTmpInfo info : tmp_list) {
						int t = m_info.indexOf(new ChkRankingTmpInfo(info.team));
						// Offsets sub-ranks into the run's place: a run tied at 3 whose sub-ranks
						// are 1, 1, 2 ends at ranks 3, 3, 4.
						m_info.get(t).rank += info.rank - 1;
					}
					// Keeps equal ranks adjacent, which the run detection relies on.
					Collections.sort(m_info, new CmpRankingTmp());
					if(visitor.canContinue()) {
						if(is_sorted)
							sortExecute(sort_idx, visitor, begin_idx, end_idx);
						else
							sortExecute(sort_idx_next, visitor, begin_idx_next, idx_next);
					}
				}
				else {
					sortExecute(tmp_list, s, visitor);
					for(RankingTmpInfo info : tmp_list) {
						int t = m_info.indexOf(new ChkRankingTmpInfo(info.team));
						m_info.get(t).rank += info.rank - 1;
					}
					Collections.sort(m_info, new CmpRankingTmp());
					if(visitor.canContinue())
						sortExecute(sort_idx + 1, visitor, begin_idx_next, idx_next);
				}
			}
			tmp_list.clear();
			begin_idx_next = i + 1;
		}
	}

	/**
	 * Applies one criterion to each equal-rank group of tmp_list and offsets the visitor's ranks
	 * the same way. Returns true if any group reported isSort.
	 */
	private boolean sortExecute(ArrayList<RankingTmpInfo> tmp_list, Sort s, RankingTmpVisitor visitor) {
		boolean ret = false;
		visitor.clear();
		int tmp_size = tmp_list.size();
		for(int i = 0;i < tmp_size;++i) {
			visitor.addTeam(tmp_list.get(i).team);
			if(i + 1 != tmp_size && tmp_list.get(i).rank == tmp_list.get(i + 1).rank)
				continue;
			s.accept(visitor);
			if(visitor.isSort())
				ret = true;
			int visit_team_size = visitor.getTeamNum();
			for(int visit_i = 0;visit_i < visit_team_size;++visit_i) {
				Team v_team = visitor.getTeam(visit_i);
				tmp_list.get(tmp_list.indexOf(new ChkRankingTmpInfo(v_team))).rank += visitor.getRank(visit_i) - 1;
			}
			Collections.sort(tmp_list, new CmpRankingTmp());
			visitor.clear();
		}
		return ret;
	}

	public int getRank(Team team) {
		return m_info.get(m_info.indexOf(new ChkRankingTmpInfo(team))).rank;
	}
}
