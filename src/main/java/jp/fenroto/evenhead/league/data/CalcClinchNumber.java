/*
 * Computes, for each team of one group and each finishing position above last, a clinch figure
 * within the selected stage, and keeps the figures in a ClinchNumberInfoList that getInfo returns
 * once compute has run. compute ranks the group and settles a team and position from the
 * RankingMinMax bounds where it can. Otherwise it tries sets of rivals, and for each set
 * computeClinchNumber searches a win count by writing trial results into data's temporary table
 * through the computeTmpResult helpers and ranking the trial. Every trial clears that table first,
 * so afterwards it holds only the last trial.
 */
package jp.fenroto.evenhead.league.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.fenroto.evenhead.common.StateOfProgress;
import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.sort.Ranking;
import jp.fenroto.evenhead.league.sort.RankingMinMax;
import jp.fenroto.evenhead.league.sort.RankingTmp;
import jp.fenroto.evenhead.league.sort.Sort;

/**
 * マジック計算クラス
 */
public class CalcClinchNumber
{

	private final Group m_group;
	private final DispStage m_stage;
	/**
	 * Null until compute runs; each compute call replaces it.
	 */
	private ClinchNumberInfoList m_info_list;


	public CalcClinchNumber(Group gr, DispStage ds)
	{
		m_group = gr;
		m_stage = ds;
	}
	/**
	 * 全チーム・全順位のクリンチナンバーを計算する
	 *
	 * @param data データ
	 * @param hold_id 進捗ID
	 * @param progress 進捗
	 */
	public void compute(LeagueData data, int hold_id, StateOfProgress progress)
	{
		Conf conf = data.getConf();
		ArrayList<Sort> sort_title = conf.getSort();
		// 1.グループを取得
		Group group = data.getGroup(m_group.getId());
		// 2.現在の試合での順位を決定 L[ ID1, ID2 ... IDn ]
		Ranking rank = new Ranking(group, m_stage, sort_title, conf);
		// 3.上位＆下位チームをランキングに合わせてチェック
		RankingMinMax rm = new RankingMinMax(group, m_stage, sort_title, conf);
		m_info_list = new ClinchNumberInfoList(group);
		int team_num = group.getTeamNum();
		// Positions run from 1 to team_num-1, and progress counts one unit per position and team,
		// e.g. 6 teams give 5*6=30.
		int clinch_num = team_num - 1;
		progress.start(hold_id, clinch_num * team_num);
		for(int i=0; i<clinch_num; i++) {
			// すぐキャンセルに対応
			if(progress.isCanceled(hold_id))
				break;
			// 全チームチェック
			for(int j=0; j<team_num; j++) {
				// すぐキャンセルに対応
				if(progress.isCanceled(hold_id))
					break;
				// B.チームを決定 → team
				Team team = rank.getTeam(j);
				// C.対象となる順位のレコードを取り出し
				ClinchNumberRec info_rec = m_info_list.getInfo(team).getRecord(i);
				// D.上位決定チェック
				int stage = i+1;
				// Record codes: -2 when getMaxRank exceeds the position, 0 when neither bound
				// does, otherwise a searched win count, or -1 if none within the remaining games
				// works.
				if(rm.getMaxRank(team)>stage) {
					info_rec.setClinchNumber(-2);
				} else if(rm.getMinRank(team)>stage) {
					// E.直下が勝敗未決定の場合(目安の設定)
					int tar_num = team.getAllGameNum(m_stage) - team.getGameNum(m_stage);
					int max_game_num;
					// The search starts from an estimate: half the remaining games for the top
					// team at position 1, the figure of the team ranked just above at position 1,
					// or this team's figure for the position above; a decided record gives 0, and
					// an unusable one gives all remaining games.
					if(i==0 && j==0) {
						max_game_num = tar_num / 2;
					} else if(i==0) {
						ClinchNumberRec tinr = m_info_list.getInfo(rank.getTeam(j-1)).getRecord(i);
						if(!tinr.isDisappeared() && tinr.isOneself()) {
							if(!tinr.isDecide())
								max_game_num = tinr.getClinchNumber();
							else
								max_game_num = 0;
						} else
							max_game_num = tar_num;
					} else {
						ClinchNumberRec tinr = m_info_list.getInfo(team).getRecord(i-1);
						if(!tinr.isDisappeared() && tinr.isOneself()) {
							if(!tinr.isDecide())
								max_game_num = tinr.getClinchNumber();
							else
								max_game_num = 0;
						} else
							max_game_num = tar_num;
					}
					// E.g. an inherited 9 with 7 games left starts the search at 7.
					if(max_game_num>tar_num)
						max_game_num = tar_num;
					// F.パターンを生成して計算
					int clinch_tmp = max_game_num;
					ArrayList<Integer> pptn = new ArrayList<>(stage);
					for(int k=0; k<stage; k++)
						pptn.add(0);
					// 順位争いの対象チームを分類
					int pptn_no = 0;
					boolean already = true;
					ArrayList<Team> no_pattern = new ArrayList<>();
					ArrayList<Team> pattern = new ArrayList<>();
					// pattern teams, whose getMinRank is within the position, join every trial;
					// no_pattern teams, which reach it only by getMaxRank, are added pattern_num
					// at a time; others are left out.
					for(int k=0; k<team_num; k++) {
						Team p_team = rank.getTeam(k);
						if(team.equals(p_team))
							continue;
						if(rm.getMinRank(p_team)<=stage)
							pattern.add(p_team);
						else if(rm.getMaxRank(p_team)<=stage)
							no_pattern.add(p_team);
					}
					int pattern_num = stage - pattern.size();
					int no_num = no_pattern.size();
					int m = 0;
					boolean break_all = false;
					int loop_count = 0;
					// Enumerates no_pattern index combinations by backtracking: with 3 candidates
					// and 2 slots the sets are {0,1}, {0,2}, {1,2}.
					while(m>=0 && !break_all) {
						if(progress.isCanceled(hold_id)) {
							break;
						}
						for(; m<no_num; m++) {
							pptn.set(pptn_no, m);
							pptn_no++;
							if(pptn_no==pattern_num) { // パターンが発生した場合
								ArrayList<Team> pattern_day = new ArrayList<>(pattern);
								for(int n=0; n<pattern_num; n++)
									pattern_day.add(no_pattern.get(pptn.get(n)));
								// マジックの計算
								clinch_tmp = computeClinchNumber(already, tar_num, clinch_tmp, data, team, pattern_day);
								// 計算が打ち止めの場合
								if(clinch_tmp>tar_num) {
									// No passing count within the remaining games ends the search
									// for this record.
									info_rec.setClinchNumber(-1);
									break_all = true;
									break;
								}
								already = false;
								loop_count++;
								break;
							}
						}
						if(clinch_tmp>tar_num || break_all)
							break;
						pptn_no--;
						if(pptn_no<0)
							break;
						// Past 500 evaluated sets the search stops, flags the record and keeps the
						// figure found so far.
						if(loop_count>500) {
							info_rec.setNotAllPattern();
							break;
						}
						m = pptn.get(pptn_no);
						m++;
					}
					// G.結果を保存
					if(clinch_tmp<=tar_num) {
						// Also reached after cancellation or the 500-set cut, saving a partial
						// figure.
						info_rec.setClinchNumber(clinch_tmp);
					}
				} else {
					// H.上位チェック
					info_rec.setClinchNumber(0);
				}
				progress.incrementBy(hold_id, 1);
			}
		}
	}

