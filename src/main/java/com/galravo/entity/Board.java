/*
 * Models the grid of a match-three level, indexed [column][row], where larger row numbers are
 * lower on the board. generate fills the grid from the level's row-major string matrix. It must
 * run before anything that reads squares or _lvInfo, because the grid cells start out null. After
 * removals, calcFallMovements moves pieces down, and fillSpace and calRandomFallBooster drop new
 * ones in from above. Each moved square records an mPath for animation until endAnimation clears
 * it. Match detection, hint search and the checkClear goal tests all read the same grid, while
 * listGift and nBooster limit how many boosters fall in.
 */
package com.galravo.entity;

import com.galravo.entity.LevelInfo.TargetMode;
import com.galravo.entity.Square.Booster;
import com.galravo.entity.Square.Type;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class Board {

	/**
	 * Types that count as ordinary pieces: the six numbered types plus icon_special, so runs of
	 * icon_special also match in check().
	 */
	private static List<Square.Type> _lstNormalType = Arrays.asList(Square.Type.Type1, Square.Type.Type2,
			Square.Type.Type3, Square.Type.Type4, Square.Type.Type5, Square.Type.Type6, Square.Type.icon_special);

	/**
	 * Arrays are allocated at this 9 by 9 default; the copy constructor also allocates with these
	 * values before copying the source's sizes.
	 */
	public int col = 9, row = 9;
	private Square[][] _squares;
	/**
	 * Filled by buildBlockSquare: true from the first isBlock square of a column down to the
	 * bottom.
	 */
	private boolean[][] _blockSquares;
	public LevelInfo _lvInfo;
	/**
	 * Snapshots taken in generate before the grid scan: nCellTypeRemain is nTargetCellType minus
	 * nTargetCellIce2, and nChainTarget is how many chains generateChainLevel places at random.
	 */
	int nCellTypeRemain, nChainTarget;

	private int nFallFromRow = 0;

	/**
	 * Field initializers run first, so listGift exists here; the loop sets all seven gift slots to
	 * 1 and nBooster to 7, keeping nBooster equal to the slot sum.
	 */
	public Board() {
		_squares = new Square[col][row];
		_blockSquares = new boolean[col][row];

		for (int i = 0; i < 7; i++) {
			listGift.add(1);
			nBooster++;
		}
	}

	/**
	 * Deep-copies each square so trial swaps on the copy leave this board untouched, but shares
	 * the same _blockSquares array and level info. The copy starts with an empty gift list and
	 * nBooster 0.
	 */
	public Board(Board other) {
		_squares = new Square[col][row];
		for (int i = 0; i < col; i++)
			for (int j = 0; j < row; j++) {
				_squares[i][j] = new Square(other._squares[i][j]);

			}
		// row and col are copied only after the loop, so the loop walks the default 9 by 9 size.
		row = other.row;
		col = other.col;
		_lvInfo = other._lvInfo;
		nFallFromRow = other.nFallFromRow;
		_blockSquares = other._blockSquares;
	}

	/**
	 * Work queue for the flood fill in check(Coord); capacity 100 exceeds the 81 cells of a 9 by 9
	 * grid, and a cell is marked isProccess before it is queued, so no cell is queued twice per
	 * fill.
	 */
	ArrayBlockingQueue<Coord> floodQueue = new ArrayBlockingQueue<Coord>(100);
	/**
	 * Read pairwise with neighborDy as the four orthogonal neighbours: up (y-1), down (y+1),
	 * right, left.
	 */
	int[] neighborDx = { 0, 0, 1, -1 };
	int[] neighborDy = { -1, 1, 0, 0 };

	/**
	 * Get block at given column and row
	 * 
	 * @param x
	 *            column index of block
	 * @param y
	 *            row index of block
	 * @return the block, or null when the position is outside the board
	 */
	public Square getSquare(int x, int y) {
		if (x < 0 || x >= col || y < 0 || y >= row) {
			return null;
		} else
			return _squares[x][y];
	}

	public Square[][] getSquares() {
		return _squares;
	}

	/**
	 * Swap a pair of block
	 * 
	 * @param col1
	 *            first block's column
	 * @param row1
	 *            first block's row
	 * @param col2
	 *            second block's column
	 * @param row2
	 *            second block's row
	 */
	public void swap(int col1, int row1, int col2, int row2) {
		_squares[col1][row1].swap(_squares[col2][row2]);
	}

	/**
	 * Remove a block at given column and row.
	 * 
	 * @param col1
	 *            block's column
	 * @param row1
	 *            block's row
	 */
	public void del(int col1, int row1) {

		// Collect counters on the level info are raised first, while the square still holds the
		// piece being removed.
		if (_squares[col1][row1].equals(Square.Type.CookieStar)) {
			_lvInfo.nCollectStar++;
		} else if (_squares[col1][row1].equals(Square.Type.fall1)) {
			_lvInfo.nCollectFall1++;
		} else if (_squares[col1][row1].equals(Square.Type.fall2)) {
			_lvInfo.nCollectFall2++;
		}

		_squares[col1][row1].del();
	}

	/**
	 * Seven remaining counts: slot 0 yields a coin, slots 1 to 4 Boom, ThunderH, ThunderV and
	 * Hammer, slot 5 a gift and slot 6 a color piece, as chosen in randomBoosterForCell; nBooster
	 * tracks their total.
	 */
	private ArrayList<Integer> listGift = new ArrayList<Integer>(7);
	private int nBooster = 0;

	/**
	 * Generate the board from the level information
	 * 
	 * @param levelInformation
	 */
	public void generate(LevelInfo levelInformation, boolean isPro) {

		_lvInfo = levelInformation;
		// More piece types raise the coin slot: nType 3, 4 and 5 set slot 0 to 2, 3 and 4, and
		// nBooster grows by the same amount over the starting 1. Example: nType 4 gives
		// [3,1,1,1,1,1,1] and nBooster 9.
		if (levelInformation.nType == 4) {
			listGift.set(0, 3);
			nBooster += 2;
		} else if (levelInformation.nType == 5) {
			listGift.set(0, 4);
			nBooster += 3;
		} else if (levelInformation.nType == 3) {
			listGift.set(0, 2);
			nBooster += 1;
		}
		// Action levels get a second gift in slot 5, again keeping nBooster equal to the slot sum.
		if (levelInformation.mode == LevelInfo.TargetMode.Action) {
			listGift.set(5, 2);
			nBooster += 1;
		}

		// Remaining counters restart from their targets; nTargetKill2 is rebuilt from zero by the
		// scan below.
		levelInformation.nRemainStar = levelInformation.nTargetStar;
		levelInformation.nRemainFall1 = levelInformation.nTargetFall1;
		levelInformation.nRemainFall2 = levelInformation.nTargetFall2;
		levelInformation.nRemainKill = levelInformation.nTargetKill;
		levelInformation.nTargetKill2 = 0;
		// Read before the scan, which later adds cell-type levels to nTargetCellType and, in Block
		// mode, chain levels to nTargetChain; those additions do not reach these two fields.
		nCellTypeRemain = levelInformation.nTargetCellType - levelInformation.nTargetCellIce2;
		nChainTarget = levelInformation.nTargetChain;

		// Method-local and never reset, so a Fall level gets at most one fall piece from the
		// random fill in this scan.
		boolean isHasFall = false;

		for (int j = 0; j <= row - 1; j++) {
			for (int i = 0; i < col; i++) {
				// Entries are read [row][column] while squares are stored [column][row]; the first
				// two characters give the type number, and 0 means a random type from 1 to nType.
				int numberOfType = Integer.parseInt(_lvInfo.matrix[j][i].substring(0, 2));
				if (numberOfType == 0) {
					numberOfType = MathUtils.random(1, _lvInfo.nType);// random

					if (this._lvInfo.playMode == LevelInfo.PlayMode.Fall && !isHasFall) {
						// fill fall
						if (!isHasFall && levelInformation.nRemainFall1 > 0) {
							// fall1 appears with a 1 in 4 chance or in columns 6 and up, except on
							// level 5, and is forced at column 2 of row 0 if that cell is random
							// and none has been placed yet.
							if (((MathUtils.random(1, 4) == 2 || i >= 6) && levelInformation.level != 5)
									|| (j == 0 && i == 2)) {
								levelInformation.nRemainFall1--;
								numberOfType = Square.typeToNumber(Square.Type.fall1);
								isHasFall = true;
							}

						}
						// fall2 is tried only when no fall1 was placed, with the same chance rule
						// but no level exception.
						if (!isHasFall && levelInformation.nRemainFall2 > 0) {
							if (MathUtils.random(1, 4) == 2 || i >= 6) {
								levelInformation.nRemainFall2--;
								numberOfType = Square.typeToNumber(Square.Type.fall2);
								isHasFall = true;
							}
						}
					}

				}

				_squares[i][j] = new Square(Square.numToType(numberOfType));
				_squares[i][j]
						.assignCellType(Integer.parseInt("" + _lvInfo.matrix[j][i].charAt(2)));
				// Level 5 cells are left out of the cell-type target.
				if (_squares[i][j].cellTypeLevel > 0 && _squares[i][j].cellTypeLevel != 5) {
					levelInformation.nTargetCellType += _squares[i][j].cellTypeLevel;
				}

				if (_lvInfo.matrix[j][i].charAt(3) != '0') {

					_squares[i][j]
							.assignUpperType(Integer.parseInt("" + _lvInfo.matrix[j][i].charAt(3)));
				}
				if (this._lvInfo.playMode == LevelInfo.PlayMode.Block
						&& _squares[i][j].nChainLevel > 0) {
					levelInformation.nTargetChain += _squares[i][j].nChainLevel;
				}
				if (this._lvInfo.playMode == LevelInfo.PlayMode.Kill
						&& _squares[i][j].isMonster()) {
					levelInformation.nTargetKill2++;
				}

				// On KillBullet levels each normal cell gets a Bullet booster with a 1 in 5
				// chance; level 9 also forces one at column 1, row 3.
				if (this._lvInfo.playMode == LevelInfo.PlayMode.KillBullet
						&& Square.isNormalCell(_squares[i][j].getType())) {
					if (MathUtils.random(1, 5) == 2) {
						_squares[i][j].booster = Booster.Bullet;
					}

					if (levelInformation.level == 9 && (j == 3 && i == 1)) {
						_squares[i][j].booster = Booster.Bullet;
					}
				}
			}
		}
		// These passes need the whole grid. The block map is built last so it sees the final
		// isBlock flags.
		if (levelInformation.mode == TargetMode.Collect) {
			generateCellCollect();
		}
		if (levelInformation.mode == TargetMode.Challenge) {
			generateCookieMan();
		}
		if (_lvInfo.mode != TargetMode.Action)
			generateChainLevel();
		else
			generateBackplane();
		buildBlockSquare();
	}

	/**
	 * Gives cell-type level 1 to every non-Hole cell outside rows 2 to 6 and columns 2 to 6, a
	 * ring two cells deep on a 9 by 9 grid; e.g. (0,4) is marked while (3,3) is not.
	 */
	private void generateBackplane() {
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (_squares[j][i] != null && _squares[j][i].getType() != Type.Hole) {
					if (!(i > 1 && i < 7 && j > 1 && j < 7)) {
						_squares[j][i].cellTypeLevel = 1;
					}
				}
			}
		}
	}

	/**
	 * collect target
	 */
	private void generateCellCollect() {
		// Adds one to a slot for each square whose type is in lstCollectType, on top of the slot's
		// current value.
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (_squares[j][i] != null && _squares[j][i].getType() != Type.Hole) {
					int index = _lvInfo.lstCollectType.indexOf(_squares[j][i].getType());
					if (index >= 0) {
						_lvInfo.lstCollectTarget.set(index, _lvInfo.lstCollectTarget.get(index) + 1);
					}
				}
			}
		}

		// Scales and floors each slot; e.g. 20 matching pieces at 0.5 give a target of 10.
		for (int i = 0; i < _lvInfo.lstCollectTarget.size(); i++) {
			_lvInfo.lstCollectTarget.set(i, MathUtils.floor(_lvInfo.lstCollectTarget.get(i) * _lvInfo.percentCollect));
		}

	}

	// ----------------------------------------------
	// find empty
	// ----------------------------------------------

	public void calcFallMovements() {

		// Rows go from the second-lowest upward because the bottom row cannot fall, so lower
		// pieces settle before those above look for space.
		for (int i = 0; i < col; i++) {
			for (int j = row - 2; j >= 0; j--) {
				if (_squares[i][j].isCanFall()) {
					fallDownCell(i, j, j + 1);
				}
			}
		}
		buildPath();
	}

	/**
	 * Bounds follow the level height: by default rows 1 to 8 and columns 0 to 7, 9 rows use the
	 * full grid, and 7 rows use rows 1 to 7 and columns 1 to 7.
	 */
	public void fillSpace() {
		int startRow = 1;

		int startCol = 0;
		int endCol = 7;
		int endRow = 8;

		if (_lvInfo.nRow == 9) {
			startRow = 0;
			startCol = 0;
			endCol = 8;
			endRow = 8;
		} else if (_lvInfo.nRow == 7) {
			endCol = 7;
			startCol = 1;
			endRow = 7;
		}

		for (int i = startCol; i <= endCol; i++) {

			// Each empty top cell has a 1 in 4 chance of taking a booster; randomBoosterForCell
			// may leave it empty, and then the loop below fills it.
			if (MathUtils.random(1, 4) == 1 && _squares[i][startRow].isEmpty()) {
				randomBoosterForCell(i, startRow, startRow);
			}

		}
		// Each remaining empty cell gets a random normal type and a path from one row above
		// startRow to itself, so it is animated dropping in from above.
		for (int i = startCol; i <= endCol; i++) { // col
			for (int j = endRow; j >= startRow; j--) { // row
				if (_squares[i][j].isEmpty()) {
					Type type = Square.numToType(MathUtils.random(1, _lvInfo.nType));
					_squares[i][j].setType(type);
					_squares[i][j].isFill = true;
					_squares[i][j].mustFall = true;

					_squares[i][j].mPath.clear();
					_squares[i][j].mPath.add(new Coord(i, startRow - 1));
					_squares[i][j].mPath.add(new Coord(i, j));
				}
			}
		}
	}

	// ----------------------------------------------
	// fall down
	// ----------------------------------------------
	public boolean calcLeftMovements() {

		// Index of the bottom row examined; 9-row levels use 8.
		int row_ = _lvInfo.nRow;
		if (_lvInfo.nRow == 9) {
			row_ = 8;
		}

		int profileStart = col;
		int profileEnd = -1;
		int countEmpty = 1;
		// profileStart becomes the first column with an empty bottom cell; every other column sets
		// profileEnd, which ends at col-1 unless that first empty is in the last column.
		for (int i = 0; i <= col - 1; i++) {
			if (_squares[i][row_].equals(Type.sqEmpty) && profileStart == col) {
				profileStart = i;
			} else {
				profileEnd = i;
			}
		}
		// Each column right of the gap moves left by the count of empty bottom cells seen so far.
		// Example: empties at columns 2 and 3 send column 4 to 2 and column 5 to 3.
		if (profileStart < profileEnd) {// has empty cell
			// -> left
			for (int i = profileStart + 1; i < col; i++) {
				if (_squares[i][row_].equals(Type.sqEmpty)) {
					countEmpty++;
					continue;
				}
				for (int j = 0; j < row; j++) {
					// Only pieces move; empty cells and Holes stay, and each moved piece gets a
					// straight path from its old column.
					if (!_squares[i][j].equals(Type.sqEmpty) && !_squares[i][j].equals(Type.Hole)) {
						_squares[i][j].swap(_squares[i - countEmpty][j]);
						_squares[i - countEmpty][j].mustFall = true;

						_squares[i - countEmpty][j].mPath.clear();
						_squares[i - countEmpty][j].mPath.add(new Coord(i, j));
						_squares[i - countEmpty][j].mPath.add(new Coord(i - countEmpty, j));
					}
				}
			}
			// Returned whenever an empty bottom cell lies left of the last column, even if nothing
			// moved.
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Mirror of calcLeftMovements. countEmpty is negative, so i - countEmpty lies to the right;
	 * e.g. an empty bottom cell at column 6 moves column 5 to 6.
	 */
	public boolean calcRightMovements() {

		int row_ = _lvInfo.nRow;
		if (_lvInfo.nRow == 9) {
			row_ = 8;
		}

		int profileStart = -1;
		int profileEnd = -1;
		int countEmpty = -1;
		for (int i = col - 1; i >= 0; i--) {
			if (_squares[i][row_].equals(Type.sqEmpty) && profileStart == -1) {
				profileStart = i;
			} else {
				profileEnd = i;
			}
		}
		// True when the rightmost empty bottom cell is right of column 0.
		if (profileStart > profileEnd) {// has empty cell
			// -> right
			for (int i = profileStart - 1; i >= 0; i--) {
				if (_squares[i][row_].equals(Type.sqEmpty)) {
					countEmpty--;
					continue;
				}
				for (int j = 0; j < row; j++) {
					if (!_squares[i][j].equals(Type.sqEmpty) && !_squares[i][j].equals(Type.Hole)) {
						_squares[i][j].swap(_squares[i - countEmpty][j]);
						_squares[i - countEmpty][j].mustFall = true;

						_squares[i - countEmpty][j].mPath.clear();
						_squares[i - countEmpty][j].mPath.add(new Coord(i, j));
						_squares[i - countEmpty][j].mPath.add(new Coord(i - countEmpty, j));
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Recursive method. Handle fall down of the cell which begins at the point
	 * it has been falled
	 * 
	 * @param col
	 *            column index of cell
	 * @param row
	 *            row index of cell
	 * @param next_position
	 *            row index where cell was fall
	 */
	private void fallDownCell(int col, int row, int next_position) {
		// Blocks and Holes never move. Each call tests the cell at next_position below the piece;
		// a Hole there is skipped by testing one row further, so pieces drop through holes.
		if (_squares[col][row].isBlock || _squares[col][row].equals(Type.Hole)) {
			return;
		}
		boolean isCheck = true;
		if (next_position <= this.row - 1) {// check the square below

			if (_squares[col][next_position].equals(Type.Hole)) {
				fallDownCell(col, row, next_position + 1);
			} else if (_squares[col][next_position].equals(Type.sqEmpty)) {
				// if it is empty then handle fall down and check dropping on
				// its surface
				_squares[col][row].swap(_squares[col][next_position]);
				// The origin is recorded only when the path is empty, so a piece moving several
				// times in one pass gets one continuous path for buildPath to compress.
				if (_squares[col][next_position].mPath.size() == 0) {
					_squares[col][next_position].mPath.add(new Coord(col, row));
				}
				_squares[col][next_position].mPath.add(new Coord(col, next_position));
				fallDownCell(col, next_position, next_position + 1);
			} else if (_squares[col][next_position].isBlock) {
				// if it is block then teleport down to the left or to the
				// right
				if (col > 0 && _squares[col - 1][next_position].equals(Type.sqEmpty)) {// teleport
																							// down
																							// left
					_squares[col][row].swap(_squares[col - 1][next_position]);
					if (_squares[col - 1][next_position].mPath.size() == 0) {
						_squares[col - 1][next_position].mPath.add(new Coord(col, row));
					}
					_squares[col - 1][next_position].mPath.add(new Coord(col - 1, next_position));
					// col is updated so the recursive call continues the fall from the new column.
					col = col - 1;
					isCheck = true;
				} else if (col < this.col - 1
						&& _squares[col + 1][next_position].equals(Type.sqEmpty)
						&& !_squares[col + 1][row].isCanFall()) { // teleport down
																	// right
					_squares[col][row].swap(_squares[col + 1][next_position]);
					// Moving right also needs the square at (col+1, row), directly above the
					// target, to be unable to fall, so a piece above the target keeps its claim on
					// that cell.
					if (_squares[col + 1][next_position].mPath.size() == 0) {
						_squares[col + 1][next_position].mPath.add(new Coord(col, row));
					}
					_squares[col + 1][next_position].mPath.add(new Coord(col + 1, next_position));
					col = col + 1;
					isCheck = true;
				} else {
					// No diagonal room, so the piece rests on the block.
					isCheck = false;
				}

				// fall if can
				if (isCheck) {
					fallDownCell(col, next_position, next_position + 1);
				}
			} else if (_squares[col][next_position].isCanFall()) {
				// if the cell below can fall then try to slide down to the left
				// or to the right
				// attempt fall to the left
				if (col > 0 && _squares[col - 1][next_position].equals(Type.sqEmpty)) {// teleport
																							// down
																							// left
					int profileInTopLeft = next_position - 1;
					// Scans the target column upward from the piece's row: a fallable piece found
					// before any block will fill the gap itself, so this piece does not slide.
					for (int i = profileInTopLeft; i >= 0; i--) {
						if (_squares[col - 1][i].isCanFall()) {
							isCheck = false;
							break;
						}
						if (_squares[col - 1][i].isBlock) {
							break;
						}
					}
					if (isCheck) {// surface top empty
						// The slide needs a block beside the piece, so the gap is sheltered from
						// above, and a non-empty mPath, so only a piece already moving this pass
						// slides off another piece.
						if (_squares[col - 1][profileInTopLeft].isBlock) {
							if (_squares[col][row].mPath.size() != 0) {

								_squares[col][row].swap(_squares[col - 1][next_position]);
								if (_squares[col - 1][next_position].mPath.size() == 0) {
									_squares[col - 1][next_position].mPath.add(new Coord(col, row));
								}
								_squares[col - 1][next_position].mPath.add(new Coord(col - 1, next_position));
								col = col - 1;
							} else
								isCheck = false;

						} else {
							isCheck = false;
						}
					}
				} else if (col < this.col - 1 && _squares[col + 1][next_position].equals(Type.sqEmpty)) {
					// teleport to the right
					int profileInTopLeft = next_position - 1;
					// Same shelter scan for the right column.
					for (int i = profileInTopLeft; i >= 0; i--) {
						if (_squares[col + 1][i].isCanFall()) {
							isCheck = false;
							break;
						}
						if (_squares[col + 1][i].isBlock) {
							break;
						}
					}
					if (isCheck) {// surface top empty
						if (_squares[col + 1][profileInTopLeft].isBlock) {
							if (_squares[col][row].mPath.size() != 0) {

								_squares[col][row].swap(_squares[col + 1][next_position]);
								if (_squares[col + 1][next_position].mPath.size() == 0) {
									_squares[col + 1][next_position].mPath.add(new Coord(col, row));
								}
								_squares[col + 1][next_position].mPath.add(new Coord(col + 1, next_position));
								col = col + 1;
							} else
								isCheck = false;
						} else
							isCheck = false;
					}
				}
				// -------------------------------
				// fall if can
				if (isCheck) {
					fallDownCell(col, next_position, next_position + 1);
				}
			}
		}
	}

	/**
	 * Nothing to place once all gifts are spent.
	 */
	public void calRandomFallBooster() {
		if (nBooster <= 0)
			return;

		int startRow = 1;

		int startCol = 0;
		int endCol = 7;
		int endRow = 8;

		if (_lvInfo.nRow == 9) {
			startRow = 0;
			startCol = 0;
			endCol = 8;
			endRow = 8;
		} else if (_lvInfo.nRow == 7) {
			endCol = 7;
			startCol = 1;
			endRow = 7;
		}

		// One attempt per column at most; a non-normal bottom cell in range ends the whole scan,
		// not just that column.
		for (int i = startCol; i <= endCol && nBooster > 0; i++) {
			int j = endRow - 1;
			if (!Square.isNormalCell(_squares[i][endRow].getType())) {
				break;
			}
			// Climbs from one row above endRow to the lowest empty cell, which gets a booster with
			// a 1 in 3 chance.
			while (j >= startRow && !(_squares[i][j].equals(Type.sqEmpty))) {
				j--;
			}
			if (j >= startRow) {
				if (MathUtils.random(1, 3) == 1) {
					randomBoosterForCell(i, j, startRow);
				}
			}

		}
	}

	private void randomBoosterForCell(int i, int j, int startRow) {
		// Only a negative count returns early; with 0 the body still runs once and does nothing if
		// the drawn slot is 0.
		if (nBooster < 0)
			return;
		do {
			// Draws slots until one has a positive count, retrying only while gifts remain; the
			// gift is spent even when the rate roll below fails and no booster is placed.
			int rdGift = MathUtils.random(0, listGift.size() - 1);

			if (listGift.get(rdGift) > 0) {
				listGift.set(rdGift, listGift.get(rdGift) - 1);
				nBooster--;


				// random booster type for cell type and add to target
				Type boosterType = Type.sqEmpty;
				if (rdGift == 1) {
					if (MathUtils.random(1, _lvInfo.nRateBooster) == 1) {
						boosterType = Type.Boom;
					}
				} else if (rdGift == 2) {
					if (MathUtils.random(1, _lvInfo.nRateBooster) == 1) {
						boosterType = Type.ThunderH;
					}
				} else if (rdGift == 3) {
					if (MathUtils.random(1, _lvInfo.nRateBooster) == 1) {
						boosterType = Type.ThunderV;
					}
				} else if (rdGift == 4) {
					if (MathUtils.random(1, _lvInfo.nRateBooster) == 1) {
						boosterType = Type.Hammer;
					}
				} else if (rdGift == 5) {
					if (MathUtils.random(1, _lvInfo.nRateGift) == 1) {
						boosterType = Type.Gift;
					}
				} else if (rdGift == 6) {

					if (MathUtils.random(1, _lvInfo.nRateBooster) == 1 && _lvInfo.level >= 10) {
						boosterType = Type.Color;
					}
				} else {
					if (MathUtils.randomBoolean())
						boosterType = Type.Coin;
				}

				// assign remain is zero
				if (rdGift >= 1 && rdGift <= 4) {
					for (int k = 1; k <= 4; k++) {
						nBooster -= listGift.get(k);
						listGift.set(k, 0);
					}
				}

				// add to target if have booster type
				if (boosterType != Type.sqEmpty) {
					// Same path from above as fillSpace, so the booster drops in with the new
					// pieces.
					_squares[i][j].setType(boosterType);
					_squares[i][j].isFill = true;
					_squares[i][j].mustFall = true;

					_squares[i][j].mPath.clear();
					_squares[i][j].mPath.add(new Coord(i, startRow - 1));
					_squares[i][j].mPath.add(new Coord(i, j));
				}
				break;
			}
		} while (nBooster > 0);
	}

	/**
	 * rDown is the lowest row holding any fallable piece; returns true when that row's fallable
	 * pieces are not one contiguous run. Example: columns 2, 3 and 5 give true at 5; columns 2 to
	 * 4 give false.
	 */
	public boolean isCanFall() {
		int rDown = -1;
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++) {
				if (_squares[j][i].isCanFall()) {
					rDown = i;
				}
			}
		}
		if (rDown == -1) {
			return false;
		} else {
			int profileStart = -1;
			for (int i = 0; i < col; i++) {
				if (_squares[i][rDown].isCanFall() && profileStart == -1) {
					profileStart = i;
				}
				// check if has empty between 2 block
				if (_squares[i][rDown].isCanFall() && i == profileStart + 1) {
					profileStart = i;
				}
				if (_squares[i][rDown].isCanFall() && i > profileStart + 1) {
					return true;
				}
			}
			return false;
		}

	}

	// ------------------------------------------
	// build path
	// ------------------------------------------
	private void buildPath() {
		// Reduces each multi-point path to turning points: past the first two points, a point in
		// the same column as the last kept one overwrites that point's y, or else it is appended.
		// Example: (3,0),(3,1),(3,2),(4,3),(4,4) becomes (3,0),(3,2),(4,4).
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				if (_squares[i][j].mPath.size() > 1) {
					Match path = new Match();
					path.add(_squares[i][j].mPath.get(0));
					path.add(_squares[i][j].mPath.get(1));
					for (int k = 2; k < _squares[i][j].mPath.size(); k++) {
						if (_squares[i][j].mPath.get(k).x == path.get(path.size() - 1).x) {
							path.get(path.size() - 1).y = _squares[i][j].mPath.get(k).y;
						} else
							path.add(_squares[i][j].mPath.get(k));
					}

					// Paths of fewer than two points are left as they are.
					_squares[i][j].mPath = path;
					_squares[i][j].mustFall = true;
				}
			}
		}
	}

	// --------------------------------
	// block square
	// --------------------------------
	private void buildBlockSquare() {
		// Everything above a column's first isBlock square is false; from it to the bottom all are
		// true, even under non-block squares.
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row;) {
				if (!_squares[i][j].isBlock) {
					_blockSquares[i][j] = false;
					j++;
				} else {
					for (; j < row; j++) { // block all of below
						_blockSquares[i][j] = true;
					}
					break;
				}
			}
		}
	}

	// ----------------------------------------------------
	// SWAP
	// ----------------------------------------------------

	/**
	 * Check if exists match in board (it can be vertical or horizontal)
	 * 
	 * @return all matches found on the board
	 */
	public MultipleMatch check() {
		// Horizontal runs come first so the vertical pass can drop runs starting inside a
		// horizontal match of five or more cells.
		MultipleMatch matches = new MultipleMatch();
		int i, j, i_, j_;
		boolean isAdded = false;
		// check horizontal
		for (j = 0; j < row; j++) {
			for (i = 0; i < col - 2; i++) {
				if (_lstNormalType.contains(_squares[i][j].getType())) {
					Match match = new Match();
					match.add(new Coord(i, j));
					i_ = i + 1;
					// Runs are extended up to the last column. Setting i to i_ - 1 continues after
					// the run, so each run is reported once.
					while (i_ < col && _squares[i][j].equals(_squares[i_][j])) {

						match.add(new Coord(i_, j));

						i_++;
					}
					// Runs of three or more are kept, possibly widened into L or T shapes by
					// findExtraMatch.
					if (match.size() > 2) {
						findExtraMatch(match);
						matches.add(match);
					}
					i = i_ - 1;
				}
			}
		}

		// check vertical
		for (i = 0; i < col; i++) {
			for (j = 0; j < row - 2; j++) {
				if (_lstNormalType.contains(_squares[i][j].getType())) {
					isAdded = false;
					Match match = new Match();
					match.add(new Coord(i, j));
					j_ = j + 1;
					while (j_ < row && _squares[i][j].equals(_squares[i][j_])) {
						match.add(new Coord(i, j_));
						j_++;
					}
					// find if block match other block in
					// combo match
					for (Iterator<Match> it = matches.iterator(); it.hasNext();) {
						Match match2 = it.next();

						// Only the run's first cell is tested, against earlier matches of five or
						// more cells, including widened shapes.
						if (match2.size() >= 5 && match2.isMatched(new Coord(i, j))) {
							isAdded = true;
							break;
						}
					}
					if (match.size() > 2 && !isAdded) {
						findExtraMatch(match);
						matches.add(match);
					}
					// Jumps past the run even when it was too short or was dropped.
					j = j_ - 1;
				}
			}
		}

		return matches;
	}

	public MultipleMatch check(Coord coor1, Coord coor2) {

		// A special piece swapped with a normal one (two specials also qualify, since icon_special
		// is in the normal list), or two pieces both at nLevel 2 or more, form a match of just the
		// swapped pair.
		if ((_squares[coor1.x][coor1.y].equals(Type.icon_special) && _lstNormalType.contains(_squares[coor2.x][coor2.y]
				.getType()))
				|| (_squares[coor2.x][coor2.y].equals(Type.icon_special) && _lstNormalType.contains(_squares[coor1.x][coor1.y]
						.getType()))
				|| (_squares[coor1.x][coor1.y].nLevel >= 2 && _squares[coor2.x][coor2.y].nLevel >= 2)) {

			MultipleMatch matches = new MultipleMatch();
			Match match = new Match();
			match.add(coor1);
			match.add(coor2);

			matches.add(match);
			return matches;
		} else
			return check();
	}

	public static boolean isNormalCell(Type type) {
		return _lstNormalType.contains(type);
	}

	// ----------------------------------------
	// find extra match ..
	// ----------------------------------------
	private void findExtraMatch(Match match) {
		Match match_ = new Match();
		// For a straight run, checks the cross direction at each cell. The first cell with two or
		// more same-type cells across adds them and turns the match into a non-line shape.
		if (match.get(0).x == match.get(1).x) { // match vertical
			int columnTarget;

			for (Iterator<Coord> it = match.iterator(); it.hasNext();) {
				Coord coor = it.next();
				columnTarget = coor.x - 1;
				while (columnTarget >= 0
						&& _squares[coor.x][coor.y].equals(_squares[columnTarget][coor.y].getType())) {
					match_.add(new Coord(columnTarget, coor.y));
					columnTarget--;
				}
				columnTarget = coor.x + 1;
				while (columnTarget < col
						&& _squares[coor.x][coor.y].equals(_squares[columnTarget][coor.y].getType())) {
					match_.add(new Coord(columnTarget, coor.y));
					columnTarget++;
				}
				// Only the first run cell with two or more matching cross cells is used; match_ is
				// cleared after cells with fewer, so a single stray neighbour never joins.
				if (match_.size() >= 2) {
					break; // break for and don't filter
				}
				match_.clear();
			}

		} else { // match horizontal
			for (Iterator<Coord> it = match.iterator(); it.hasNext();) {
				Coord coor = it.next();
				int rowTarget = coor.y - 1;
				while (rowTarget >= 0
						&& _squares[coor.x][coor.y].equals(_squares[coor.x][rowTarget].getType())) {
					match_.add(new Coord(coor.x, rowTarget));
					rowTarget--;
				}

				rowTarget = coor.y + 1;
				while (rowTarget < row
						&& _squares[coor.x][coor.y].equals(_squares[coor.x][rowTarget].getType())) {
					match_.add(new Coord(coor.x, rowTarget));
					rowTarget++;
				}

				if (match_.size() >= 2) {// support for filter for square
					break; // break for and don't filter
				}
				match_.clear();
			}
		}
		// Example: a horizontal run at (2,4),(3,4),(4,4) with the same type at (3,3) and (3,5)
		// gains both cells and becomes a five-cell non-line match.
		if (match_.size() >= 2) { // if is square block for 9 block, etc
			match.setLine(false);
			match.addAll(match_);

		}
	}

	public boolean isMonster(int col, int row) {
		if (_squares[col][row].equals(Type.monster1)) {
			return true;
		} else
			return false;
	}

	/**
	 * find the solutions on board and choose one of them at random
	 * 
	 * @return the chosen solution
	 */
	public Match solutions() {
		// check(Coord) is a flood fill, so a solution here is a group of two or more orthogonally
		// connected same-type normal cells.
		Match solution;

		MultipleMatch solutions = new MultipleMatch();
		solution = new Match();
		Coord cel;
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {

				cel = new Coord(i, j);
				if (_squares[i][j].isCanSelect()) {

					// find solution if this block was selected
					solution = checkSolution(cel);

					// if at least has 2 combo match
					if (solution.size() >= 2) {

						// Each group found has a 1 in 5 chance of being returned at once,
						// favouring cells early in scan order.
						if (MathUtils.random(1, 5) == 3) {
							return solution;
						}
						solutions.add(solution);

					}
				}
			}
		}

		if (solutions.size() > 0) {
			return solutions.get(MathUtils.random(0, solutions.size() - 1));
		} else {
			// With no group found, this is the last flood result (size 0 or 1), or the empty match
			// if no cell was selectable.
			return solution;

		}

	}

	public MultipleMatch fullSolutions() {
		// Trial swaps run on a copy; each swap that finds nothing is undone, keeping the copy
		// equal to this board.
		Board tmpBoard = new Board(this);

		MultipleMatch solutions = new MultipleMatch();

		Coord cel;
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {

				cel = new Coord(i, j);
				if (!_squares[i][j].isCanSelect())
					continue;
				// Testing only the upper and left neighbours still covers each adjacent pair once.
				// A match anywhere on the swapped copy ends the search with a two-cell match of
				// the pair.
				if (j > 0 && _squares[i][j - 1].isCanSelect()) {
					// swap, check and return if yes
					tmpBoard.swap(i, j, i, j - 1);
					if (!tmpBoard.check(cel, new Coord(i, j - 1)).isEmpty()) {
						Match match = new Match();
						match.add(cel);
						match.add(new Coord(i, j - 1));
						solutions.add(match);
						return solutions;
					}
					// else swap back
					tmpBoard.swap(i, j, i, j - 1);
				}
				if (i > 0 && _squares[i - 1][j].isCanSelect()) {
					tmpBoard.swap(i, j, i - 1, j);
					if (!tmpBoard.check(cel, new Coord(i - 1, j)).isEmpty()) {
						Match match = new Match();
						match.add(cel);
						match.add(new Coord(i - 1, j));
						solutions.add(match);
						return solutions;
					}
					tmpBoard.swap(i, j, i - 1, j);
				}
			}
		}

		return solutions;
	}

	/**
	 * end all animation of block
	 */
	public void endAnimation() {
		// fallDownCell relies on empty paths to record origins and to tell resting pieces from
		// moving ones, so this reset must run before the next fall pass.
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				_squares[i][j].mustFall = false;
				_squares[i][j].isDelUpperType = false;
				_squares[i][j].isFill = false;
				_squares[i][j].mPath.clear();
			}
		}
	}

	public boolean checkClearCellType() {
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				if (_squares[i][j].cellTypeLevel > 0) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean checkClearBlood() {
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				if (isMonster(i, j)) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean checkClearBlock() {
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				// Chains on non-normal cells do not block this goal.
				if (Board.isNormalCell(_squares[i][j].getType()) && _squares[i][j].nChainLevel > 0) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean checkClearFall() {
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {
				if (_squares[i][j].equals(Type.fall1) || _squares[i][j].equals(Type.fall2)) {
					return false;
				}
			}
		}
		return true;
	}

	public boolean isNeighborType(int col_, int row_) {
		if (_squares[col_][row_].equals(Type.locker) || _squares[col_][row_].nIceLevel > 0) {
			return true;
		}
		return false;
	}

	/**
	 * find a random block to random special control
	 * 
	 * @return the position of block
	 */
	public Coord randomToSpecialEffect() {
		// No attempt limit: returns only once a normal, level-1, non-block, unmarked cell is
		// drawn. Marking isRandomSpecial keeps later calls from picking it again.
		Coord coord = new Coord();
		while (true) {
			coord.x = MathUtils.random(0, col - 1);
			coord.y = MathUtils.random(0, row - 1);
			if (isNormalCell(_squares[coord.x][coord.y].getType()) && _squares[coord.x][coord.y].nLevel == 1
					&& !_squares[coord.x][coord.y].isBlock && !_squares[coord.x][coord.y].isRandomSpecial)
				break;
		}

		_squares[coord.x][coord.y].isRandomSpecial = true;

		return coord;
	}

	public Coord randomToMonsterEffect() {
		Coord coord = new Coord();
		// Gives up after 80 misses and returns null.
		int i = 0;
		while (true) {
			coord.x = MathUtils.random(0, col - 1);
			coord.y = MathUtils.random(0, row - 1);
			if (isNormalCell(_squares[coord.x][coord.y].getType())) {
				break;
			}
			
			i++;
			if (i >= 80) {
				return null;
			}

		}

		return coord;
	}

	/**
	 * Check level of special block for end game
	 * 
	 * @return true when a special block remains or a block has level above 1
	 */
	public boolean isRemainEffect() {
		for (int i = 0; i < col; i++) {
			for (int j = 0; j < row; j++) {

				int level = _squares[i][j].nLevel;
				if (_squares[i][j].equals(Type.icon_special)) {
					return true;
				} else if (level > 1) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isCanSwap(Coord cor1, Coord cor2) {
		Square s1 = _squares[cor1.x][cor1.y];
		Square s2 = _squares[cor2.x][cor2.y];

		// Both squares must be selectable and exactly one step apart: (2,3) and (3,3) pass, (2,3)
		// and (3,4) do not.
		if (s1.isCanSelect() && s2.isCanSelect() && Math.abs(cor1.x - cor2.x) + Math.abs(cor1.y - cor2.y) == 1) {
			return true;
		}
		return false;
	}

	public MultipleMatch trySwap(Coord cor1, Coord cor2) {
		// Swaps a deep copy, so this board is unchanged.
		Board boardT = new Board(this);
		boardT.swap(cor1.x, cor1.y, cor2.x, cor2.y);
		return boardT.check(cor1, cor2);
	}

	public boolean isInBoard(int col_, int row_) {
		if (col_ < 0 || col_ >= col || row_ < 0 || row_ >= row) {
			return false;
		}
		return true;
	}

	public Coord randomBooster() {
		Coord coord = new Coord();
		// No attempt limit: returns only once a selectable cell without a booster is drawn.
		while (true) {
			coord.x = MathUtils.random(0, col - 1);
			coord.y = MathUtils.random(0, row - 1);

			if (_squares[coord.x][coord.y].isCanSelect() && _squares[coord.x][coord.y].booster == Booster.None)
				break;
		}
		return coord;
	}

	/**
	 * Places nTargetStar CookieStar pieces, then nTargetFall1 fall1 pieces, on random normal cells
	 * of the top row in range. Each placement uses up a normal cell, so the loop ends only if that
	 * row has enough of them.
	 */
	private void generateCookieMan() {
		int startRow = 1, startCol = 0, endCol = 7;
		if (_lvInfo.nRow == 9) {
			startRow = 0;
			startCol = 0;
			endCol = 8;
		} else if (_lvInfo.nRow == 7) {
			startRow = 1;
			startCol = 1;
			endCol = 7;
		}

		int cStar = _lvInfo.nTargetStar, cFall = _lvInfo.nTargetFall1;
		while (true) {

			if (cStar <= 0 && cFall <= 0)
				break;

			int i = MathUtils.random(startCol, endCol);
			int j = startRow;

			if (!Square.isNormalCell(_squares[i][j].getType()))
				continue;

			if (cStar > 0) {
				_squares[i][j].setType(Square.Type.CookieStar);
				cStar--;
			} else if (cFall > 0) {
				_squares[i][j].setType(Square.Type.fall1);

				cFall--;
			}
		}

	}

	/**
	 * Runs only for a nonzero nChainTarget; candidates are cells in range with no chain that are
	 * not Hole, empty or fall pieces.
	 */
	public void generateChainLevel() {
		int startRow = 1, startCol = 0, endCol = 7, endRow = 8;
		if (_lvInfo.nRow == 9) {
			startRow = 0;
			startCol = 0;
			endCol = 8;
			endRow = 8;
		} else if (_lvInfo.nRow == 7) {
			startRow = 1;
			startCol = 1;
			endCol = 7;
			endRow = 7;
		}

		if (nChainTarget != 0) {
			List<Square> lstBoard = new ArrayList<Square>();
			int i = endCol, j;
			while (i >= startCol) {
				j = endRow;
				while (j >= startRow) {
					if (_squares[i][j].nChainLevel == 0 && _squares[i][j].getType() != Type.Hole
							&& _squares[i][j].getType() != Type.sqEmpty && !_squares[i][j].isFallType()) {
						lstBoard.add(_squares[i][j]);
					}
					j--;
				}
				i--;
			}
			// Capped at the candidate count; e.g. a target of 5 with 3 candidates chains all 3.
			if (nChainTarget > lstBoard.size()) {
				nChainTarget = lstBoard.size();
			}
			while (nChainTarget != 0) {

				// Each pick is removed, so chained cells are distinct.
				int x = MathUtils.random(0, lstBoard.size() - 1);
				lstBoard.get(x).nChainLevel = 1;
				nChainTarget--;
				lstBoard.remove(x);
			}
		}
	}

	/**
	 * check(Coord) skips processed cells, so without this reset a later call would return an empty
	 * match for any cell reached here.
	 */
	public Match checkSolution(Coord coor) {
		Match matchSolution;
		matchSolution = check(coor);

		// reset isProccess
		for (int i = 0; i < col; i++)
			for (int j = 0; j < row; j++) {
				_squares[i][j].isProccess = false;
			}
		return matchSolution;
	}

	/**
	 * Breadth-first flood fill from candy over orthogonal neighbours of the same type; returns
	 * empty for a processed or non-normal start.
	 */
	public Match check(Coord candy) {
		Match matchSolution = new Match();

		if (_squares[candy.x][candy.y].isProccess
				|| !isNormalCell(_squares[candy.x][candy.y].getType()))
			return matchSolution;

		floodQueue.clear();
		floodQueue.add(candy);
		_squares[candy.x][candy.y].isProccess = true;

		Type typeId = _squares[candy.x][candy.y].getType();

		matchSolution.add(candy);
		while (!floodQueue.isEmpty()) {
			Coord cRemove = floodQueue.poll();

			for (int i = 0; i < 4; i++) {

				Coord neighborCoord = new Coord(cRemove.x + neighborDx[i], cRemove.y + neighborDy[i]);

				// Acts as an if: the body marks this same coordinate processed, so the test fails
				// on its second pass.
				while (neighborCoord.x >= 0 && neighborCoord.x < col
						&& neighborCoord.y >= 0 && neighborCoord.y < row
						&& !_squares[neighborCoord.x][neighborCoord.y].isProccess
						&& _squares[neighborCoord.x][neighborCoord.y].getType().equals(typeId)) {
					_squares[neighborCoord.x][neighborCoord.y].isProccess = true;
					matchSolution.add(neighborCoord);
					floodQueue.add(neighborCoord);
				}
			}
		}
		return matchSolution;
	}
}
