/*
 * Holds one chord fingering as a list of FingersNode entries and answers queries over it by linear
 * scans: whether a string is used, whether a fingered note is present, and how many nodes share a
 * fret.
 */
package com.mimeza;

import java.util.ArrayList;
import java.util.List;

public class Variations {
	public List<FingersNode> variation;
	
	public Variations(){
		variation = new ArrayList<FingersNode>();
	}

	public void AddNode(FingersNode node) {
		variation.add(node);
		
	}

	public boolean Contains(FingersNode node) {
		return variation.contains(node);
	}

	public boolean CheckIsStringFull(int string) {
		boolean isFull = false;
		for (int i = 0; i < variation.size(); i++){
			if (variation.get(i).string == string)
			{
				isFull = true;
				break;
			}
		}
		return isFull;
	}

	/**
	 * Nodes whose finger equals 99 are skipped, so only the other nodes count as holding the note.
	 */
	public boolean CheckContainsCriticalNotes(int note) {
		boolean b = false;
		for (int i = 0; i < variation.size(); i++){
			if (variation.get(i).finger != 99 && variation.get(i).note == note)
			{
				b = true;
				break;
			}
		}
		return b;
	}

	public int FingersInSameFret(int fret) {
		int count = 0;
		for (int i = 0; i < variation.size(); i++){
			if (variation.get(i).fret == fret)
				count++;
		}
		return count;
	}

	/**
	 * Empties the list in place, so the same instance can be reused.
	 */
	public void Remove() {
		variation.clear();
	}

}
