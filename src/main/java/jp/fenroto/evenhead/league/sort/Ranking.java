/*
 * Ranks a group's teams by applying a list of Sort criteria in order through a RankingVisitor.
 * Each constructor sets the stage, and optionally a round and a date, on the visitor before it
 * calls setRanking. All teams start tied at rank 1, and each sort can only split blocks of tied
 * teams. A team's rank grows by its rank within its block minus 1, and the list is re-sorted by
 * rank after each step. A run of consecutive target-rank sorts is applied to each tied block
 * separately, with the visitor's target set to that block.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;
import java.util.Collections;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

public class Ranking {
	private final Group m_group;
	private final ArrayList<Sort> m_sort;
	private final RankingVisitor m_visitor;
	private final ArrayList<RankInfo> m_info = new ArrayList<RankInfo>();

	public Ranking(Group a_group, DispStage a_disp_stage, ArrayList<Sort> a_sort, Conf a_conf) {
		m_group = a_group;
		m_sort = a_sort;
		m_visitor = new RankingVisitor(a_conf);
		m_visitor.setStage(a_disp_stage);
		setRanking();
	}
	public Ranking(Group a_group, DispStage a_disp_stage, ArrayList<Sort> a_sort, Round a_round, Conf a_conf) {
		m_group = a_group;
		m_sort = a_sort;
		m_visitor = new RankingVisitor(a_conf);
		m_visitor.setStage(a_disp_stage);
		m_visitor.setRound(a_round);
		setRanking();
	}
	public Ranking(Group a_group, DispStage a_disp_stage, ArrayList<Sort> a_sort, TzKind a_tz, GameDate a_date, Conf a_conf) {
		m_group = a_group;
		m_sort = a_sort;
		m_visitor = new RankingVisitor(a_conf);
		m_visitor.setStage(a_disp_stage);
		m_visitor.setDate(a_tz, a_date);
		setRanking();
	}
	public Ranking(Group a_group, DispStage a_disp_stage, ArrayList<Sort> a_sort, TzKind a_tz, Round a_round, GameDate a_date, Conf a_conf) {
		m_group = a_group;
		m_sort = a_sort;
		m_visitor = new RankingVisitor(a_conf);
		m_visitor.setStage(a_disp_stage);
		m_visitor.setDate(a_tz, a_date);
		m_visitor.setRound(a_round);
		setRanking();
	}

	private void setRanking() {
		int team_num = m_group.getTeamNum();
		// Every team starts at rank 1, so the first sort sees the whole group as one tied block.
		for (int i = 0; i < team_num; i++) m_info.add(new RankInfo(m_group.getTeam(i)));

		int sort_num = m_sort.size();
		int i = 0;
		while (i < sort_num) {
			Sort sort = m_sort.get(i);
			if (sort.isTargetRank()) {
				// apply the consecutive target-rank sorts to each group of tied teams;
				// repeat the same sorts while any of them changed the order
				ArrayList<RankInfo> sel = new ArrayList<RankInfo>();
				boolean is_sort = false;
				m_visitor.clearTarget();
				int j = i + 1;
				// A block ends where the next entry's rank differs or the list ends; its teams are
				// collected in sel and registered as visitor targets.
				for (int k = 0; k < team_num; k++) {
					// Fresh RankInfo copies start at rank 1, so the sorts measure rank within this
					// block only.
					sel.add(new RankInfo(m_info.get(k).team));
					m_visitor.addTargetTeam(m_info.get(k).team);
					if (((k + 1) == team_num) || (m_info.get(k).rank != m_info.get(k + 1).rank)) {
						j = i;
						while (j < sort_num) {
							sort = m_sort.get(j);
							if (!sort.isTargetRank()) break;
							boolean sort_ret = sortExecute(sel, sort);
							if (sort_ret) is_sort = true;
							j++;
						}
						for (RankInfo a_info : sel) {
							RankInfo info = searchInfo(m_info, a_info.team);
							// A team in a block at rank 3 that gets sub-rank 2 moves to rank 4.
							info.rank += a_info.rank - 1;
						}
						Collections.sort(m_info, new CmpRank());
						sel.clear();
						m_visitor.clearTarget();
					}
				}
				// If any sort in the run changed an order, i stays put and the whole run is
				// repeated on the new blocks; otherwise i moves past the run.
				if (!is_sort) i = j;
			} else {
				// Non-target sorts get the whole list, and sortExecute splits it into tied blocks
				// itself.
				sortExecute(m_info, sort);
				i++;
			}
		}
	}

	/**
	 * Feeds each tied block of a_sel to the visitor, runs the sort, and adds each team's visitor
	 * rank minus 1. For example, a block of three at rank 1 that gets 1, 2, 2 ends at ranks 1, 2,
	 * 2. Returns true if the visitor reported a sort for any block.
	 */
	private boolean sortExecute(ArrayList<RankInfo> a_sel, Sort a_sort) {
		boolean ret = false;

		m_visitor.clear();
		int sel_num = a_sel.size();
		for (int i = 0; i < sel_num; i++) {
			m_visitor.addTeam(a_sel.get(i).team);
			if (((i + 1) == sel_num) || (a_sel.get(i).rank != a_sel.get(i + 1).rank)) {
				a_sort.accept(m_visitor);
				if (m_visitor.isSort()) ret = true;

				int visitor_team_num = m_visitor.getTeamNum();
				for (int j = 0; j < visitor_team_num; j++) {
					RankInfo info = searchInfo(a_sel, m_visitor.getTeam(j));
					info.rank += m_visitor.getRank(j) - 1;
				}
				Collections.sort(a_sel, new CmpRank());
				// The visitor is cleared so the next block starts with no teams.
				m_visitor.clear();
			}
		}

		return ret;
	}

	public int getTeamNum() {return m_info.size();}
	public Team getTeam(int a_index) {return m_info.get(a_index).team;}
	public int getRank(int a_index) {return m_info.get(a_index).rank;}
	public int getRank(Team a_t) {return searchInfo(m_info, a_t).rank;}
	/**
	 * Linear search by team id that returns null when no entry matches, so getRank(Team) throws
	 * NullPointerException for a team outside the group.
	 */
	private RankInfo searchInfo(ArrayList<RankInfo> a_in_list, Team a_team) {
		RankInfo ret = null;

		for (RankInfo i: a_in_list) {
			if (i.equals(a_team)) {
				ret = i;
				break;
			}
		}

		return ret;
	}
}
