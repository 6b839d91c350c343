/*
 * Android application class that starts ACRA crash reporting before the rest of application
 * creation.
 */
package com.peltara.mx.android.beta;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")

public class ACRAApplication extends Application {

	@Override
	public void onCreate() {
		ACRA.init(this);
		super.onCreate();
	}

}
