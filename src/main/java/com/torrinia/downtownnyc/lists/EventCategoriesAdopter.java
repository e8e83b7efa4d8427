/*
 * Fills each list row of an event-category cursor with the category name in upper case, its
 * catTotal count in parentheses, an optional icon and an alternating background. Rows are inflated
 * in newView and refilled in bindView as the list recycles them.
 */
package com.torrinia.downtownnyc.lists;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinia.downtownnyc.R;

public class EventCategoriesAdopter extends CursorAdapter{
	
	public EventCategoriesAdopter(Context context, Cursor c) {
		super(context, c, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView t = (TextView)view.findViewById(R.id.itemMainText);
		t.setText(cursor.getString(cursor.getColumnIndex("category")).toUpperCase());
		t = (TextView)view.findViewById(R.id.itemRightText);

		
		String total = cursor.getString(cursor.getColumnIndex("catTotal"));
				
		t.setText("(" + total + ")");
		ImageView im = (ImageView)view.findViewById(R.id.itemIcon);
		// The icon is found by resource name: hyphens are removed and the result lowercased, so
		// "Art-Music" looks up drawable "artmusic"; getIdentifier returns 0 when no such drawable
		// exists, and the icon is then hidden.
		String category = cursor.getString(cursor.getColumnIndex("category")).replace("-", "");
		int rID = context.getResources().getIdentifier(category.toLowerCase(), "drawable", "com.torrinia.downtownnyc");
		if(rID > 0){
			im.setImageResource(rID);
			im.setVisibility(View.VISIBLE);
		}else{
			im.setVisibility(View.GONE);
		}
		
		
		// Parity uses the cursor position, not the list position, so header rows above the list do
		// not shift the stripes.
		if (cursor.getPosition() %2 == 0) {
			view.setBackgroundResource(R.drawable.list_background_1);
		}	
	    else { 
	    	view.setBackgroundResource(R.drawable.list_background_2);
	    }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.generic_list_item, parent, false);
		
		return v;
	}
}
