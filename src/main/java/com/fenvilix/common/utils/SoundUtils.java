/*
 * Plays a sound from a raw resource id or a file through one shared static MediaPlayer. Each call
 * releases whichever player was active before creating the next, so at most one sound started here
 * plays at a time.
 */
package com.fenvilix.common.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;

public class SoundUtils {
	public static MediaPlayer currentPlayer;

	public static void playSound(final Context context, final int soundResourceId) {
		if (currentPlayer != null) {
			currentPlayer.release();
		}
		currentPlayer = MediaPlayer.create(context, soundResourceId);
		if (currentPlayer != null) {
			currentPlayer.start();
		}
	}

	@Override
	public void finalize() throws Throwable {
		if (currentPlayer != null) {
			currentPlayer.release();
		}

		super.finalize();
	}

	public static void playSound(final Context context, final File soundFile) {
		// A missing file returns before the release, so a sound already playing keeps going.
		if (!soundFile.exists()) return;

		if (currentPlayer != null) {
			currentPlayer.release();
		}
		currentPlayer = MediaPlayer.create(context, Uri.fromFile(soundFile));
		if (currentPlayer != null) {
			currentPlayer.start();
		}
	}
}
