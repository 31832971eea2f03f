/*
 * Lists the games on the schedule-setting screen, one row per GameInfo plus a trailing blank
 * "(追加)" row. Dates, times and the UTC offset are shown either in each game's local zone or in
 * Japan time, depending on the TzKind passed in. The inner drag listener plugs into
 * SortableListView and writes m_drag_item and m_drop_pos. getView reads those two fields to blank
 * the drop slot and shift the other rows, so the list previews the move. A drop is accepted only
 * between games with equal round, date and time in the shown zone. On stop, the listener reorders
 * the adapter and passes both games to the activity's moveData.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import jp.fenroto.evenhead.common.SortableListView;
import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.GameDate;
import jp.fenroto.evenhead.league.data.GameInfo;
import jp.fenroto.evenhead.league.data.GameTime;
import jp.fenroto.evenhead.league.data.Round;
import jp.fenroto.evenhead.league.data.TzKind;

/***************************************************************************
 *  試合日程設定画面の試合一覧
 ***************************************************************************/
class ScheduleListAdapter extends ArrayAdapter<GameInfo>
{
    /**
     * Index of the row being dragged, or -1 when no drag is in progress; getView only shifts rows
     * while it is 0 or more.
     */
    private int m_drag_item = -1;
    /**
     * Row where the dragged game would land; only meaningful while m_drag_item is 0 or more.
     */
    private int m_drop_pos;
    /**
     * Chooses whether dates and times are both shown and compared in local time or in Japan time.
     */
    private final TzKind m_tz;

    ScheduleListAdapter(
            Context context, List<GameInfo> games, TzKind tz)
    {
        super(context, R.layout.schedule_list, games);
        m_tz = tz;
    }

    @Override
    public int getCount()
    {
        // A position is therefore a real game exactly when position + 1 < getCount(), the test
        // used here and in the drag listener.
        return super.getCount() + 1; // 追加用に一つ空白行を追加
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A recycled row view is reused as is; every text field is overwritten below, so no stale
        // text survives.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.schedule_list, parent, false);
        }

        TextView txt_round =
                (TextView)view.findViewById(R.id.txt_sl_round);
        TextView txt_date =
                (TextView)view.findViewById(R.id.txt_sl_date);
        TextView txt_time =
                (TextView)view.findViewById(R.id.txt_sl_time);
        TextView txt_time_zone =
                (TextView)view.findViewById(R.id.txt_sl_time_zone);
        TextView txt_home =
                (TextView)view.findViewById(R.id.txt_sl_home);
        TextView txt_vs_mark =
                (TextView)view.findViewById(R.id.txt_sl_vs_mark);
        TextView txt_away =
                (TextView)view.findViewById(R.id.txt_sl_away);
        TextView txt_note =
                (TextView)view.findViewById(R.id.txt_sl_note);

        // The drop slot is drawn empty so the list shows a gap where the dragged game would go.
        if (m_drag_item >= 0 && position == m_drop_pos) {
            // ドラッグ中はこの列に挟めることを表現
            txt_round.setText("");
            txt_date.setText("");
            txt_time.setText("");
            txt_time_zone.setText("");
            txt_home.setText("");
            txt_vs_mark.setText("");
            txt_away.setText("");
            txt_note.setText("");
            return view;
        }
        if (m_drag_item >= 0) {
            // Example: dragging row 2 with drop slot 4 blanks row 4 and shows games 3 and 4 at
            // rows 2 and 3, as if game 2 were already lifted out.
            if (m_drag_item < m_drop_pos) {
                // 下へドラッグ中の時表示をずらす
                if (position >= m_drag_item && position <= m_drop_pos) {
                    position++;
                }
            }
            else if (m_drag_item > m_drop_pos) {
                // 上へドラッグ中の時表示をずらす
                if (position > m_drop_pos && position <= m_drag_item) {
                    position--;
                }
            }
        }

