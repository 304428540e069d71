/*
 * Caches the child views of a row in a SparseArray stored as the row's tag, so findViewById runs
 * once per id.
 */
package com.mimeza;

import android.util.SparseArray;
import android.view.View;

/**
 * A Holder wrapper for the Android convertView pattern's ViewHolder.
 * 
 * @see ArrayAdapter#getView(int, View, ViewGroup)
 */
public class ViewHolder {
  @SuppressWarnings("unchecked")
  /**
   * Cache View items only once.
   * @param view
   * @param id The id of the view to fetch and cache.
   * @return The View both cached and returned.
   */
  
	public static  <T extends View> T get(View view, int id) {		
		// Assumes the tag is unset or already this cache; any other tag object fails the cast.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(); 
	    if (viewHolder == null){
	        viewHolder = new SparseArray<View>();
	        view.setTag(viewHolder);                               
	    }               
	    
	    View childView = viewHolder.get(id); 
	    // A missing id caches null, so the lookup repeats on later calls.
	    if (childView == null){
	        childView = view.findViewById(id);
	        viewHolder.put(id, childView);
	    }                

	    // Unchecked cast: the caller's declared type must match the real view class.
	    return (T) childView;
	    
  }
}
