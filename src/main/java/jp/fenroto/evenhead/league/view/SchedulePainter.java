/*
 * Declares what a schedule painter offers: loading data, the group and stage shown, moving a game
 * up or down with a check for each move, looking up a game by position, and a ScheduleViewSave
 * snapshot.
 */
package jp.fenroto.evenhead.league.view;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.Group;

public interface SchedulePainter extends Painter
{
    void setData();
    int getStartPosition();
    boolean hasInterleagueBall();
    boolean isSameView(int group_id, DispStage stage, EnumOrder order);
    int getPositionForChangeTimeZone(int position);
    boolean isAllGroup();
    Group getGroup();
    DispStage getStage();
    void upGame(Game game);
    void downGame(Game game);
    boolean canUpGame(Game game);
    boolean canDownGame(Game game);
    Game getGame(int position);
    ScheduleViewSave getViewSave();
}

// end of file
