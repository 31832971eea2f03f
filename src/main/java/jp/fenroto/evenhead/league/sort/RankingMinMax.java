package jp.fenroto.evenhead.league.sort;

import java.util.ArrayList;
import java.util.Iterator;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Conf;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.Team;

/**
 * Computes, for each team in a group, the best (max) and worst (min) rank it can reach. It applies
 * the given sorts in order and keeps narrowing the set of teams still tied with it.
 */
public class RankingMinMax {
    /** step id */
    private final DispStage  m_stage;
    /** rank sort */
    private final ArrayList<Sort> m_sort;
    /** ranking info */
    private final ArrayList<RankMinMaxInfo> m_info = new ArrayList<RankMinMaxInfo>();

    /**
     * Constructor.
     * @param group source data
     * @param stage current step
     * @param sort ranking sorter
     * @param conf config data
     */
    public RankingMinMax(final Group group, final DispStage stage, final ArrayList<Sort> sort, final Conf conf) {
        m_stage = stage;
        m_sort  = sort;
        int i, team_num = group.getTeamNum();
        for (i = 0; i < team_num; ++i) {
            m_info.add(new RankMinMaxInfo(group.getTeam(i), team_num));
        }

        // Both passes reset the tie flags for each team, so neither pass depends on state left by
        // the other.
        setRankingMax(conf);
        setRankingMin(conf);
    }

    /**
     * set max ranking.
     * @param conf config data
     */
    private void setRankingMax(final Conf conf) {
        int sort_num = m_sort.size();
        // get own group info
        RankingMaxVisitor visitor = new RankingMaxVisitor(m_stage, conf);
        // One visitor is reused for every team, so setMyTeam and the clear calls must run before
        // each use.
        for (RankMinMaxInfo info : m_info) {
            visitor.setMyTeam(info.team);
            // Every team starts as tied before this team's pass. The flags are shared across
            // teams, so skipping this reset would carry over the previous team's results.
            Iterator<RankMinMaxInfo> it = m_info.iterator();
            while (it.hasNext()) {
                it.next().is_tie = true;
            }
            int s_idx = 0;
            while (s_idx < sort_num) {
                Sort sort = m_sort.get(s_idx);
                if (sort.isTargetRank()) {
                    visitor.clearTarget();
                    for (RankMinMaxInfo tmp : m_info) {
                        // The candidate set is this team plus every team still tied with it. The
                        // same rule is used for the target set and for each sort below.
                        if (tmp.team == info.team || tmp.is_tie) {
                            visitor.addTargetTeam(tmp.team);
                        }
                    }
                    int i;
                    // Consecutive target-rank sorts run as one block over the same candidate set.
                    // The index stops at the first sort that is not a target-rank sort, and the
                    // outer loop resumes there.
                    for (i = s_idx; i < sort_num; ++i) {
                        final Sort sort_t = m_sort.get(i);
                        if (!sort_t.isTargetRank()) {
                            break;
                        }
                        visitor.clear();
                        for (RankMinMaxInfo tmp : m_info) {
                            if (tmp.team == info.team || tmp.is_tie) {
                                visitor.addTeam(tmp.team);
                            }
                        }
                        sort_t.accept(visitor);
                        // The visitor's rank is 1-based, so a rank of 3 among the candidates moves
                        // max_rank down by 2 places.
                        info.max_rank += visitor.getRank() - 1;
                        int j, t_num = visitor.getTeamNum();
                        for (j = 0; j < t_num; ++j) {
                            RankMinMaxInfo res = searchInfo(m_info, visitor.getTeam(j));
                            // Only teams returned by the visitor get their tie flag updated. The
                            // other teams keep their current flag.
                            res.is_tie = visitor.isTie(j);
                        }
                    }
                    // check if rank is decided or not.
                    int tie_num = 0;
                    for (RankMinMaxInfo tmp : m_info) {
                        if (tmp.team == info.team || tmp.is_tie) {
                            ++tie_num;
                        }
                    }
                    // Without this advance the same sorts would rerun on an unchanged tie and loop
                    // forever. It only stays put when the tie shrank to more than one team, so
                    // each rerun works on a smaller set.
                    if (tie_num == 1 || tie_num == visitor.getTargetTeamNum()) {
                        // rank decided or tie not narrowed, go to the next sort.
                        s_idx = i;
                    }
                    // otherwise re-apply the target rank sorts to the remaining tied teams.
                } else {
                    visitor.clear();
                    for (RankMinMaxInfo tmp : m_info) {
                        if (tmp.team == info.team || tmp.is_tie) {
                            visitor.addTeam(tmp.team);
                        }
                    }
                    sort.accept(visitor);
                    info.max_rank += visitor.getRank() - 1;
                    int j, t_num = visitor.getTeamNum();
                    for (j = 0; j < t_num; ++j) {
                        RankMinMaxInfo res = searchInfo(m_info, visitor.getTeam(j));
                        res.is_tie = visitor.isTie(j);
                    }
                    ++s_idx;
                }
            }
        }
    }

