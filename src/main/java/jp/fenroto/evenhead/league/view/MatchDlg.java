/*
 * Dialog that shows one game's round, date, time, time zone, both teams with their groups, the
 * score and the note. The constructor clones the given game and fills the views; the caller
 * attaches the three button listeners. After its child dialogs finish, the caller calls
 * setSchedule or setResult, which change the clone, write it back to the league data by game id
 * and redraw the affected text. isClicked and isChildDialogOpening are test-and-set guards against
 * repeated taps, and both flags survive recreation through the saved state.
 */
package jp.fenroto.evenhead.league.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import jp.fenroto.evenhead.league.DispStage;
import jp.fenroto.evenhead.league.LeagueUtil;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TzKind;

/**
 * 試合詳細のダイアログ
 * 
 */
public class MatchDlg extends Dialog {
	
	/*
	 * 定数定義
	 */
    private static final String KEY_IS_CLICKED = "is clicked";	//!< セーブデータ用の連続クリック抑止フラグのキー
    private static final String KEY_IS_DLG_OPENING = "is dialog opening";	//!< セーブデータ用の子Dialogオープン抑止フラグのキー

    /*
     * 画面内容
     */
    private final TextView m_txt_round;		//!< ラウンド
    private final TextView m_txt_date;		//!< 日付
    private final TextView m_txt_time;		//!< 時間
    private final TextView m_txt_timezone;	//!< タイムゾーン
    private final TextView m_txt_home_result;	//!< ホームチームの勝敗記号
    private final TextView m_txt_home_group;	//!< ホームチームの所属グループ
    private final TextView m_txt_home_team;		//!< ホームチーム
    private final TextView m_txt_score;		//!< スコア
    private final TextView m_txt_away_result;	//!< アウェイチームの勝敗記号
    private final TextView m_txt_away_group;	//!< アウェイチームの所属グループ
    private final TextView m_txt_away_team;		//!< アウェイチーム
    private final TextView m_txt_note;			//!< 備考
    private final Button m_btn_chg_schedule;	//!< スケジュール変更ボタン
    private final Button m_btn_inp_result;		//!< 結果入力ボタン
    private final Button m_btn_close;			//!< 閉じるボタン
    
    /*
     * 画面更新用のデータ
     */
    private final LeagueData m_lgu_data;	//!< リーグデータ(編集)
    private final DispStage m_stage;		//!< 表示ステージ
    /**
     * Not final because setSchedule may switch it to another group when the rescheduled game no
     * longer involves this one.
     */
    private Group m_group;		//!< 表示グループ
	private final TzKind m_tz;				//!< TZ種別
    /**
     * The dialog edits this clone; changes reach the league data only through the setSchedule and
     * setResult calls on m_lgu_data.
     */
    private final Game m_game;				//!< 試合データ
    private boolean m_is_clicked = false; //!< ボタン連続クリック抑止用フラグ
    private boolean m_is_dlg_opening = false; //!< 子Dialogオープン抑止用フラグ
    
