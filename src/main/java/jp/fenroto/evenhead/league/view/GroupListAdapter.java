/*
 * Adapter that shows each group's name as a one-line row and adds one extra row after the last
 * group, so the list has a row even with no groups. getCount reports that extra row, and getView
 * gives it a fixed label.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 *グループ情報リストのリスト行の情報
 * 
 */
class GroupListAdapter extends ArrayAdapter<GroupContents> {

	/**
	 * コンストラクタ
	 * <p>
	 * @param		context		コンテキスト
	 * @param		groups		リスト
	 */
	GroupListAdapter(final Context context, final List<GroupContents> groups) {
		super(context, android.R.layout.simple_list_item_1, groups);
	}

	/**
	 * {@inheritDoc}
	 *<p>
	 *リストの最後に「追加」行を設けるために1行分多く返す
	 */
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * リストに「追加」行を含めること以外は通常の処理
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if(convertView == null) {
			final LayoutInflater inflater =
				(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		
		final TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
		// E.g. with two groups getCount is 3: positions 0 and 1 show names and position 2 the
		// fixed label; getItem is not called for that last position, which has no backing element.
		if(position + 1 < getCount()) {
			tv.setText(getItem(position).getName());
		}
		else {
			tv.setText("(\u8ffd\u52a0)");
		}
		
		return convertView;
	}
}
