/*
 * Shows the detail screen for one event. onActivityCreated reads the "param" string array from the
 * arguments. It loads the EventData from LocalStorage, fills the text views, date badge and image,
 * and wires the favorite, calendar and map buttons. onResume loads the item again and puts its
 * title and share link on the shared title bar; onPause hides the share icon again. Views are
 * found through getActivity().findViewById, so the inflated layout must already be attached to the
 * activity when they are looked up.
 */
package com.torrinia.downtownnyc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.network.EventData;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EventDetailFragment extends Fragment {
	/**
	 * Prefix put before a non-empty fee, so a fee of "10" shows as "Price: 10".
	 */
	private final String TITLE_FOR_PRICE="Price: ";
	private final String SHARE_TITLE="Downtown New York";
	/**
	 * Built when the fragment instance is created, so it uses whatever
	 * LaunchActivity.server_prefix holds at that moment; the event nid is appended when sharing.
	 */
	private final String SHARE_URL="http://"+LaunchActivity.server_prefix+".citycenter.example/node/";
	
	/* Current data */
	String[] param;
	/**
	 * Set in both onActivityCreated and onResume; the button listeners read this field at click
	 * time, so they act on the most recent load.
	 */
	EventData dataItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    // Only inflates here; all lookups and filling happen in onActivityCreated.
	    View view = inflater.inflate(R.layout.event_detail, container, false);
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LocalStorage ls=LocalStorage.getInstance();
		// Storage is opened with the current activity before any lookup on resume.
		ls.open(getActivity());
		// param[0] is the item id; a second element "fav" selects the "events_ef" store, the same
		// one the favorite button saves into, so favorited events can be reopened from it.
		if (param.length>1 && param[1].equals("fav")) {			
			dataItem=LocalStorage.getInstance().getDataItem(param[0], "events_ef");			
		}
		else {			
			dataItem=LocalStorage.getInstance().getDataItem(param[0]);
		}
		// With no item the title bar is left as it was; the error dialog for that case comes from
		// onActivityCreated.
		if (dataItem != null) {
		    String title=dataItem.title;
		    DT_titleBar.getInstance().showShareIcon();
		    DT_titleBar.getInstance().setShareInfo(SHARE_TITLE, SHARE_URL+dataItem.nid);
		    DT_titleBar.getInstance().setTitle(title);
		}	
	}
	@Override
	public void onPause() {
		super.onPause();
		// Hidden on pause so the next screen does not inherit this event's share icon.
		DT_titleBar.getInstance().hideShareIcon();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// param is first assigned here; onResume reads it and relies on the lifecycle calling this
		// method earlier.
		param=getArguments().getStringArray("param");		
				
		if (param.length>1 && param[1].equals("fav")) {
			dataItem=LocalStorage.getInstance().getDataItem(param[0], "events_ef");
		}				
		else dataItem=LocalStorage.getInstance().getDataItem(param[0]);
			
		if (dataItem!=null) {
			Button bt=((Button) getActivity().findViewById(R.id.bt_favorite));			
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A copy of the event goes into "events_ef" so a later detail opened with
					// "fav" can find it there.
					LocalStorage.getInstance().saveEventItem(dataItem, "events_ef");
					// INFO_EVENT marks an event favorite. Hours, description and formatted date fill
					// the generic favorite fields.
					LocalStorage.getInstance().saveFavorite( dataItem.nid, dataItem.title, LocalStorage.INFO_EVENT, getFormattedHours(), dataItem.description, getFormattedEventDate(), "");
					// Disables the button right after saving so the same event is not added twice
					// from this screen.
					setFavoriteButton(false);
				}					
			});
			
			bt=((Button) getActivity().findViewById(R.id.bt_calendar));			
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToCalendar();
				}					
			});
			
			bt=((Button) getActivity().findViewById(R.id.bt_location));			
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					showMap();
				}					
			});
			
			// Favorites are keyed by nid, so an event already saved opens with the button
			// disabled.
			if (LocalStorage.getInstance().itemIsInFavorite(dataItem.nid)) {
				setFavoriteButton(false);				
			}
			
			// Only latitude is checked; an empty one turns the map button into a disabled "NO
			// LOCATION".
			if (dataItem.latitude.equals("")) setLocationButton(false);
			
			if (dataItem!=null) {
				String formattedString="";
			
				TextView tv=((TextView) getActivity().findViewById(R.id.itemTitle));
				tv.setText(dataItem.title);
			
				tv=((TextView) getActivity().findViewById(R.id.itemStreet));		
				// Each empty field gets a placeholder text instead of a blank line.
				formattedString=(dataItem.street.equals(""))? "No Street Info" : dataItem.street;
				tv.setText(formattedString);
				
				tv=((TextView) getActivity().findViewById(R.id.itemCityState));	
				// Joined as LocationDetailFragment does, e.g. city "New York", province "NY", code
				// "10004" gives "New York, NY 10004".
				formattedString=(dataItem.city.equals(""))? "No City Info" : dataItem.city+", "+dataItem.province+" "+dataItem.postal_code;
				tv.setText(formattedString);
													
				tv=((TextView) getActivity().findViewById(R.id.itemHours));					
				// Same text that getFormattedHours stores with a favorite; it is null when either
				// date is missing or unparsable.
				formattedString=parseToHours(dataItem.from_date, dataItem.to_date);
				tv.setText(formattedString);
			
				tv=((TextView) getActivity().findViewById(R.id.itemCost));
				formattedString=(dataItem.fee.equals(""))?"No Fee Info" : TITLE_FOR_PRICE+dataItem.fee;			
				tv.setText(formattedString);
							
				tv=((TextView) getActivity().findViewById(R.id.itemDesc));				
				// The description is HTML and is rendered through Html.fromHtml.
				tv.setText(Html.fromHtml(dataItem.description));
				
				ImageView iv=(ImageView) getActivity().findViewById(R.id.itemImage);
				// The image is fetched by URL through UrlImageViewHelper; with no image the view
				// is removed from the layout.
				if (dataItem.image!=null && !dataItem.image.equals("")) UrlImageViewHelper.setUrlDrawable(iv, dataItem.image);
				else iv.setVisibility(View.GONE);			
												
				// from_date must match "yyyy-MM-dd HH:mm:ss"; fromTime stays null when it does
				// not or is missing, and parseDate then leaves the field empty.
				String dateString=dataItem.from_date;
				Date fromTime=null;
				try {
					if (dateString != null) fromTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				TextView _tv=((TextView) getActivity().findViewById(R.id.itemCalDate));
				// The calendar badge uses "d" for the unpadded day of month, "MMM" for the short
				// month name and "EEEE" for the full weekday name, all in the default locale.
				_tv.setText(parseDate("d", fromTime));
				_tv=((TextView) getActivity().findViewById(R.id.itemCalMonth));						
				_tv.setText(parseDate("MMM", fromTime));
				_tv=((TextView) getActivity().findViewById(R.id.itemCalDay));						
				_tv.setText(parseDate("EEEE", fromTime));
			}
		}
		else {
			// Shown when no event was found for param[0]; the fragment's views stay unfilled.
			AlertDialog ad=getAlertDialog();
			ad.show();
		}
	}
	
	/**
	 * Single "OK" button whose listener does nothing; the press only dismisses the dialog.
	 */
	private AlertDialog getAlertDialog () {
		AlertDialog.Builder alertDialogBuilder;
		alertDialogBuilder = new AlertDialog.Builder(getActivity());

		// set dialog message
		alertDialogBuilder.setTitle("Error retrieving detail for this event.");
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
			public void onClick(DialogInterface dialog,int id) {
			}
		});
		return alertDialogBuilder.create();
	}
	
	/**
	 * Reuses parseToHours so the favorite stores the same hours text the screen shows.
	 */
	private String getFormattedHours() {
		return parseToHours(dataItem.from_date, dataItem.to_date);
	}
	
	/**
	 * Gives the day of month and short month joined by a comma with no space. A missing or
	 * unparsable from_date makes both parts empty, so the result is just ",".
	 */
	private String getFormattedEventDate() {
		String dateString;
		dateString = dataItem.from_date;
		Date fromTime=null;
		try {
			if (dateString != null) fromTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String formatted=parseDate("d", fromTime)+","+parseDate("MMM", fromTime);
		return formatted;
	}
	
	/**
	 * true shows an enabled "+ FAVORITES" in black; false shows a disabled "FAVORITED" in white.
	 * This file only calls it with false.
	 */
	private void setFavoriteButton(boolean state) {
		Button bt=((Button) getActivity().findViewById(R.id.bt_favorite));
		
		if (state==true) {
			bt.setText("+ FAVORITES");
			bt.setTextColor(Color.parseColor("#000000"));
			bt.setEnabled(true);
		}
		else {
			bt.setText("FAVORITED");
			bt.setTextColor(Color.parseColor("#ffffff"));
			bt.setEnabled(false);
		}
	}
	
	/**
	 * Same two looks as setFavoriteButton, with the labels "VIEW MAP" and "NO LOCATION".
	 */
	private void setLocationButton(boolean state) {
		Button bt=((Button) getActivity().findViewById(R.id.bt_location));
		
		if (state==true) {
			bt.setText("VIEW MAP");
			bt.setTextColor(Color.parseColor("#000000"));
			bt.setEnabled(true);
		}
		else {
			bt.setText("NO LOCATION");
			bt.setTextColor(Color.parseColor("#ffffff"));
			bt.setEnabled(false);
		}
	}
	
	/**
	 * Times use "h:mma" in the default locale. Identical from/to strings give a single time,
	 * otherwise a range, e.g. 19:30 and 21:00 give "7:30PM - 9:00PM". Returns null if either
	 * string is missing or fails to parse.
	 */
	private String parseToHours(String fromHour, String toHour) {
		String ds=null;
		if (fromHour == null || toHour == null) return ds;
		try {
			Date fromTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fromHour);						
			
			// The raw strings are compared, not the parsed times.
			if (fromHour.equals(toHour)) {
				ds=new SimpleDateFormat("h:mma").format(fromTime);
			}
			else {
				// to_date is parsed only for a range; if it fails, ds stays null even though
				// from_date parsed.
				Date toTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(toHour);
				ds=new SimpleDateFormat("h:mma").format(fromTime)+" - "+new SimpleDateFormat("h:mma").format(toTime);
			}
		} catch (ParseException e) {				
			e.printStackTrace();
		}
		return ds;
	}
	
	/**
	 * Formats in the default locale; a null date gives an empty text.
	 */
	private String parseDate(String format, Date date) {
		if (date == null) return "";
		SimpleDateFormat sdf=new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
	/**
	 * Replaces the content of mainContainer with a fade and adds the change to the back stack, so
	 * Back returns to this detail.
	 */
	public void switchFragment(android.support.v4.app.Fragment upComingFragment) {
		android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.mainContainer, upComingFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Opens the calendar editor through ACTION_EDIT with the event item type. The entry is all-day
	 * and starts at the event's from_date, or at the current time when it has none.
	 */
	private void addToCalendar() {
		Calendar cal = Calendar.getInstance();                    
		try {
			if (dataItem.from_date != null) cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dataItem.from_date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        // The times are epoch milliseconds; the end is one hour later (60*60*1000 = 3,600,000 ms).
        // allDay is also set to true.
        intent.putExtra("beginTime", cal.getTimeInMillis()); 
        intent.putExtra("allDay", true);
        intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
        intent.putExtra("title", dataItem.title);
        startActivity(intent);				
	}
	
	private void showMap() {
		// The q part repeats the coordinates so the map app places a marker there, e.g.
		// "geo:40.7,-74.0?q=40.7,-74.0".
		String strUri = "geo:"+dataItem.latitude+","+dataItem.longitude+"?q="+dataItem.latitude+","+dataItem.longitude;
		
		Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
		startActivity(map);		
	}
}
