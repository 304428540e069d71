/*
 * Represents one fretted note placement, with 99 marking an unset fret, finger, string or note.
 * Natural ordering sorts by fret alone and STRING_COMPARATOR by string. Equality and hashing use
 * fret, finger, string and note, so nodes on the same fret can compare as 0 without being equal,
 * and priority and isBarre never count.
 */
package com.mimeza;

import java.util.Comparator;

public class FingersNode implements Comparable<FingersNode>{
	public FingersNode(){
		
	}
	public int fret = 99;
	public int finger = 99;
	public int string = 99;
	public int note = 99;
	public int priority = 0;
	public boolean isBarre = false;
	/**
	 * Copies every field, so the copy equals its source and can be changed on its own.
	 */
	public FingersNode(FingersNode another){
		this.fret = another.fret;
		this.finger = another.finger;
		this.string = another.string;
		this.note = another.note;
		this.priority = another.priority;
		this.isBarre = another.isBarre;
	}
	public void SetFinger(int f){
		finger = f;
	}
	@Override
	public int compareTo(FingersNode aThat) {
		if ( this == aThat ) return 0;

		if ( this.fret < aThat.fret ) return -1;
		if ( this.fret > aThat.fret ) return 1;
		return 0;
	}
	public static final Comparator<FingersNode> STRING_COMPARATOR = new Comparator<FingersNode>() {
		@Override
		public int compare(FingersNode arg0, FingersNode arg1) {
			if ( arg0 == arg1 ) return 0;
			
			if ( arg0.string < arg1.string ) return -1;
			if ( arg0.string > arg1.string ) return 1;
			
			return 0;
		}
	};
	@Override
	public boolean equals(Object aThat) {
		//check for reference equality
		if ( this == aThat ) return true;

		//type check and cast
		if ( !(aThat instanceof FingersNode) ) return false;
		FingersNode that = (FingersNode)aThat;
	  
		//now a proper field-by-field evaluation can be made
		return 
				(this.fret == that.fret) &&
				(this.finger ==that.finger)&&
				(this.string ==that.string)&&
				(this.note ==that.note);
	}
	@Override
	public int hashCode(){
		// Folds each field in as result = 37 * result + field. With all four fields at 99:
		// 23*37+99 = 950, then 35,249, then 1,304,312, then 48,259,643.
		int result = SEED;
		//collect the contributions of various fields
		result = hash( result, this.fret );
		result = hash( result, this.finger);
		result = hash( result, this.string );
		result = hash( result, this.note );
		return result;
	}          

	private static final int fODD_PRIME_NUMBER = 37;
	private static final int fSEED = 23;

	private static int hash( int aSeed, int aInt ) {
		return firstTerm(aSeed) + aInt;
	}

	private static int firstTerm( int aSeed ){
		return fODD_PRIME_NUMBER * aSeed;
	}
	public static final int SEED = fSEED;
}
