/*
 * Holds one chord: its position, name, a found flag, per-finger maps, and maps of notes and tones
 * keyed by int.
 */
package com.mimeza;

import android.util.SparseIntArray;

public class Chord {
	int position;
	String name;
	public boolean found=false;
	SparseIntArray f0=new SparseIntArray();
	SparseIntArray f1=new SparseIntArray();
	SparseIntArray f2=new SparseIntArray();
	SparseIntArray f3=new SparseIntArray();
	SparseIntArray f4=new SparseIntArray();
	SparseIntArray fm=new SparseIntArray();
	int fing0;
	int fing1;
	int fing2;
	int fing3;
	int fing4;
	public SparseIntArray notes=new SparseIntArray();
	public SparseIntArray tones=new SparseIntArray();
	public void SetPosition(int pos){
		position = pos;
	}
	public void SetName(String n){
		name = n;
	}
	public void AddtoNotes(int s,int k){
		notes.put(s,k);

	}
	public void AddtoTones(int f,int tone){
		tones.put(f,tone);
	}

	public void SetFinger0(SparseIntArray l){
		f0 = l;
		// Append each value of the finger list to the end of notes
		for (int i =0;i <l.size(); i++){

			// The key is the current size, so values are appended only while the keys of notes run
			// 0..size-1; with a gap, put overwrites an existing key.
			this.notes.put(this.notes.size(),l.valueAt(i));

		}
	}
	public void SetFinger1(SparseIntArray l){
		f1 = l;
	}

	public void SetFinger2(SparseIntArray l){
		f2 = l;
	}
	public void SetFinger3(SparseIntArray l){
		f3 = l;
	}

	public void SetFinger4(SparseIntArray l){
		f4 = l;
	}

	public void SetFingerM(SparseIntArray l){
		fm = l;
	}

}