	/**
	 * クリンチナンバーの計算
	 * (1)対象試合の分類
	 * (2)仮リーグのクリア
	 * (3)仮結果設定
	 * (4)仮成績で順位取得
	 * (5)順位判定
	 *
	 * @param already 最初のパターンの場合true(開始値から前後に探索する)
	 * @param max_game_num 残り試合数(上限)
	 * @param now_num 開始する勝ち数
	 * @param data データ
	 * @param team 取得先チーム
	 * @param pattern パターンチームリスト
	 * @return 確定マジック数(上限を超えた場合はmax_game_numより大きい値)
	 */
	private int computeClinchNumber(boolean already, int max_game_num,
									int now_num,
									LeagueData data,
									Team team,
									ArrayList<Team> pattern)
	{
		Group g = data.getGroup(m_group.getId());
		Conf conf = data.getConf();
		// 1.対象試合を分類
		TargetGame tg = new TargetGame(g, m_stage, team, pattern);
		// In the first set it steps down while the trial passes and returns the lowest passing
		// count; otherwise it steps up to the first pass. E.g. from 5, where 5, 4 and 3 pass but 2
		// fails, it returns 3. Returns max_game_num+1 when nothing up to the cap passes.
		int win_num = now_num;
		while(win_num>=0 && win_num<=max_game_num) {
			// 2.テーブル内容クリア
			data.clearTmpResult();
			// 3.ターゲットマジックで仮ゲーム設定
			computeTmpResult(data, tg, win_num, team, pattern);
			// 4.取得先マジックの成績を取得
			ArrayList<Team> tmp_rank_team = new ArrayList<>(pattern);
			tmp_rank_team.add(team);
			RankingTmp rank = new RankingTmp(tmp_rank_team, m_stage, conf);
			// 5.判定
			int tr = rank.getRank(team);
			int same_num = 0;
			for(Team t : pattern) {
				if(rank.getRank(t)==tr)
					same_num++;
			}
			// Pattern teams tied with the team's trial rank are added to that rank before
			// comparing with the trial group size, so ties count against the team.
			if(tr+same_num<tmp_rank_team.size()) { // 勝ち - 取得側の負け、最低１つ自分より強くない
				// 取得側がすでに最大値での勝いの場合は計算をしない
				if(already && win_num<=now_num) {
					if(win_num==0)
						break;
					win_num--;
				} else
					break;
			} else { // 負け
				// In the first set, failing after a step down returns the count just above, the
				// last that passed.
				win_num++;
				if(already && win_num<=now_num)
					break;
			}
		}
		return win_num;
	}

