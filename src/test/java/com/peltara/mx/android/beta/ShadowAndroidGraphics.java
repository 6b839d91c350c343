/*
 * Robolectric swaps this checkGL20 in only where AndroidGraphics is instrumented, which
 * AndroidGameTest requests through instrumentedPackages in its Config.
 */
package com.peltara.mx.android.beta;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the device's EGL check, which can't run on the host: answers that GLES 2.0 is there. */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