        // Uses the shifted position, so the trailing add row stays last even during a drag.
        if (position + 1 < getCount()) {
            GameInfo game = getItem(position);
            txt_round.setText(game.getRound().toString());
            if (m_tz == TzKind.TZ_LOCAL) {
                txt_date.setText(game.getLocalDate().toString());
                txt_time.setText(game.getLocalTime().toString());
                // getRawOffset is in milliseconds and excludes daylight saving; dividing by 60000
                // gives minutes.
                int tz = game.getTimeZone().getRawOffset() / 60000;
                // The sign is printed separately and the value made positive first, because % on a
                // negative number would give negative minutes; -570 becomes "UTC-9:30", 540
                // becomes "UTC+9:00".
                if (tz < 0) {
                    tz *= -1;
                    txt_time_zone.setText(
                            String.format(
                                    Locale.JAPAN, "UTC-%d:%02d", tz / 60, tz % 60));
                }
                else {
                    txt_time_zone.setText(
                            String.format(
                                    Locale.JAPAN, "UTC+%d:%02d", tz / 60, tz % 60));
                }
            }
            else {
                txt_date.setText(game.getJapanDate().toString());
                txt_time.setText(game.getJapanTime().toString());
                // Japan time is shown with no zone label.
                txt_time_zone.setText("");
            }
            txt_home.setText(game.getHomeTeam().getName());
            txt_vs_mark.setText(getContext().getString(R.string.TXT_VERSUS));
            txt_away.setText(game.getAwayTeam().getName());
            txt_note.setText(game.getNote());
        }
        else {
            // 最終空白行
            txt_round.setText("");
            txt_date.setText("");
            txt_time.setText("");
            txt_time_zone.setText("");
            txt_home.setText("(追加)");
            txt_vs_mark.setText("");
            txt_away.setText("");
            txt_note.setText("");
        }
        return view;
    }

    /**
     * The returned listener is an inner instance that writes this adapter's drag fields directly.
     */
    ScheduleDragListener createDragListener(ScheduleSetActivity setter)
    {
        return new ScheduleDragListener(setter);
    }

    public class ScheduleDragListener implements SortableListView.DragListener
    {
        /**
         * Receives moveData after a drop that passes the round, date and time check.
         */
        private final ScheduleSetActivity m_activity;

        private ScheduleDragListener(ScheduleSetActivity activity)
        {
            m_activity = activity;
        }

        @Override
        public int getDragNum(int position)
        {
            // Only real games can be dragged, one row at a time.
            if (position + 1 < getCount()) {
                return 1; // 一つ
            }
            return 0; // 最終の空白行はドラッグできない
        }

        @Override
        public void onStartDrag(int position, int drag_num)
        {
            // Both fields start at the same row, so no rows shift yet; the redraw blanks the
            // lifted row.
            m_drag_item = position;
            m_drop_pos = position;
            notifyDataSetChanged();
        }

        @Override
        public void onDuringDrag(int position)
        {
            // Reset to the origin on every move, so hovering over an incompatible row, a negative
            // position or the add row puts the gap back at the dragged row.
            m_drop_pos = m_drag_item;
            if (position >= 0 && position + 1 < getCount()) {
                ScheduleListAdapter adapter = ScheduleListAdapter.this;
                GameInfo gi1 = adapter.getItem(m_drag_item);
                GameInfo gi2 = adapter.getItem(position);
                Round r1 = gi1.getRound();
                Round r2 = gi2.getRound();
                GameDate d1;
                GameDate d2;
                GameTime t1;
                GameTime t2;
                if (m_tz == TzKind.TZ_LOCAL) {
                    d1 = gi1.getLocalDate();
                    d2 = gi2.getLocalDate();
                    t1 = gi1.getLocalTime();
                    t2 = gi2.getLocalTime();
                }
                else {
                    d1 = gi1.getJapanDate();
                    d2 = gi2.getJapanDate();
                    t1 = gi1.getJapanTime();
                    t2 = gi2.getJapanTime();
                }
                // Compares in the zone currently shown, so the same two games may be swappable in
                // one zone and not in the other.
                if (r1.equals(r2) &&
                    d1.equals(d2) &&
                    t1.equals(t2)) {
                    // ラウンドと表示中の日付、時間が同じ試合だけ入れ替え可
                    m_drop_pos = position;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void onStopDrag(int position)
        {
            // Dropping on the same row, off the list or on the add row changes nothing but still
            // ends the drag below.
            if (position >= 0 &&
                m_drag_item != position &&
                position +1 < getCount()) {
                ScheduleListAdapter adapter = ScheduleListAdapter.this;
                GameInfo gi1 = adapter.getItem(m_drag_item);
                GameInfo gi2 = adapter.getItem(position);
                Round r1 = gi1.getRound();
                Round r2 = gi2.getRound();
                GameDate d1;
                GameDate d2;
                GameTime t1;
                GameTime t2;
                if (m_tz == TzKind.TZ_LOCAL) {
                    d1 = gi1.getLocalDate();
                    d2 = gi2.getLocalDate();
                    t1 = gi1.getLocalTime();
                    t2 = gi2.getLocalTime();
                }
                else {
                    d1 = gi1.getJapanDate();
                    d2 = gi2.getJapanDate();
                    t1 = gi1.getJapanTime();
                    t2 = gi2.getJapanTime();
                }
                if (r1.equals(r2) &&
                    d1.equals(d2) &&
                    t1.equals(t2)) {
                    // ラウンドと表示中の日付、時間が同じ試合だけ入れ替え可
                    adapter.remove(gi1);
                    adapter.insert(gi1, position);
                    m_activity.moveData(gi1, gi2);
                }
            }
            // Drag state is cleared before the redraw so rows are drawn without gaps or shifts.
            m_drag_item = -1;
            notifyDataSetChanged();
        }
    }
}

// end of file