	/**
	 * コンストラクタ
	 * <p>
	 * @param		context		コンテキスト
	 * @param		data		リーグデータ
	 * @param		game		試合データ
	 * @param		stage		ステージ種別
	 * @param		group		表示グループ
	 * @param		tz			TZ種別
	 */
	MatchDlg(final Context context, final LeagueData data, final Game game, final DispStage stage, final Group group, final TzKind tz) {
		super(context);
		setContentView(R.layout.match);
		setTitle("\u8a66\u5408\u8a73\u7d30");
		
		m_txt_round = (TextView)findViewById(R.id.txt_mch_round);
		m_txt_date = (TextView)findViewById(R.id.txt_mch_date);
		m_txt_time = (TextView)findViewById(R.id.txt_mch_time);
		m_txt_timezone = (TextView)findViewById(R.id.txt_mch_timezone);
		m_txt_home_result = (TextView)findViewById(R.id.txt_mch_home_result);
		m_txt_home_group = (TextView)findViewById(R.id.txt_mch_home_group);
		m_txt_home_team = (TextView)findViewById(R.id.txt_mch_home_team);
		m_txt_score = (TextView)findViewById(R.id.txt_mch_score);
		m_txt_away_result = (TextView)findViewById(R.id.txt_mch_away_result);
		m_txt_away_group = (TextView)findViewById(R.id.txt_mch_away_group);
		m_txt_away_team = (TextView)findViewById(R.id.txt_mch_away_team);
		m_txt_note = (TextView)findViewById(R.id.txt_mch_note);
		m_btn_chg_schedule = (Button)findViewById(R.id.btn_mch_chg_schdule);
		m_btn_inp_result = (Button)findViewById(R.id.btn_mch_inp_result);
		m_btn_close = (Button)findViewById(R.id.btn_mch_close);
		
		m_lgu_data = data;
		m_stage = stage;
		m_group = group;
		m_tz = tz;
		// All data fields are assigned before setTextSchedule and setTextScore, which read m_game,
		// m_tz, m_stage, m_group and m_lgu_data.
		m_game = game.clone();
		
		setTextSchedule();
		setTextScore();
		// Monospace keeps the characters of the note aligned in columns.
		m_txt_note.setTypeface(Typeface.MONOSPACE);
		m_txt_note.setText(game.getNote());
		
		final Window window =getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	 /**
     * {@inheritDoc}
     * <p>
     * 画面回転復帰対策
     */
    @Override
    public Bundle onSaveInstanceState() {
        final Bundle outState = super.onSaveInstanceState();

        outState.putBoolean(KEY_IS_CLICKED, m_is_clicked);
        outState.putBoolean(KEY_IS_DLG_OPENING, m_is_dlg_opening);

        return outState;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 画面回転復帰対策
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        m_is_clicked = savedInstanceState.getBoolean(KEY_IS_CLICKED);
        m_is_dlg_opening = savedInstanceState.getBoolean(KEY_IS_DLG_OPENING);
    }

	/**
	 * スケジュール設定
	 * <p>
	 */
	private void setTextSchedule() {
		
		final Round round = m_game.getRound();
		// The round label depends on the stage, the displayed group and the time-zone kind
		// together.
		m_txt_round.setText(round.toString(m_stage, m_group, m_tz));

		m_txt_date.setText(m_game.getDate(m_tz).toString());

		final GameTime time = m_game.getTime(m_tz);
		// A game without a set time shows an empty time field.
		if(time.hasTime()) {
			m_txt_time.setText(time.toString());
		}
		else {
			m_txt_time.setText("");
		}

		// The game's time-zone string appears only for TZ_LOCAL; other kinds leave the field
		// empty.
		if(m_tz == TzKind.TZ_LOCAL) {
			m_txt_timezone.setText(m_game.getTimeZoneString());
		}
		else {
			m_txt_timezone.setText("");
		}
		
		// The game stores team ids; each team is looked up in the league data, and its group name
		// through the team's group id.
		final Team home = m_lgu_data.getTeam(m_game.getHomeTeam());
		m_txt_home_group.setText(m_lgu_data.getGroup(home.getGroup()).getName());
		m_txt_home_team.setText(home.getName());

		final Team away = m_lgu_data.getTeam(m_game.getAwayTeam());
		m_txt_away_group.setText(m_lgu_data.getGroup(away.getGroup()).getName());
		m_txt_away_team.setText(away.getName());
	}

	/**
	 * スコア設定
	 * <p>
	 */
	private void setTextScore() {

		m_txt_home_result.setText(LeagueUtil.getResultMark(m_game, m_game.getHomeTeam(), "", ""));
		m_txt_away_result.setText(LeagueUtil.getResultMark(m_game, m_game.getAwayTeam(), "", ""));

		// An invalid result shows a dash, a stopped game shows a fixed label, and any other result
		// shows the score; e.g. home 3, away 10 gives "  3-10 ", because each %2d pads to two
		// characters.
		switch(m_game.getResult()) {
		case RESULT_INV:
			m_txt_score.setText("-");
			break;
		case RESULT_STOP:
			m_txt_score.setText("\u4e2d\u6b62");
			break;
		default:
			m_txt_score.setText(String.format(Locale.JAPAN, " %2d-%2d ", m_game.getHomeScore(), m_game.getAwayScore()));
			break;
		}
	}
	
	/**
	 * 日程変更ボタンのクリックリスナーを設定
	 * <p>
	 * @param		listener	リスナー
	 */
	void setOnBtnChgScheduleClickListener(final View.OnClickListener listener) {
		m_btn_chg_schedule.setOnClickListener(listener);
	}
	
	/**
	 * 結果入力ボタンのクリックリスナーを設定
	 * <p>
	 * @param		listener	リスナー
	 */
	void setOnBtnInpResultClickListener(final View.OnClickListener listener) {
		m_btn_inp_result.setOnClickListener(listener);
	}
	
	/**
	 * 閉じるボタンのクリックリスナーを設定
	 * <p>
	 * @param		listener	リスナー
	 */
	void setOnCloseClickListener(final View.OnClickListener listener) {		
		m_btn_close.setOnClickListener(listener);
	}
	
	/**
	 * 試合データの取得
	 * <p>
	 * @return		試合データ
	 */
	Game getGame() {
		return m_game;
	}
	
	/**
	 * 日程を変更
	 * <p>
	 * @param		sche	予定情報
	 */
	void setSchedule(final GameInfo sche) {
		m_game.setRound(sche.getRound());
		m_game.setDateTime(sche.getTimeZone(), sche.getLocalDate(), sche.getLocalTime());
		m_game.setTeam(sche.getHomeTeam().getId(), sche.getAwayTeam().getId());
		m_game.setNote(sche.getNote());

		// Saved under the game's id, with the dialog's time-zone kind.
		m_lgu_data.setSchedule(m_game.getId(), m_game, m_tz);

		// Example: displayed group 2, new home team in group 1, away team in group 3, so neither
		// matches and the display switches to group 1; with no displayed group nothing changes.
		if(m_group != null) {
			final int group = m_group.getId();
			final int home = sche.getHomeTeam().getGroup();
			final int away = sche.getAwayTeam().getGroup();
			if(group != home && group != away) {
				m_group = m_lgu_data.getGroup(home);
			}
		}

		// Redrawn after the group check, since the round label reads m_group.
		setTextSchedule();
		m_txt_note.setText(sche.getNote());
	}

	/**
	 * 結果を変更
	 * <p>
	 * @param		result		: 勝敗定数
	 * @param		home_score	: ホームチームのゴール数
	 * @param		away_score	: アウェイチームのゴール数
	 * @param		note		: 備考
	 */
	void setResult(final Result result, final int home_score, final int away_score, final String note) {
		m_game.setResult(result);
		m_game.setScore(home_score, away_score);
		m_game.setNote(note);

		// Stores the updated clone in the league data under the game id before the score text is
		// redrawn.
		m_lgu_data.setResult(m_game.getId(), m_game);

		setTextScore();
		m_txt_note.setText(note);
	}

	/**
	 * ボタン連続クリック抑止用のチェックを行う
	 * <p>
	 * @return      true=既にクリック済み / false=初クリック
	 */
	boolean isClicked() {

		// Test-and-set: only the first call returns false; nothing in this class clears the flag
		// apart from a restore of saved state.
		if(m_is_clicked) return true;

		m_is_clicked = true;
		return false;
	}

	/**
	 * 子Dialogオープン抑止用のチェックを行う
	 * <p>
	 * @return      true=オープン中 / false=クローズ中
	 */
	boolean isChildDialogOpening() {

		// Test-and-set paired with closeChildDialog, so only one child dialog is opened at a time.
		if(m_is_dlg_opening) return true;

		m_is_dlg_opening = true;
		return false;
	}

	/**
	 * 子Dialogのクローズを通知
	 * <p>
	 */
	void closeChildDialog() {
		m_is_dlg_opening = false;
	}
}
