/*
 * An adapter that builds one list row per GameResult. It looks up the game in the league data,
 * then fills the home mark, home team name, score, away team name and away mark. All five texts
 * are set in bold when the row's result is marked modified. Views passed back for reuse are filled
 * again rather than inflated anew.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.fenroto.evenhead.league.LeagueUtil;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;

/**
 * 結果データ一覧用アダプター
 *
 */
class ResultListAdapter extends ArrayAdapter<GameResult> {
	/**
	 * 対象リーグデータ<br>
	 * 各行のデータから試合やチームを取得する際に使用する
	 */
	private final LeagueData m_lgu_data;
	
	/**
	 * コンストラクタ<br>
	 * スーパークラスにデータを渡す際に、表示形式を固定にしている
	 * @param context アクティビティ
	 * @param data 各行のデータ
	 * @param lgu_data 対象リーグデータ
	 */
	ResultListAdapter(Context context, List<GameResult> data, LeagueData lgu_data) {
		// The row layout is given to ArrayAdapter, but getView() inflates and binds the rows
		// itself.
		super(context, R.layout.result_list, data);
		m_lgu_data = lgu_data;
	}
	
	/**
	 * 取得メソッド
	 * @param position 位置
	 * @param convertView 再利用するView
	 * @param parent 親ViewGroup
	 * @return 行のView
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 初回時は、行のレイアウトの設定を行う
        if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates only when no view is offered for reuse. Passing parent with false applies
			// its layout params without attaching the row.
			convertView = inflater.inflate(R.layout.result_list, parent, false);
		}

        // 紐付けを行う
    	TextView txt_home_result = convertView.findViewById(R.id.txt_rl_home_result);
		TextView txt_home = convertView.findViewById(R.id.txt_rl_home_team);
		TextView txt_score = convertView.findViewById(R.id.txt_rl_score);
		TextView txt_away = convertView.findViewById(R.id.txt_rl_away_team);
		TextView txt_away_result = convertView.findViewById(R.id.txt_rl_away_result);

		// Indexのデータを取得する
		GameResult result = getItem(position);

        // 結果の文字のフォントを設定する（更新済みか否かで設定変更）
        Typeface type_face = Typeface.DEFAULT;
		if (result.isModify()) {
			// The typeface is set on every call, so a reused row that was bold for a modified game
			// goes back to the default.
			type_face = Typeface.DEFAULT_BOLD;
		}

		// 取得したIndexを基に、各データを取得する
		Game game = result.getGame(m_lgu_data);
        // Team ids come from the game and are resolved to names through m_lgu_data.
        int home_id = game.getHomeTeam();
        int away_id = game.getAwayTeam();

		// ホーム（左側）の勝敗
		txt_home_result.setTypeface(type_face);
		txt_home_result.setText(LeagueUtil.getResultMark(game, home_id, "", ""));
		// ホーム（左側）のチーム
		txt_home.setTypeface(type_face);
		txt_home.setText(m_lgu_data.getTeam(home_id).getName());
		// 得点欄
		txt_score.setTypeface(type_face);
		Result game_result = game.getResult();
		// A game not yet played shows a dash and a stopped game shows a label. Otherwise both
		// scores are padded to three places, so 3 and 12 give "  3 －  12".
		if (game_result == Result.RESULT_INV) {
			txt_score.setText("－");
		} else if (game_result == Result.RESULT_STOP) {
			txt_score.setText("中止");
		} else {
			txt_score.setText(String.format(Locale.JAPAN, "%3d － %3d", game.getHomeScore(), game.getAwayScore()));
		}
		// アウェイ（右側）のチーム
		txt_away.setTypeface(type_face);
		txt_away.setText(m_lgu_data.getTeam(away_id).getName());
		// アウェイ（右側）の勝敗
		txt_away_result.setTypeface(type_face);
		txt_away_result.setText(LeagueUtil.getResultMark(game, away_id, "", ""));
		
		// The same view is returned, whether new or reused, so the ListView can recycle it.
		return convertView;
	}
}
