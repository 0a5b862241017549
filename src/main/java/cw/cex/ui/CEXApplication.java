/*
 * Runs CEXContext.init once at process start, before any activity reads its services.
 */
package cw.cex.ui;

import android.app.Application;

import cw.cex.integrate.CEXContext;

public class CEXApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CEXContext.init(this);
	}
}
