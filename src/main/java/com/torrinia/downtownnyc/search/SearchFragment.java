/*
 * Runs the search screen: two section buttons choose events or locations, the choice is saved in
 * shared preferences and restored on resume, and the title bar's text input sends the query
 * through FeedManager with this fragment as callback. A non-empty result is kept in searchResult
 * and the activity is asked to switch to the event or location result list; an empty one shows a
 * dialog. searchActive blocks a second query while one is pending and is cleared by the callback
 * or on pause.
 */
package com.torrinia.downtownnyc.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrinia.downtownnyc.BaseFragment;
import com.torrinia.downtownnyc.FragmentListener;
import com.torrinia.downtownnyc.R;
import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.network.DataItem;
import com.torrinia.downtownnyc.network.DataItemListener;
import com.torrinia.downtownnyc.network.FeedManager;
import com.torrinia.downtownnyc.utils.Debug;

import java.util.List;

public class SearchFragment extends BaseFragment implements DataItemListener{

	private EditText editText;
	
	/**
	 * Section codes are positive; the `searchSection > 0` checks rely on that, and -1 marks no
	 * stored choice.
	 */
	private static final int WHAT_TO_DO = 1;
	private static final int WHERE_TO_GO = 2;
	
	/**
	 * 0 until onResume restores the saved choice.
	 */
	private int searchSection;
	
	private FeedManager feedManager;
	
	/**
	 * True from sending a query until its result arrives or the screen pauses; editor actions are
	 * ignored meanwhile.
	 */
	private boolean searchActive;

	protected FragmentListener fragmentListener;

