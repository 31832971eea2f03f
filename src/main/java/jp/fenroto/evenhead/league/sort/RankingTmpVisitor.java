/*
 * Ranks a set of teams by one criterion at a time, acting as a SortVisitor whose visit overloads
 * each build a per-team value list and then compare every unordered pair of teams. In each pair
 * the team with the worse value has its rank incremented, so a team's rank grows by the number of
 * teams strictly ahead of it and tied teams keep equal ranks. Callers set the stage, call clear,
 * add the teams and, for the target criteria, the target teams, then run a visit and read getRank,
 * isSort and canContinue. Ranks are not reset between visits, so successive visits add onto the
 * same counts until clear is called.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Team;

public class RankingTmpVisitor implements SortVisitor {
	/**
	 * Used only by the head-to-head win point lookup in the SortTargetWinPt visit.
	 */
	final private Conf m_conf;
	/**
	 * When true, the score-based criteria rank teams even while games remain unplayed; when false,
	 * such pairs are skipped.
	 */
	final private boolean m_is_probability;
	/**
	 * Set to true by clear and only ever set to false by a score-based visit, so it reports
	 * whether any pair was skipped since the last clear.
	 */
	private boolean m_can_continue;
	/**
	 * Rewritten by every visit: true if at least one compared pair had differing values, false if
	 * all compared pairs tied or fewer than two teams were present.
	 */
	private boolean m_is_sort;
	/**
	 * Passed to every Team lookup, so it must be set before any visit runs.
	 */
	private DispStage m_stage;
	/**
	 * One entry per added team in insertion order; each visit's value list is built in the same
	 * order, so index i refers to the same team in both.
	 */
	final private ArrayList<RankingTmpInfo> m_rec = new ArrayList<>();
	/**
	 * Teams whose mutual results the target criteria sum; kept apart from m_rec and emptied only
	 * by clearTarget.
	 */
	final private ArrayList<Team> m_target_team = new ArrayList<>();

	RankingTmpVisitor(boolean is_prob, Conf conf) {
		m_is_probability = is_prob;
		m_conf = conf;
	}

	void setStage(DispStage s) {
		m_stage = s;
	}

	/**
	 * Resets the team list and the continuation flag but leaves the target teams and the stage as
	 * they were.
	 */
	void clear() {
		m_rec.clear();
		m_can_continue = true;
	}
	void clearTarget() {
		m_target_team.clear();
	}
	void addTargetTeam(Team tm) {
		m_target_team.add(tm);
	}
	void addTeam(Team tm) {
		// Each team starts from the rank that RankingTmpInfo gives it, and visits only add to that
		// value.
		m_rec.add(new RankingTmpInfo(tm));
	}
	int getTeamNum() {
		return m_rec.size();
	}
	Team getTeam(int n) {
		return m_rec.get(n).team;
	}
	int getRank(int n) {
		return m_rec.get(n).rank;
	}
	boolean canContinue() {
		return m_can_continue;
	}
	boolean isSort() {
		return m_is_sort;
	}

	@Override
	public void visit(SortWinPt sort) {
		// Values are gathered first so each team's win points are fetched once rather than once
		// per pair.
		final ArrayList<Integer> pt_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			pt_list.add(info.team.getTmpWinPoint(m_stage));
		}

		// Cleared before the pairwise pass so the flag reflects only this criterion.
		m_is_sort = false;
		int n_team = m_rec.size();
		// Each unordered pair is visited once, with k starting after i. For example, points of 10,
		// 8 and 8 give increments of 0, 1 and 1, so the two tied teams share the place behind the
		// leader.
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if(pt_list.get(i) < pt_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(pt_list.get(i) > pt_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortWin sort) {
		final ArrayList<Integer> win_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			win_list.add(info.team.getTmpWinNum(m_stage));
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if(win_list.get(i) < win_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(win_list.get(i) > win_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortWinPercent sort) {
		final ArrayList<Double> per_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			// Win percentage is wins over wins plus losses, for example 3 wins and 1 loss give
			// 0.75; a team with no decided games gets 0.0 and so ranks level with a team that has
			// lost every game.
			final int win_n = info.team.getTmpWinNum(m_stage);
			final int game_n = win_n + info.team.getTmpLoseNum(m_stage);
			if(game_n == 0) per_list.add(0.0);
			else per_list.add((double)win_n/game_n);
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if(per_list.get(i) < per_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(per_list.get(i) > per_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortDiffScore sort) {
		final ArrayList<Integer> diff_list = new ArrayList<>();
		final ArrayList<Integer> all_game_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			diff_list.add(info.team.getTmpScore(m_stage) - info.team.getTmpLostScore(m_stage));
			// Remaining games are all games minus games played at this stage; the pairwise pass
			// uses this count to decide whether the score comparison may be made.
			all_game_list.add(info.team.getAllGameNum(m_stage) - info.team.getGameNum(m_stage));
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				// When not in probability mode and either team of the pair still has games left,
				// the pair is not compared at all: neither rank changes and m_can_continue becomes
				// false, while the remaining pairs are still checked.
				if (!m_is_probability && (all_game_list.get(i) != 0 || all_game_list.get(k) != 0)) {
					m_can_continue = false;
				}else if(diff_list.get(i) < diff_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(diff_list.get(i) > diff_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortScore sort) {
		final ArrayList<Integer> score_list = new ArrayList<>();
		final ArrayList<Integer> all_game_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			score_list.add(info.team.getTmpScore(m_stage));
			// Same remaining-games count as in the difference criterion, used by the same check
			// below.
			all_game_list.add(info.team.getAllGameNum(m_stage) - info.team.getGameNum(m_stage));
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if (!m_is_probability && (all_game_list.get(i) != 0 || all_game_list.get(k) != 0)) {
					m_can_continue = false;
				}else if(score_list.get(i) < score_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(score_list.get(i) > score_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortLostScore sort) {
		final ArrayList<Integer> lost_score_list = new ArrayList<>();
		final ArrayList<Integer> all_game_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			lost_score_list.add(info.team.getTmpLostScore(m_stage));
			// Remaining-games count for the same skip rule as the other score criteria.
			all_game_list.add(info.team.getAllGameNum(m_stage) - info.team.getGameNum(m_stage));
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if (!m_is_probability && (all_game_list.get(i) != 0 || all_game_list.get(k) != 0)) {
					m_can_continue = false;
				}else if(lost_score_list.get(i) > lost_score_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(lost_score_list.get(i) < lost_score_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortTargetWinPt sort) {
		final ArrayList<Integer> target_pt_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			int target_pt = 0;
			for (final Team tm : m_target_team) {
				// A team is never compared with itself, which lets the target list include the
				// teams being ranked.
				if(tm.equals(info.team)) continue;
				// Sums the team's win points against each other target team, with m_conf passed
				// through to the lookup.
				target_pt += info.team.getTmpWinPoint(tm, m_stage, m_conf);
			}
			target_pt_list.add(target_pt);
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if(target_pt_list.get(i) < target_pt_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(target_pt_list.get(i) > target_pt_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}

	}
	@Override
	public void visit(SortTargetWin sort) {
		final ArrayList<Integer> target_win_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			int target_win = 0;
			for (final Team tm : m_target_team) {
				if(tm.equals(info.team)) continue;
				// Counts only wins against the target teams, skipping the team itself as above.
				target_win += info.team.getTmpWinNum(tm, m_stage);
			}
			target_win_list.add(target_win);
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if(target_win_list.get(i) < target_win_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(target_win_list.get(i) > target_win_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}

	}
	@Override
	public void visit(SortTargetWinPercent sort) {
		final ArrayList<Double> target_per_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			int target_win = 0;
			int target_lose = 0;
			for (final Team tm : m_target_team) {
				if(tm.equals(info.team)) continue;
				target_win += info.team.getTmpWinNum(tm, m_stage);
				target_lose += info.team.getTmpLoseNum(tm, m_stage);
			}

			// For example, 2 wins and 2 losses against the targets give 0.5; with no decided games
			// against them the value is 0.0.
			int game_n = target_win+target_lose;
			if(game_n == 0) target_per_list.add(0.0);
			else target_per_list.add((double)target_win/(target_win+target_lose));
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if(target_per_list.get(i) < target_per_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(target_per_list.get(i) > target_per_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortTargetDiffScore sort) {
		final ArrayList<Integer> target_diff_list = new ArrayList<>();
		final ArrayList<Integer> all_game_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			int target_score = 0;
			int target_lost_score = 0;
			int all_tmp_game = 0;
			int game_n = 0;
			for (final Team tm : m_target_team) {
				if(tm.equals(info.team)) continue;
				target_score += info.team.getTmpScore(tm, m_stage);
				target_lost_score += info.team.getTmpLostScore(tm, m_stage);
				// Remaining head-to-head games are summed over the targets so the skip rule below
				// applies to the games left among these teams only.
				all_tmp_game += info.team.getAllGameNum(tm, m_stage);
				game_n += info.team.getGameNum(tm, m_stage);
			}
			target_diff_list.add(target_score - target_lost_score);
			all_game_list.add(all_tmp_game - game_n);
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				// Same skip rule as the overall score criteria, but based on remaining games
				// against the target teams.
				if (!m_is_probability && (all_game_list.get(i) != 0 || all_game_list.get(k) != 0)) {
					m_can_continue = false;
				}else if(target_diff_list.get(i) < target_diff_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(target_diff_list.get(i) > target_diff_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortTargetDoubleDiffScore sort) {
		final ArrayList<Integer> target_diff_list = new ArrayList<>();
		final ArrayList<Integer> all_game_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			int target_score = 0;
			int target_lost_score = 0;
			int all_tmp_game = 0;
			int game_n = 0;
			for (final Team tm : m_target_team) {
				if(tm.equals(info.team)) continue;
				// Uses the double-score lookups in place of the plain score ones; otherwise the
				// value and the skip rule match the head-to-head difference criterion.
				target_score += info.team.getTmpDoubleScore(tm, m_stage);
				target_lost_score += info.team.getTmpDoubleLostScore(tm, m_stage);
				all_tmp_game += info.team.getAllGameNum(tm, m_stage);
				game_n += info.team.getGameNum(tm, m_stage);
			}
			target_diff_list.add(target_score - target_lost_score);
			all_game_list.add(all_tmp_game - game_n);
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				// A pair with head-to-head games left is skipped, leaving both ranks unchanged and
				// clearing m_can_continue.
				if (!m_is_probability && (all_game_list.get(i) != 0 || all_game_list.get(k) != 0)) {
					m_can_continue = false;
				}else if(target_diff_list.get(i) < target_diff_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(target_diff_list.get(i) > target_diff_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortTargetScore sort) {
		final ArrayList<Integer> target_score_list = new ArrayList<>();
		final ArrayList<Integer> all_game_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			int target_score = 0;
			int all_tmp_game = 0;
			int game_n = 0;
			for (final Team tm : m_target_team) {
				if(tm.equals(info.team)) continue;
				// Sums runs scored against the target teams; a higher total ranks better.
				target_score += info.team.getTmpScore(tm, m_stage);
				all_tmp_game += info.team.getAllGameNum(tm, m_stage);
				game_n += info.team.getGameNum(tm, m_stage);
			}
			target_score_list.add(target_score);
			all_game_list.add(all_tmp_game - game_n);
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				// Pairs with head-to-head games still left are skipped when not in probability
				// mode.
				if (!m_is_probability && (all_game_list.get(i) != 0 || all_game_list.get(k) != 0)) {
					m_can_continue = false;
				}else if(target_score_list.get(i) < target_score_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(target_score_list.get(i) > target_score_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortTargetLostScore sort) {
		final ArrayList<Integer> target_lost_score_list = new ArrayList<>();
		final ArrayList<Integer> all_game_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			int target_score = 0;
			int all_tmp_game = 0;
			int game_n = 0;
			for (final Team tm : m_target_team) {
				if(tm.equals(info.team)) continue;
				// Although the local is named target_score, it accumulates runs conceded to the
				// target teams.
				target_score += info.team.getTmpLostScore(tm, m_stage);
				all_tmp_game += info.team.getAllGameNum(tm, m_stage);
				game_n += info.team.getGameNum(tm, m_stage);
			}
			target_lost_score_list.add(target_score);
			all_game_list.add(all_tmp_game - game_n);
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				if (!m_is_probability && (all_game_list.get(i) != 0 || all_game_list.get(k) != 0)) {
					m_can_continue = false;
				}else if(target_lost_score_list.get(i) > target_lost_score_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(target_lost_score_list.get(i) < target_lost_score_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
	@Override
	public void visit(SortTargetAwayScore sort) {
		final ArrayList<Integer> target_away_score_list = new ArrayList<>();
		final ArrayList<Integer> all_game_list = new ArrayList<>();
		for (final RankingTmpInfo info : m_rec) {
			int target_score = 0;
			int all_tmp_game = 0;
			int game_n = 0;
			for (final Team tm : m_target_team) {
				if(tm.equals(info.team)) continue;
				// Sums the away score against each target team; as with runs scored, the higher
				// total ranks better.
				target_score += info.team.getTmpAwayScore(tm, m_stage);
				all_tmp_game += info.team.getAllGameNum(tm, m_stage);
				game_n += info.team.getGameNum(tm, m_stage);
			}
			target_away_score_list.add(target_score);
			all_game_list.add(all_tmp_game - game_n);
		}

		m_is_sort = false;
		final int n_team = m_rec.size();
		for (int i=0; i<n_team; i++) {
			for (int k=i+1; k<n_team; k++) {
				// Same skip rule on remaining head-to-head games as the other target score
				// criteria.
				if (!m_is_probability && (all_game_list.get(i) != 0 || all_game_list.get(k) != 0)) {
					m_can_continue = false;
				}else if(target_away_score_list.get(i) < target_away_score_list.get(k)) {
					m_rec.get(i).rank++;
					m_is_sort = true;
				}else if(target_away_score_list.get(i) > target_away_score_list.get(k)) {
					m_rec.get(k).rank++;
					m_is_sort = true;
				}
			}
		}
	}
}
