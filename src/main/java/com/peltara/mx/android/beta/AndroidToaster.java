/*
 * Shows Android toasts from any thread by posting the work to the given Handler. The Handler runs
 * that work on the thread owning its looper, where Toast.show is made.
 */
package com.peltara.mx.android.beta;

import android.os.Handler;
import android.widget.Toast;

import com.peltara.mx.Toaster;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

public class AndroidToaster implements Toaster {

	Handler handler;

	public AndroidToaster(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void toast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(((AndroidApplication) Gdx.app).getApplicationContext(), text, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

}