	/**
	 * 仮リーグにターゲットマジックの内容を入力する
	 * (1)パターン外の試合
	 * (2)取得側とパターン外チームの試合
	 * (3)取得側とパターンチームの試合
	 * (4)パターンチーム同士の試合
	 *
	 * @param data データ
	 * @param tg ターゲットマジック
	 * @param win_num 勝ち数
	 * @param per_team 取得先チーム
	 * @param pattern パターンチーム
	 */
	private void computeTmpResult(LeagueData data, TargetGame tg, int win_num, Team per_team, ArrayList<Team> pattern)
	{
		// 1.パターンのままにする
		computeTmpResultOther(data, tg.getOther(), pattern);
		// 2.取得側の勝ちを値分だけ予定し、それ以外を負けにする
		int tmp_win_num = computeTmpResultOwnVsOther(data, tg.getOwnVsOther(), win_num, per_team);
		// 3.取得側がターゲットから一番順位の高いチームへ回す
		computeTmpResultOwnVsTarget(data, tg.getOwnVsTarget(), tmp_win_num, per_team, pattern);
		// 4.取得先マジック同士の試合結果の組み合わせを計算
		computeTmpResultBetweenTarget(data, tg.getBetweenTarget(), per_team, pattern);
	}

	/**
	 * 仮結果設定(パターン以外のマジック)
	 */
	private void computeTmpResultOther(LeagueData data, ArrayList<Game> other_target, ArrayList<Team> pattern)
	{
		// The home side wins only when it is a pattern team; otherwise the away side wins.
		for(Game g : other_target) {
			boolean home_team = false;
			for(Team t : pattern) {
				if(g.getHomeTeam()==t.getId()) {
					home_team = true;
					break;
				}
			}
			if(home_team)
				data.setTmpResult(g, 1, 0);
			else
				data.setTmpResult(g, 0, 1);
		}
	}

	/**
	 * 仮結果設定(自分とパターン外チームの試合)
	 */
	private int computeTmpResultOwnVsOther(LeagueData data, ArrayList<Game> own_vs_other, int win_num, Team per_team)
	{
		// The first win_num games in list order become wins for the team and the rest losses;
		// leftover wins are returned, e.g. 5 wins over 3 games return 2.
		for(Game g : own_vs_other) {
			if(win_num>0) {
				if(g.getHomeTeam()==per_team.getId())
					data.setTmpResult(g, 1, 0);
				else
					data.setTmpResult(g, 0, 1);
				win_num--;
			} else {
				if(g.getHomeTeam()==per_team.getId())
					data.setTmpResult(g, 0, 1);
				else
					data.setTmpResult(g, 1, 0);
			}
		}
		return win_num;
	}

