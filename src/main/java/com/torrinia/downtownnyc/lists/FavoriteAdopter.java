/*
 * Fills favorites_item rows, created by newView, from a favorites cursor. bindView reads info_type
 * and hands the row to the event filler or the location filler. It then tags the cancel container
 * with the row's nid and sets an alternating light grey and white background. Each filler sets the
 * visibility of the icon, calendar and third line on every bind, because a recycled row may have
 * been bound as the other kind before. The columns read are title, info_type, nid, text1, text2,
 * text3 and categoryName.
 */
package com.torrinia.downtownnyc.lists;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.utils.Debug;

/**
 * Cursor adapter for favorites. info_type INFO_EVENT rows are events and INFO_LOCATION rows are
 * locations. Any other value leaves the recycled view's content as it was.
 */
public class FavoriteAdopter extends CursorAdapter {

	public FavoriteAdopter(Context context, Cursor c) {
		super(context, c, 0);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		String viewText = "";
		
		int info_type;
		
		viewText = cursor.getString(cursor.getColumnIndex("title"));
		if(viewText.length()>20){
			viewText = viewText.substring(0, 20); 
			viewText += "...";
		}

		info_type = cursor.getInt(cursor.getColumnIndex("info_type"));
		switch(info_type) {
		case LocalStorage.INFO_EVENT:
			populateEventView(view, cursor);
			break;
		case LocalStorage.INFO_LOCATION:
			populateLocationView(view, context, cursor);
			break;
		}

		// Tagging the cancel container with the nid lets code that handles a tap on that container
		// read back which favorite the row holds.
		Long nId = cursor.getLong(cursor.getColumnIndex("nid"));
	    View cancelContainer = view.findViewById(R.id.cancelImageContainer);
	    cancelContainer.setTag(Long.valueOf(nId));

		// Even cursor positions get light grey (248, 248, 248) and odd positions get white.
		if(cursor.getPosition()%2==0)
			view.setBackgroundColor(Color.rgb(248, 248, 248));
		else
			view.setBackgroundColor(Color.rgb(255, 255, 255));
	}

	private void populateEventView(View view, Cursor cursor) {

		String viewText = "";

		// Recycled views may have been bound as locations before, so an event row hides the icon
		// and the third line, and shows the calendar.
		view.findViewById(R.id.itemIcon).setVisibility(View.GONE);
		view.findViewById(R.id.itemIconBgd).setVisibility(View.GONE);
		view.findViewById(R.id.itemText3).setVisibility(View.GONE);
		
		view.findViewById(R.id.itemCalendar).setVisibility(View.VISIBLE);

		viewText = cursor.getString(cursor.getColumnIndex("title"));
		// Titles keep 20 characters; a 24-character title shows as 20 characters plus "...", 23 in
		// all.
		if(viewText.length()>20){
			viewText = viewText.substring(0, 20); 
			viewText += "...";
		}
		TextView titleView = (TextView) view.findViewById(R.id.itemMainText);
		titleView.setText(viewText);

		TextView text1View = (TextView) view.findViewById(R.id.itemText1);
		viewText = cursor.getString(cursor.getColumnIndex("text1"));
		text1View.setText(viewText);

		TextView text2View = (TextView) view.findViewById(R.id.itemText2);
		viewText =  cursor.getString(cursor.getColumnIndex("text2"));
		// The non-greedy pattern removes each <...> tag on its own, so "<p>Jazz night</p> "
		// becomes "Jazz night".
		viewText = viewText.replaceAll("\\<.*?>", "").trim(); // remove html tag in the string
		text2View.setText(viewText);

		// text3 must contain a comma, for example "12,Mar", which gives day "12" and month "Mar";
		// an event without a date has "," alone. Without a comma dateSplit[1] does not exist.
		String[] dateSplit = cursor.getString(cursor.getColumnIndex("text3")).split(",", -1);
		// For "12,Mar" dateSplit is {"12", "Mar"}, and for "," alone it is {"", ""}, because the
		// -1 limit keeps trailing empty strings.
		TextView dateView = (TextView) view.findViewById(R.id.itemIconCalDate);
		dateView.setText(dateSplit[0]);

		TextView monthView = (TextView) view.findViewById(R.id.itemIconCalMonth);
		monthView.setText(dateSplit[1]);
	}

	private void populateLocationView(View view, Context context, Cursor cursor){

		// The icon is shown for every location, but its image and background change only when a
		// matching drawable is found below.
		view.findViewById(R.id.itemIcon).setVisibility(View.VISIBLE);
		
		view.findViewById(R.id.itemCalendar).setVisibility(View.GONE);

		String viewText = "";
		viewText = cursor.getString(cursor.getColumnIndex("title"));
		if(viewText.length()>20){
			viewText = viewText.substring(0, 20); 
			viewText += "...";
		}
		TextView titleView = (TextView) view.findViewById(R.id.itemMainText);
		titleView.setText(viewText);

		TextView text1View = (TextView) view.findViewById(R.id.itemText1);
		viewText = cursor.getString(cursor.getColumnIndex("text1"));
		text1View.setText(viewText);

		TextView text2View = (TextView) view.findViewById(R.id.itemText2);
		viewText = cursor.getString(cursor.getColumnIndex("text2"));
		text2View.setText(viewText);

		viewText = cursor.getString(cursor.getColumnIndex("text3"));
		// An empty text3 hides itemText3, which a recycled view may still show.
		if(!viewText.equals("")){
			TextView text3View = (TextView) view.findViewById(R.id.itemText3);
			text3View.setText(viewText);
			text3View.setVisibility(View.VISIBLE);
		}
		else view.findViewById(R.id.itemText3).setVisibility(View.GONE);

		ImageView icon = (ImageView) view.findViewById(R.id.itemIcon);
		View iconBgd = view.findViewById(R.id.itemIconBgd);
		String catId = cursor.getString(cursor.getColumnIndex("categoryName"));
		if(null != catId) {
			// Hyphens and spaces are removed and the prefix is added, so "Arts - Culture" becomes
			// "fav_ArtsCulture" and then "fav_artsculture" after lowercasing.
			catId = "fav_"+catId.replaceAll("[- ]", "");
			Debug.print(">"+catId+"<");
			// getIdentifier returns 0 when the package has no drawable of that name, so resId > 0
			// means an icon exists.
			int resId = context.getResources().getIdentifier(catId.toLowerCase(), "drawable", "com.torrinia.downtownnyc");
			if(resId > 0) {
				iconBgd.setVisibility(View.VISIBLE);
				iconBgd.setBackgroundResource(R.drawable.fav_location_bgd); 
				icon.setImageResource(resId);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating against the parent without attaching it gives the row the parent's layout
		// params; the list adds the row itself.
		View v = inflater.inflate(R.layout.favorites_item, parent, false);

		return v;
	}

}
