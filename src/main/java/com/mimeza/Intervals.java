/*
 * Holds an interval as a list of note values and splits it into critical and optional notes. The
 * constructor copies all of them into critical, and AddOptionalNote moves one across.
 */
package com.mimeza;

import java.util.ArrayList;
import java.util.List;

public class Intervals {
	
	private List<Integer> mOptionalNotes = new ArrayList<Integer>();
	private List<Integer> mCriticalNotes = new ArrayList<Integer>();
	private List<Integer> mInterval;
	
	public Intervals(List<Integer> interval){
		mInterval = interval;
		mCriticalNotes.addAll(interval);

	}
	
	public void AddOptionalNote(int nt){
		mOptionalNotes.add(nt);
		// Integer.valueOf makes remove delete the first equal element rather than the element at
		// that index.
		mCriticalNotes.remove(Integer.valueOf(nt));
	}
	
	public List<Integer> GetOptionalNotes(int n){
		return mOptionalNotes;
	}
	
	public List<Integer> GetInterval(){
		return mInterval;
	}
	
	public List<Integer> GetCriticalNotes(){
		return mCriticalNotes;
	}
	
	public String GetTone(){
		return "";
	}

}
