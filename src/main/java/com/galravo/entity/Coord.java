package com.galravo.entity;

/**
 * A board cell: x is the column, y the row counted from the top.
 */
public class Coord {
	public int x;
	public int y;

	public Coord() {
	}

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Coord(Coord other) {
		this(other.x, other.y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Coord)) {
			return false;
		}
		Coord c = (Coord) o;
		return x == c.x && y == c.y;
	}

	@Override
	public int hashCode() {
		return x * 31 + y;
	}
}
