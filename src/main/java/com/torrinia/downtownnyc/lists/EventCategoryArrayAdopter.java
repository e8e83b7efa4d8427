/*
 * Binds a list of events to rows of generic_list_item_1, showing a shortened title, a day and
 * month taken from from_date, an alternating background and a cost label in a font loaded from the
 * app's assets. getView reuses the recycled row when one is passed and inflates a new one
 * otherwise. Every item is cast to EventData, so the list must hold only that type. parseDate
 * turns the parsed start date into one calendar field, or an empty string when there is no date.
 */
package com.torrinia.downtownnyc.lists;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.EventData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EventCategoryArrayAdopter extends ArrayAdapter<DataItem> {
	private Context context;
	private Typeface customFont;
	private List<DataItem> items;
	/**
	 * Number of title characters kept before "..." is added, set once by the caller.
	 */
	private int maxCharTitle;
	
	public EventCategoryArrayAdopter(Context context, int textViewResourceId,
			List<DataItem> items, int maxCharTitle) {
		// R.id.itemMainText is given as the base adapter's text field, but getView below builds
		// each row and sets that field itself.
		super(context, textViewResourceId, R.id.itemMainText, items);
		this.items = items;
		/*set the custom font*/
		customFont =  Typeface.createFromAsset(context.getAssets(), "fonts/alternate_got.otf");		
		this.context = context;
		this.maxCharTitle=maxCharTitle;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.generic_list_item_1, null);
		}

		// A DataItem of any other subtype makes this cast throw ClassCastException.
		EventData dataItem = (EventData) items.get(position);

		String title = dataItem.title;
		// A title longer than the limit is cut and "..." is added; with a limit of 25, a
		// 30-character title shows 25 characters plus "...", 28 in all. A title of exactly 25
		// characters is kept whole.
		if(title.length()>maxCharTitle){
			title = title.substring(0, maxCharTitle); 
			title += "...";
		}

		TextView titleView = (TextView) view.findViewById(R.id.itemMainText);
		titleView.setText(title);

		Date fromTime = null;
		try {
			String dateString = dataItem.from_date;

			// from_date must match "yyyy-MM-dd HH:mm:ss". A parse failure only prints the stack
			// trace and leaves fromTime null, as does a date the feed did not give.
			if (dateString != null) fromTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		TextView dateView = (TextView) view.findViewById(R.id.itemIconCalDate);
		dateView.setText(parseDate("d", fromTime));
		
		TextView monthView = (TextView) view.findViewById(R.id.itemIconCalMonth);
		monthView.setText(parseDate("MMM", fromTime));
		
		// The background is set on every bind because a recycled row keeps the one it had: even
		// positions get list_background_1 and odd positions list_background_2.
		if(position%2 == 0)
			view.setBackgroundResource(R.drawable.list_background_1);
		else
			view.setBackgroundResource(R.drawable.list_background_2);
		
		TextView costView = (TextView) view.findViewById(R.id.itemCost);
		costView.setTypeface(customFont);
		// Only the exact, case-sensitive fee "Free" shows "FREE"; every other fee shows "$".
		String cost = dataItem.fee.equals("Free") ? "FREE" : "$";
		costView.setText(cost);

		return view;
	}

	private String parseDate(String strFormat, Date fromTime)
	{		
		// an unparsable date leaves the field empty
		if (fromTime == null) return "";
		// "d" gives the day without a leading zero, such as "7", and "MMM" gives the short month
		// name in the default locale.
		return new SimpleDateFormat(strFormat).format(fromTime);  
	}
}
