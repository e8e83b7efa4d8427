/*
 * Fills each event row from a cursor with a title cut to a caller-set length, the day and short
 * month of from_date, a cost marker and an alternating background. The custom font is loaded from
 * assets once in the constructor and reused for every bound row.
 */
package com.torrinia.downtownnyc.lists;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrinia.downtownnyc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventCategoryAdopter extends CursorAdapter{
	private Typeface customFont;
	private int maxCharTitle;
	
	public EventCategoryAdopter(Context context, Cursor c, int maxCharTitle) {
		super(context, c, 0);
		customFont = Typeface.createFromAsset(context.getAssets(), "fonts/alternate_got.otf");
		this.maxCharTitle = maxCharTitle;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String title = cursor.getString(cursor.getColumnIndex("title"));
		// Titles longer than maxCharTitle keep that many characters plus "...", so with a limit of
		// 20 a 30-character title shows as 23 characters; a title of exactly the limit is left
		// whole.
		if(title.length() > maxCharTitle){
			title = title.substring(0, maxCharTitle) + "...";
		}
		TextView t = (TextView)view.findViewById(R.id.itemMainText);
		t.setText(title);
		
		Date fromTime = null;
		try {
			String dateString = cursor.getString(cursor.getColumnIndex("from_date"));
			// from_date must match this pattern. On a parse failure, or with no date, fromTime
			// stays null, and both date fields are left empty.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (dateString != null) fromTime = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		t = (TextView)view.findViewById(R.id.itemIconCalDate);
		// The same Date is formatted twice, once as the unpadded day of the month and once as the
		// short month name in the default locale.
		t.setText(parseDate("d", fromTime));
		t = (TextView)view.findViewById(R.id.itemIconCalMonth);
		t.setText(parseDate("MMM",fromTime));
		
		// Stripes follow the cursor position, so even rows get the first background.
		if (cursor.getPosition() % 2 == 0) {
		  	view.setBackgroundResource(R.drawable.list_background_1);
		} else {
		  	view.setBackgroundResource(R.drawable.list_background_2);
		}
	    
	    t = (TextView)view.findViewById(R.id.itemCost);
	    t.setTypeface(customFont);
	    
	    // Only the exact string "Free" shows "FREE"; any other fee, such as "free" or a price,
	    // shows "$".
	    String cost = cursor.getString(cursor.getColumnIndex("fee")).equals("Free")? "FREE":"$";
	    t.setText(cost);
	}

	private String parseDate(String format, Date date){
		// an unparsable date leaves the field empty
		if(date == null){
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.generic_list_item_1, parent, false);
		
		return v;
	}
}
