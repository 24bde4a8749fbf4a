package com.galravo.entity;

import java.util.ArrayList;

/**
 * Several matches found on the board at once.
 */
public class MultipleMatch extends ArrayList<Match> {
	private static final long serialVersionUID = 1L;

	public boolean isMatched(Coord square) {
		for (Match match : this) {
			if (match.isMatched(square)) {
				return true;
			}
		}
		return false;
	}
}
