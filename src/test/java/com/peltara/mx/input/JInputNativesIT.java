/*
 * Checks that the Linux, Windows and macOS JInput native libraries exist as files in ../natives,
 * resolved against the working directory. A failure names the missing file.
 */
package com.peltara.mx.input;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

/** The package step leaves JInput's native libraries in target/natives, the folder the README's start command names. */
public class JInputNativesIT {

	@Test
	public void nativesOfEachDesktopPlatformAreUnpacked() {
		for (String name : new String[] { "libjinput-linux64.so", "jinput-raw_64.dll", "libjinput-osx.jnilib" })
			assertTrue(name, new File("../natives", name).isFile());
	}
}
