/*
 * Builds a Standard MIDI File in memory and writes it to disk, for a single note, a chord, a run
 * of notes or a metronome click track. Each public start method first resets the shared track
 * buffer, then calls one private generator that appends delta-time and event bytes through
 * sendLength and sendByte. It then writes the header chunk, one track chunk sized from that
 * buffer, and a closing end-of-track event. setDirecyory and addNotes must be called before start
 * when their values matter, because the generators and file writer read those fields.
 */
package com.mimeza;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MidiMaker {

	/**
	 * MIDI status bytes stored as signed Java bytes, so -112 is the unsigned byte 0x90 and -64 is
	 * 0xC0; the low four bits of a status byte select the channel.
	 */
	private final byte NoteOnDrum = -103;
	private final byte NoteOn = -112;
	private final byte NoteOffDrum = -119;
	private final byte NoteOff = -128;
	private final byte Program = -64;

	private String directory;
	/**
	 * Ticks per quarter note, written into the header's division field; every delta time below
	 * counts these ticks, so 480 ticks is one beat.
	 */
	private final int tpq = 480;
	private final int tpqMetronome = 480;
	private int type;
	private ByteArrayOutputStream track;
	private final byte defaultVolume = 100;
	private static final int SCALE_DURATION_METRONOME = 1; // длительность
															// каждого удара
															// метронома
	private static final int SCALE_DURATION = 2; // длительность каждой ноты в
													// гамме
	static final int[] tempoEvent = { 0x00, 0xFF, 0x51, 0x03, 0x0F, 0x42, 0x40 };
	/**
	 * Starts as an empty list, so a scale built before addNotes holds only the program change.
	 */
	private List<Long> notes = new ArrayList<Long>();

	/**
	 * Устанавливает тип файла
	 * 
	 * @param type
	 *            - тип файла
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Устанавливает директорию для сохранения файла
	 * 
	 * @param dr
	 *            - директория
	 */
	public void setDirecyory(String dr) {
		directory = dr;
	}

	/**
	 * Задаёт ноты, которые будут записаны в файл при построении гаммы
	 * 
	 * @param notes
	 *            - список нот
	 */
	public void addNotes(List<Long> notes) {
		// Keeps the caller's list object itself, so changes the caller makes to it before start
		// show up in the file.
		this.notes = notes;
	}

	/**
	 * Сохраняет MIDI-файл в заданную директорию
	 * 
	 * @param filename
	 *            - имя файла
	 * @param type
	 *            - тип файла: 1 - аккорд, 2 - гамма
	 * @return - true, в случае успешного сохранения
	 */
	public boolean start(String filename, long note, int type) {
		// A fresh buffer per call keeps events from an earlier file out of this one. Type 1 writes
		// the single note, type 2 writes the stored scale and ignores note, and any other type
		// leaves the track with no note events.
		track = new ByteArrayOutputStream();
		switch (type) {
		case 1:
			play_chord(note);
			break;

		case 2:
			play_scale();
			break;
		}

		// When directory was never set it is null, and java.io.File then resolves the name alone
		// against the working directory.
		File midiFile = new File(directory, filename + ".mid");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
				midiFile))) {
			out.writeBytes("MThd");
			// writeInt(1) fills two 16-bit fields at once: format 0 and a track count of 1.
			out.writeInt(6);
			out.writeInt(1);
			out.writeShort(tpq);
			out.writeBytes("MTrk");
			// The +4 counts the four bytes 00 FF 2F 00 written after the events, an end-of-track
			// meta event with its own zero delta.
			out.writeInt(track.size() + 4);
			out.write(track.toByteArray());
			out.writeInt(0x00FF2F00);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Начало процесса сохранения MIDI
	 * 
	 * @param filename
	 *            - имя файла
	 * @param instrument
	 *            - тембр инструмента
	 * @param type
	 *            - тип файла: 1 - аккорд, 2 - гамма
	 * @return - true в случае успешного сохранения
	 */
	public boolean start(String filename, long note, int type, int instrument) {
		// Same flow as the three-argument start, but a chord takes its program number from
		// instrument; the scale branch still uses its fixed program.
		track = new ByteArrayOutputStream();
		switch (type) {
		case 1:
			play_chord(note, instrument);
			break;

		case 2:
			play_scale();
			break;
		}

		File midiFile = new File(directory, filename + ".mid");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
				midiFile))) {
			out.writeBytes("MThd");
			out.writeInt(6);
			out.writeInt(1);
			out.writeShort(tpq);
			out.writeBytes("MTrk");
			out.writeInt(track.size() + 4);
			out.write(track.toByteArray());
			out.writeInt(0x00FF2F00);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Начало процесса сохранения MIDI
	 * 
	 * @param filename
	 *            - имя файла
	 * @param instrument
	 *            - тембр инструмента
	 * @return - true в случае успешного сохранения
	 */
	public boolean startArpegio(String filename, List<Long> note, int type,
			int instrument) {
		track = new ByteArrayOutputStream();
		// Notes in the given list play one after another, with the last held twice as long.
		play_scale(note, instrument);

		File midiFile = new File(directory, filename + ".mid");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
				midiFile))) {
			out.writeBytes("MThd");
			out.writeInt(6);
			out.writeInt(1);
			out.writeShort(tpq);
			out.writeBytes("MTrk");
			out.writeInt(track.size() + 4);
			out.write(track.toByteArray());
			out.writeInt(0x00FF2F00);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Начало процесса сохранения MIDI
	 * 
	 * @param filename
	 *            - имя файла
	 * @param instrument
	 *            - тембр инструмента
	 * @return - true в случае успешного сохранения
	 */
	public boolean startChord(String filename, List<Long> note, int type,
			int instrument) {
		track = new ByteArrayOutputStream();
		// Every note in the list starts on the same tick, so they sound together.
		play_chord(note, instrument);

		File midiFile = new File(directory, filename + ".mid");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
				midiFile))) {
			out.writeBytes("MThd");
			out.writeInt(6);
			out.writeInt(1);
			out.writeShort(tpq);
			out.writeBytes("MTrk");
			out.writeInt(track.size() + 4);
			out.write(track.toByteArray());
			out.writeInt(0x00FF2F00);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Начало процесса сохранения MIDI
	 * 
	 * @param filename
	 *            - имя файла
	 * @param bpm
	 *            - bpm
	 * @return - true в случае успешного сохранения
	 */
	public boolean startMetronome(String filename, int bpm) {
		track = new ByteArrayOutputStream();
		// Runs before the try, so a bpm of 0 throws ArithmeticException from the tempo division
		// instead of returning false.
		generate_metronome(bpm);

		File midiFile = new File(directory, filename + ".mid");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
				midiFile))) {
			out.writeBytes("MThd");
			out.writeInt(6);
			out.writeInt(1);
			// Division for the metronome file; every beat below is measured in these ticks.
			out.writeShort(tpqMetronome);
			out.writeBytes("MTrk");
			out.writeInt(track.size() + 4);
			out.write(track.toByteArray());
			out.writeInt(0x00FF2F00);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Shifts a note number by one octave, which is 12 semitones.
	 */
	static int low(int x) {
		return x - 12;
	}

	static int high(int x) {
		return x + 12;
	}

	/**
	 * Shifts by one semitone. The pre-decrement only changes the local copy, so the caller's value
	 * is untouched.
	 */
	static int flat(int x) {
		return --x;
	}

	static int sharp(int x) {
		return ++x;
	}

	/**
	 * Keeps only the low 8 bits of each int.
	 */
	protected static byte[] intArrayToByteArray(int[] intarray) {
		int ARRAY_LENGTH = intarray.length;
		byte byteout[] = new byte[ARRAY_LENGTH];
		for (int i = 0; i < ARRAY_LENGTH; i++) {
			byteout[i] = (byte) intarray[i];
		}
		return byteout;
	}

	/**
	 * Program 24 is selected at delta 0. The note then sounds for 2 * 480 = 960 ticks, which
	 * sendLength encodes as 0x87 0x40.
	 */
	private void play_chord(long note) {
		sendLength(0);
		sendByte(Program);
		sendByte((byte) 24); // Acoustic Guitar (nylon)
		sendLength(0);
		sendByte(NoteOn);
		sendByte((byte) note);
		sendByte(defaultVolume);
		sendLength(2 * tpq);
		sendByte(NoteOff);
		sendByte((byte) note);
		sendByte(defaultVolume);
	}

	private void play_chord(long note, int instrumentCode) {
		sendLength(0);
		sendByte(Program);
		sendByte((byte) instrumentCode);
		sendLength(0);
		sendByte(NoteOn);
		sendByte((byte) note);
		sendByte(defaultVolume);
		sendLength(2 * tpq);
		sendByte(NoteOff);
		sendByte((byte) note);
		sendByte(defaultVolume);
	}

	/**
	 * Each note lasts 2 * 480 / 4 = 240 ticks and the last one lasts 480. Notes are written
	 * unchanged, unlike the no-argument play_scale.
	 */
	private void play_scale(List<Long> notes, int instrumentCode) {
		sendLength(0);
		sendByte(Program);
		sendByte((byte) instrumentCode);

		for (int i = 0; i < notes.size(); i++) {
			int duration = SCALE_DURATION * tpq / 4;

			if (i == (notes.size() - 1)) {
				duration = duration * 2;
			}

			long currentNote = notes.get(i).longValue();

			sendLength(0);
			sendByte(NoteOn);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);
			sendLength(duration);
			sendByte(NoteOff);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);
		}
	}

	/**
	 * Every NoteOn carries delta 0, so all notes start together. The second loop then writes one
	 * NoteOff per note in list order, the first after tpq ticks and the rest with it.
	 */
	private void play_chord(List<Long> notes, int instrumentCode) {
		sendLength(0);
		sendByte(Program);
		sendByte((byte) instrumentCode);
		for (int i = 0; i < notes.size(); i++) {
			long currentNote = notes.get(i).longValue();
			sendLength(0);
			sendByte(NoteOn);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);

		}
		for (int i = 0; i < notes.size(); i++) {
			long currentNote = notes.get(i).longValue();
			sendLength(i == 0 ? tpq : 0);
			sendByte(NoteOff);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);
		}
	}

	/**
	 * Each stored value is raised by 40 before it is written; for example, 0 becomes note 40 and
	 * 12 becomes 52. Every note gets 240 ticks.
	 */
	private void play_scale() {
		sendLength(0);
		sendByte(Program);
		sendByte((byte) 25); // Acoustic Guitar (steel)

		for (int i = 0; i < notes.size(); i++) {
			int duration = SCALE_DURATION * tpq / 4;
			long currentNote = notes.get(i).longValue();
			currentNote = currentNote + 40;
			sendLength(0);
			sendByte(NoteOn);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);
			sendLength(duration);
			sendByte(NoteOff);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);
		}
	}

	/**
	 * Writes a tempo meta event at delta 0, selects program 1, then writes 5000 beats on the
	 * status held in NoteOnDrum.
	 */
	private void generate_metronome(int bpm) {
		// мета-событие темпа (FF 51 03)
		sendByte((byte) 0x00);
		sendByte((byte) 0xff);
		sendByte((byte) 0x51);
		sendByte((byte) 3);

		// Tempo is microseconds per quarter note. At 120 bpm, 60000000 / 120 = 500000 = 0x07A120,
		// sent as 07 A1 20. intToBytes always returns exactly 3 bytes, so the declared length 3
		// holds. Values of 2^24 or more, which happen when bpm is below 4, lose their high bits.
		byte[] tempo = intToBytes(60000000 / bpm, 3);
		for (int i = 0; i < tempo.length; i++) {
			sendByte(tempo[i]);
		}

		sendLength(0);
		sendByte(Program);
		sendByte((byte) 1);
		int iter = 0;
		// iter cycles 1, 2, 3, 4 and resets to 0 on 4. Tracing it gives notes 37, 56, 56, 56
		// repeating, so note 37 falls on every fourth beat, starting with the first.
		for (int i = 0; i < 5000; i++) {

			long currentNote = 37;
			if (++iter > 1) {
				currentNote = 56;
			}
			;
			if (iter > 3) {
				currentNote = 56;
				iter = 0;
			}

			sendLength(0);
			sendByte(NoteOnDrum);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);
			// One beat is 1 * 480 ticks, one quarter note at the tempo above.
			sendLength(SCALE_DURATION_METRONOME * tpqMetronome);

			sendByte(NoteOffDrum);
			sendByte((byte) currentNote);

			sendLength(0 * tpqMetronome);

		}
	}

	/**
	 * Same as play_scale(), including the +40 offset, but with the program chosen by the caller.
	 */
	private void play_scale(int instrumentCode) {
		sendLength(0);
		sendByte(Program);
		sendByte((byte) instrumentCode);

		for (int i = 0; i < notes.size(); i++) {
			int duration = SCALE_DURATION * tpq / 4;
			long currentNote = notes.get(i).longValue();
			currentNote = currentNote + 40;
			sendLength(0);
			sendByte(NoteOn);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);
			sendLength(duration);
			sendByte(NoteOff);
			sendByte((byte) currentNote);
			sendByte(defaultVolume);
		}
	}

	/**
	 * Splits a delta time into 7-bit groups, high group first; every group except the last has bit
	 * 7 set to mark that more follow. Example: 960 gives 128 + 960 / 128 = 135 (0x87), then 960 %
	 * 128 = 64 (0x40).
	 */
	private void sendLength(int x) {
		if (x >= 2097152) {
			sendByte((byte) (128 + x / 2097152));
			x = x % 2097152;
		}
		if (x >= 16384) {
			sendByte((byte) (128 + x / 16384));
			x = x % 16384;
		}
		if (x >= 128) {
			sendByte((byte) (128 + x / 128));
			x = x % 128;
		}
		sendByte((byte) x);
	}

	/**
	 * Fills the buffer big-endian, from the last index back. It stops once the remaining value is
	 * zero, so unused leading bytes stay 0; 0x000102 with numbytes 3 gives 00 01 02. A negative
	 * val never shifts to zero, so all numbytes slots are filled.
	 */
	public static byte[] intToBytes(int val, int numbytes) {

		byte[] buf = new byte[numbytes];
		int[] ibuf = new int[numbytes];
		int i = 0;
		while (i < numbytes) {
			ibuf[i] = val & 0xff;
			buf[numbytes - i - 1] = (byte) ibuf[i];
			val = val >> 8;
			if (val == 0)
				break;
			i++;
		}
		return buf;
	}

	/**
	 * ByteArrayOutputStream.write stores the low 8 bits, so the signed byte lands as its unsigned
	 * pattern.
	 */
	private void sendByte(byte b) {
		track.write(b);
	}

	/**
	 * Note numbers with middle C at 60. Steps between letters follow 2, 2, 1, 2, 2, 2, 1, so each
	 * octave spans 12.
	 */
	final int noteC3 = 48;
	final int noteD3 = 50;
	final int noteE3 = 52;
	final int noteF3 = 53;
	final int noteG3 = 55;
	final int noteA3 = 57;
	final int noteB3 = 59;
	final int noteC4 = 60;
	final int noteD4 = 62;
	final int noteE4 = 64;
	final int noteF4 = 65;
	final int noteG4 = 67;
	final int noteA4 = 69;
	final int noteB4 = 71;
	final int noteC5 = 72;
	final int noteD5 = 74;
	final int noteE5 = 76;
	final int noteF5 = 77;
	final int noteG5 = 79;
	final int noteA5 = 81;
	final int noteB5 = 83;
	final int noteC6 = 84;
	final int rest = 0;
}
