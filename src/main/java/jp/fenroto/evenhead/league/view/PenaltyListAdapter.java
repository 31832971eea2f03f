/*
 * Shows each penalty record as a row of group, team, stage, points and note, plus one extra last
 * row that acts as the add entry. It looks up names through the shared LeagueData and displays the
 * same list object the activity changes, so notifyDataSetChanged is enough after an edit.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.fenroto.evenhead.league.R;
import jp.fenroto.evenhead.league.data.Group;
import jp.fenroto.evenhead.league.data.LeagueData;
import jp.fenroto.evenhead.league.data.Team;

class PenaltyListAdapter extends ArrayAdapter<Penalty> {

    private final LeagueData m_lgu_data;


    PenaltyListAdapter(Context context, List<Penalty> list, LeagueData lgu_data) {
        super(context, R.layout.penalty_list, list);

        m_lgu_data = lgu_data;
    }


    /**
     * 末尾に追加用の行を1つ加える
     */
    @Override
    public int getCount() {
        // One more than the records: with 3 records the list shows 4 rows, the last being the add
        // row.
        return super.getCount() + 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View stage_item_view;

        // A recycled row may still hold old text, so both branches below set every field.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            stage_item_view = inflater.inflate(R.layout.penalty_list, parent, false);
        } else {
            stage_item_view = convertView;
        }

        TextView txt_grp = (TextView) stage_item_view.findViewById(R.id.txt_pl_group);
        TextView txt_team = (TextView) stage_item_view.findViewById(R.id.txt_pl_team);
        TextView txt_stage = (TextView) stage_item_view.findViewById(R.id.txt_pl_stage);
        TextView txt_penalty = (TextView) stage_item_view.findViewById(R.id.txt_pl_penalty);
        TextView txt_note = (TextView) stage_item_view.findViewById(R.id.txt_pl_note);

        // True for every row except the last; with 4 rows, position 3 falls to the add row.
        if (position + 1 < getCount()) {
            Penalty penalty = getItem(position);

            Team team = penalty.getTeam(m_lgu_data);

            Group grp = m_lgu_data.getGroup(team.getGroup());

            txt_grp.setText(grp.getName());
            txt_team.setText(team.getName());

            int stage = penalty.getStage();
            // Stage 0 is shown as the overall stage, any other number as ステージ(n).
            if (stage == 0) {
                txt_stage.setText("ステージ(総合)");
            } else {
                txt_stage.setText("ステージ(" + stage + ")");
            }

            txt_penalty.setText(String.valueOf(penalty.getPenalty()));
            txt_note.setText(penalty.getNote());

        } else {
            txt_grp.setText("");
            txt_team.setText("");
            txt_stage.setText("(追加)");
            txt_penalty.setText("");
            txt_note.setText("");
        }

        return stage_item_view;
    }
}