	/**
	 * 仮結果設定(自分と取得先)
	 */
	private void computeTmpResultOwnVsTarget(LeagueData data, ArrayList<Game> own_vs_target, int win_num, Team per_team, ArrayList<Team> pattern)
	{
		// 1.targetマップを作成する
		ArrayList<Team> b_team_list = new ArrayList<>();
		Map<Team, Integer> b_team_map = new HashMap<>();
		for(Team t : pattern) {
			int rest_num = per_team.getAllGameNum(t, m_stage) - per_team.getGameNum(t, m_stage);
			if(rest_num>0) {
				b_team_list.add(t);
				b_team_map.put(t, rest_num);
			}
		}
		// 2.自分＆取得先の試合を取得(いままで通りの成績とオーダーのまま)
		ArrayList<Game> b_own_v_t_list = new ArrayList<>(own_vs_target);
		// 3.取得側が取得先テームの最上位を勝ちに他を負けにする
		Sort sort_today = data.getConf().getSort().get(0);
		// Each leftover win comes from the candidate the first sort key ranks highest, which drops
		// out once its head-to-head games are used; unassigned games are losses.
		for(int i=0; i<win_num; i++) {
			// 対象チームを取得
			Team b_over_team = sort_today.getTmpMax(m_stage, b_team_list);
			// 対象ゲームを取得
			for(Game game : b_own_v_t_list) {
				if(game.getHomeTeam()==b_over_team.getId() || game.getAwayTeam()==b_over_team.getId()) {
					// まず左右を勝ち負け決定
					if(game.getHomeTeam()==b_over_team.getId())
						data.setTmpResult(game, 0, 1);
					else
						data.setTmpResult(game, 1, 0);
					// リストを更新し、次のターゲットへ
					b_own_v_t_list.remove(game);
					b_team_map.put(b_over_team, b_team_map.get(b_over_team)-1);
					if(b_team_map.get(b_over_team)==0)
						b_team_list.remove(b_over_team);
					break;
				}
			}
		}
		// 4.残りの試合は取得側の負けにする
		for(Game tmp : b_own_v_t_list) {
			if(tmp.getHomeTeam()==per_team.getId())
				data.setTmpResult(tmp, 0, 1);
			else
				data.setTmpResult(tmp, 1, 0);
		}
	}

