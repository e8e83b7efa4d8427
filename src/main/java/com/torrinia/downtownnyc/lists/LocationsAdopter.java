/*
 * Binds cursor rows to list items that show a shortened uppercase name, a count in parentheses and
 * an icon looked up by name. newView inflates the layout, and bindView fills it and sets a
 * background that alternates with the row position.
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

public class LocationsAdopter extends CursorAdapter {
	
	private int maxCharTitle;
	
	public LocationsAdopter(Context context, Cursor c, int maxCharTitle) {
		// A flags value of 0 turns off auto-requery and does not register a content observer.
		super(context, c, 0);
		this.maxCharTitle=maxCharTitle;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Text
		TextView t = (TextView) view.findViewById(R.id.itemMainText);
		String title=cursor.getString(cursor.getColumnIndex("name"));
		// Example: with maxCharTitle 5, "Battery Park" becomes "Batte..." and then shows as
		// "BATTE...".
		if(title.length() > maxCharTitle){
			title= title.substring(0, maxCharTitle)+"...";
		}
		t.setText(title.toUpperCase());
		// Right Text
		TextView t1 = (TextView) view.findViewById(R.id.itemRightText);
		String total =cursor.getString(cursor.getColumnIndex("count"));
		t1.setText("("+total+")");
		// Image
		ImageView im = (ImageView)view.findViewById(R.id.itemIcon);
		// The icon name comes from the full name, not the shortened one. "Arts - Culture" becomes
		// "artsculture".
		String category = cursor.getString(cursor.getColumnIndex("name")).replace("-","").replace(" ","");
		int rID = context.getResources().getIdentifier(category.toLowerCase(), "drawable", "com.torrinia.downtownnyc");
		// getIdentifier returns 0 when no drawable has that name, and the icon is then hidden.
		if(rID>0){
			im.setImageResource(rID);
			im.setVisibility(View.VISIBLE);
		}else{
			im.setVisibility(View.GONE);
		}
		// The background is set on every bind because recycled views would otherwise keep the
		// previous row's background.
		if (cursor.getPosition()%2 == 0) {
			view.setBackgroundResource(R.drawable.list_background_1);
		}else{
			view.setBackgroundResource(R.drawable.list_background_2);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {	    
	    return  LayoutInflater.from(context).inflate(R.layout.generic_list_item, parent, false);
	}


}
