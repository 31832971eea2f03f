/*
 * Lists TeamContents rows and adds one extra row after them that shows a fixed label. The row's
 * position decides its view type. Type 0 rows use the team_list layout for one team's name, color
 * and note, and the last row uses the platform's simple one-line layout.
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

class TeamListAdapter extends ArrayAdapter<TeamContents> {
    TeamListAdapter( Context context, List<TeamContents> list ) {
        super( context, R.layout.team_list, list );
    }

    @Override
    public int getCount() {
        // One more than the list size, so a list of 3 teams shows 4 rows.
        return super.getCount() + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType( int position ) {
        // Only the last position is type 1; with 3 teams, positions 0 to 2 are type 0 and position
        // 3 is type 1. Having two types means convertView is only ever reused for a row of the
        // same layout.
        if ( position + 1 < getCount() ) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        View view = convertView;

        if ( getItemViewType( position ) == 0 ) {
            if ( view == null ) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                view = inflater.inflate( R.layout.team_list, parent, false );
            }

            TextView name_textview = (TextView)view.findViewById( R.id.txt_tl_name );
            View color_view = view.findViewById( R.id.view_tl_color );
            TextView note_textview = (TextView)view.findViewById( R.id.txt_tl_note );

            TeamContents content = getItem( position );
            name_textview.setText( content.getName() );
            color_view.setBackgroundColor( content.getColor() );
            // Newlines in the note become spaces, so the whole note sits on one line of text.
            note_textview.setText( content.getNote().replace( "\n", " " ) );
        } else {
            if ( view == null ) {
                LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                // The extra row has no item behind it, so getItem is not called for it.
                view = inflater.inflate( android.R.layout.simple_list_item_1, null );
            }

            TextView textview = (TextView)view.findViewById( android.R.id.text1 );
            textview.setText( "(追加)" );
        }

        return view;
    }
}
