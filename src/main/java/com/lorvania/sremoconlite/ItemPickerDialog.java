/*
 * Shows the given items in a fast-scrolling IndexableListView inside a dialog; tapping a row
 * passes its position to OnItemPickedListener and closes the dialog. The nested adapter supplies a
 * '#' plus A to Z section list and maps each section to the first row whose initial matches it,
 * falling back to earlier sections.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerDialog extends Dialog {
	private Context context;
	private OnItemPickedListener listener;
	/**
	 * Raw list given to the adapter. The section lookup casts each item to String and reads its
	 * first character, so every item must be a non-empty String.
	 */
	private ArrayList items;
	private String title;
	
	private IndexableListView listView;
	private SectionedItemAdapter adapter = null;
	
	public ItemPickerDialog(Context context, OnItemPickedListener listener, ArrayList items, String title) {
		super(context);
		
		this.context = context;
		this.listener = listener;
		this.items = items;
		this.title = title;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.items_list);
		this.setTitle(title);
		
		// This local TextView hides the title field; the setTitle call above still used the String
		// field.
		TextView title = (TextView)this.findViewById(android.R.id.title);
		title.setTextColor(0xfff5f5f5);
		title.setBackgroundColor(0xff161616);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		
		adapter = new SectionedItemAdapter(context, 
				android.R.layout.simple_list_item_1, items);
		listView = (IndexableListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(Color.GRAY);
        listView.setFastScrollEnabled( true );
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reports the row position in items, not the item itself.
				listener.onItemPicked(position);
				dismiss();
			}
		});
	}
	
	private class SectionedItemAdapter extends ArrayAdapter implements SectionIndexer {
		
		public SectionedItemAdapter(Context context, int rowLayoutResourceId,
				List items) {
			super(context, rowLayoutResourceId, items);
		}

		private String sectionLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public int getPositionForSection(int section) {
			// Searches from the requested section back down to 0 and returns the first row of the
			// nearest section that has a match. Section 0 ('#') is matched against each digit 0 to
			// 9 through HangulMatcher.matchesInitials. Asking for 'C' with no C rows but some B
			// rows returns the first B row; no match at all gives 0.
			for(int i=section; i>=0; i--) {
				for(int j=0; j<this.getCount(); j++) {
					if(i==0) {
						for(int k=0; k<=9; k++) {
							if(HangulMatcher.matchesInitials(
									String.valueOf(((String)this.getItem(j)).charAt(0)), 
									String.valueOf(k))) return j;
						}
					} else {
						if(HangulMatcher.matchesInitials(
								String.valueOf(((String)this.getItem(j)).charAt(0)), 
								String.valueOf(sectionLetters.charAt(i)))) return j;
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Always reports section 0, whatever the position.
			return 0;
		}

		@Override
		public Object[] getSections() {
			// 27 one-character section labels, in the same order as the section indices
			// getPositionForSection receives.
			String[] sections = new String[sectionLetters.length()];
			for(int i=0; i<sectionLetters.length(); i++) {
				sections[i] = String.valueOf(sectionLetters.charAt(i));
			}
			
			return sections;
		}
		
	}
	
	public interface OnItemPickedListener {
		void onItemPicked(int position);
	}
}
