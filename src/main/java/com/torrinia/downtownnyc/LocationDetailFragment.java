/*
 * Shows the detail screen for the location currently selected in LocalStorage. The location comes
 * from getCurrentLocationData, not from the arguments; param[3] can override its category name,
 * which picks the category icon and is stored with a favorite. onActivityCreated fills address,
 * phone, weekly schedule, description, culture text, icon and picture, and wires the favorite,
 * website and map buttons. onResume sets the title and share link on the title bar; onPause hides
 * the share icon.
 */
package com.torrinia.downtownnyc;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.database.LocalStorage;
import com.torrinia.downtownnyc.network.LocationData;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class LocationDetailFragment extends Fragment {
	
	private final String SHARE_TITLE="Downtown New York";
	/**
	 * A fixed host, not built from LaunchActivity.server_prefix as the picture URL below is.
	 */
	private final String SHARE_URL="http://www.citycenter.example/node/";
	 
	/* Current data */
	String[] param;
	/**
	 * Loaded in both onActivityCreated and onResume; the button listeners read the field when
	 * clicked.
	 */
	private LocationData locationData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
	}
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.location_detail, container, false);
	    // Storage is opened here, before onActivityCreated reads the current location from it.
	    LocalStorage.getInstance().open(this.getActivity());
	    return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read again on resume so the title and share link follow the stored selection.
		locationData = LocalStorage.getInstance().getCurrentLocationData(this.getActivity());
		String title=locationData.title;
		DT_titleBar.getInstance().setTitle(title);
		DT_titleBar.getInstance().showShareIcon();
		DT_titleBar.getInstance().setShareInfo(SHARE_TITLE, SHARE_URL+locationData.nid);
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		DT_titleBar.getInstance().hideShareIcon();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		/* get current data */
		locationData = LocalStorage.getInstance().getCurrentLocationData(this.getActivity());
		param=getArguments().getStringArray("param");
		
		// Needs at least four entries to apply; a null or empty param[3] keeps the stored category
		// name.
		if (param.length>3 && param[3]!=null && !param[3].equals("")) locationData.categoryName=param[3];
				
		Button bt=((Button) getActivity().findViewById(R.id.bt_favorite));			
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (locationData!=null) {
					// Saves the full location record next to the favorite entry so it can be shown
					// again later.
					LocalStorage.getInstance().saveLocationdData(locationData);
					// INFO_LOCATION marks a location; street, phone and url fill the fields that events
					// use for hours, description and date.
					LocalStorage.getInstance().saveFavorite( locationData.nid, locationData.title, LocalStorage.INFO_LOCATION, locationData.street, locationData.phone, locationData.url, locationData.categoryName);
					setFavoriteButton(false);
				}
				
			}					
		});
		
		bt=((Button) getActivity().findViewById(R.id.bt_web));			
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchWebsite();
			}					
		});
		
		bt=((Button) getActivity().findViewById(R.id.bt_location));			
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMap();
			}					
		});
				
		// A location already in favorites opens with the button disabled.
		if (LocalStorage.getInstance().itemIsInFavorite(locationData.nid)) {
			setFavoriteButton(false);				
		}
		
		if (locationData!=null) {
			TextView tv=((TextView) getActivity().findViewById(R.id.itemTitle));
			tv.setText(locationData.title);
		
			tv=((TextView) getActivity().findViewById(R.id.itemStreet));		
			tv.setText(locationData.street);
			
			tv=((TextView) getActivity().findViewById(R.id.itemCityState));
			tv.setText(locationData.city+", "+locationData.province+" "+locationData.postal_code);
			
			tv=((TextView) getActivity().findViewById(R.id.itemPhone));
			// LinkMovementMethod makes links in the phone text clickable.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(locationData.phone);			
			
			tv=((TextView) getActivity().findViewById(R.id.itemSchedule));
			tv.setText(getFormattedSchedule());
			
			// An empty description leaves itemDesc as the layout defines it.
			if (locationData.description!=null && !locationData.description.equals("")) {
				tv=((TextView) getActivity().findViewById(R.id.itemDesc));				
				tv.setText(Html.fromHtml(locationData.description));
			}
			// The culture view is made visible only when there is text for it.
			if (locationData.culturepass!=null && !locationData.culturepass.equals("")) {
				tv=((TextView) getActivity().findViewById(R.id.itemCulture));				
				tv.setText(Html.fromHtml(locationData.culturepass));
				tv.setVisibility(View.VISIBLE);	
			}
			// tv is the last view assigned above: itemCulture when culturepass is set, else
			// itemDesc when a description is set, else itemSchedule.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			String iconName;
			if (locationData.categoryName!=null && !locationData.categoryName.equals("")) {
				// Builds a drawable name by lower-casing and dropping hyphens and spaces, e.g.
				// "Arts-Culture" gives "artsculture". getIdentifier returns 0 when no such
				// drawable exists.
				iconName = locationData.categoryName.toLowerCase().replace("-", "").replace(" ", "");
				int rID = getActivity().getResources().getIdentifier(iconName, "drawable", "com.torrinia.downtownnyc");
				ImageView iv=(ImageView) getActivity().findViewById(R.id.itemIcon);
				iv.setImageResource(rID);
			}
			
			// The place's own image is its picture. The fallback picture is fetched only when no
			// image is set, named by constituent_id with an upper-case ".JPG".
			if (locationData.image==null || locationData.image.equals("")) {
				ImageView iv=(ImageView) getActivity().findViewById(R.id.itemPic);
				UrlImageViewHelper.setUrlDrawable(iv, "http://"+LaunchActivity.server_prefix+".citycenter.example/sites/default/files/imagecache/event_preview/retail_images/"+locationData.constituent_id+".JPG");
			}
			else UrlImageViewHelper.setUrlDrawable((ImageView) getActivity().findViewById(R.id.itemPic), locationData.image);
			
			if (locationData.url.equals("")) setWebsiteButton(false);
		}
	}
	
	/**
	 * The five weekdays are always listed; Saturday and Sunday appear only when non-empty. Each
	 * "|" becomes " - ", so "9am|5pm" shows as "9am - 5pm".
	 */
	private String getFormattedSchedule() {
		String formattedString = "";
		if (hasActualDays(locationData)) {
			formattedString=
					"Monday: "+locationData.monday+
					"\nTuesday: "+locationData.tuesday+
					"\nWednesday: "+locationData.wednesday+
					"\nThursday: "+locationData.thursday+
					"\nFriday: "+locationData.friday+
					((!"".equals(locationData.saturday))? "\nSaturday: "+locationData.saturday : "")+
					((!"".equals(locationData.sunday))? "\nSunday: "+locationData.sunday : "");					
			formattedString=formattedString.replace("|", " - ");
		}
		else formattedString = "No information available";
		return formattedString;
	}

	// checks if there is any schedule info
	private boolean hasActualDays(LocationData locationData) {
		// The seven day fields are concatenated; the result is empty only when every one of them
		// is an empty string.
		String scheduleStringCheck = locationData.monday
				+locationData.tuesday+locationData.wednesday
				+locationData.thursday
				+locationData.friday
				+locationData.saturday
				+locationData.sunday;
		if (scheduleStringCheck.equals("")) return false;
		return true;
	}
	
	/**
	 * true shows an enabled "+ FAVORITES" in black; false shows a disabled "FAVORITED" in white.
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
	 * Same two looks as setFavoriteButton, with the labels "VIEW WEBSITE" and "NO WEBSITE".
	 */
	private void setWebsiteButton(boolean state) {
		Button bt=((Button) getActivity().findViewById(R.id.bt_web));
		
		if (state==true) {
			bt.setText("VIEW WEBSITE");
			bt.setTextColor(Color.parseColor("#000000"));
			bt.setEnabled(true);
		}
		else {
			bt.setText("NO WEBSITE");
			bt.setTextColor(Color.parseColor("#ffffff"));
			bt.setEnabled(false);
		}
	}
	
	private void launchWebsite() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+locationData.url));
		startActivity(browserIntent);		
	}
	
	private void showMap() {
		// The q part repeats the coordinates so the map app marks the point, as in the event
		// detail.
		String strUri = "geo:"+locationData.latitude+","+locationData.longitude+"?q="+locationData.latitude+","+locationData.longitude;
		
		Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
		startActivity(map);		
	}
}
