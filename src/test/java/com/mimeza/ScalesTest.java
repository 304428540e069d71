/*
 * Checks Scales.getScale: a scale lists twelve notes rising by semitone in sharp spelling, each
 * flat root gives the same list as its sharp twin, and the X entry for a muted string matches none
 * of them.
 */
package com.mimeza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ScalesTest {

	@Test
	public void scalesRiseBySemitoneInSharpSpellingAndFlatRootsMatchTheirSharpTwins() {
		Scales scales = new Scales();
		assertArrayEquals(new String[] { "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#" },
				scales.getScale("A"));
		// Ab and G# are one pitch, so both must give the same sharp-spelled list.
		assertArrayEquals(scales.getScale("G#"), scales.getScale("Ab"));
		assertArrayEquals(scales.getScale("A#"), scales.getScale("Bb"));
		assertArrayEquals(scales.getScale("C#"), scales.getScale("Db"));
		assertArrayEquals(scales.getScale("D#"), scales.getScale("Eb"));
		assertArrayEquals(scales.getScale("F#"), scales.getScale("Gb"));
		// Chords compares notes with ==, so every scale holds the same String objects.
		assertSame(scales.getScale("A")[3], scales.getScale("C")[0]);
	}

	@Test
	public void aMutedStringGivesTwelveEntriesThatMatchNoNote() {
		CharSequence[] muted = new Scales().getScale("X");
		assertEquals(12, muted.length);
		// C's scale holds all twelve note names, so every name is tested against every muted
		// entry.
		for (CharSequence note : new Scales().getScale("C")) {
			for (CharSequence m : muted) {
				assertEquals(false, note.equals(m));
			}
		}
	}
}
