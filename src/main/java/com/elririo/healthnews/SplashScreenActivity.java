/*
 * Shows a splash layout and clears the logout flag through the XML-RPC service, then starts a
 * background thread that waits about two seconds, opens the main activity and finishes the splash.
 * Interrupting the thread, on destroy or on a back press, ends it before it launches anything.
 */
package com.elririo.healthnews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elririo.common.news.services.xmlrpc.XmlRPCDrupalService;

public class SplashScreenActivity extends Activity {

	Thread splashTread;
	// Splash screen timer
	protected int _splashTime = 2000;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.splash_screen);
      XmlRPCDrupalService.setLogoutExecuted(false);

	   splashTread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Waits in 100 ms steps: 2000 takes 20 sleeps, and a time that is not a
					// multiple of 100, e.g. 250, rounds up to 300.
					while(waited < _splashTime) {
						sleep(100);
						waited += 100;
					}

					// launch main activity
                    Intent intent = new Intent(getBaseContext(), HealthNewsMainActivity.class);
					startActivity(intent);
					finish();
				} catch (InterruptedException e) {
					return;
				}
			}
		};
		splashTread.start();
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A rotation builds a new splash with its own countdown: this one opens nothing.
		if (splashTread != null) {
			splashTread.interrupt();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		if (splashTread != null) {
			splashTread.interrupt();
		}
	}
}
