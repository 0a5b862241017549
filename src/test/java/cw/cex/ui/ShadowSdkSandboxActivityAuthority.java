/*
 * Replaces the static isSdkSandboxActivityIntent of a framework class outside the public SDK
 * (isInAndroidSdk false) in tests that use this shadow; it ignores the context and intent and
 * always answers false.
 */
package cw.cex.ui;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * SDK 35's LocalActivityManager asks this with a system context Robolectric lacks; no intent of
 * this app is an SDK sandbox activity.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
