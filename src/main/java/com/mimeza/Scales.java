/*
 * Gives the twelve notes of the chromatic scale that starts at a root, rising by semitone, in
 * sharp spelling: getScale("A") is A A# B C C# D D# E F F# G G#. Flat roots (Ab Bb Db Eb Gb) give
 * the scale of their sharp twin. Every array holds the same String constants, so callers may
 * compare notes with ==. A muted string ("X") or an unknown root gives twelve "X" entries, which
 * match no note.
 */
package com.mimeza;

public class Scales {

    private static final String[] NOTES = {"A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#"};
    private static final String[] FLATS = {"", "Bb", "", "", "Db", "", "Eb", "", "", "Gb", "", "Ab"};
    private static final String MUTED = "X";

    public CharSequence[] getScale(String note) {
        CharSequence[] scale = new CharSequence[12];
        int start = -1;
        for (int i = 0; i < 12 && note != null; i++) {
            if (NOTES[i].equals(note) || (note.length() > 0 && FLATS[i].equals(note))) {
                start = i;
                break;
            }
        }
        for (int i = 0; i < 12; i++) {
            scale[i] = start < 0 ? MUTED : NOTES[(start + i) % 12];
        }
        return scale;
    }
}
