/*
 * Tests the board rules on their own, with no running game: only Gdx.files is set up, so
 * LevelInfo.load can read level data. generate seeds MathUtils.random from the level and mode, so
 * each board is the same on every run. The checkerboard and diagonal helpers overwrite a generated
 * board with patterns that hold no group and no line; each test then changes a few cells to build
 * exactly the case it checks. The tests cover generation for each mode, group search and
 * solutions, falling and column closing, refill from above, and line matches and swaps.
 */
package com.galravo.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.math.MathUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.*;

/** The board rules behind play: level generation, groups, moves left, and what a pop and the fall leave. */
public class BoardTest {

    @BeforeClass
    public static void files() {
        // Set only when missing, so a Gdx that is already set up is kept.
        if (Gdx.files == null) Gdx.files = new HeadlessFiles();
    }

    /** A level's board, made as GameStage.resetGame makes it. */
    private static Board generate(int level, int mode) {
        // The seed joins level and mode, for example 5 and 1 give 51, and 1 and 4 give 14.
        MathUtils.random.setSeed(level * 10 + mode);
        LevelInfo info = new LevelInfo();
        info.load(level, mode);
        Board board = new Board();
        board.generate(info, false);
        return board;
    }

    /** Beginer level 1 (play area columns and rows 1 to 7) with its pieces laid as a checkerboard of Type2 and Type3, which holds no group. */
    private static Board checkerboard() {
        // Starts from a classic level, where the ring outside columns and rows 1 to 7 is Hole.
        Board board = generate(1, 1);
        for (int i = 1; i <= 7; i++) {
            for (int j = 1; j <= 7; j++) {
                // Even i + j gives Type2 and odd gives Type3, so (1,1) is Type2 and (1,2) is
                // Type3; side neighbours always differ, so each piece is its own group of one.
                board.getSquare(i, j).setType((i + j) % 2 == 0 ? Square.Type.Type2 : Square.Type.Type3);
            }
        }
        return board;
    }

