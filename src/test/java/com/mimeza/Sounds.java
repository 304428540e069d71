package com.mimeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hears what the app plays: every MediaPlayer made after listen() is recorded, and played() reads
 * the MIDI file behind each one that was started, as {program, note, note, ...}.
 */
final class Sounds {

	private static final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	static void listen() {
		players.clear();
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	/** The MIDI files the started players play, in the order they were made. */
	static List<File> startedFiles(File dir) {
		List<File> files = new ArrayList<File>();
		for (ShadowMediaPlayer shadow : players) {
			if (shadow.getState() != ShadowMediaPlayer.State.STARTED
					&& shadow.getState() != ShadowMediaPlayer.State.PLAYBACK_COMPLETED) {
				continue;
			}
			for (File file : dir.listFiles()) {
				if (DataSource.toDataSource(file.getAbsolutePath()).equals(shadow.getDataSource())) {
					files.add(file);
				}
			}
		}
		return files;
	}

	/**
	 * {program, notes...} of each started player's file in dir. The track is read event by event
	 * and must be well formed: a delta time before each event, each note-off ending a sounding note
	 * on its own channel, and the end-of-track event closing it.
	 */
	static List<int[]> played(File dir) throws Exception {
		List<int[]> result = new ArrayList<int[]>();
		for (File file : startedFiles(dir)) {
			byte[] midi = Files.readAllBytes(file.toPath());
			List<Integer> events = new ArrayList<Integer>();
			events.add(-1);
			Set<Integer> sounding = new HashSet<Integer>();
			// The track starts after the 14-byte header and the 8-byte track header.
			int end = 22 + ByteBuffer.wrap(midi, 18, 4).getInt();
			assertEquals(file.getName(), midi.length, end);
			int i = 22;
			while (true) {
				while ((midi[i++] & 0x80) != 0) {
					// the delta time's leading 7-bit groups
				}
				int status = midi[i++] & 0xFF;
				if (status == 0xFF) {
					int type = midi[i++];
					i += midi[i] + 1;
					if (type == 0x2F) {
						break;
					}
				} else if ((status & 0xF0) == 0xC0) {
					if (events.get(0) == -1) {
						events.set(0, midi[i] & 0xFF);
					}
					i++;
				} else if ((status & 0xF0) == 0x90) {
					sounding.add((status & 0x0F) << 8 | midi[i]);
					events.add(midi[i] & 0xFF);
					i += 2;
				} else if ((status & 0xF0) == 0x80) {
					assertTrue(file.getName() + ": note off at " + i, sounding.remove((status & 0x0F) << 8 | midi[i]));
					i += 2;
				} else {
					throw new AssertionError(file.getName() + ": no event at " + (i - 1));
				}
			}
			assertEquals(file.getName() + ": the end of the track", end, i);
			int[] sound = new int[events.size()];
			for (int k = 0; k < sound.length; k++) {
				sound[k] = events.get(k);
			}
			result.add(sound);
		}
		return result;
	}

	/** The notes of all started players, one a player, for the one-note files that playNote writes. */
	static List<Integer> notes(File dir) throws Exception {
		List<Integer> notes = new ArrayList<Integer>();
		for (int[] sound : played(dir)) {
			for (int i = 1; i < sound.length; i++) {
				notes.add(sound[i]);
			}
		}
		return notes;
	}
}
