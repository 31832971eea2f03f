/*
 * Stores one league's data for the app: scalar settings (point values, result-format flags, file
 * name, side names, time zones, modify flag) go to the default SharedPreferences, while sort keys,
 * groups, teams, per-team point adjustments, games, game order and progress states live in the
 * SQLite database opened by the nested DBHelper. Writers either replace whole tables inside a
 * transaction (setData, setSort, setSchedule, setGameOrder) or patch single rows, and the
 * single-row game editors set the shared modify flag that isModify reports. New row ids are read
 * back from, or predicted from, sqlite_sequence, so the AUTOINCREMENT counters and the order of
 * inserts are part of the contract between setData, setGroup, setSchedule and insertGame. Every
 * public method is synchronized on the Holder, so calls from different threads run one at a time.
 * Groups and teams handed out by the readers are constructed from a row id plus this Holder.
 */
package jp.fenroto.evenhead.league.holder;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import jp.fenroto.evenhead.common.FileContract;
import jp.fenroto.evenhead.common.RgbColor;
import jp.fenroto.evenhead.common.StateHolder;
import jp.fenroto.evenhead.common.Util;
import jp.fenroto.evenhead.league.data.Game;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.GroupInfo;
import jp.fenroto.evenhead.league.data.IncDecWinPt;
import jp.fenroto.evenhead.league.data.Result;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.Team;
import jp.fenroto.evenhead.league.data.TeamInfo;
import jp.fenroto.evenhead.league.data.TzKind;
import jp.fenroto.evenhead.league.sort.Sort;
import jp.fenroto.evenhead.league.sort.SortFactory;

/**
 * データ保持インスタンス
 */
public class Holder implements StateHolder {
    /* 定数・スタティック */
    // SharedPreferencesキー
    private static final String KEY_FNAME = "fname"; // ファイル名
    /**
     * A non-empty value here takes precedence over KEY_FNAME in getFile and isSocdata; setFile
     * writes it for content URIs without a persisted grant and empties it for every other file.
     */
    private static final String KEY_TMP_FNAME = "temporary fname"; // 一時ファイル名
    private static final String KEY_IS_SOCDATA = "is_socdata"; // 最新情報データフラグ
    /**
     * Read by isSocdata in place of KEY_IS_SOCDATA whenever the temporary file name is non-empty.
     */
    private static final String KEY_TMP_IS_SOCDATA = "temporary is socdata"; // 最新情報データフラグ(一時ファイル)
    private static final String KEY_IS_EXIST_EXT = "is_exist_ext"; // 延長戦有り
    private static final String KEY_IS_EXIST_LOT = "is_exist_lot"; // 抽選有り
    private static final String KEY_IS_REGAME = "is_regame"; // 再試合有り
    /**
     * Stored as a boolean that is true only for TzKind.TZ_JAPAN; when the key is absent
     * getTimeZoneKind treats it as true.
     */
    private static final String KEY_TIME_ZONE_KIND = "time_zone_kind"; // タイムゾーン種別
    /**
     * Holds only the raw UTC offset in milliseconds as a long, so the zone's ID and
     * daylight-saving rules are not kept; for example an offset of plus nine hours is stored as
     * 32400000.
     */
    private static final String KEY_NORM_TIME_ZONE = "norm_time_zone"; // 基準時間帯
    /**
     * The seven point keys from here on are each written by their own setter and by setData, and
     * read back as 0 when never written.
     */
    private static final String KEY_WIN_REG = "win_reg"; // 得点（通常試合勝ち）
    private static final String KEY_WIN_EXT = "win_ext"; // 得点（延長試合勝ち）
    private static final String KEY_WIN_LOT = "win_lot"; // 得点（抽選勝ち）
    private static final String KEY_DRAW = "draw"; // 得点（引き分け）
    private static final String KEY_LOSE_REG = "lose_reg"; // 得点（通常試合負け）
    private static final String KEY_LOSE_EXT = "lose_ext"; // 得点（延長試合負け）
    private static final String KEY_LOSE_LOT = "lose_lot"; // 得点（抽選負け）
    private static final String KEY_HOME_NAME = "home_name"; // ホーム側表記名
    private static final String KEY_AWAY_NAME = "away_name"; // アウェイ側表記名
    /**
     * Set to true by setSchedule(Game), setGameOrder, setResult and setModify; setFile writes
     * false for any given file and true for a null file.
     */
    private static final String KEY_MODIFY = "modify"; // 変更有り
    // データベース関連
    private static final String DATABASE_NAME = "league.db"; // データベース名
    /**
     * onUpgrade does nothing, so raising this number leaves an existing database's tables exactly
     * as they are.
     */
    private static final int DATABASE_VERSION = 100; // バージョン
    // テーブル名
    private static final String SORT_TABLE_NAME = "sort";
    /**
     * A plain table name of group would clash with the SQL keyword GROUP in these unquoted
     * statements.
     */
    private static final String GROUP_TABLE_NAME = "group_tbl";
    private static final String TEAM_TABLE_NAME = "team";
    /**
     * Per-team point adjustment rows; this table has no id column and no AUTOINCREMENT, so it
     * never gets an entry in sqlite_sequence.
     */
    private static final String ID_WIN_PT_TABLE_NAME = "id_win_pt";
    private static final String GAME_TABLE_NAME = "game";
    /**
     * Each row points at a game id; getGame orders games by this table's own id, so the order in
     * which rows are inserted here is the schedule order.
     */
    private static final String GAME_ORDER_TABLE_NAME = "game_order";
    /**
     * Rows hold the progress records of the StateHolder methods, keyed by COLUMN_NO and numbered
     * by clearState.
     */
    private static final String PROGRESS_STATE_TABLE_NAME = "progress_state";
    // 予約済みシステムテーブル
    private static final String SQLITE_SEQUENCE_TABLE_NAME = "sqlite_sequence";
    // カラム名（progress_stateテーブル）
    private static final String COLUMN_NO = "num";
    /**
     * 0 as written by clearState and 1 once setMessage has filled the row; hasMessage tests for
     * exactly 1.
     */
    private static final String COLUMN_HAS_MESSAGE = "has_message";
    private static final String COLUMN_ARG1 = "arg1";
    private static final String COLUMN_ARG2 = "arg2";
    /**
     * Serializable object stored as Base64 text through Util.
     */
    private static final String COLUMN_OBJ = "obj";
    /**
     * NULL until setErrorMessage writes it; isError treats NULL and an empty string alike as no
     * error.
     */
    private static final String COLUMN_ERR_MSG = "error_message";
    // カラム名（共通）
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_NOTE = "note";
    // カラム名（sortテーブル）
    private static final String COLUMN_SORT = "sort";
    // カラム名（teamテーブル）
    private static final String COLUMN_GROUP = "grp";
    /**
     * Packed as blue << 16 plus green << 8 plus red; for example red 0x12, green 0x34, blue 0x56
     * is stored as 0x563412, and getTeamColor splits it back.
     */
    private static final String COLUMN_COLOR = "color";
    // カラム名（id_win_ptテーブル）
    private static final String COLUMN_TEAM = "team";
    private static final String COLUMN_STAGE = "stage";
    private static final String COLUMN_ID_WIN_PT = "id_win_pt";
    // カラム名（gameテーブル）
    private static final String COLUMN_ROUND = "round";
    /**
     * Raw UTC offset in milliseconds of the zone the game's date and time belong to.
     */
    private static final String COLUMN_TIME_ZONE = "time_zone";
    /**
     * Date and time are each stored as Calendar milliseconds, or NULL when the game has no date or
     * no time.
     */
    private static final String COLUMN_DATE = "date";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_HOME_TEAM = "home_team";
    private static final String COLUMN_AWAY_TEAM = "away_team";
    /**
     * Integer code from getResultValue: 1 to 6 for the listed results, 0 for anything else;
     * getGame maps the codes back.
     */
    private static final String COLUMN_RESULT = "result";
    private static final String COLUMN_HOME_SCORE = "home_score";
    private static final String COLUMN_AWAY_SCORE = "away_score";
    // カラム名（game_orderテーブル）
    private static final String COLUMN_GAME = "game";
    // カラム名（sqlite_sequenceテーブル）
    private static final String COLUMN_SEQ = "seq";
    // 実データ
    // 　保持している情報
    private final Context m_context;
    /**
     * Every database access in this class goes through this helper, which creates the tables on
     * first open.
     */
    private final DBHelper m_helper;