    /** Action level 1 (all 81 cells in play) laid diagonally with Type1 to Type3, which holds no line of three and no swap that makes one. */
    private static Board diagonal() {
        Board board = generate(1, 4);
        Square.Type[] types = {Square.Type.Type1, Square.Type.Type2, Square.Type.Type3};
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // Along any row or column the three types repeat in turn, for example (0,0) Type1,
                // (1,0) Type2, (2,0) Type3, so no three in a line are the same.
                board.getSquare(i, j).setType(types[(i + j) % 3]);
            }
        }
        return board;
    }

    /** The lines of three or more that check() finds once the given cells (x, y pairs) are Type4. */
    private static MultipleMatch linesWith(int... xy) {
        Board board = diagonal();
        // Arguments come in x, y pairs; Type4 is not in the pattern, so only the given cells can
        // form a line. For example, 6,4,7,4,8,4 gives row 4, columns 6 to 8.
        for (int k = 0; k < xy.length; k += 2) board.getSquare(xy[k], xy[k + 1]).setType(Square.Type.Type4);
        return board.check();
    }

    private static Square.Type type(Board board, int x, int y) {
        return board.getSquare(x, y).getType();
    }

    @Test
    public void levelsAreGeneratedWithEachModesGoal() {
        Board classic = generate(1, 1);
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // In classic mode the play area is columns and rows 1 to 7, with Hole around it.
                boolean play = i >= 1 && i <= 7 && j >= 1 && j <= 7;
                Square.Type t = type(classic, i, j);
                assertTrue(play ? t == Square.Type.Type1 || t == Square.Type.Type2 || t == Square.Type.Type3 : t == Square.Type.Hole);
            }
        }
        int chained = 0;
        Board level5 = generate(5, 1);
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                // Adds up chain levels over all 81 cells, whatever the level of each chained
                // piece.
                chained += level5.getSquare(i, j).nChainLevel;
            }
        }
        assertEquals("level n has n-1 chained pieces", 4, chained);

        Board collect = generate(1, 6);
        Square.Type target = collect._lvInfo.lstCollectType.get(0);
        int count = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                if (type(collect, i, j) == target) count++;
            }
        }
        // The first collect target is the floor of the board's count of that type times
        // percentCollect; for example, 15 pieces at 0.5 give 7.
        assertEquals(MathUtils.floor(count * collect._lvInfo.percentCollect), (int) collect._lvInfo.lstCollectTarget.get(0));
        assertEquals(0, (int) collect._lvInfo.lstCollectTarget.get(1));

        // Level 31 in mode 5 asks for two stars and two fall1 pieces, and all of them are laid in
        // row 0.
        Board challenge = generate(31, 5);
        assertEquals(2, challenge._lvInfo.nTargetStar);
        assertEquals(2, challenge._lvInfo.nTargetFall1);
        int stars = 0;
        int specials = 0;
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                Square.Type t = type(challenge, i, j);
                if (t == Square.Type.CookieStar || t == Square.Type.fall1) assertEquals("in the top row", 0, j);
                stars += t == Square.Type.CookieStar ? 1 : 0;
                specials += t == Square.Type.fall1 ? 1 : 0;
            }
        }
        assertEquals(2, stars);
        assertEquals(2, specials);
        // Level 1 of the same mode asks for one star.
        assertEquals(1, generate(1, 5)._lvInfo.nTargetStar);

        Board action = generate(1, 4);
        assertEquals(30, action._lvInfo.nMove);
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                assertTrue(Square.isNormalCell(type(action, i, j)));
                boolean inner = i >= 2 && i <= 6 && j >= 2 && j <= 6;
                // cellTypeLevel is 1 on the two outer rings (index 0, 1, 7 or 8) and 0 on the
                // inner 5x5.
                assertEquals("cakes ring the inner 5x5", inner ? 0 : 1, action.getSquare(i, j).cellTypeLevel);
            }
        }
    }

    @Test
    public void groupsJoinSameColouredNeighboursAndAMoveIsLeftOnlyWhileOneExists() {
        Board board = checkerboard();
        for (int i = 1; i <= 7; i++) {
            for (int j = 1; j <= 7; j++) {
                // Each checkerboard piece is a group of one.
                assertEquals(1, board.checkSolution(new Coord(i, j)).size());
            }
        }
        // Fewer than two solution cells means no move, since a group needs at least two pieces.
        assertTrue("no move left", board.solutions().size() < 2);

        // Builds an L of three Type1 pieces, one Type1 piece that touches it only at a corner, and
        // a CookieStar above the L.
        board.getSquare(2, 2).setType(Square.Type.Type1);
        board.getSquare(3, 2).setType(Square.Type.Type1);
        board.getSquare(3, 3).setType(Square.Type.Type1);
        board.getSquare(4, 4).setType(Square.Type.Type1);
        board.getSquare(3, 1).setType(Square.Type.CookieStar);
        HashSet<Coord> group = new HashSet<Coord>(Arrays.asList(new Coord(2, 2), new Coord(3, 2), new Coord(3, 3)));
        assertEquals(group, new HashSet<Coord>(board.checkSolution(new Coord(2, 2))));
        // Searching again from another member gives the same set, so the first search leaves
        // nothing behind that changes the next.
        assertEquals("the search can be repeated", group, new HashSet<Coord>(board.checkSolution(new Coord(3, 3))));
        assertEquals("a diagonal does not join", 1, board.checkSolution(new Coord(4, 4)).size());
        // A CookieStar starts no group, and neither does the Hole at (0,0).
        assertTrue(board.checkSolution(new Coord(3, 1)).isEmpty());
        assertTrue(board.checkSolution(new Coord(0, 0)).isEmpty());
        // solutions returns exactly the one group of two or more.
        assertEquals(group, new HashSet<Coord>(board.solutions()));

        // Popping the group leaves no group of two or more.
        for (Coord c : group) board.del(c.x, c.y);
        assertTrue("a removed piece is in no group", board.checkSolution(new Coord(2, 2)).isEmpty());
        assertTrue(board.solutions().size() < 2);
    }

    @Test
    public void poppedPiecesAreReplacedFromAboveAndAnEmptyColumnCloses() {
        Board board = checkerboard();
        // Pops rows 6 and 7 of column 4; the pieces in rows 1 to 5 fall two rows to rows 3 to 7.
        board.del(4, 6);
        board.del(4, 7);
        board.calcFallMovements();
        for (int j = 3; j <= 7; j++) {
            Square sq = board.getSquare(4, j);
            // Moving two rows keeps the parity of i + j, so each fallen piece keeps its colour;
            // for example, (4,1) Type3 lands on (4,3), which expects Type3.
            assertEquals((4 + j) % 2 == 0 ? Square.Type.Type2 : Square.Type.Type3, sq.getType());
            assertTrue(sq.mustFall);
            // A fall path starts where the piece was and ends where it lands.
            assertEquals(new Coord(4, j - 2), sq.mPath.get(0));
            assertEquals(new Coord(4, j), sq.mPath.get(sq.mPath.size() - 1));
        }
        // Classic mode does not refill here, so the two top cells stay empty.
        assertTrue(board.getSquare(4, 1).isEmpty());
        assertTrue(board.getSquare(4, 2).isEmpty());
        assertFalse("other columns stay", board.getSquare(3, 7).mustFall);
        // endAnimation clears the fall marks.
        board.endAnimation();
        assertFalse(board.getSquare(4, 7).mustFall);
        assertFalse("no column is empty", board.calcLeftMovements());

        // Rows 1 and 2 are already empty, so this empties column 4 entirely.
        for (int j = 3; j <= 7; j++) board.del(4, j);
        board.calcFallMovements();
        // With column 4 empty, the columns to its right close left by one: column 5 takes column
        // 6's pieces (paths start at column 6), column 7 is left empty, and column 8 stays Hole.
        assertTrue(board.calcLeftMovements());
        for (int j = 1; j <= 7; j++) {
            assertEquals((6 + j) % 2 == 0 ? Square.Type.Type2 : Square.Type.Type3, type(board, 5, j));
            assertEquals(new Coord(6, j), board.getSquare(5, j).mPath.get(0));
            assertTrue(board.getSquare(7, j).isEmpty());
            assertEquals(Square.Type.Hole, type(board, 8, j));
        }

        Board right = checkerboard();
        for (int j = 1; j <= 7; j++) right.del(4, j);
        // calcRightMovements closes the gap from the other side: column 4 takes column 3's pieces,
        // column 1 is left empty, and column 0 stays Hole.
        assertTrue(right.calcRightMovements());
        for (int j = 1; j <= 7; j++) {
            assertEquals((3 + j) % 2 == 0 ? Square.Type.Type2 : Square.Type.Type3, type(right, 4, j));
            assertTrue(right.getSquare(1, j).isEmpty());
            assertEquals(Square.Type.Hole, type(right, 0, j));
        }
    }

    @Test
    public void actionRefillsEveryGapFromAboveTheBoard() {
        Board board = generate(1, 4);
        Square.Type top = type(board, 4, 0);
        // Pops the bottom two cells of column 4, so the seven pieces above fall two rows and the
        // top piece lands on (4,2).
        board.del(4, 8);
        board.del(4, 7);
        board.calcFallMovements();
        // fillSpace puts new basic pieces in the two top cells, marked as filled and falling, with
        // paths that start at (4,-1), just above the board.
        board.fillSpace();
        assertEquals(top, type(board, 4, 2));
        for (int j = 0; j < 2; j++) {
            Square sq = board.getSquare(4, j);
            assertTrue(sq.getType() == Square.Type.Type1 || sq.getType() == Square.Type.Type2 || sq.getType() == Square.Type.Type3);
            assertTrue(sq.isFill && sq.mustFall);
            assertEquals(new Coord(4, -1), sq.mPath.get(0));
        }
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                assertFalse(board.getSquare(i, j).isEmpty());
            }
        }
    }

    @Test
    public void linesAndSwapsReachTheLastColumnAndRowOfANineByNineBoard() {
        assertTrue(linesWith().isEmpty());
        // A row line that reaches the last column, 8.
        MultipleMatch row = linesWith(6, 4, 7, 4, 8, 4);
        assertEquals(1, row.size());
        assertEquals(new HashSet<Coord>(Arrays.asList(new Coord(6, 4), new Coord(7, 4), new Coord(8, 4))), new HashSet<Coord>(row.get(0)));
        // A column line that reaches the last row, 8.
        MultipleMatch column = linesWith(4, 6, 4, 7, 4, 8);
        assertEquals(1, column.size());
        assertEquals(new HashSet<Coord>(Arrays.asList(new Coord(4, 6), new Coord(4, 7), new Coord(4, 8))), new HashSet<Coord>(column.get(0)));
        // The row (2,6), (3,6), (4,6) and the column (4,6), (4,7), (4,8) share (4,6), so they give
        // one match of 5 cells, and it is not a straight line.
        MultipleMatch shape = linesWith(2, 6, 3, 6, 4, 6, 4, 7, 4, 8);
        assertEquals("an L reaching the bottom row is one match", 1, shape.size());
        assertEquals(5, shape.get(0).size());
        assertFalse(shape.get(0).isLine());

        Board board = diagonal();
        assertTrue(board.fullSolutions().isEmpty());
        // (8,0) changes from Type3 to Type1. Swapping (8,2) Type2 with (7,2) Type1 then gives
        // column 8 Type1 at rows 0, 1 and 2, and it is the only swap that makes a line.
        board.getSquare(8, 0).setType(Square.Type.Type1);
        MultipleMatch swaps = board.fullSolutions();
        assertEquals("the only swap is in the last column", 1, swaps.size());
        assertEquals(new HashSet<Coord>(Arrays.asList(new Coord(8, 2), new Coord(7, 2))), new HashSet<Coord>(swaps.get(0)));
    }
}
