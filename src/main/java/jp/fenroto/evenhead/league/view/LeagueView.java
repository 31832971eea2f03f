/*
 * Declares what a league screen view offers to its host: activity-style lifecycle and state
 * callbacks, display control, its content view and title, visitor acceptance, a refresh, a
 * saved-view object, and moving games up or down plus changing the condition.
 */
package jp.fenroto.evenhead.league.view;

import android.os.Bundle;
import android.view.View;

import jp.fenroto.evenhead.league.data.Condition;
import jp.fenroto.evenhead.league.data.Game;

/**
 * リーグ全体のViewの共通インターフェース
 *
 */
public interface LeagueView {
    void onCreate(final Bundle savedInstanceState);
    void onPause();
    void onResume();
    void onDestroy();
    Bundle onSaveInstanceState();
    void onRestoreInstanceState(final Bundle savedInstanceState);
    void onScrollChanged();

    boolean canDisplay();
    void display();
    void undisplay();

    View getContentView();
    String getTitle();

    void accept(ViewVisitor v);

    void update(final boolean isNew);

    ViewSave getViewSave();

    void close();
    void upGame(Game game);
    boolean canUpGame(Game game);
    void downGame(Game game);
    boolean canDownGame(Game game);
    void changeCondition(Condition condition);
}
