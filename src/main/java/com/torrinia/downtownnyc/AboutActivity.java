/*
 * Builds the About screen: the title bar, an alert banner that can be collapsed or followed to its
 * link, a contact button, social icons and a newsletter form. The alert text and link come from
 * the AlertManager singleton, which reads them from shared preferences, and onResume re-reads them
 * on every return to the screen. The subscribe dialog builds a query string and sends it with a
 * FeedManager. Because this activity is passed as the PlainTextListener, the server's reply comes
 * back through onPlainTextReceived and is shown as a toast.
 */
package com.torrinia.downtownnyc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrinia.downtownnyc.custom_views.DT_titleBar;
import com.torrinia.downtownnyc.network.AlertData;
import com.torrinia.downtownnyc.network.FeedManager;
import com.torrinia.downtownnyc.network.PlainTextListener;

public class AboutActivity extends BaseActivity implements PlainTextListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		
		View v =  findViewById(R.id.rl_title_bar);
		RelativeLayout rView = (RelativeLayout)v;
		// Binds this layout's title bar to the shared DT_titleBar instance; onResume later sets
		// the title through that same instance.
		DT_titleBar.getInstance().init(rView,this);	
		
		v = findViewById(R.id.iv_alertHide);
		// Toggles the alert body between shown and GONE, so the hidden body takes no space in the
		// layout.
		v.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				View av = findViewById(R.id.lv_alert_body);
				if (av.getVisibility() == View.VISIBLE) {
					av.setVisibility(View.GONE);
				}
				else {
					av.setVisibility(View.VISIBLE);
				}
    		}    		
        });
		
		v = findViewById(R.id.iv_alertMore);
		v.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// The alert is read at click time, so a link stored after the screen opened is
				// still used; without a stored alert or with an empty link the tap does nothing.
				AlertData ad = AlertManager.getInstance().getAlert();
				if (ad != null && !ad.link.equals("")) {
					openAlertLink(ad.link);
				} 
    		}    		
        });
		
		v = findViewById(R.id.bt_contact);
		v.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				openContactActivity();
			}    		
        });
		
		setupSocialbuttons();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// DT_titleBar is a shared instance that ContactActivity also retitles, so the title is set
		// again each time this screen resumes.
		DT_titleBar.getInstance().setTitle("About");
		updateAlert();
	}
	
	/**
	 * Shows or hides only the alert head. The body's visibility is left to the hide toggle, and
	 * when no alert is stored the body keeps its last text.
	 */
	private void updateAlert() {
		View v = findViewById(R.id.iv_alertHead);
		TextView alertBody = (TextView)findViewById(R.id.alertDesc);
		AlertData alertData = AlertManager.getInstance().getAlert();
		if (alertData != null) {   			
   			alertBody.setText(alertData.copy);
   			v.setVisibility(View.VISIBLE);
		}
		else {
			v.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Takes a View so it has the shape of a click handler; the view itself is not used.
	 */
	public void onSubscribePressed (View v) {
		// Open Subscribe Dialog
		openSubscribeDialog();
	}
			
	private void openSubscribeDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		// Inflated with no parent because the dialog supplies the container when setView is called
		// below.
		View inputView = factory.inflate(R.layout.subscribe, null);
		final EditText eMailInput = (EditText) inputView.findViewById(R.id.et_email);
		final EditText fNameInput = (EditText) inputView.findViewById(R.id.et_fName);
		final EditText lNameInput = (EditText) inputView.findViewById(R.id.et_lName);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
 		alertDialogBuilder.setTitle("Subscribe to our Newsletter");
 		alertDialogBuilder.setCancelable(true);
 		
 		alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
 	 		   public void onClick(DialogInterface dialog, int id) {
 	 		   		String email = eMailInput.getText().toString().replace(" ","");
 	 		   		String fName = fNameInput.getText().toString().replace(" ","");
 	 		   		String lName = lNameInput.getText().toString().replace(" ","");
 	 		   		// Only the email must be non-empty; empty first or last names are still sent,
 	 		   		// as "first=" and "last=" with no value.
 	 		   		if (!email.equals("")) {
 	 		   			// This becomes the query string in sendSubScription, each value encoded, and
 	 		   			// update=false is sent with every request.
 	 		   			String emailString = "email="+Uri.encode(email)+"&first="+Uri.encode(fName)+"&last="+Uri.encode(lName)+"&update=false";
 	 		   			sendSubScription(emailString);	
 	 		   		}
 	 		   		else {
 	 		   			// The dialog still closes after Submit, so an empty email leaves only this
 	 		   			// toast and the user has to reopen the form.
 	 		   			Toast.makeText(getApplicationContext(),"Email is required", Toast.LENGTH_LONG).show();
 	 		   		}
 	 		   }
 	 		});
 	 		
 	 		alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
 	 		   public void onClick(DialogInterface dialog, int id) {
 	 		       dialog.cancel();
 	 		   }
 	 		});
 	 		
 	 		final AlertDialog alert = alertDialogBuilder.create();
 	 		// The dialog exists after create(), so its window can be told to keep the soft
 	 		// keyboard showing whenever the email field gains focus.
 	 		eMailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
			});
 			
 	    alert.setView(inputView);    
 		alert.show();
	}
	
	
	private void sendSubScription(String info) {		
		FeedManager f = new FeedManager();
		// The server host is built from LaunchActivity.server_prefix, and the encoded form fields
		// follow the "?".
		f.getTextfromURL("http://"+LaunchActivity.server_prefix+".client.example/nyda_iphone_newsletter_subscription?"+info,this);	
	}
	
	public void onPlainTextReceived (String text) {
		// The reply text is shown as sent; the application context ties the toast to the app
		// rather than to this activity.
		Toast.makeText(getApplicationContext(),text, Toast.LENGTH_LONG).show();
	}
		
	/**
	 * Each icon opens a fixed web address with ACTION_VIEW, so whichever browser or app handles
	 * that address takes it.
	 */
	private void setupSocialbuttons() {
		
		View v = findViewById(R.id.icon_twitter);
		v.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View view) {
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/#!/ExampleOrg"));
        			startActivity(browserIntent);
        		}    		
        });
        
        v = findViewById(R.id.icon_facebook);
		v.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View view) {
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/Example.Org"));
        			startActivity(browserIntent);
        		}    		
        });
        
        v = findViewById(R.id.icon_youtube);
		v.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View view) {
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/exampleorg"));
        			startActivity(browserIntent);
        		}    		
        });
        
        v = findViewById(R.id.icon_flickr);
		v.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View view) {
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.flickr.com/photos/exampleorg/"));
        			startActivity(browserIntent);
        		}    		
        });
        
        v = findViewById(R.id.icon_blog);
		v.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View view) {
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.client.example"));
        			startActivity(browserIntent);
        		}    		
        });
        
        v = findViewById(R.id.icon_isite);
		v.setOnClickListener(new View.OnClickListener(){
        		public void onClick(View view) {
        			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
        			startActivity(browserIntent);
        		}    		
        });
	}

	private void  openContactActivity () {
    	Intent myIntent = new Intent(this, ContactActivity.class);
		startActivity(myIntent);
		// Passing 0,0 right after startActivity turns off the open animation for the contact
		// screen.
		overridePendingTransition( 0,0);	
    }
	
	private void openAlertLink(String link) {
		// The stored link is handed as-is to whichever app handles its URI.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(browserIntent);
	}
}
