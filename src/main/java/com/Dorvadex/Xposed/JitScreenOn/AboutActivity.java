/*
 * Builds the About screen in onCreate. It sets up a toolbar with an up button, colours the status
 * bar on Lollipop and later, shows the installed version name, and adds link-styled views. The app
 * name, icon and developer views all call displayMoreFromDeveloper. The two feedback views pass
 * the same subject to Utils.sendEmailToDeveloper, and two other views open web pages through
 * ACTION_VIEW intents. A fade transition is applied on a fresh launch and again each time the
 * activity pauses.
 */
package com.Dorvadex.Xposed.JitScreenOn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dorvadex.Shared.Utils.Utils;

public class AboutActivity extends AppCompatActivity {

	private Toolbar _toolbar;
	/**
	 * Holds the activity itself so the anonymous click listeners can pass it to Utils without
	 * writing AboutActivity.this.
	 */
	private Context _context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The fade plays only on a fresh launch. When the activity is recreated from saved state,
        // savedInstanceState is non-null and the fade is skipped.
        if (savedInstanceState == null) {
        	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        setContentView(R.layout.activity_about);

	    // Find the _toolbar view inside the activity layout
	    _toolbar = (Toolbar) findViewById(R.id.app_bar);
	    // Sets the _toolbar to act as the ActionBar for this Activity window.
	    // Make sure the _toolbar is initialized before.
	    setSupportActionBar(_toolbar);

	    // Set Back button on the Action Bar
	    getSupportActionBar().setHomeButtonEnabled(true);
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	    // Color the status bar on Lollipop and above
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    Window window = getWindow();
		    // setStatusBarColor only takes effect when the window draws the system bar
		    // backgrounds, so this flag must be added first.
		    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		    window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
	    }

	    /* Header */
	    TextView appName = (TextView) findViewById(R.id.applicationNameView);
	    appName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    displayMoreFromDeveloper();
			}
		});

		ImageView appImage = (ImageView) findViewById(R.id.appImage);
		appImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    displayMoreFromDeveloper();
			}
		});

		TextView developer = (TextView) findViewById(R.id.developerView);
		developer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    displayMoreFromDeveloper();
			}
		});


	    /* Version */
	    String version = "2.1";
	    // The fixed default stays only if the package lookup throws. Otherwise the manifest
	    // versionName replaces it.
	    try {
	        PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
	        version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }

	    TextView versionView = (TextView) findViewById(R.id.versionView);
	    versionView.setText(getString(R.string.version_en) + " " + version);

	    /* Send Feedback */
    	String htmlText = "<font color='#ff00ddff'><u>" + getString(R.string.send_feedback_en) + "</u></font>";
	    // The font colour and underline in htmlText make the label look like a link once
	    // Html.fromHtml renders it. The XDA and licenses views below reuse the same markup
	    // pattern.
	    Button sendFeedbackButton = (Button)findViewById(R.id.sendFeedbackButton);
	    sendFeedbackButton.setText(Html.fromHtml(htmlText));
	    // Keeps the label's case as written, because a theme may otherwise show button text in
	    // capitals.
	    sendFeedbackButton.setAllCaps(false);
        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The subject is the app name and the feedback string joined by one space, for
				// example "AppName Feedback". The whatYouThinkView listener below sends the
				// identical subject.
				Utils.sendEmailToDeveloper(_context, String.format("%s %s", getString(R.string.app_name), getString(R.string.feedback_en)));
			}
		});

	    TextView whatYouThinkView = (TextView) findViewById(R.id.whatYouThinkView);
	    whatYouThinkView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Utils.sendEmailToDeveloper(_context, String.format("%s %s", getString(R.string.app_name), getString(R.string.feedback_en)));
			}
		});

    	// htmlText is reused here, with " XDA" appended after the localized follow-us string
    	// inside the same underline markup.
    	htmlText = "<font color='#ff00ddff'><u>" + getString(R.string.follow_us_on_en) + " XDA</u></font>";
	    TextView followUsOnXdaButton = (TextView)findViewById(R.id.followUsButton);
	    followUsOnXdaButton.setText(Html.fromHtml(htmlText));
        followUsOnXdaButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Uri uri = Uri.parse("http://forum.xda-developers.com/xposed/modules/mod-zoom-instagram-t3125739");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

    	htmlText = "<font color='#ff00ddff'><u>" + getString(R.string.licenses_en) + "</u></font>";
	    TextView licensesButton = (TextView)findViewById(R.id.licensesButton);
	    licensesButton.setText(Html.fromHtml(htmlText));
        licensesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer-blog.example/licenses-information/"));
				startActivity(intent);
			}
		});

    }    
    
    @Override
    protected void onPause() {
    	// Set transition
    	super.onPause();
    	// The fade plays again as the activity leaves the foreground, whether it is finishing or
    	// being covered by another activity.
    	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
    
    /**
     * All three header views call this method, so they all trigger the same Utils call with this
     * activity.
     */
    private void displayMoreFromDeveloper()
    {
	    Utils.showMoreFromDeveloper(this);
    }
}
