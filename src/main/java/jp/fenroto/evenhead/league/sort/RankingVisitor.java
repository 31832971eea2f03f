/*
 * Ranks a set of teams by one statistic at a time, as a visitor whose visit overload is picked by
 * the kind of sort object it meets. The caller gives the config at construction, then a stage, an
 * optional date with time zone and an optional round, then the teams to rank and, for the
 * head-to-head criteria, the opponents whose games count. Each visit gathers one value per team,
 * with the date and round flags choosing which Team overload supplies it. It then compares every
 * pair and adds one to the rank of each team beaten on that value. Results are read back by list
 * index in the order teams were added, with isSort telling whether the criterion separated any
 * pair.
 */
package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

class RankingVisitor implements SortVisitor {
  /**
   * One entry per team, in addTeam order; visits never reorder it and only raise each entry's
   * rank, so getTeam and getRank with the same index describe the same team.
   */
  private final ArrayList<RankInfo> m_rec = new ArrayList<RankInfo>();
  /**
   * Opponents for the Target criteria: a team's value sums only its games against teams in this
   * list, skipping itself when it is listed too. It is filled apart from m_rec, so it need not
   * match the ranked teams.
   */
  private final ArrayList<Team> m_target_team = new ArrayList<Team>();
  /**
   * Set by setDate and setRound; neither clear() nor clearTarget() resets them, nor does any other
   * method here, so a date or round once given keeps narrowing every later visit.
   */
  private boolean m_has_date = false;
  private boolean m_has_round = false;
  /**
   * Result of the latest visit: true when at least one pair of teams had different values, false
   * when all values tied or there were fewer than two teams.
   */
  private boolean m_is_sort = false;
  private final Conf m_conf;
  private DispStage m_stage;
  private GameDate m_date;
  private Round m_round;
  /**
   * Read only when m_has_date is true, and always passed together with m_date.
   */
  private TzKind m_tz;
  
  RankingVisitor(Conf conf) {
    m_conf = conf;
  }
  
  public void setStage(DispStage stage) {
    m_stage = stage;
  }
  
  /**
   * The time zone and date are stored together because every date-aware Team overload takes both.
   */
  public void setDate(TzKind tz, GameDate date) {
    m_has_date = true;
    m_tz = tz;
    m_date = date;
  }

  /**
   * Combined with a date, visits use the overloads that take both round and date.
   */
  public void setRound(Round round) {
    m_has_round = true;
    m_round = round;
  }
  
  /**
   * Drops the ranked teams and their accumulated ranks but keeps the target list, stage, date and
   * round; clearTarget empties the target list separately.
   */
  public void clear() {
    m_rec.clear();
  }
  
  void clearTarget() {
    m_target_team.clear();
  }
  
  /**
   * Each team gets a new RankInfo, and visits here only ever add to that entry's rank.
   */
  void addTeam(Team team) {
    m_rec.add(new RankInfo(team));
  }
  
  void addTargetTeam(Team team) {
    m_target_team.add(team);
  }
  
  public int getTeamNum() {
    return m_rec.size();
  }
  
  public Team getTeam(int cnt) {
    return m_rec.get(cnt).team;
  }
  
  public int getRank(int cnt) {
    return m_rec.get(cnt).rank;
  }
  
  public boolean isSort() {
    return m_is_sort;
  }