    /**
     * set min ranking.
     * @param conf config data
     */
    private void setRankingMin(final Conf conf) {
        int sort_num = m_sort.size();
        // get own group info
        RankingMinVisitor visitor = new RankingMinVisitor(m_stage, conf);
        for (RankMinMaxInfo info : m_info) {
            visitor.setMyTeam(info.team);
            Iterator<RankMinMaxInfo> it = m_info.iterator();
            while (it.hasNext()) {
                it.next().is_tie = true;
            }
            int s_idx = 0;
            while (s_idx < sort_num) {
                Sort sort = m_sort.get(s_idx);
                if (sort.isTargetRank()) {
                    visitor.clearTarget();
                    for (RankMinMaxInfo tmp : m_info) {
                        if (tmp.team == info.team || tmp.is_tie) {
                            visitor.addTargetTeam(tmp.team);
                        }
                    }
                    int i;
                    for (i = s_idx; i < sort_num; ++i) {
                        final Sort sort_t = m_sort.get(i);
                        if (!sort_t.isTargetRank()) {
                            break;
                        }
                        visitor.clear();
                        for (RankMinMaxInfo tmp : m_info) {
                            if (tmp.team == info.team || tmp.is_tie) {
                                visitor.addTeam(tmp.team);
                            }
                        }
                        sort_t.accept(visitor);
                        int t_num = visitor.getTeamNum();
                        // This counts the candidates placed behind this team. With 4 candidates
                        // and rank 1, min_rank improves by 3.
                        info.min_rank -= t_num - visitor.getRank();
                        int j;
                        for (j = 0; j < t_num; ++j) {
                            RankMinMaxInfo res = searchInfo(m_info, visitor.getTeam(j));
                            res.is_tie = visitor.isTie(j);
                        }
                    }
                    // check if rank is decided or not.
                    int tie_num = 0;
                    for (RankMinMaxInfo tmp : m_info) {
                        if (tmp.team == info.team || tmp.is_tie) {
                            ++tie_num;
                        }
                    }
                    if (tie_num == 1 || tie_num == visitor.getTargetTeamNum()) {
                        // rank decided or tie not narrowed, go to the next sort.
                        s_idx = i;
                    }
                    // otherwise re-apply the target rank sorts to the remaining tied teams.
                } else {
                    visitor.clear();
                    for (RankMinMaxInfo tmp : m_info) {
                        if (tmp.team == info.team || tmp.is_tie) {
                            visitor.addTeam(tmp.team);
                        }
                    }
                    sort.accept(visitor);
                    final int t_num = visitor.getTeamNum();
                    info.min_rank -= t_num - visitor.getRank();
                    int j;
                    for (j = 0; j < t_num; ++j) {
                        RankMinMaxInfo res = searchInfo(m_info, visitor.getTeam(j));
                        res.is_tie = visitor.isTie(j);
                    }
                    ++s_idx;
                }
            }
            // Teams still tied after every sort were counted ahead of this team by the last sort.
            // They share its rank instead, so each one is taken back off.
            for (RankMinMaxInfo tmp : m_info) {
                if (tmp.is_tie && tmp.team != info.team) {
                    --info.min_rank;
                }
            }
        }
    }

    /**
     * return max rank.
     * @param team data
     * @return max rank
     */
    public int getMaxRank(final Team team) {
        RankMinMaxInfo info = searchInfo(m_info, team);
        return info.max_rank;
    }

    /**
     * return min rank.
     * @param team data
     * @return min rank
     */
    public int getMinRank(final Team team) {
        RankMinMaxInfo info = searchInfo(m_info, team);
        return info.min_rank;
    }

    /**
     * search own team info
     * @param info RankMinMaxInfo array
     * @param team team data
     * @return own team info
     */
    private RankMinMaxInfo searchInfo(final ArrayList<RankMinMaxInfo> info, final Team team) {
        for (RankMinMaxInfo tmp : info) {
            if (tmp.equals(team)) {
                return tmp;
            }
        }
        // Returns null when no entry matches, so callers dereference the result unchecked only for
        // teams of this group.
        return null;
    }
}
