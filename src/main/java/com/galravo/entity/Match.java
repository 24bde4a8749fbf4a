/*
 * Holds the board coordinates of one match, with a line flag that defaults to true and an
 * animation time field.
 */
package com.galravo.entity;

import java.util.ArrayList;

public class Match extends ArrayList<Coord> {
	private static final long 	serialVersionUID 	= 1L;
	private boolean 			_isLine 			= true;
	public	double				_animTime			= 0;

	public boolean isMatched(Coord square){
		for (Coord coord : this){
			if (coord.equals(square)){
				return true;
			}
		}
		return false;
	}
	
	public Coord getMidSquare(){
		if (this.size() > 0){
			// Returns the element at the middle index (size 4 gives index 2), or null when the
			// list is empty.
			return this.get(this.size()/2);
		}
		return null;
	}
	
	public void setLine(boolean isLine){
		_isLine = isLine;
	}
	
	public boolean isLine() {
		return _isLine;
	}
	
	public String toString(){
		String str = "Matches: ";
		
		for (int i = 0; i < this.size(); i++) {
			str += "(" + this.get(i).x + ", " + this.get(i).y + ")";
		}
		
		return str;
	}
}
