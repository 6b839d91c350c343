package com.peltara.mx.android.beta;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.peltara.mx.Game;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.File;

public class AndroidGame extends AndroidApplication {

	AndroidToaster toaster;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// handler is inherited, and it is created here so toasts can later be posted back to this
		// thread.
		handler = new Handler();
		toaster = new AndroidToaster(handler);		
		initialize(new Game(toaster));
		
		// Move a track file opened with the app into the tracks folder
		Intent intent = getIntent();
		if (intent.getData() != null) {
			String filename = intent.getData().getPath();

			System.out.println(filename);

			if (filename != null) {
				File fromFile = new File(filename);

				File folder = new File("/sdcard/2DMX/tracks/");
				if (!folder.exists())
					folder.mkdirs();

				// Keeps the original file name, and an existing track with that name is never
				// overwritten.
				File toFile = new File(folder, fromFile.getName());
				if (!toFile.exists()) {
					// renameTo moves the file, and if it fails no message is shown.
					boolean success = fromFile.renameTo(toFile);
					if (success) {
						// The name is shown without its last extension, so "a.b.c" gives "a.b" and "a" gives "a".
						toaster.toast(fromFile.getName().replaceAll("\\.[^.]*$", "")
								+ " added to track list.");
					}
				} else {
					toaster.toast(fromFile.getName().replaceAll("\\.[^.]*$", "")
							+ " already exists.");
				}
			}
		}
		
	}
}
