package com.mimeza;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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

	/** {program, notes...} of each started player's file in dir. */
	static List<int[]> played(File dir) throws Exception {
		List<int[]> result = new ArrayList<int[]>();
		for (File file : startedFiles(dir)) {
			byte[] midi = Files.readAllBytes(file.toPath());
			List<Integer> events = new ArrayList<Integer>();
			events.add(-1);
			// The track starts after the 14-byte header and the 8-byte track header.
			for (int i = 22; i < midi.length - 1; i++) {
				int status = midi[i] & 0xFF;
				if (status == 0xC0 && events.get(0) == -1) {
					events.set(0, midi[++i] & 0xFF);
				} else if (status == 0x90) {
					events.add(midi[++i] & 0xFF);
					i++;
				}
			}
			int[] sound = new int[events.size()];
			for (int i = 0; i < sound.length; i++) {
				sound[i] = events.get(i);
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