	/**
	 * Static, so the last non-null result list is kept across fragment instances; each non-null
	 * callback replaces it.
	 */
	public static List<DataItem> searchResult;

	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.search_fragment, container, false);
		
		// The input belongs to the activity's title bar, not to this layout, so it is found
		// through the activity, and its listener is set again each time the view is created.
		editText = (EditText) getActivity().findViewById(R.id.titleBarTextInput);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	
	        	Debug.print(actionId);
	        	
	        	if(!searchActive){
	        		// IME_ACTION_SEARCH comes from the keyboard's search key, IME_NULL from the
	        		// enter key.
	        		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
	            		gotoResultForSearch(editText.getText().toString());
		            }
	        	}
	                

	            // Returning false leaves the action unconsumed, so default handling still runs.
	            return false;
	        }
	    });
		
		//what to do
		ImageView iv = (ImageView) view.findViewById(R.id.search_whattodo_label);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setSearchSection(WHAT_TO_DO);
			}
		});
		
		//where to go
		iv = (ImageView) view.findViewById(R.id.search_wheretogo_label);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setSearchSection(WHERE_TO_GO);
			}
		});

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Keeps a query still pending when the screen is left from blocking input after it
		// returns.
		searchActive = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Done on resume, when the view exists, because setSearchSection looks up views through
		// getView.
		presetSearchSection();

	}
	
	
	private void gotoResultForSearch(String term){
		
		
		feedManager = new FeedManager();
		
		// Example: WHAT_TO_DO with the term "jazz" requests URL + "event/jazz". The term is
		// encoded, so "jazz night" is sent as "jazz%20night".
		String section = "";
		int searchSet = 0;
		
		switch(searchSection){
		case WHAT_TO_DO:
			section = "event/";
			searchSet = FeedManager.SEARCH_WHAT_TO_DO;
			break;
		case WHERE_TO_GO:
			section = "location/";
			searchSet = FeedManager.SEARCH_WHERE_TO_GO;
			break;
			
		}
		
		// With no section chosen (0 or -1) nothing is sent and searchActive stays false.
		if(searchSection > 0){
			Debug.print("GGG");
			searchActive = true;
			feedManager.getListfromURL(SearchActivity.URL+section+Uri.encode(term), "", searchSet, this);
		}
		
	}
	
	private void presetSearchSection(){
		SharedPreferences prefs;
        prefs = getActivity().getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
        
		// -1 when nothing is stored; setSearchSection then highlights neither section and does not
		// open the keyboard.
		int loc = prefs.getInt("search_section",-1);
		
		// This also writes the same value back to preferences.
		setSearchSection(loc);
	}
	
	public void setFragmentListener(FragmentListener fl){
		this.fragmentListener = fl;
	}
	
	@Override
	public void onDataListReceived(List<DataItem> resultList) {
		// Allows the next search to be sent. A failed download (null) leaves the search screen
		// and the last results as they were.
		searchActive = false;
		if(resultList == null) return;
		searchResult = resultList;
		
		if(resultList.size()>0){
			// Event results get {"live"}; location results get a four-item array with "live" in
			// third place.
			String[] param = {"live"};
			switch(searchSection){
			case WHAT_TO_DO:
				fragmentListener.onSwitchFragment(ScreenLevel.RESULT_EVENT.toString(), param);
				break;
			case WHERE_TO_GO:
				String[] param2 = {"0","0","live",""};
				fragmentListener.onSwitchFragment(ScreenLevel.RESULT_LOCATION.toString(), param2);
				break;
			}
		}else{
			AlertDialog ad = getAlertDialog();
			ad.show();
			// Pops the newest back stack entry; on the first screen the stack is empty and nothing
			// is popped.
			getFragmentManager().popBackStack();
		}
		
		
	}
	
	/**
	 * One OK button that only dismisses; cancelable, so back dismisses it too.
	 */
	private AlertDialog getAlertDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

		alertDialogBuilder.setTitle("No mactches found.");
		alertDialogBuilder
		        .setCancelable(true)
		        .setPositiveButton("OK",
		                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	//supposed to be empty
		            }
		        });

		return alertDialogBuilder.create();
	}
	
	/**
	 * Stores the mode, saves it, recolors the two sections and, for a valid section, opens the
	 * search input with the keyboard.
	 */
	public void setSearchSection(int mode){
		
		searchSection = mode;
		
		SharedPreferences prefs;
        prefs = getActivity().getSharedPreferences("com.torrinia.downtownnyc", Context.MODE_PRIVATE);
		// commit writes synchronously, so the choice is stored before the method goes on.
		prefs.edit().putInt("search_section", mode).commit();
		
		View whatToDoBgd = getView().findViewById(R.id.search_whattodo_bgd);
		View whereToGoBgd = getView().findViewById(R.id.search_wheretogo_bgd);
		
		ImageView whatToDoLabel = (ImageView) getView().findViewById(R.id.search_whattodo_label);
		ImageView whereToGoLabel = (ImageView) getView().findViewById(R.id.search_wheretogo_label);
		
		// Modes other than the two codes leave both sections' colors as they were; the selected
		// one gets a white label, the other a black one.
		switch(searchSection){
		case WHAT_TO_DO:
			whatToDoLabel.setColorFilter(Color.parseColor("#ffffff"));
			whatToDoBgd.setBackgroundColor(0xffff0000);
			
			whereToGoLabel.setColorFilter(Color.parseColor("#000000"));
			whereToGoBgd.setBackgroundColor(0xfff6d509);
			break;
		case WHERE_TO_GO:
			whereToGoLabel.setColorFilter(Color.parseColor("#ffffff"));
			whereToGoBgd.setBackgroundColor(0xffff0000);
			
			whatToDoLabel.setColorFilter(Color.parseColor("#000000"));
			whatToDoBgd.setBackgroundColor(0xfff6d509);
		}
		
		if(searchSection > 0){
			
			DT_titleBar.getInstance().showSearchInput();
			
			EditText editText = (EditText) getActivity().findViewById(R.id.titleBarTextInput);
			// The same title bar input the editor listener uses; it gets focus before the keyboard
			// is requested.
			editText.requestFocus();
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT asks for the keyboard without forcing it open.
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
		
	}
}
