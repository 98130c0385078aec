/*
 * A list of Infarmed items with lookups by id, filtering by alert type, read marking and neighbour
 * navigation in the current list order. getOrderByDate sorts the list itself newest first, so
 * later next and previous lookups follow that order.
 */
package com.elririo.common.news.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * List to store INFARMED feed news
 */
public class InfarmedList extends ArrayList<Infarmed> {

	private static final long serialVersionUID = 2094456356328931352L;

	public InfarmedList(){
		super();
	}
	
	public ArrayList<Infarmed> getAlertsByType(InfarmedAlertEnumerator alertType){
		ArrayList<Infarmed> clild = new ArrayList<Infarmed>(); 
		for(Infarmed infarmed : this){
			// Matches only items whose alert type is exactly the given constant; news have none.
			if(infarmed.getAlertType() == alertType){
				clild.add(infarmed);
			}
		}
		return clild;
	}
	
	/**
	 * Sorts this list in place by date and reverses it to newest first, then starts a new group
	 * whenever the month or year changes. Items in March, March and February of one year give
	 * [[March, March], [February]].
	 */
	public ArrayList<ArrayList<Infarmed>> getOrderByDate(){
		ArrayList<ArrayList<Infarmed>> parent = new ArrayList<ArrayList<Infarmed>>(); 
		ArrayList<Infarmed> clild = new ArrayList<Infarmed>(); 
		Collections.sort(this, new Comparator<Infarmed>() {
			public int compare(Infarmed object1, Infarmed object2) {
				return object1.getDate().compareTo(object2.getDate());
			}
		});
		Collections.reverse(this);
		// -1 matches no calendar month, so the first item always opens a group.
		int oldMonth = -1;
		int oldYear = -1;
		for(Infarmed infarmed : this ){
			Date infarmDate = infarmed.getDate();
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(infarmDate);
			
			int month = cal.get(Calendar.MONTH);
			int year = cal.get(Calendar.YEAR);
			
			if(month != oldMonth || year != oldYear){
				clild = new ArrayList<Infarmed>();
				parent.add(clild);
				clild.add(infarmed);
				oldMonth = cal.get(Calendar.MONTH);
				oldYear = cal.get(Calendar.YEAR);
			}else{
				clild.add(infarmed);
			}
		}		
		
		return parent;
	}

	public void markNewsAsRead(List<Long> ids) {
		for(Infarmed infarmed : this){
			if(ids.contains(infarmed.getId()))
				infarmed.setUnread(false);
		}
		
	}
	
	public Infarmed getById(long id){
		for(Infarmed infarmed : this){
			if(infarmed.getId() == id)
				return infarmed;
		}
		return null;
	}

	/**
	 * Returns the item after the first one with the given id, or null if the id is absent or
	 * belongs to the last item.
	 */
	public Infarmed getNextNews(long id) {
		boolean found = false;
		for(Infarmed infarmed : this){
			if(found)
				return infarmed;
			else if(infarmed.getId() == id)
				found = true;
		}
		return null;
	}

	/**
	 * Returns the item before the matching id, or null when the match is first or missing.
	 */
	public Infarmed getPreviousNews(long id) {
		Infarmed prev = null;
		for(Infarmed infarmed : this){
			if(infarmed.getId() == id)
				return prev;
			prev = infarmed;
		}
		return null;
	}	
}