  /**
   * Exactly one branch runs per team, most specific first: date plus round, date alone, round
   * alone, then the stage-only total, which is the one branch that does not pass the config.
   */
  public void visit(SortWinPt sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      if (m_has_date && m_has_round) {
        arr.add(rec.team.getWinPoint(m_stage, m_tz, m_round, m_date, m_conf));
      } else if (m_has_date) {
        arr.add(rec.team.getWinPoint(m_stage, m_tz, m_date, m_conf));
      } else if (m_has_round) {
        arr.add(rec.team.getWinPoint(m_stage, m_round, m_conf));
      } else {
        arr.add(rec.team.getWinPoint(m_stage));
      }
    }
    // Reset before comparing so the flag reflects this criterion only; ranks, by contrast, are not
    // reset and keep what earlier visits added.
    m_is_sort = false;
    int size = m_rec.size();
    // pairwise comparison: the worse team of each pair drops one rank
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        // Example with values 5, 3, 5: pair (0,1) has 5 > 3, so entry 1 gains one; pair (0,2) ties
        // and nothing changes; pair (1,2) has 3 < 5, so entry 1 gains one again. Entry 1 ends two
        // ranks down and the flag is true. Since j starts at i + 1, each pair is compared once,
        // n(n-1)/2 times in all.
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  /**
   * Same scheme as win points but on the win count, whose overloads take no config.
   */
  public void visit(SortWin sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      if (m_has_date && m_has_round) {
        arr.add(rec.team.getWinNum(m_stage, m_tz, m_round, m_date));
      } else if (m_has_date) {
        arr.add(rec.team.getWinNum(m_stage, m_tz, m_date));
      } else if (m_has_round) {
        arr.add(rec.team.getWinNum(m_stage, m_round));
      } else {
        arr.add(rec.team.getWinNum(m_stage));
      }
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  public void visit(SortWinPercent sort) {
    int i;
    int j;
    ArrayList<Double> arr = new ArrayList<Double>();
    for (RankInfo rec: m_rec) {
      int win;
      int lose;
      if (m_has_date && m_has_round) {
        win = rec.team.getWinNum(m_stage, m_tz, m_round, m_date);
        lose = rec.team.getLoseNum(m_stage, m_tz, m_round, m_date);
      } else if (m_has_date) {
        win = rec.team.getWinNum(m_stage, m_tz, m_date);
        lose = rec.team.getLoseNum(m_stage, m_tz, m_date);
      } else if (m_has_round) {
        win = rec.team.getWinNum(m_stage, m_round);
        lose = rec.team.getLoseNum(m_stage, m_round);
      } else {
        win = rec.team.getWinNum(m_stage);
        lose = rec.team.getLoseNum(m_stage);
      }
      int total = win + lose;
      // A team with no wins or losses in range would divide 0.0 by 0.0 and get NaN, which is
      // neither less nor greater than anything and so would tie with every team; 0.0 ranks it with
      // teams that have no wins. Only wins and losses enter the total; for example, 3 wins and 1
      // loss give 0.75.
      if (total == 0) {
        arr.add(0.0);
      } else {
        arr.add((double)win / (double)total);
      }
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  /**
   * Scored minus conceded in the chosen range, so values can be negative and still compare in
   * order.
   */
  public void visit(SortDiffScore sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      if (m_has_date && m_has_round) {
        arr.add((rec.team.getScore(m_stage, m_tz, m_round, m_date) - rec.team.getLostScore(m_stage, m_tz, m_round, m_date)));
      } else if (m_has_date) {
        arr.add((rec.team.getScore(m_stage, m_tz, m_date) - rec.team.getLostScore(m_stage, m_tz, m_date)));
      } else if (m_has_round) {
        arr.add((rec.team.getScore(m_stage, m_round) - rec.team.getLostScore(m_stage, m_round)));
      } else {
        arr.add(rec.team.getScore(m_stage) - rec.team.getLostScore(m_stage));
      }
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  public void visit(SortScore sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      if (m_has_date && m_has_round) {
        arr.add(rec.team.getScore(m_stage, m_tz, m_round, m_date));
      } else if (m_has_date) {
        arr.add(rec.team.getScore(m_stage, m_tz, m_date));
      } else if (m_has_round) {
        arr.add(rec.team.getScore(m_stage, m_round));
      } else {
        arr.add(rec.team.getScore(m_stage));
      }
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  public void visit(SortLostScore sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      if (m_has_date && m_has_round) {
        arr.add(rec.team.getLostScore(m_stage, m_tz, m_round, m_date));
      } else if (m_has_date) {
        arr.add(rec.team.getLostScore(m_stage, m_tz, m_date));
      } else if (m_has_round) {
        arr.add(rec.team.getLostScore(m_stage, m_round));
      } else {
        arr.add(rec.team.getLostScore(m_stage));
      }
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        // Comparisons are reversed here, so the team that conceded more drops a rank and the one
        // that conceded less stays ahead.
        if (arr.get(i) > arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) < arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  /**
   * For each ranked team, sums the points it won against every target team other than itself; with
   * targets A, B and C, A's value is its points against B plus those against C. An empty target
   * list leaves every value at 0, so no rank changes and isSort becomes false.
   */
  public void visit(SortTargetWinPt sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      int val = 0;
      for (Team con: m_target_team) {
        // Without this check a ranked team that is also a target would be looked up as its own
        // opponent.
        if (!con.equals(rec.team)) {
          if (m_has_date && m_has_round) {
            val += rec.team.getWinPoint(con, m_stage, m_tz, m_round, m_date, m_conf);
          } else if (m_has_date) {
            val += rec.team.getWinPoint(con, m_stage, m_tz, m_date, m_conf);
          } else if (m_has_round) {
            val += rec.team.getWinPoint(con, m_stage, m_round, m_conf);
          } else {
            // Unlike the stage-only branch in visit(SortWinPt), this head-to-head overload still
            // takes the config.
            val += rec.team.getWinPoint(con, m_stage, m_conf);
          }
        }
      }
      arr.add(val);
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  /**
   * Head-to-head win count, summed over target opponents in the same way.
   */
  public void visit(SortTargetWin sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      int val = 0;
      for (Team con: m_target_team) {
        if (!con.equals(rec.team)) {
          if (m_has_date && m_has_round) {
            val += rec.team.getWinNum(con, m_stage, m_tz, m_round, m_date);
          } else if (m_has_date) {
            val += rec.team.getWinNum(con, m_stage, m_tz, m_date);
          } else if (m_has_round) {
            val += rec.team.getWinNum(con, m_stage, m_round);
          } else {
            val += rec.team.getWinNum(con, m_stage);
          }
        }
      }
      arr.add(val);
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  public void visit(SortTargetWinPercent sort) {
    int i;
    int j;
    ArrayList<Double> arr = new ArrayList<Double>();
    for (RankInfo rec: m_rec) {
      // Wins and losses are summed over all target opponents before dividing, so each game weighs
      // the same. For example, 2-0 against B and 1-3 against C give 3 / 6 = 0.5, not 0.625, the
      // mean of 1.0 and 0.25.
      int win = 0;
      int loseSum = 0;
      for (Team con: m_target_team) {
        if (!con.equals(rec.team)) {
          int lose;
          if (m_has_date && m_has_round) {
            win += rec.team.getWinNum(con, m_stage, m_tz, m_round, m_date);
            lose = rec.team.getLoseNum(con, m_stage, m_tz, m_round, m_date);
          } else if (m_has_date) {
            win += rec.team.getWinNum(con, m_stage, m_tz, m_date);
            lose = rec.team.getLoseNum(con, m_stage, m_tz, m_date);
          } else if (m_has_round) {
            win += rec.team.getWinNum(con, m_stage, m_round);
            lose = rec.team.getLoseNum(con, m_stage, m_round);
          } else {
            win += rec.team.getWinNum(con, m_stage);
            lose = rec.team.getLoseNum(con, m_stage);
          }
          loseSum += lose;
        }
      }
      // Same zero guard as visit(SortWinPercent), here for a team with no wins or losses against
      // any target.
      int total = win + loseSum;
      if (total == 0) {
        arr.add(0.0);
      } else {
        arr.add((double)win / (double)total);
      }
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  /**
   * For each target, scored minus conceded, added up across targets.
   */
  public void visit(SortTargetDiffScore sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      int val = 0;
      for (Team con: m_target_team) {
        if (!con.equals(rec.team)) {
          if (m_has_date && m_has_round) {
            val += (rec.team.getScore(con, m_stage, m_tz, m_round, m_date) - rec.team.getLostScore(con, m_stage, m_tz, m_round, m_date));
          } else if (m_has_date) {
            val += (rec.team.getScore(con, m_stage, m_tz, m_date) - rec.team.getLostScore(con, m_stage, m_tz, m_date));
          } else if (m_has_round) {
            val += (rec.team.getScore(con, m_stage, m_round) - rec.team.getLostScore(con, m_stage, m_round));
          } else {
            val += (rec.team.getScore(con, m_stage) - rec.team.getLostScore(con, m_stage));
          }
        }
      }
      arr.add(val);
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }

  /**
   * Built like the head-to-head difference, but from getDoubleScore and getDoubleLostScore.
   */
  public void visit(SortTargetDoubleDiffScore sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      int val = 0;
      for (Team con: m_target_team) {
        if (!con.equals(rec.team)) {
          if (m_has_date && m_has_round) {
            val += (rec.team.getDoubleScore(con, m_stage, m_tz, m_round, m_date) - rec.team.getDoubleLostScore(con, m_stage, m_tz, m_round, m_date));
          } else if (m_has_date) {
            val += (rec.team.getDoubleScore(con, m_stage, m_tz, m_date) - rec.team.getDoubleLostScore(con, m_stage, m_tz, m_date));
          } else if (m_has_round) {
            val += (rec.team.getDoubleScore(con, m_stage, m_round) - rec.team.getDoubleLostScore(con, m_stage, m_round));
          } else {
            val += (rec.team.getDoubleScore(con, m_stage) - rec.team.getDoubleLostScore(con, m_stage));
          }
        }
      }
      arr.add(val);
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  public void visit(SortTargetScore sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      int val = 0;
      for (Team con: m_target_team) {
        if (!con.equals(rec.team)) {
          if (m_has_date && m_has_round) {
            val += rec.team.getScore(con, m_stage, m_tz, m_round, m_date);
          } else if (m_has_date) {
            val += rec.team.getScore(con, m_stage, m_tz, m_date);
          } else if (m_has_round) {
            val += rec.team.getScore(con, m_stage, m_round);
          } else {
            val += rec.team.getScore(con, m_stage);
          }
        }
      }
      arr.add(val);
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  public void visit(SortTargetLostScore sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      int val = 0;
      for (Team con: m_target_team) {
        if (!con.equals(rec.team)) {
          if (m_has_date && m_has_round) {
            val += rec.team.getLostScore(con, m_stage, m_tz, m_round, m_date);
          } else if (m_has_date) {
            val += rec.team.getLostScore(con, m_stage, m_tz, m_date);
          } else if (m_has_round) {
            val += rec.team.getLostScore(con, m_stage, m_round);
          } else {
            val += rec.team.getLostScore(con, m_stage);
          }
        }
      }
      arr.add(val);
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        // As in visit(SortLostScore), a lower conceded total against the targets ranks higher.
        if (arr.get(i) > arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) < arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }
  /**
   * Sums getAwayScore against each target; as with the other score criteria, higher totals rank
   * higher.
   */
  public void visit(SortTargetAwayScore sort) {
    int i;
    int j;
    ArrayList<Integer> arr = new ArrayList<Integer>();
    for (RankInfo rec: m_rec) {
      int val = 0;
      for (Team con: m_target_team) {
        if (!con.equals(rec.team)) {
          if (m_has_date && m_has_round) {
            val += rec.team.getAwayScore(con, m_stage, m_tz, m_round, m_date);
          } else if (m_has_date) {
            val += rec.team.getAwayScore(con, m_stage, m_tz, m_date);
          } else if (m_has_round) {
            val += rec.team.getAwayScore(con, m_stage, m_round);
          } else {
            val += rec.team.getAwayScore(con, m_stage);
          }
        }
      }
      arr.add(val);
    }
    m_is_sort = false;
    int size = m_rec.size();
    for (i = 0; i < size; i++) {
      for (j = i + 1; j < size; j++) {
        if (arr.get(i) < arr.get(j)) {
          m_rec.get(i).rank++;
          m_is_sort = true;
        } else if (arr.get(i) > arr.get(j)) {
          m_rec.get(j).rank++;
          m_is_sort = true;
        }
      }
    }
  }

}
