/*
 * Shows every emoticon from EmoticonAux as a centered text cell in a seven-column grid. A tapped
 * emoticon goes to the host activity when it implements OnEmojiconClickedListener; otherwise taps
 * do nothing.
 */
package com.dormevio.zhiyue.android.utils.emoticon.input;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonAux;

/**
 * 表情面板：点选的表情交给所在界面
 */
public class EmoticonGridFragment extends Fragment {

	static final int COLUMNS = 7;

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emoticon emoticon);
	}

	OnEmojiconClickedListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Hosts that do not implement the interface leave listener null.
		if (activity instanceof OnEmojiconClickedListener) {
			listener = (OnEmojiconClickedListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Emoticon[] emoticons = EmoticonAux.getEmoticons();
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(COLUMNS);
		grid.setGravity(Gravity.CENTER);
		// Resource id 0 is never inflated, because getView is overridden and builds the cells
		// itself.
		grid.setAdapter(new ArrayAdapter<Emoticon>(getActivity(), 0, emoticons) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reused TextViews are fully reconfigured, since any cell can be rebound to any
				// position.
				TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				// 6 dp converted to pixels for the current density.
				int padding = DensityUtil.dp2px(getContext(), 6);
				cell.setPadding(0, padding, 0, padding);
				cell.setText(getItem(position).getEmoji());
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// Indexes the same array the adapter shows, so the position maps to the tapped
					// emoticon.
					listener.onEmojiconClicked(emoticons[position]);
				}
			}
		});
		return grid;
	}
}
