/*
 * Shows the about screen, with the app's version name from the package manager written as "v" plus
 * that name. onClick is not registered in code; its public (View) signature matches what Android
 * uses for onClick handlers declared in a layout.
 */
package com.raldenex.ryfitthermometer.activity.leftsidebar;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raldenex.ryfitthermometer.R;

public class AboutProductActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_product);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			TextView textView = findViewById(R.id.tv_version);
			textView.setText("v" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package info lookup fails, the error is only logged and the version text
			// stays as the layout defines it.
			e.printStackTrace();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {		
		case R.id.back_to_lastpage:
			finish();
			break;
		default:
			break;
		}
	}
	
}