    /* コンストラクタ */
    public Holder(Context context)
    {
        m_context = context;
        // Constructing the helper does not open the database; that happens on the first
        // getWritableDatabase or getReadableDatabase call.
        m_helper = new DBHelper(context);
    }

    /* 動作関数 */
    /**
     * 一時ファイル情報を削除
     */
    public synchronized void clearTmp()
    {
        // An empty temporary name makes getFile and isSocdata fall back to the permanent keys
        // again.
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putString(KEY_TMP_FNAME, "");
        ed.putBoolean(KEY_TMP_IS_SOCDATA, false);
        ed.apply();
    }

    /**
     * ファイルを設定する
     * @param file ファイルの情報(null可)
     * @param isSocdata 最新情報データフラグ = true
     */
    public synchronized void setFile(FileContract file, boolean isSocdata)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        String fname = "";
        boolean isTmpFname = false;
        // Persisted URI permissions exist only from KitKat on; below that, every file is stored
        // under the permanent keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A null file or URI keeps isTmpFname false, so the temporary branch below never calls
            // toString on a null file.
            if (file != null && file.getUri() != null) {
                if (file.getUri().getScheme() != null && file.getUri().getScheme().equals("content")) {
                    // 永続的なアクセス権限が無い場合は一時ファイル扱い
                    isTmpFname = true;
                    // A single persisted grant whose URI equals this one, or is a parent of it, is
                    // enough to treat the file as permanent.
                    for (UriPermission per : m_context.getContentResolver().getPersistedUriPermissions()) {
                        Uri uri = per.getUri();
                        if (FileContract.isParent(m_context, uri, file.getUri())
                                || FileContract.equals(m_context, uri, file.getUri())) {
                            isTmpFname = false;
                            break;
                        }
                    }
                }
            }
        }
        // A temporary file leaves KEY_FNAME and KEY_IS_SOCDATA untouched, so the last permanent
        // file comes back once clearTmp empties the temporary name.
        if (isTmpFname) {
            fname = file.toString();
            ed.putString(KEY_TMP_FNAME, fname);
            ed.putBoolean(KEY_TMP_IS_SOCDATA, isSocdata);
            // A freshly set temporary file counts as unmodified.
            ed.putBoolean(KEY_MODIFY, false);
            ed.apply();
            return;
        }
        if (file != null) {
            fname = file.toString();
        }
        // Emptying the temporary name lets the permanent entry written here win in getFile and
        // isSocdata.
        ed.putString(KEY_TMP_FNAME, "");
        ed.putString(KEY_FNAME, fname);
        ed.putBoolean(KEY_IS_SOCDATA, isSocdata);
        // No file means the data has nowhere it was loaded from, so it is marked modified; a named
        // file starts unmodified.
        ed.putBoolean(KEY_MODIFY, file == null);
        ed.apply();
    }

    /**
     * 延長ありの設定
     * @param exist true = 試合は延長ありの形式
     */
    public synchronized void setExistExt(boolean exist)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_IS_EXIST_EXT, exist);
        ed.apply();
    }

    /**
     * 抽選ありの設定
     * @param exist true = 試合は抽選ありの形式
     */
    public synchronized void setExistLot(boolean exist)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_IS_EXIST_LOT, exist);
        ed.apply();
    }

    /**
     * 再試合ありの設定
     * @param exist true = 試合は再試合ありの形式
     */
    public synchronized void setRegame(boolean exist)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_IS_REGAME, exist);
        ed.apply();
    }

    /**
     * 基準時間帯の設定
     * @param time 時間
     */
    public synchronized void setNormTimeZone(TimeZone time)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        // Only the raw offset is kept; getNormTimeZone rebuilds a zone from it.
        ed.putLong(KEY_NORM_TIME_ZONE, time.getRawOffset());
        ed.apply();
    }

    /**
     * 得点（通常試合勝ち）の設定
     * @param win 得点（通常試合勝ち）
     */
    public synchronized void setWinReg(int win)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        // The point setters each write one key with apply and do not touch the modify flag.
        ed.putInt(KEY_WIN_REG, win);
        ed.apply();
    }

    /**
     * 得点（延長試合勝ち）の設定
     * @param win 得点（延長試合勝ち）
     */
    public synchronized void setWinExt(int win)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putInt(KEY_WIN_EXT, win);
        ed.apply();
    }

    /**
     * 得点（抽選勝ち）の設定
     * @param win 得点（抽選勝ち）
     */
    public synchronized void setWinLot(int win)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putInt(KEY_WIN_LOT, win);
        ed.apply();
    }

    /**
     * 得点（引き分け）の設定
     * @param draw 得点（引き分け）
     */
    public synchronized void setDraw(int draw)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putInt(KEY_DRAW, draw);
        ed.apply();
    }

    /**
     * 得点（通常試合負け）の設定
     * @param lose 得点（通常試合負け）
     */
    public synchronized void setLoseReg(int lose)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putInt(KEY_LOSE_REG, lose);
        ed.apply();
    }

    /**
     * 得点（延長試合負け）の設定
     * @param lose 得点（延長試合負け）
     */
    public synchronized void setLoseExt(int lose)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putInt(KEY_LOSE_EXT, lose);
        ed.apply();
    }

    /**
     * 得点（抽選負け）の設定
     * @param lose 得点（抽選負け）
     */
    public synchronized void setLoseLot(int lose)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putInt(KEY_LOSE_LOT, lose);
        ed.apply();
    }

    /**
     * 順位ソートの設定
     * @param list 順位ソートリスト
     */
    public synchronized void setSort(ArrayList<Sort> list)
    {
        // Deleting the old rows and inserting the new ones share one transaction, so on any
        // exception endTransaction rolls both back and the old sort stays.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(SORT_TABLE_NAME, null, null);
            // Rows get ascending autoincrement ids in list order, and getSort reads them ordered
            // by id, so the list order survives the round trip.
            SQLiteStatement sort = db.compileStatement("insert into " + SORT_TABLE_NAME + "(" + COLUMN_SORT + ") values(?)");
            for (Sort ent : list) {
                sort.bindLong(1, SortFactory.getSortNo(ent));
                sort.execute();
            }
            sort.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any database or SortFactory failure surfaces as an InternalError with an empty
            // message; the finally block still ends the transaction.
            throw new InternalError("");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * ホーム側の表記名、アウェイ側の表記名を設定する
     * @param home ホーム
     * @param away アウェイ
     */
    public synchronized void setName(String home, String away)
    {
        // Both names are stored as given; getHomeName and getAwayName return an empty string until
        // this or setData runs.
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putString(KEY_HOME_NAME, home);
        ed.putString(KEY_AWAY_NAME, away);
        ed.apply();
    }

    /**
     * 表示時間帯の設定
     * @param tk タイムゾーン種別
     */
    public synchronized void setTimeZoneKind(TzKind tk)
    {
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        // Any kind other than TZ_JAPAN is stored as false and reads back as TZ_LOCAL.
        ed.putBoolean(KEY_TIME_ZONE_KIND, (tk == TzKind.TZ_JAPAN));
        ed.apply();
    }

    /**
     * データをクリアする
     */
    public synchronized void clearData()
    {
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting the sqlite_sequence rows resets the AUTOINCREMENT counters, so the next
            // sort, group, team, game and order rows start again at id 1; setData relies on this
            // numbering.
            db.delete(SQLITE_SEQUENCE_TABLE_NAME, null, null);
            db.delete(SORT_TABLE_NAME, null, null);
            db.delete(GROUP_TABLE_NAME, null, null);
            db.delete(TEAM_TABLE_NAME, null, null);
            db.delete(ID_WIN_PT_TABLE_NAME, null, null);
            db.delete(GAME_TABLE_NAME, null, null);
            // The progress_state table is not emptied here, so progress rows survive a data reset.
            db.delete(GAME_ORDER_TABLE_NAME, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new InternalError("");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * データを設定する
     * @param cl 情報ローダー
     * @param gl グループ
     * @param sl 試合
     */
    public synchronized void setData(ConfLoader cl,
            ArrayList<GroupLoader> gl,
            ArrayList<GameLoader> sl)
    {
        // The preferences are applied before and outside the database transaction, so a later
        // database failure still leaves these settings in place.
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_IS_EXIST_EXT, cl.isExistExt());
        ed.putBoolean(KEY_IS_EXIST_LOT, cl.isExistLot());
        ed.putBoolean(KEY_IS_REGAME, cl.isRegame());
        ed.putLong(KEY_NORM_TIME_ZONE, cl.getNormTimeZone().getRawOffset());
        ed.putInt(KEY_WIN_REG, cl.getWinReg());
        ed.putInt(KEY_WIN_EXT, cl.getWinExt());
        ed.putInt(KEY_WIN_LOT, cl.getWinLot());
        ed.putInt(KEY_DRAW, cl.getDraw());
        ed.putInt(KEY_LOSE_REG, cl.getLoseReg());
        ed.putInt(KEY_LOSE_EXT, cl.getLoseExt());
        ed.putInt(KEY_LOSE_LOT, cl.getLoseLot());
        ed.putString(KEY_HOME_NAME, cl.getHomeName());
        ed.putString(KEY_AWAY_NAME, cl.getAwayName());
        ed.apply();

        // clearData runs and commits its own transaction before the insert transaction starts; the
        // reset counters are what make the id assumptions below hold.
        clearData();
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.beginTransaction();
        try {
            SQLiteStatement sort = db.compileStatement("insert into " + SORT_TABLE_NAME + "(" + COLUMN_SORT + ") values(?)");
            for (Sort val : cl.getSort()) {
                sort.bindLong(1, SortFactory.getSortNo(val));
                sort.execute();
            }
            sort.close();
            SQLiteStatement group = db.compileStatement("insert into " + GROUP_TABLE_NAME + "(" + COLUMN_NAME + ") values(?)");
            SQLiteStatement team = db.compileStatement("insert into " + TEAM_TABLE_NAME + "("
                    + COLUMN_GROUP + ", " + COLUMN_NAME + ", " + COLUMN_COLOR + ", " + COLUMN_NOTE
                    + ") values(?, ?, ?, ?)");
            SQLiteStatement iwt = db.compileStatement("insert into " + ID_WIN_PT_TABLE_NAME + "("
                    + COLUMN_TEAM + ", " + COLUMN_STAGE + ", " + COLUMN_ID_WIN_PT + ", " + COLUMN_NOTE
                    + ") values(?, ?, ?, ?)");
            // Groups and teams are inserted in loader order; with the counters reset, the n-th
            // group and the n-th team overall receive id n.
            for (GroupLoader g : gl) {
                group.bindString(1, g.getName());
                group.execute();
                for (TeamLoader tl : g.getTeam()) {
                    // The group column takes the loader's own id rather than a value read back
                    // from the insert, so loader ids must follow the autoincrement numbering
                    // starting at 1.
                    team.bindLong(1, g.getId());
                    team.bindString(2, tl.getName());
                    RgbColor color = tl.getColor();
                    // Example of the packing: red 0x12, green 0x34, blue 0x56 gives 0x560000 +
                    // 0x3400 + 0x12 = 0x563412.
                    team.bindLong(3, ((color.getBlue() & 0xff) << 16)
                            + ((color.getGreen() & 0xff) << 8)
                            + (color.getRed()));
                    team.bindString(4, tl.getNote());
                    team.execute();
                    for (IncDecWinPt iwp : tl.getIncDecWinPt()) {
                        // Adjustment rows reference the team by the loader's id, so the same
                        // numbering rule applies to teams.
                        iwt.bindLong(1, tl.getId());
                        iwt.bindLong(2, iwp.stage);
                        iwt.bindLong(3, iwp.win_pt);
                        iwt.bindString(4, iwp.note);
                        iwt.execute();
                    }
                }
            }
            group.close();
            team.close();
            iwt.close();
            SQLiteStatement game = db.compileStatement("insert into " + GAME_TABLE_NAME
                    + "(" + COLUMN_ROUND + ", " + COLUMN_TIME_ZONE
                    + ", " + COLUMN_DATE + ", " + COLUMN_TIME
                    + ", " + COLUMN_HOME_TEAM + ", " + COLUMN_AWAY_TEAM
                    + ", " + COLUMN_NOTE + ", " + COLUMN_RESULT
                    + ", " + COLUMN_HOME_SCORE + ", " + COLUMN_AWAY_SCORE
                    + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            SQLiteStatement go = db.compileStatement("insert into " + GAME_ORDER_TABLE_NAME + "(" + COLUMN_GAME + ") values(?)");
            int orderCount = 0;
            for (GameLoader val : sl) {
                // Clearing the previous game's bindings makes an absent round, date or time insert
                // as NULL instead of repeating the previous game's value.
                game.clearBindings();
                Round round = val.getRound();
                if (round.hasRound()) {
                    game.bindLong(1, round.getRound());
                }
                TimeZone tz = val.getTimeZone();
                game.bindLong(2, tz.getRawOffset());
                GameDate date = val.getDate();
                if (date.hasDate()) {
                    Calendar cal = date.getDate();
                    game.bindLong(3, cal.getTimeInMillis());
                }
                GameTime time = val.getTime();
                if (time.hasTime()) {
                    Calendar cal = time.getTime();
                    game.bindLong(4, cal.getTimeInMillis());
                }
                TeamLoader ht = val.getHomeTeam();
                game.bindLong(5, ht.getId());
                TeamLoader et = val.getAwayTeam();
                game.bindLong(6, et.getId());
                game.bindString(7, val.getNote());
                game.bindLong(8, getResultValue(val.getResult()));
                game.bindLong(9, val.getHomeScore());
                game.bindLong(10, val.getAwayScore());
                game.execute();
                // Games go into an emptied game table in list order, so the n-th game gets id n
                // and its order row points at the same number; the third loader writes game id 3
                // and order entry 3.
                orderCount += 1;
                go.bindLong(1, orderCount);
                go.execute();
            }
            game.close();
            go.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Any failure rolls back all inserts of this transaction, but the preferences and the
            // clearData deletions are already committed.
            throw new InternalError("");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * グループを設定する
     * @param list グループ情報リスト
     */
    public synchronized ArrayList<Group> setGroup(ArrayList<GroupInfo> list)
    {
        // The returned groups follow the order of list, each with its teams in the order of its
        // TeamInfo list.
        ArrayList<Group> holder = new ArrayList<Group>();
        // Snapshot of the stored groups and teams taken before any change, used to find rows that
        // the new list no longer holds.
        ArrayList<Group> oldGroup = getGroup();
        SQLiteDatabase db = m_helper.getWritableDatabase();
        // Reads the current AUTOINCREMENT counters of the group and team tables; the next row
        // inserted in each receives counter + 1. A table that has never had a row has no entry,
        // and its counter stays 0.
        Cursor cur = db.query(SQLITE_SEQUENCE_TABLE_NAME,
                new String[] {COLUMN_NAME, COLUMN_SEQ },
                null,
                null,
                null,
                null,
                null);
        int oldGroupCount = 0;
        int oldTeamCount = 0;
        while (cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndexOrThrow(COLUMN_NAME));
            if (name.equals(GROUP_TABLE_NAME)) {
                int index = cur.getColumnIndexOrThrow(COLUMN_SEQ);
                oldGroupCount = cur.getInt(index);
            } else if (name.equals(TEAM_TABLE_NAME)) {
                int index = cur.getColumnIndexOrThrow(COLUMN_SEQ);
                oldTeamCount = cur.getInt(index);
            }
        }
        cur.close();
        // The transaction starts only after the reads; all deletes, inserts and updates below
        // commit or roll back together.
        db.beginTransaction();
        try {
            // 残す
            for (Group val : oldGroup) {
                // ArrayList.indexOf calls equals on its argument, so ChkGroupInfo.equals runs
                // against each GroupInfo and matches the entry whose stored Group equals val; -1
                // means the group was dropped from the list.
                int index = list.indexOf(new ChkGroupInfo(val));
                if (index < 0) {
                    // Only the group row is removed here; the team check below is reached only for
                    // groups that remain.
                    db.delete(GROUP_TABLE_NAME, COLUMN_ID + " = " + val.getId(), null);
                    continue;
                }
                GroupInfo gi = list.get(index);
                ArrayList<TeamInfo> plist = gi.getTeam();
                for (Team vt : val.getTeam()) {
                    // Same lookup for teams inside the kept group's new team list; a stored team
                    // with no matching TeamInfo is deleted.
                    int j = plist.indexOf(new ChkTeamInfo(vt));
                    if (j < 0) {
                        db.delete(TEAM_TABLE_NAME, COLUMN_ID + " = " + vt.getId(), null);
                    }
                }
            }
            // 追加
            SQLiteStatement ins = db.compileStatement("insert into " + GROUP_TABLE_NAME
                    + "(" + COLUMN_NAME + ") values(?)");
            // 更新
            SQLiteStatement upd = db.compileStatement("update " + GROUP_TABLE_NAME
                    + " set " + COLUMN_NAME + " = ? where " + COLUMN_ID + " = ?");
            SQLiteStatement team = db.compileStatement("insert into " + TEAM_TABLE_NAME + "("
                    + COLUMN_GROUP + ", " + COLUMN_NAME + ", " + COLUMN_COLOR + ", " + COLUMN_NOTE
                    + ") values(?, ?, ?, ?)");
            // 更新
            SQLiteStatement tupd = db.compileStatement("update " + TEAM_TABLE_NAME + " set "
                    + COLUMN_NAME + " = ?, " + COLUMN_COLOR + " = ?, "
                    + COLUMN_NOTE + " = ? where " + COLUMN_ID + " = ?");

            for (GroupInfo gi : list) {
                Group group = gi.getGroup();
                // A GroupInfo without a stored Group is new: it is inserted and its id predicted
                // as counter + 1, which is what AUTOINCREMENT assigns because nothing else inserts
                // into this table meanwhile; with a counter of 4, two new groups get ids 5 and 6.
                if (group == null) {
                    ins.bindString(1, gi.getName());
                    ins.execute();
                    oldGroupCount += 1;
                    group = new Group(this, oldGroupCount);
                } else {
                    // Existing groups are renamed every time, even when the name is unchanged.
                    upd.bindString(1, gi.getName());
                    upd.bindLong(2, group.getId());
                    upd.execute();
                }
                ArrayList<Team> l = new ArrayList<Team>();
                for (TeamInfo ti : gi.getTeam()) {
                    Team t = ti.getTeam();
                    RgbColor color = ti.getColor();
                    // Same scheme for teams: a new team row gets the predicted id counter + 1 and
                    // is attached to the group resolved above, which may itself be new.
                    if (t == null) {
                        team.bindLong(1, group.getId());
                        team.bindString(2, ti.getName());
                        team.bindLong(3, ((color.getBlue() & 0xff) << 16)
                                + ((color.getGreen() & 0xff) << 8)
                                + (color.getRed()));
                        team.bindString(4, ti.getNote());
                        team.execute();
                        oldTeamCount += 1;
                        t = new Team(this, oldTeamCount, group);
                    } else {
                        // Existing teams have name, colour and note overwritten; their group
                        // column is left as it is.
                        tupd.bindString(1, ti.getName());
                        tupd.bindLong(2, ((color.getBlue() & 0xff) << 16)
                                + ((color.getGreen() & 0xff) << 8)
                                + (color.getRed()));
                        tupd.bindString(3, ti.getNote());
                        tupd.bindLong(4, t.getId());
                        tupd.execute();
                    }
                    l.add(t);
                }
                // The group's team list is replaced by the resolved teams in TeamInfo order.
                group.setTeam(l);
                holder.add(group);
            }
            ins.close();
            upd.close();
            team.close();
            tupd.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Unlike the other writers, this one carries the exception's message into the
            // InternalError.
            throw new InternalError(e.getMessage());
        } finally {
            db.endTransaction();
        }
        return holder;
    }

    /**
     * 試合を追加する
     * @param tz 時間帯
     * @param home ホーム側チーム
     * @param away アウェイ側チーム
     */
    public synchronized int insertGame(TimeZone tz, int home, int away)
    {
        // Stays -1 if sqlite_sequence has no entry for the game table after the insert.
        int id = -1;
        SQLiteDatabase db = m_helper.getWritableDatabase();
        // Only zone, teams and an empty note are written; round, date, time, result and scores
        // stay NULL until setSchedule or setResult fill them.
        ContentValues gValue = new ContentValues();
        gValue.put(COLUMN_TIME_ZONE, tz.getRawOffset());
        gValue.put(COLUMN_HOME_TEAM, home);
        gValue.put(COLUMN_AWAY_TEAM, away);
        gValue.put(COLUMN_NOTE, "");
        // The game row and its order row are two separate writes, not one transaction.
        db.insert(GAME_TABLE_NAME, null, gValue);

        // sqlite_sequence holds the largest id the AUTOINCREMENT table has handed out, which right
        // after the insert is the new game's id.
        Cursor cur = db.query(SQLITE_SEQUENCE_TABLE_NAME,
                new String[] {COLUMN_SEQ },
                COLUMN_NAME + " = '" + GAME_TABLE_NAME + "'",
                null,
                null,
                null,
                null);
        if (cur.moveToNext()) {
            int index = cur.getColumnIndexOrThrow(COLUMN_SEQ);
            id = cur.getInt(index);
        }
        cur.close();
        ContentValues goValue = new ContentValues();
        goValue.put(COLUMN_GAME, id);
        // Appending an order row puts the new game at the end of the schedule that getGame
        // returns.
        db.insert(GAME_ORDER_TABLE_NAME, null, goValue);
        return id;
    }

    /**
     * 試合情報を設定する
     * @param list 情報
     */
    public synchronized void setSchedule(ArrayList<GameInfo> list)
    {
        // 更新前にシーケンス値を取得
        SQLiteDatabase db = m_helper.getWritableDatabase();
        // The counter is read before any insert so each new game's id can be predicted as seq + 1,
        // seq + 2 and so on.
        int seq = 0;
        Cursor cur = db.query(SQLITE_SEQUENCE_TABLE_NAME,
                new String[] {COLUMN_SEQ },
                COLUMN_NAME + " = '" + GAME_TABLE_NAME + "'",
                null,
                null,
                null,
                null);
        if (cur.moveToNext()) {
            int index = cur.getColumnIndexOrThrow(COLUMN_SEQ);
            seq = cur.getInt(index);
        }
        cur.close();
        // The whole order table and its counter are cleared, then rebuilt from list; these deletes
        // run before the transaction and are committed on their own. A stored game absent from
        // list keeps its game row but gets no order row, so getGame no longer returns it.
        db.delete(GAME_ORDER_TABLE_NAME, null, null);
        db.delete(SQLITE_SEQUENCE_TABLE_NAME,
                COLUMN_NAME + " = '" + GAME_ORDER_TABLE_NAME + "'",
                null);
        db.beginTransaction();
        try {
            SQLiteStatement game = db.compileStatement("insert into " + GAME_TABLE_NAME
                    + "(" + COLUMN_ROUND + ", " + COLUMN_TIME_ZONE
                    + ", " + COLUMN_DATE + ", " + COLUMN_TIME
                    + ", " + COLUMN_HOME_TEAM + ", " + COLUMN_AWAY_TEAM
                    + ", " + COLUMN_RESULT + ", " + COLUMN_HOME_SCORE + ", " + COLUMN_AWAY_SCORE
                    + ", " + COLUMN_NOTE
                    + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            SQLiteStatement gameUpdate = db.compileStatement("update " + GAME_TABLE_NAME
                    + " set " + COLUMN_ROUND + " = ?, " + COLUMN_TIME_ZONE + " = ?, "
                    + COLUMN_DATE + " = ?, " + COLUMN_TIME + " = ?, "
                    + COLUMN_HOME_TEAM + " = ?, " + COLUMN_AWAY_TEAM + " = ?, "
                    + COLUMN_NOTE + " = ? where " + COLUMN_ID + " = ?");
            SQLiteStatement order = db.compileStatement("insert into " + GAME_ORDER_TABLE_NAME + "(" + COLUMN_GAME + ") values(?)");
            for (GameInfo info : list) {
                // 試合情報の設定
                if (info.isNew()) {
                    // New games fill all ten columns; in this statement result and scores come
                    // before note, unlike the insert in setData. Clearing the bindings makes an
                    // absent round, date or time insert as NULL.
                    game.clearBindings();
                    Round round = info.getRound();
                    if (round.hasRound()) {
                        game.bindLong(1, round.getRound());
                    }
                    TimeZone tz = info.getTimeZone();
                    game.bindLong(2, tz.getRawOffset());
                    GameDate date = info.getLocalDate();
                    if (date.hasDate()) {
                        Calendar cal = date.getDate();
                        game.bindLong(3, cal.getTimeInMillis());
                    }
                    GameTime time = info.getLocalTime();
                    if (time.hasTime()) {
                        Calendar cal = time.getTime();
                        game.bindLong(4, cal.getTimeInMillis());
                    }
                    Team ht = info.getHomeTeam();
                    game.bindLong(5, ht.getId());
                    Team et = info.getAwayTeam();
                    game.bindLong(6, et.getId());
                    game.bindLong(7, getResultValue(info.getResult()));
                    game.bindLong(8, info.getHomeScore());
                    game.bindLong(9, info.getAwayScore());
                    game.bindString(10, info.getNote());
                    game.execute();
                    // The predicted id becomes the order entry; with seq 10 and two new games,
                    // they get ids 11 and 12 and order rows pointing at 11 and 12.
                    seq += 1;
                    order.bindLong(1, seq);
                    order.execute();
                } else {
                    // An existing game is rewritten only when flagged modified, and the update
                    // leaves its result and scores alone.
                    if (info.isModify()) {
                        // Clearing makes a missing round, date or time set that column to NULL.
                        gameUpdate.clearBindings();
                        Round round = info.getRound();
                        if (round.hasRound()) {
                            gameUpdate.bindLong(1, round.getRound());
                        }
                        TimeZone tz = info.getTimeZone();
                        gameUpdate.bindLong(2, tz.getRawOffset());
                        GameDate date = info.getLocalDate();
                        if (date.hasDate()) {
                            Calendar cal = date.getDate();
                            gameUpdate.bindLong(3, cal.getTimeInMillis());
                        }
                        GameTime time = info.getLocalTime();
                        if (time.hasTime()) {
                            Calendar cal = time.getTime();
                            gameUpdate.bindLong(4, cal.getTimeInMillis());
                        }
                        Team ht = info.getHomeTeam();
                        gameUpdate.bindLong(5, ht.getId());
                        Team et = info.getAwayTeam();
                        gameUpdate.bindLong(6, et.getId());
                        gameUpdate.bindString(7, info.getNote());
                        gameUpdate.bindLong(8, info.getId());
                        gameUpdate.execute();
                    }
                    // Every existing game, changed or not, gets an order row, so the list order
                    // becomes the new schedule order.
                    order.bindLong(1, info.getId());
                    order.execute();
                }
            }
            game.close();
            gameUpdate.close();
            order.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new InternalError("");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 試合情報を設定する
     * @param data 情報
     */
    public synchronized void setSchedule(Game data)
    {
        // Overwrites the schedule fields of one game by id, taking date and time from the TZ_LOCAL
        // view together with the game's zone.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        Round round = data.getRound();
        GameDate date = data.getDate(TzKind.TZ_LOCAL);
        GameTime time = data.getTime(TzKind.TZ_LOCAL);
        // Absent values are written as explicit NULLs so that a round, date or time removed from
        // the game is also removed from the row.
        if (round.hasRound()) {
            values.put(COLUMN_ROUND, round.getRound());
        } else {
            values.putNull(COLUMN_ROUND);
        }
        values.put(COLUMN_TIME_ZONE, data.getTimeZone().getRawOffset());
        if (date.hasDate()) {
            values.put(COLUMN_DATE, date.getDate().getTimeInMillis());
        } else {
            values.putNull(COLUMN_DATE);
        }
        if (time.hasTime()) {
            values.put(COLUMN_TIME, time.getTime().getTimeInMillis());
        } else {
            values.putNull(COLUMN_TIME);
        }
        values.put(COLUMN_HOME_TEAM, data.getHomeTeam());
        values.put(COLUMN_AWAY_TEAM, data.getAwayTeam());
        values.put(COLUMN_NOTE, data.getNote());
        // Result, scores and schedule order are not touched; an unknown id updates no row.
        db.update(GAME_TABLE_NAME, values, "id = " + data.getId(), null);

        // The modify flag is set even when no row matched.
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_MODIFY, true);
        ed.apply();
    }

    /**
     * 試合順序情報を設定する
     * @param list 順序順に並んだ試合情報リスト
     */
    public synchronized void setGameOrder(ArrayList<Game> list)
    {
        // Removing the counter row makes the rebuilt order ids start again from 1; getGame needs
        // only their relative order.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        // These deletes run before the transaction, so they stay committed even if the inserts
        // fail.
        db.delete(GAME_ORDER_TABLE_NAME, null, null);
        db.delete(SQLITE_SEQUENCE_TABLE_NAME,
                COLUMN_NAME + " = '" + GAME_ORDER_TABLE_NAME + "'",
                null);
        db.beginTransaction();
        try {
            SQLiteStatement order = db.compileStatement("insert into " + GAME_ORDER_TABLE_NAME + "(" + COLUMN_GAME + ") values(?)");
            // List position becomes schedule position; a game left out of list disappears from
            // getGame although its game row remains.
            for (Game game : list) {
                order.bindLong(1, game.getId());
                order.execute();
            }
            order.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new InternalError("");
        } finally {
            db.endTransaction();
        }

        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_MODIFY, true);
        ed.apply();
    }

    /**
     * 結果を設定する
     * @param id 試合情報のID
     * @param result 試合結果
     * @param home ホーム側得点
     * @param away アウェイ側得点
     * @param note ノート
     */
    public synchronized void setResult(int id, Result result, int home, int away, String note)
    {
        // Only result, scores and note change; result goes through getResultValue, so it must not
        // be null.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_RESULT, getResultValue(result));
        values.put(COLUMN_HOME_SCORE, home);
        values.put(COLUMN_AWAY_SCORE, away);
        values.put(COLUMN_NOTE, note);
        // An id with no row updates nothing, yet the modify flag below is still set.
        db.update(GAME_TABLE_NAME, values, "id = " + id, null);

        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_MODIFY, true);
        ed.apply();
    }

    /**
     * 得失点情報を設定する
     * @param team チームのID
     * @param iwp 得失点情報
     */
    public synchronized void setIncDecWinPt(int team, ArrayList<IncDecWinPt> iwp)
    {
        // Replaces all adjustment rows of one team: the old rows are deleted before the
        // transaction and the new list inserted inside it; an empty list leaves the team with
        // none.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.delete(ID_WIN_PT_TABLE_NAME, COLUMN_TEAM + " = " + team, null);
        db.beginTransaction();
        try {
            // The team id is written into the SQL text, and the other three values are bound for
            // each row.
            SQLiteStatement stmt = db.compileStatement("insert into " + ID_WIN_PT_TABLE_NAME + "("
                    + COLUMN_TEAM + ", " + COLUMN_STAGE + ", " + COLUMN_ID_WIN_PT + ", " + COLUMN_NOTE
                    + ") values(" + team + ", ?, ?, ?)");
            for (IncDecWinPt incDec : iwp) {
                stmt.clearBindings();
                stmt.bindLong(1, incDec.stage);
                stmt.bindLong(2, incDec.win_pt);
                stmt.bindString(3, incDec.note);
                stmt.execute();
            }
            stmt.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            throw new InternalError("");
        } finally {
            db.endTransaction();
        }
    }

    /**************************************************************************************************
     * ProgressState
     **************************************************************************************************/
    // 全状態をクリアする
    @Override
    public synchronized void clearStateAll()
    {
        // Removing the counter row as well lets the next clearState number its row from 1 again.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        db.delete(PROGRESS_STATE_TABLE_NAME, null, null);
        db.delete(SQLITE_SEQUENCE_TABLE_NAME,
                COLUMN_NAME + " = '" + PROGRESS_STATE_TABLE_NAME + "'",
                null);
    }

    // 状態をクリアする
    @Override
    public synchronized int clearState()
    {
        // Opens a new progress row with has_message 0 and returns its number, read back from
        // sqlite_sequence; -1 if no counter row exists.
        int id = -1;
        SQLiteDatabase db = m_helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_HAS_MESSAGE, 0);
        db.insert(PROGRESS_STATE_TABLE_NAME, null, values);

        Cursor cur = db.query(SQLITE_SEQUENCE_TABLE_NAME,
            new String[] {COLUMN_SEQ },
            COLUMN_NAME + " = '" + PROGRESS_STATE_TABLE_NAME + "'",
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            int index;
            if ((index = cur.getColumnIndexOrThrow(COLUMN_SEQ)) >= 0) {
                id = cur.getInt(index);
            }
        }
        cur.close();
        return id;
    }

    // 状態を設定する
    @Override
    public synchronized void setMessage(int id, int arg1, int arg2, Serializable obj)
    {
        // Fills a row created by clearState; an id with no row changes nothing.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_HAS_MESSAGE, 1);
        values.put(COLUMN_ARG1, arg1);
        values.put(COLUMN_ARG2, arg2);
        values.put(COLUMN_OBJ, Util.SerializableToBase64(obj));
        db.update(PROGRESS_STATE_TABLE_NAME, values, COLUMN_NO + " = " + id, null);
    }

    // キャンセルする
    @Override
    public synchronized void cancel(int id)
    {
        // キャンセル時にこのメソッドを使う事はない
    }
    /**
     * エラー時のメッセージを格納する
     * @param id ID値
     * @param msg 表示するメッセージ
     */
    @Override
    public synchronized void setErrorMessage(int id, String msg)
    {
        // A non-empty message is what isError later detects; an empty string reads back as no
        // error.
        SQLiteDatabase db = m_helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ERR_MSG, msg);
        db.update(PROGRESS_STATE_TABLE_NAME, values, COLUMN_NO + " = " + id, null);
    }

    /**
     * データの変更を設定する
     */
    public synchronized void setModify()
    {
        // Same flag that the game editors set; only clearModify and setFile reset it.
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_MODIFY, true);
        ed.apply();
    }

    /**
     * データの変更を解除する
     */
    public synchronized void clearModify()
    {
        // Typically paired with a successful save, but the shown code only writes false here.
        SharedPreferences.Editor ed = getSharedPreferences().edit();
        ed.putBoolean(KEY_MODIFY, false);
        ed.apply();
    }

    /* アクセス関数 */
    private synchronized int getResultValue(Result result)
    {
        // Maps each listed Result to the integer stored in the result column; any other value,
        // such as RESULT_INV, stays 0, which getGame reads back as RESULT_INV. A null result
        // throws NullPointerException in the switch.
        int val = 0;
        switch (result) {
            case RESULT_REG:  val = 1; break; // 通常試合の結果
            case RESULT_EXT:  val = 2; break; // 延長まで試合の結果
            case RESULT_DRAW: val = 3; break; // 引き分けの結果
            case RESULT_HOME: val = 4; break; // ホーム側棄権
            case RESULT_AWAY: val = 5; break; // アウェイ側棄権
            case RESULT_STOP: val = 6; break; // 試合中止
        }
        return val;
    }

    /**
     * ファイル名を取得する
     * @return File or null
     */
    public synchronized FileContract getFile()
    {
        // The temporary name wins when set; with both names empty the result is null. The stored
        // text is parsed as a Uri before FileContract resolves it.
        FileContract holder = null;
        SharedPreferences sp = getSharedPreferences();
        String fname = sp.getString(KEY_TMP_FNAME, "");
        if (fname.isEmpty()) {
            fname = sp.getString(KEY_FNAME, "");
        }
        if (!fname.isEmpty()) {
            holder = FileContract.getInstance(m_context, Uri.parse(fname));
        }
        return holder;
    }

    /**
     * 最新情報データフラグを取得する
     * @return 最新情報データフラグ
     */
    public synchronized boolean isSocdata()
    {
        // Follows the same precedence as getFile, so the flag always belongs to the file getFile
        // returns.
        SharedPreferences sp = getSharedPreferences();
        String fname = sp.getString(KEY_TMP_FNAME, "");
        if (fname.isEmpty()) {
            return sp.getBoolean(KEY_IS_SOCDATA, false);
        } else {
            return sp.getBoolean(KEY_TMP_IS_SOCDATA, false);
        }
    }

    /**
     * 延長ありを取得する
     * @return 試合結果に延長があるか = true
     */
    public synchronized boolean isExistExt()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(KEY_IS_EXIST_EXT, false);
    }

    /**
     * 抽選ありを取得する
     * @return 試合結果に抽選があるか = true
     */
    public synchronized boolean isExistLot()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(KEY_IS_EXIST_LOT, false);
    }

    /**
     * 再試合ありを取得する
     * @return 試合結果に再試合があるか = true
     */
    public synchronized boolean isRegame()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(KEY_IS_REGAME, false);
    }

    /**
     * 基準時間帯を取得する
     * @return 基準時間帯
     */
    public synchronized TimeZone getNormTimeZone()
    {
        SharedPreferences sp = getSharedPreferences();
        // The stored raw offset replaces that of the default zone object, whose ID and daylight
        // rules stay; a never-set key gives offset 0.
        TimeZone tz = TimeZone.getDefault();
        // The long is cast back to int; any UTC offset is well under one day, 86400000 ms, far
        // inside int range.
        tz.setRawOffset((int)sp.getLong(KEY_NORM_TIME_ZONE, 0));
        return tz;
    }

    /**
     * 得点（通常試合勝ち）を取得する
     * @return 得点（通常試合勝ち）
     */
    public synchronized int getWinReg()
    {
        // Each point getter returns 0 when its key was never written.
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(KEY_WIN_REG, 0);
    }

    /**
     * 得点（延長試合勝ち）を取得する
     * @return 得点（延長試合勝ち）
     */
    public synchronized int getWinExt()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(KEY_WIN_EXT, 0);
    }

    /**
     * 得点（抽選勝ち）を取得する
     * @return 得点（抽選勝ち）
     */
    public synchronized int getWinLot()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(KEY_WIN_LOT, 0);
    }

    /**
     * 得点（引き分け）を取得する
     * @return 得点（引き分け）
     */
    public synchronized int getDraw()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(KEY_DRAW, 0);
    }

    /**
     * 得点（通常試合負け）を取得する
     * @return 得点（通常試合負け）
     */
    public synchronized int getLoseReg()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(KEY_LOSE_REG, 0);
    }

    /**
     * 得点（延長試合負け）を取得する
     * @return 得点（延長試合負け）
     */
    public synchronized int getLoseExt()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(KEY_LOSE_EXT, 0);
    }

    /**
     * 得点（抽選負け）を取得する
     * @return 得点（抽選負け）
     */
    public synchronized int getLoseLot()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getInt(KEY_LOSE_LOT, 0);
    }

    /**
     * 順位ソートを取得する
     * @return 順位ソートのリスト
     */
    public synchronized ArrayList<Sort> getSort()
    {
        ArrayList<Sort> holder = new ArrayList<Sort>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        // Ordering by id returns the sort keys in the order setSort or setData inserted them.
        Cursor cur = db.query(
                SORT_TABLE_NAME,
                new String[] {COLUMN_SORT },
                null,
                null,
                null,
                null,
                COLUMN_ID);

        while (cur.moveToNext()) {
            holder.add(SortFactory.create(cur.getInt(cur.getColumnIndexOrThrow(COLUMN_SORT))));
        }
        cur.close();
        return holder;
    }

    /**
     * ホーム側の表記名を取得する
     * @return ホーム側の表記名
     */
    public synchronized String getHomeName()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(KEY_HOME_NAME, "");
    }

    /**
     * アウェイ側の表記名を取得する
     * @return アウェイ側の表記名
     */
    public synchronized String getAwayName()
    {
        SharedPreferences sp = getSharedPreferences();
        return sp.getString(KEY_AWAY_NAME, "");
    }

    /**
     * グループを取得する
     * @return グループのリスト
     */
    public synchronized ArrayList<Group> getGroup()
    {
        // Groups come back in id order, each with its teams loaded by getTeam, also in id order.
        ArrayList<Group> holder = new ArrayList<Group>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(GROUP_TABLE_NAME,
                new String[] {COLUMN_ID },
                null,
                null,
                null,
                null,
                COLUMN_ID);

        while (cur.moveToNext()) {
            int id = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_ID));
            Group group = new Group(this, id);
            group.setTeam(getTeam(group));
            holder.add(group);
        }
        cur.close();
        return holder;
    }

    /**
     * Lists the team ids stored for one group in id order, each wrapped in a Team bound to that
     * group and this Holder.
     */
    private synchronized ArrayList<Team> getTeam(Group group)
    {
        ArrayList<Team> holder = new ArrayList<Team>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(TEAM_TABLE_NAME,
                new String[] {COLUMN_ID },
                COLUMN_GROUP + " = " + group.getId(),
                null,
                null,
                null,
                COLUMN_ID);

        while (cur.moveToNext()) {
            int id = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_ID));
            holder.add(new Team(this, id, group));
        }
        cur.close();
        return holder;
    }

    /**
     * 試合情報（試合順序順）を取得する
     * @return 試合情報のリスト
     */
    public synchronized ArrayList<Game> getGame()
    {
        ArrayList<Game> holder = new ArrayList<Game>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        // The inner join keeps only games that have an order row, and ordering by game_order's id
        // gives the schedule order in which those rows were inserted.
        Cursor cur = db.rawQuery("select * from " + GAME_ORDER_TABLE_NAME + " inner join "
            + GAME_TABLE_NAME + " on " + GAME_ORDER_TABLE_NAME + "." + COLUMN_GAME + " = " + GAME_TABLE_NAME + "." + COLUMN_ID
            + " order by " + GAME_ORDER_TABLE_NAME + "." + COLUMN_ID, null);
        while (cur.moveToNext()) {
            // select * returns two id columns, so the game id is taken from game_order's game
            // column instead.
            int id = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_GAME));
            Game game = new Game(this, id);
            // A NULL round becomes an empty Round; NULL date and time likewise become an empty
            // GameDate and GameTime.
            Round round = new Round();
            if (!cur.isNull(cur.getColumnIndexOrThrow(COLUMN_ROUND))) {
                int r = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_ROUND));
                round = new Round(r);
            }
            game.setRound(round);
            // Only the raw offset is restored onto the default zone, the same way getNormTimeZone
            // does it.
            TimeZone tz = TimeZone.getDefault();
            int offset = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_TIME_ZONE));
            tz.setRawOffset(offset);
            GameDate date = new GameDate();
            if (!cur.isNull(cur.getColumnIndexOrThrow(COLUMN_DATE))) {
                // The stored milliseconds are loaded into a Calendar in the device's default zone.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(cur.getLong(cur.getColumnIndexOrThrow(COLUMN_DATE)));
                date = new GameDate(cal);
            }
            GameTime time = new GameTime();
            if (!cur.isNull(cur.getColumnIndexOrThrow(COLUMN_TIME))) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(cur.getLong(cur.getColumnIndexOrThrow(COLUMN_TIME)));
                time = new GameTime(cal);
            }
            game.setDateTime(tz, date, time);
            int ht = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_HOME_TEAM));
            int at = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_AWAY_TEAM));
            game.setTeam(ht, at);
            // Codes outside 1 to 6, including 0, fall back to RESULT_INV.
            Result result = Result.RESULT_INV;
            switch (cur.getInt(cur.getColumnIndexOrThrow(COLUMN_RESULT))) {
                case 1: result = Result.RESULT_REG; break;
                case 2: result = Result.RESULT_EXT; break;
                case 3: result = Result.RESULT_DRAW; break;
                case 4: result = Result.RESULT_HOME; break;
                case 5: result = Result.RESULT_AWAY; break;
                case 6: result = Result.RESULT_STOP; break;
            }
            game.setResult(result);
            int home = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_HOME_SCORE));
            int away = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_AWAY_SCORE));
            game.setScore(home, away);
            game.setNote(cur.getString(cur.getColumnIndexOrThrow(COLUMN_NOTE)));
            holder.add(game);
        }
        cur.close();
        return holder;
    }

    // グループ名を取得する
    public synchronized String getGroupName(int id)
    {
        // Returns an empty string when no group has this id.
        String name = "";
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(GROUP_TABLE_NAME,
            new String[] {COLUMN_NAME },
            COLUMN_ID + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            name = cur.getString(cur.getColumnIndexOrThrow(COLUMN_NAME));
        }
        cur.close();
        return name;
    }
    // チーム名を取得する
    public synchronized String getTeamName(int id)
    {
        // Returns an empty string when no team has this id.
        String name = "";
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(TEAM_TABLE_NAME,
            new String[] {COLUMN_NAME },
            COLUMN_ID + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            name = cur.getString(cur.getColumnIndexOrThrow(COLUMN_NAME));
        }
        cur.close();
        return name;
    }
    // チーム名ノートを取得する
    public synchronized String getTeamNote(int id)
    {
        // Returns an empty string when no team has this id.
        String note = "";
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(TEAM_TABLE_NAME,
            new String[] {COLUMN_NOTE },
            COLUMN_ID + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            note = cur.getString(cur.getColumnIndexOrThrow(COLUMN_NOTE));
        }
        cur.close();
        return note;
    }
    // チームカラーを取得する
    public synchronized RgbColor getTeamColor(int id)
    {
        // null when no team has this id; otherwise the packed integer is split with red from the
        // low byte, green from bits 8 to 15 and blue from bits 16 to 23, so 0x563412 gives 0x12,
        // 0x34 and 0x56.
        RgbColor holder = null;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(TEAM_TABLE_NAME,
            new String[] {COLUMN_COLOR },
            COLUMN_ID + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            int index = cur.getColumnIndexOrThrow(COLUMN_COLOR);
            int color = cur.getInt(index);
            holder = new RgbColor(
                    (color & 0xff),
                    (color >> 8) & 0xff,
                    (color >> 16) & 0xff);
        }
        cur.close();
        return holder;
    }
    // 得失点情報を取得する
    public synchronized ArrayList<IncDecWinPt> getIncDecWinPt(int team)
    {
        // An unknown team gives an empty list; no order is requested, so rows come back in the
        // order SQLite returns them.
        ArrayList<IncDecWinPt> holder = new ArrayList<IncDecWinPt>();
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query("id_win_pt",
                new String[] {COLUMN_STAGE, COLUMN_ID_WIN_PT, COLUMN_NOTE },
                COLUMN_TEAM + " = " + team,
                null,
                null,
                null,
                null);
        while (cur.moveToNext()) {
            IncDecWinPt incDecWinPt = new IncDecWinPt();
            incDecWinPt.stage = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_STAGE));
            incDecWinPt.win_pt = cur.getInt(cur.getColumnIndexOrThrow(COLUMN_ID_WIN_PT));
            incDecWinPt.note = cur.getString(cur.getColumnIndexOrThrow(COLUMN_NOTE));
            holder.add(incDecWinPt);
        }
        cur.close();
        return holder;
    }

    /**
     * 表示時間帯を取得する
     * @return タイムゾーン種別
     */
    public synchronized TzKind getTimeZoneKind()
    {
        // The key defaults to true, so before any setting this reports TZ_JAPAN; a stored false
        // gives TZ_LOCAL.
        SharedPreferences sp = getSharedPreferences();
        TzKind kind = TzKind.TZ_LOCAL;
        if (sp.getBoolean(KEY_TIME_ZONE_KIND, true)) {
            kind = TzKind.TZ_JAPAN;
        }
        return kind;
    }

    /**************************************************************************************************
     * ProgressState
     **************************************************************************************************/
    // メッセージがあるかどうか
    @Override
    public synchronized boolean hasMessage(int id)
    {
        // False both for a missing row and for a row still at has_message 0.
        boolean result = false;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(PROGRESS_STATE_TABLE_NAME,
            new String[] {COLUMN_HAS_MESSAGE },
            COLUMN_NO + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            int index;
            if ((index = cur.getColumnIndexOrThrow(COLUMN_HAS_MESSAGE)) >= 0) {
                result = (cur.getInt(index) == 1);
            }
        }
        cur.close();
        return result;
    }
    // 値1を取得する
    @Override
    public synchronized int getArg1(int id)
    {
        // Returns -1 when no row has this id.
        int arg1 = -1;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(PROGRESS_STATE_TABLE_NAME,
            new String[] {COLUMN_ARG1 },
            COLUMN_NO + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            int index;
            if ((index = cur.getColumnIndexOrThrow(COLUMN_ARG1)) >= 0) {
                arg1 = cur.getInt(index);
            }
        }
        cur.close();
        return arg1;
    }
    // 値2を取得する
    @Override
    public synchronized int getArg2(int id)
    {
        // Returns -1 when no row has this id.
        int arg2 = -1;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(PROGRESS_STATE_TABLE_NAME,
            new String[] {COLUMN_ARG2 },
            COLUMN_NO + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            int index;
            if ((index = cur.getColumnIndexOrThrow(COLUMN_ARG2)) >= 0) {
                arg2 = cur.getInt(index);
            }
        }
        cur.close();
        return arg2;
    }
    // オブジェクトを取得する
    @Override
    public synchronized Serializable getObj(int id)
    {
        // null when no row has this id; otherwise the Base64 text written by setMessage is decoded
        // by Util.
        Serializable holder = null;
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(PROGRESS_STATE_TABLE_NAME,
            new String[] {COLUMN_OBJ },
            COLUMN_NO + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            int index;
            if ((index = cur.getColumnIndexOrThrow(COLUMN_OBJ)) >= 0) {
                holder = Util.SerializableFromBase64(cur.getString(index));
            }
        }
        cur.close();
        return holder;
    }
    // キャンセルされたかどうかを調べる
    @Override
    public synchronized boolean isCanceled(int id)
    {
        // Always false: this holder records no cancellation, matching the empty cancel.
        boolean result = false;
        // キャンセル時にこのメソッドを使うことはない
        return result;
    }
    // エラーかどうかを調べる
    @Override
    public synchronized boolean isError(int id)
    {
        // True only when the row exists and its error message is neither NULL nor empty.
        String msg = "";
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(PROGRESS_STATE_TABLE_NAME,
            new String[] {COLUMN_ERR_MSG },
            COLUMN_NO + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            int index = cur.getColumnIndexOrThrow(COLUMN_ERR_MSG);
            if (index >= 0 && !cur.isNull(index)) {
                msg = cur.getString(index);
            }
        }
        cur.close();
        return !msg.isEmpty();
    }
    // エラーメッセージを取得する
    @Override
    public synchronized String getErrorMessage(int id)
    {
        // Returns an empty string when no row has this id.
        String msg = "";
        SQLiteDatabase db = m_helper.getReadableDatabase();
        Cursor cur = db.query(PROGRESS_STATE_TABLE_NAME,
            new String[] {COLUMN_ERR_MSG },
            COLUMN_NO + " = " + id,
            null,
            null,
            null,
            null);
        if (cur.moveToNext()) {
            int index = cur.getColumnIndexOrThrow(COLUMN_ERR_MSG);
            if (index >= 0) {
                msg = cur.getString(index);
            }
        }
        cur.close();
        return msg;
    }

    /**
     * データの変更有無を取得する
     * @return true = 変更あり
     */
    public synchronized boolean isModify()
    {
        // False until some method sets the flag.
        SharedPreferences sp = getSharedPreferences();
        return sp.getBoolean(KEY_MODIFY, false);
    }

    /* クラス内ユーティリティー関数 */
    private SharedPreferences getSharedPreferences()
    {
        // All preference keys of this class live in the context's default preferences rather than
        // in a file of their own.
        return PreferenceManager.getDefaultSharedPreferences(m_context);
    }

    /* クラス */
    // データベース・ヘルパー
    private static class DBHelper extends SQLiteOpenHelper {

        /* コンストラクタ */
        private DBHelper(Context context)
        {
            // A null cursor factory selects the default cursor.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /* 動作関数 */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // 順位ソートの設定
            db.execSQL("create table " + SORT_TABLE_NAME
                + "(" + COLUMN_ID + " integer primary key autoincrement"
                + ", " + COLUMN_SORT + " integer)");

            // グループ・テーブル
            db.execSQL("create table " + GROUP_TABLE_NAME
                + "(" + COLUMN_ID + " integer primary key autoincrement"
                + ", " + COLUMN_NAME + " text)");

            // チーム・テーブル
            db.execSQL("create table " + TEAM_TABLE_NAME
                + "(" + COLUMN_ID + " integer primary key autoincrement"
                + ", " + COLUMN_GROUP + " integer"
                + ", " + COLUMN_NAME + " text"
                + ", " + COLUMN_COLOR + " integer"
                + ", " + COLUMN_NOTE + " text)");

            // 試合・テーブル
            db.execSQL("create table " + GAME_TABLE_NAME
                + "(" + COLUMN_ID + " integer primary key autoincrement"
                + ", " + COLUMN_ROUND + " integer"
                + ", " + COLUMN_TIME_ZONE + " integer"
                + ", " + COLUMN_DATE + " integer"
                + ", " + COLUMN_TIME + " integer"
                + ", " + COLUMN_HOME_TEAM + " integer"
                + ", " + COLUMN_AWAY_TEAM + " integer"
                + ", " + COLUMN_NOTE + " text"
                + ", " + COLUMN_RESULT + " integer"
                + ", " + COLUMN_HOME_SCORE + " integer"
                + ", " + COLUMN_AWAY_SCORE + " integer)");

            // 試合順序・テーブル
            db.execSQL("create table " + GAME_ORDER_TABLE_NAME
                + "(" + COLUMN_ID + " integer primary key autoincrement"
                + ", " + COLUMN_GAME + " integer)");

            // 得失点・テーブル
            db.execSQL("create table " + ID_WIN_PT_TABLE_NAME
                + "(" + COLUMN_TEAM + " integer"
                + ", " + COLUMN_STAGE + " integer"
                + ", " + COLUMN_ID_WIN_PT + " integer"
                + ", " + COLUMN_NOTE + " text)");

            // プログレス・テーブル
            db.execSQL("create table " + PROGRESS_STATE_TABLE_NAME
                + "(" + COLUMN_NO + " integer primary key autoincrement"
                + ", " + COLUMN_HAS_MESSAGE + " integer"
                + ", " + COLUMN_ARG1 + " integer"
                + ", " + COLUMN_ARG2 + " integer"
                + ", " + COLUMN_OBJ + " text"
                + ", " + COLUMN_ERR_MSG + " text)");
        }
        /**
         * Empty: a database created at an older version is opened with no migration of its tables.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int from, int to){
            // 現状において、アップグレードの必要はない
        }
    }
    // グループの比較装置
    private static class ChkGroupInfo {

        /**
         * The stored Group that a GroupInfo must carry to count as equal.
         */
        private final Group m_group;

        private ChkGroupInfo(Group group)
        {
            m_group = group;
        }

        /**
         * Used only as the argument to ArrayList.indexOf in setGroup, which calls this equals on
         * each GroupInfo in the list.
         */
        @Override
        public boolean equals(Object object)
        {
            // The class check is exact, so a GroupInfo subclass never matches, and a GroupInfo
            // without a stored Group (a new one) returns false below.
            if (object.getClass() != GroupInfo.class) {
                return false;
            }
            Group g = ((GroupInfo)object).getGroup();
            if (g == null) {
                return false;
            }
            return g.equals(m_group);
        }
    }
    // チームの比較装置
    private static class ChkTeamInfo {

        /**
         * The stored Team that a TeamInfo must carry to count as equal.
         */
        private final Team m_team;

        private ChkTeamInfo(Team team)
        {
            m_team = team;
        }

        /**
         * Used only as the argument to ArrayList.indexOf in setGroup, which calls this equals on
         * each TeamInfo of a kept group.
         */
        @Override
        public boolean equals(Object object)
        {
            // The class check is exact, and a TeamInfo without a stored Team, which setGroup
            // treats as a new team, never matches.
            if (object.getClass() != TeamInfo.class) {
                return false;
            }
            Team t = ((TeamInfo)object).getTeam();
            if (t == null) {
                return false;
            }
            return t.equals(m_team);
        }
    }
}
