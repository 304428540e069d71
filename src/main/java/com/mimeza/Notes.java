/*
 * Maps an integer code to a note name from C to B using a fixed lookup. Out-of-range input is
 * folded into 0 to 186 first, and codes with no listed match give an empty string.
 */
package com.mimeza;

public class Notes {

    private static final String C = "C";
    private static final String Cs = "C#";
    private static final String D = "D";
    private static final String Ds = "D#";
    private static final String E = "E";
    private static final String F = "F";
    private static final String Fs = "F#";
    private static final String G = "G";
    private static final String Gs = "G#";
    private static final String A = "A";
    private static final String As = "A#";
    private static final String B = "B";

    /**
     * Codes above 186 are repeatedly replaced by their distance from 120 until they fall in range.
     * For example, 200 becomes 80, and 310 becomes 190 and then 70. Negative codes gain 120 until
     * they reach zero or more, so -5 becomes 115.
     */
    public String getNote(int note) {
        if (note > 186) {
            while(note > 186) {
                note = Math.abs(120 - note);
            }
        } else if (note < 0) {
            while(note < 0) {
                note += 120;
            }
        }
        // Each name is listed under nine or ten codes. Codes in range that appear in no case, such
        // as 0 or 7, fall through to the final return.
        switch (note) {//C, C#, D, D#, E, F, F#, G, G#, A, A#, B
            case 15: case 32: case 54: case 81: case 86: case 103: case 135: case 152: case 174: return C;
            case 25: case 42: case 64: case 91: case 96: case 113: case 145: case 162: case 184: return Cs;
            case 3: case 35: case 52: case 74: case 101: case 106: case 123: case 155: case 172: return D;
            case 13: case 45: case 62: case 84: case 111: case 116: case 133: case 165: case 182: return Ds;
            case 1: case 6: case 23: case 55: case 72: case 94: case 121: case 126: case 143: case 175: return E;
            case 11: case 16: case 33: case 65: case 82: case 104: case 131: case 136: case 153: case 185: return F;
            case 21: case 26: case 43: case 75: case 92: case 114: case 141: case 146: case 163: return Fs;
            case 4: case 31: case 36: case 53: case 85: case 102: case 124: case 151: case 156: case 173: return G;
            case 14: case 41: case 46: case 63: case 95: case 112: case 134: case 161: case 166: case 183: return Gs;
            case 2: case 24: case 51: case 56: case 73: case 105: case 122: case 144: case 171: case 176: return A;
            case 12: case 34: case 61: case 66: case 83: case 115: case 132: case 154: case 181: case 186: return As;
            case 5: case 22: case 44: case 71: case 76: case 93: case 125: case 142: case 164: return B;
        }
        return "";
    }
}
