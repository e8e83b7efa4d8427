/*
 * Binds a list of locations to location_sub_item rows, each showing a shortened title, the street,
 * the phone, the URL and an alternating background. getView reuses the recycled row when one is
 * passed and inflates a new one otherwise. Every item is cast to LocationData, so the list must
 * hold only that type.
 */
package com.torrinia.downtownnyc.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.LocationData;

import java.util.List;

public class LocationCategorySubArrayAdopter extends ArrayAdapter<DataItem>{
	private Context context;
	private List<DataItem> items;
	
	public LocationCategorySubArrayAdopter(Context context, int textViewResourceId,
			List<DataItem> items) {
		// getView below sets every field itself, so the itemMainText id given to the base adapter
		// is not what fills these rows.
		super(context, textViewResourceId, R.id.itemMainText, items);
		this.items = items;
		
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = vi.inflate(R.layout.location_sub_item, null);
		}

		LocationData dataItem = (LocationData) items.get(position);
		
		String title = dataItem.title;
		// Titles keep 28 characters; a 35-character title shows as 28 characters plus "...", 31 in
		// all.
		if(title.length()>28){
			title = title.substring(0, 28); 
			title += "...";
		}

		TextView titleView = (TextView) view.findViewById(R.id.itemTitle);
		titleView.setText(title);

		TextView streetView = (TextView) view.findViewById(R.id.itemStreet);
		// Street, phone and URL are set on every bind, so a recycled row never keeps the last
		// location's values.
		streetView.setText(dataItem.street);
		
		TextView phoneView = (TextView) view.findViewById(R.id.itemPhone);
		phoneView.setText(dataItem.phone);
		
		TextView urlView = (TextView) view.findViewById(R.id.itemURL);
		urlView.setText(dataItem.url);
		
		// Set on each bind because recycled rows keep their old background: even positions get
		// list_background_1 and odd positions list_background_2.
		if(position%2 == 0)
			view.setBackgroundResource(R.drawable.list_background_1);
		else
			view.setBackgroundResource(R.drawable.list_background_2);

		return view;
	}
}