	/**
	 * 仮結果設定(取得先同士の試合)
	 */
	private void computeTmpResultBetweenTarget(LeagueData data, ArrayList<Game> between_target, Team per_team, ArrayList<Team> pattern)
	{
		// 1.targetマップを作成する
		ArrayList<Team> c_team_list = new ArrayList<>();
		Map<Team, Integer> c_team_map = new HashMap<>();
		for(Team t : pattern) {
			// Counts subtract temporary results too, so games filled earlier in this trial are not
			// counted again.
			int rest_num = t.getAllGameNum(m_stage) - t.getTmpGameNum(m_stage);
			if(rest_num>0) {
				c_team_list.add(t);
				c_team_map.put(t, rest_num);
			}
		}
		// 2.取得先同士の試合を取得
		ArrayList<Game> c_team_list2 = new ArrayList<>(between_target);
		Conf conf = data.getConf();
		Sort sort = conf.getSort().get(0);
		// 3.最下位チームと差がある間、順次消化する
		while(true) {
			// Phase one: while the top and bottom pattern teams are at least one game apart, the
			// bottom team plays the highest-ranked team that still has games against it.
			if(c_team_list2.isEmpty())
				break;
			Team down = sort.getTmpMin(m_stage, c_team_list);
			Team over = sort.getTmpMax(m_stage, c_team_list);
			if(down.equals(over))
				break;
			int point_gb = sort.getTmpGamesBehind(m_stage, over, down, conf);
			if(point_gb<1)
				break;
			ArrayList<Team> s_team_lis = new ArrayList<>();
			for(Team tmp : pattern) {
				if(!tmp.equals(down)) {
					int rest_num = tmp.getAllGameNum(down, m_stage) - tmp.getTmpGameNum(down, m_stage);
					if(rest_num>0)
						s_team_lis.add(tmp);
				}
			}
			Team sub = sort.getTmpMax(m_stage, s_team_lis);
			Game target = null;
			for(Game game : c_team_list2) {
				if((game.getHomeTeam()==down.getId() && game.getAwayTeam()==sub.getId())
					|| (game.getHomeTeam()==sub.getId() && game.getAwayTeam()==down.getId())) {
					 target = game;
					 break;
				 }
			}
			// 引き分けを考慮
			if(sort.isTmpDrawForClinchNumber(m_stage, per_team, data, target))
				data.setTmpResult(target, 0, 0);
			else if(sort.compareTmp(m_stage, data, target)>0)
				data.setTmpResult(target, 0, 1);
			else
				data.setTmpResult(target, 1, 0);
			// A team leaves c_team_list when its count reaches zero, so getTmpMin and getTmpMax no
			// longer pick it.
			c_team_list2.remove(target);
			c_team_map.put(down, c_team_map.get(down)-1);
			if(c_team_map.get(down)==0)
				c_team_list.remove(down);
			c_team_map.put(sub, c_team_map.get(sub)-1);
			if(c_team_map.get(sub)==0)
				c_team_list.remove(sub);
		}
		// 4.残り２試合以上の組は１試合ずつ勝ちを分ける
		Iterator<Team> ct1 = pattern.iterator();
		while(ct1.hasNext()) {
			Team team1 = ct1.next();
			Iterator<Team> ct2 = pattern.iterator();
			while(ct2.hasNext()) {
				Team team2 = ct2.next();
				// Phase two: any pair with two or more games left splits two of them, one win each
				// unless a draw is chosen; the first pending game found goes to team1 and the
				// second to team2.
				int rest_num = team1.getAllGameNum(team2, m_stage) - team1.getTmpGameNum(team2, m_stage);
				// ２試合組チェック
				if(rest_num>=2) {
					Game tmp1 = null;
					// まず左から捜査
					for(Game g : c_team_list2) {
						if((g.getHomeTeam()==team1.getId() && g.getAwayTeam()==team2.getId())
							|| (g.getHomeTeam()==team2.getId() && g.getAwayTeam()==team1.getId())) {
							tmp1 = g;
							break;
						}
					}
					if(tmp1!=null) {
						if(sort.isTmpDrawForClinchNumber(m_stage, per_team, data, tmp1))
							data.setTmpResult(tmp1, 0, 0);
						else {
							if(tmp1.getHomeTeam()==team1.getId())
								data.setTmpResult(tmp1, 1, 0);
							else
								data.setTmpResult(tmp1, 0, 1);
						}
						c_team_list2.remove(tmp1);
					}
					// 次の相手の結果決定(念のためif)
					Game tmp2 = null;
					for(Game g : c_team_list2) {
						if((g.getHomeTeam()==team1.getId() && g.getAwayTeam()==team2.getId())
							|| (g.getHomeTeam()==team2.getId() && g.getAwayTeam()==team1.getId())) {
							tmp2 = g;
							break;
						}
					}
					if(tmp2!=null) {
						if(sort.isTmpDrawForClinchNumber(m_stage, per_team, data, tmp2))
							data.setTmpResult(tmp2, 0, 0);
						else {
							if(tmp2.getHomeTeam()==team2.getId())
								data.setTmpResult(tmp2, 1, 0);
							else
								data.setTmpResult(tmp2, 0, 1);
						}
						c_team_list2.remove(tmp2);
					}
					// team1,team2の残り試合を２つ減らす
					c_team_map.put(team1, c_team_map.get(team1)-2);
					if(c_team_map.get(team1)==0)
						c_team_list.remove(team1);
					c_team_map.put(team2, c_team_map.get(team2)-2);
					if(c_team_map.get(team2)==0)
						c_team_list.remove(team2);
				}
			}
		}
		// 5.最後の残りで、取得側が不利なポジションを作る
		while(!c_team_list2.isEmpty()) {
			// Phase three plays whatever remains one game at a time, bottom team against its
			// highest-ranked remaining opponent, with the phase-one result rule.
			Team down = sort.getTmpMin(m_stage, c_team_list);
			ArrayList<Team> s_team_lis = new ArrayList<>();
			for(Team tmp : c_team_list) {
				if(!tmp.equals(down)) {
					int rest_num = tmp.getAllGameNum(down, m_stage) - tmp.getTmpGameNum(down, m_stage);
					if(rest_num>0)
						s_team_lis.add(tmp);
				}
			}
			Team over = sort.getTmpMax(m_stage, s_team_lis);
			Game target = null;
			for(Game game : c_team_list2) {
				if((game.getHomeTeam()==down.getId() && game.getAwayTeam()==over.getId())
					|| (game.getHomeTeam()==over.getId() && game.getAwayTeam()==down.getId())) {
					target = game;
					break;
				}
			}
			// 引き分けを考慮
			if(sort.isTmpDrawForClinchNumber(m_stage, per_team, data, target))
				data.setTmpResult(target, 0, 0);
			else if(sort.compareTmp(m_stage, data, target)>0)
				data.setTmpResult(target, 0, 1);
			else
				data.setTmpResult(target, 1, 0);
			c_team_list2.remove(target);
			c_team_map.put(down, c_team_map.get(down)-1);
			if(c_team_map.get(down)==0)
				c_team_list.remove(down);
			c_team_map.put(over, c_team_map.get(over)-1);
			if(c_team_map.get(over)==0)
				c_team_list.remove(over);
		}
	}

	public ClinchNumberInfoList getInfo()
	{
		return m_info_list;
	}
}
