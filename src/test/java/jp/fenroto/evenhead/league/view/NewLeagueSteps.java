package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.Ui.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;

import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.R;

/** UI steps on ConfActivity and its dialogs, as a user takes them. */
public final class NewLeagueSteps {
    /** The colour S0 picks for team A in the colour picker. */
    public static final int COLOR_A = Color.rgb(200, 30, 60);

    private NewLeagueSteps() {
    }

    /**
     * From the LeagueActivity showing 開始選択: 新規作成, then S0 (延長/抽選 なし; 勝ち 3, 引き分け 1,
     * 負け 0; sorts 勝ち点, 得失点差; group G with A (coloured), B, C, D), OK. Returns the LeagueActivity.
     */
    public static LeagueActivity createS0(LeagueActivity main) {
        AlertDialog start = (AlertDialog) shown();
        shadowOf(start).clickOnItem(0); // 新規作成
        ConfActivity conf = openedConf();
        fillS0(conf);
        return ok(conf);
    }

    /** Enters S0 on a fresh ConfActivity. */
    public static void fillS0(ConfActivity conf) {
        select(conf.findViewById(R.id.cmb_conf_ext), 1); // なし
        select(conf.findViewById(R.id.cmb_conf_lot), 1); // なし
        setWinPt(conf, 0, 3); // 勝ち
        setWinPt(conf, 1, 1); // 引き分け
        setWinPt(conf, 2, 0); // 負け
        Dialog sorts = openSortList(conf);
        addSort(sorts, 0, "勝ち点");
        addSort(sorts, 1, "得失点差");
        click(sorts, R.id.btn_sl_ok);
        Dialog group = openNewGroup(conf);
        ((EditText) group.findViewById(R.id.edit_grp_name)).setText("G");
        Dialog team = openNewTeam(group);
        ((EditText) team.findViewById(R.id.edit_team_name)).setText("A");
        pickTeamColor(team, COLOR_A);
        click(team, R.id.btn_team_ok);
        addTeam(group, "B");
        addTeam(group, "C");
        addTeam(group, "D");
        click(group, R.id.btn_grp_ok);
    }

    /** The ConfActivity the main screen has just started. */
    public static ConfActivity openedConf() {
        return (ConfActivity) Host.next();
    }

    /** Presses OK on ConfActivity and returns the activity the result goes back to. */
    public static LeagueActivity ok(ConfActivity conf) {
        conf.findViewById(R.id.btn_conf_ok).performClick();
        Host.until(() -> Host.finished() instanceof LeagueActivity);
        return (LeagueActivity) Host.top();
    }

    /** Taps a point row, types the value in 勝ち点設定 and presses OK. */
    public static void setWinPt(ConfActivity conf, int row, int point) {
        tapRow(conf.findViewById(R.id.lv_conf_win_pt), row);
        Dialog dlg = shown();
        ((EditText) dlg.findViewById(R.id.edit_wp_point)).setText(String.valueOf(point));
        click(dlg, R.id.btn_wp_ok);
    }

    /** Taps the sort list: 順位決定方法 opens. */
    public static Dialog openSortList(ConfActivity conf) {
        tapRow(conf.findViewById(R.id.lv_conf_sort), 0);
        return shown();
    }

    /** Taps row pos of 順位決定方法 (the "(追加)" row or, through the menu, 追加) and picks the sort. */
    public static void addSort(Dialog sortList, int pos, String name) {
        tapRow(sortList.findViewById(R.id.lv_sl_sort), pos);
        Dialog dlg = shown();
        if (dlg instanceof AlertDialog) { // the menu of an existing row
            clickItem(dlg, "追加");
            dlg = shown();
        }
        pickSort(dlg, name);
        click(dlg, R.id.btn_sort_ok);
    }

    /** Picks the named sort in 順位決定方法設定. */
    public static void pickSort(Dialog sortDlg, String name) {
        select(sortDlg.findViewById(R.id.cmb_sort_sort), name);
    }

    /** Taps the group list's "(追加)" row: グループ設定 opens. */
    public static Dialog openNewGroup(ConfActivity conf) {
        tapRow(conf.findViewById(R.id.lv_conf_group), -1);
        return shown();
    }

    /** Taps the team list's "(追加)" row in グループ設定: チーム設定 opens. */
    public static Dialog openNewTeam(Dialog group) {
        tapRow(group.findViewById(R.id.lv_grp_team), -1);
        return shown();
    }

    public static void addTeam(Dialog group, String name) {
        Dialog team = openNewTeam(group);
        ((EditText) team.findViewById(R.id.edit_team_name)).setText(name);
        click(team, R.id.btn_team_ok);
    }

    /** Opens 色の選択 from チーム設定, moves the R, G, B sliders and presses OK. */
    public static void pickTeamColor(Dialog team, int color) {
        click(team, R.id.btn_team_color);
        pickColor(shown(), color);
    }
}
