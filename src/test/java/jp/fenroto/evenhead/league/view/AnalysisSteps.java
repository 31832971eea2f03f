package jp.fenroto.evenhead.league.view;

import static jp.fenroto.evenhead.league.LeagueFixture.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.league.Host;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Result;

/** Shared steps of the analysis-view jobs (J17-J22): the league G, the buttons and dialogs, what is drawn. */
public final class AnalysisSteps {
	/** Double round robin of A,B,C,D: round r is played on 2025/04/(r*7-6). */
	static final String[][] ROUNDS = {{"A", "B", "C", "D"}, {"A", "C", "B", "D"}, {"A", "D", "B", "C"},
			{"B", "A", "D", "C"}, {"C", "A", "D", "B"}, {"D", "A", "C", "B"}};

	private AnalysisSteps() {
	}

	/** Group G (A..D, no colour), 12 games with rounds and dates; results for the first games, in schedule order. */
	public static LeagueData league(int[][] scores) {
		LeagueData d = create(group("G", team("A", new RgbColor(0, 0, 0), ""), team("B", new RgbColor(0, 0, 0), ""),
				team("C", new RgbColor(0, 0, 0), ""), team("D", new RgbColor(0, 0, 0), "")));
		ArrayList<GameInfo> games = new ArrayList<>();
		for (int r = 0; r < ROUNDS.length; r++) {
			for (int k = 0; k < 4; k += 2) {
				games.add(game(byName(d, ROUNDS[r][k]), byName(d, ROUNDS[r][k + 1]), r + 1, offset(9 * 60),
						new GregorianCalendar(2025, 3, 1 + 7 * r), null));
			}
		}
		d.setSchedule(games);
		for (int i = 0; i < scores.length; i++) {
			int r = i / 2, k = (i % 2) * 2;
			int[] s = scores[i];
			result(d, indexOf(d, ROUNDS[r][k], ROUNDS[r][k + 1]), s[0] == s[1] ? Result.RESULT_DRAW : Result.RESULT_REG,
					s[0], s[1], "");
		}
		return d;
	}

	public static jp.fenroto.evenhead.league.data.Team byName(LeagueData d, String name) {
		for (int i = 0; i < 4; i++) {
			if (team(d, 0, i).getName().equals(name)) {
				return team(d, 0, i);
			}
		}
		throw new IllegalArgumentException(name);
	}

	private static int indexOf(LeagueData d, String home, String away) {
		for (int i = 0; i < d.getGameNum(); i++) {
			Game g = d.getGame(i);
			if (d.getTeam(g.getHomeTeam()).getName().equals(home) && d.getTeam(g.getAwayTeam()).getName().equals(away)) {
				return i;
			}
		}
		throw new IllegalArgumentException(home + "-" + away);
	}

	/** Saves the league as the remembered file and starts the app, which reopens it. */
	static LeagueActivity open(File file, int[][] scores) throws Exception {
		league(scores);
		dataMgr().save(FileContract.getInstance(RuntimeEnvironment.getApplication(), Uri.fromFile(file)));
		Host.launch();
		Host.until(() -> ((LeagueActivity) Host.top()).findViewById(jp.fenroto.evenhead.league.R.id.btn_disp_rank).isEnabled()
				&& Host.dialog() == null);
		return (LeagueActivity) Host.top();
	}

	/** Clicks a main-screen button and returns the dialog it opens. */
	static Dialog press(Activity a, int id) {
		a.findViewById(id).performClick();
		Host.idle();
		return Host.dialog();
	}

	static void select(Dialog dlg, int spinner, int pos) {
		((Spinner) dlg.findViewById(spinner)).setSelection(pos);
		Host.idle();
	}

	static void click(Dialog dlg, int button) {
		dlg.findViewById(button).performClick();
		Host.idle();
	}

	/** A canvas that keeps the texts drawn and the colours of the lines drawn. */
	static class Recorder extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<Integer> lineColors = new ArrayList<>();

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawText(String text, int start, int end, float x, float y, Paint paint) {
			texts.add(text.substring(start, end));
		}

		@Override
		public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
			texts.add(new String(text, index, count));
		}

		@Override
		public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
			texts.add(text.subSequence(start, end).toString());
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			lineColors.add(paint.getColor());
		}

		@Override
		public void drawLines(float[] pts, Paint paint) {
			lineColors.add(paint.getColor());
		}

		@Override
		public void drawPath(Path path, Paint path_paint) {
			lineColors.add(path_paint.getColor());
		}
	}

	/** Draws every GraphicView of the front view into a recorder. */
	static Recorder draw(LeagueActivity a) {
		Recorder r = new Recorder();
		for (GraphicView g : graphics(a)) {
			g.onDraw(r);
		}
		return r;
	}

	/** Long-presses the cell of column {@code col}, row {@code row} (from the top) of the transition graph. */
	static void longPressCell(LeagueActivity a, int col, int row) {
		GraphicView ru = null;
		for (GraphicView g : graphics(a)) {
			if (g.getParent() instanceof ObservableWholeScrollView) {
				ru = g;
			}
		}
		float density = a.getResources().getDisplayMetrics().density;
		View sv = (View) ru.getParent();
		float offset = Math.max(0, sv.getHeight() - ru.getMinimumHeight());
		float x = (col * 24 + 4) * density, y = offset + (row * 16 + 4) * density;
		long t = SystemClock.uptimeMillis();
		ru.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ru.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		Host.idle();
	}

	/** Texts of the dialog showing, its list items included. */
	static List<String> dialogTexts() {
		List<String> out = new ArrayList<>();
		collectTexts(Host.dialog().getWindow().getDecorView(), out);
		return out;
	}

	private static void collectTexts(View v, List<String> out) {
		if (v instanceof android.widget.Button) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Sets the sliders of the colour dialog and presses its OK. */
	static void pickColour(Dialog dlg, int r, int g, int b) {
		List<View> all = new ArrayList<>();
		all(dlg.getWindow().getDecorView(), all);
		int[] rgb = {r, g, b};
		int i = 0;
		for (View v : all) {
			if (v instanceof SeekBar) {
				((SeekBar) v).setProgress(rgb[i++]);
			}
		}
		for (View v : all) {
			if (v instanceof android.widget.Button && "OK".equals(((TextView) v).getText().toString())) {
				v.performClick();
			}
		}
		Host.idle();
	}

	private static void all(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static List<GraphicView> graphics(LeagueActivity a) {
		List<View> views = new ArrayList<>();
		all(front(a), views);
		List<GraphicView> out = new ArrayList<>();
		for (View v : views) {
			if (v instanceof GraphicView) {
				out.add((GraphicView) v);
			}
		}
		return out;
	}

	static View front(LeagueActivity a) {
		ViewGroup content = a.findViewById(jp.fenroto.evenhead.league.R.id.layout_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return content.getChildAt(i);
			}
		}
		return null;
	}

	/** Rounds 1-4 played: A 12 pts (4 wins), D 7, C 2, B 1; two games left a team. */
	public static final int[][] PLAYED = {{2, 1}, {1, 1}, {3, 0}, {0, 2}, {1, 0}, {2, 2}, {0, 1}, {1, 0}};
}
