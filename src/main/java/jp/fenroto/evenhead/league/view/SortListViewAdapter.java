/*
 * Lists the names of Sort entries, one row each; an empty list still reports one row, which reads
 * "(編集)" so there is always something to tap.
 */
package jp.fenroto.evenhead.league.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.fenroto.evenhead.league.sort.Sort;

/**
 * 並び順のリスト ビュー アダプタークラス
 */
public class SortListViewAdapter extends ArrayAdapter<Sort> {

	/**
	 * コンストラクタ
	 */
	SortListViewAdapter(Context context, List<Sort> sorts) {
		super(context, android.R.layout.simple_list_item_1, sorts);
	}

	@Override
	public int getCount() {
		int ret = super.getCount();
		// Zero entries give one row; three entries give three rows and no extra one.
		return (ret == 0) ?  1 : ret;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}

		TextView item = (TextView)v.findViewById(android.R.id.text1);

		// Only the empty case reaches an index past the data.
		if (position < super.getCount()) {
			item.setText(getItem(position).getName());
		}
		else {
			item.setText("(編集)");
		}

		return v;
	}
}
