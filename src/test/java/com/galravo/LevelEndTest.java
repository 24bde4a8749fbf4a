/*
 * Plays the three scored modes to their end through PlayTest helpers and checks the dialog shown
 * and the progress saved. Each test starts a fresh game with empty preferences in setUp and stops
 * it in tearDown. Stage counters such as listCount, targetStars, movesLeft and score are read and
 * forced through GameHarness.get and set. This lets a round reach its last move without being
 * played out.
 */
package com.galravo;

import com.galravo.dialog.GameOverDlg;
import com.galravo.dialog.LevelCompletedDlg;
import com.galravo.dialog.MissionDlg;
import com.galravo.dialog.WinDlg;
import com.galravo.entity.Board;
import com.galravo.entity.Coord;
import com.galravo.entity.LevelInfo;
import com.galravo.entity.Match;
import com.galravo.entity.Square;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.ScreenManager.Screens;
import com.galravo.screens.MainScreen;
import com.galravo.stages.CollectGameStage;
import com.galravo.stages.GameStage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

import static com.galravo.GameHarness.*;
import static com.galravo.PlayTest.*;
import static org.junit.Assert.*;

/** How Collect (J13), Challenge (J14) and Action (J15) rounds end, and the results dialog (J18). */
public class LevelEndTest {

    @Before
    public void setUp() {
        start();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void collectingTheTargetsCompletesTheLevel() {
        GameStage gs = play(6, Screens.COLLECT_GAME);
        LevelInfo li = gs.getLevelInfo();
        Square.Type target = li.lstCollectType.get(0);
        // The stage's own list, so later reads see the counts it updates after each pop.
        List<Integer> left = get(gs, "listCount");
        int start = left.get(0);
        assertEquals(li.lstCollectTarget.get(0).intValue(), start);

        // A group of another colour goes first and must leave the count untouched.
        pop(cellWith(board(), m -> m.size() >= 2 && type(m) != target));
        assertEquals("other colours collect nothing", start, left.get(0).intValue());
        // checkSolution gives the whole group so its size is known; for a target of 20 and a group
        // of 3, 17 remain.
        Match group = board().checkSolution(cellWith(board(), m -> m.size() >= 2 && type(m) == target));
        pop(group.get(0));
        assertEquals(start - group.size(), left.get(0).intValue());

        // Forcing one left means the next target group finishes the goal; the count is then
        // asserted at 0, not below it.
        left.set(0, 1);
        pop(cellWith(board(), m -> m.size() >= 2 && type(m) == target));
        stepUntil(() -> find(LevelCompletedDlg.class) != null, 600);
        assertEquals(0, left.get(0).intValue());
        // The saved level moves from the default 1 to 2 once the level is completed.
        assertEquals(2, GalraVoGame.prefs.getInteger("CurrentLevel6", 1));
    }

    @Test
    public void aCollectTargetOfZeroLeavesTheNextTargetCounted() throws Exception {
        // Level 11 is loaded; the test relies on it having at least two collect types.
        GalraVoGame.prefs.putInteger("CurrentLevel6", 11);
        GameStage gs = play(6, Screens.COLLECT_GAME);
        LevelInfo li = gs.getLevelInfo();
        // Zeroing the first target and rerunning loadTarget by reflection rebuilds listCount,
        // which then keeps one entry tracking lstCollectType.get(1).
        li.lstCollectTarget.set(0, 0);
        Method loadTarget = CollectGameStage.class.getDeclaredMethod("loadTarget");
        loadTarget.setAccessible(true);
        loadTarget.invoke(gs);
        List<Integer> left = get(gs, "listCount");
        assertEquals(1, left.size());
        int start = left.get(0);
        Match group = board().checkSolution(cellWith(board(), m -> m.size() >= 2 && type(m) == li.lstCollectType.get(1)));
        pop(group.get(0));
        assertEquals(start - group.size(), left.get(0).intValue());
        // Popping the colour whose target is zero must not change the remaining count.
        pop(cellWith(board(), m -> m.size() >= 2 && type(m) == li.lstCollectType.get(0)));
        assertEquals(start - group.size(), left.get(0).intValue());
    }

    @Test
    public void bringingTheStarDownCompletesTheLevel() {
        GameStage gs = play(5, Screens.CHALLENGE_GAME);
        // The round begins with one star to bring down.
        assertEquals(1, (int) get(gs, "targetStars"));
        // At most 60 pops, stopping early once the board UI is no longer ready for a move.
        for (int k = 0; k < 60 && ui().isReady(); k++) {
            Coord star = star(board());
            assertNotNull("the star stays on the board until collected", star);
            Coord below = cellWith(board(), m -> m.size() >= 2 && below(m, star, 0));
            Coord beside = cellWith(board(), m -> m.size() >= 2 && below(m, star, 1));
            // Prefers a group reaching below the star in its column, then one in a neighbouring
            // column, then any group of two or more.
            pop(below != null ? below : beside != null ? beside : cellWith(board(), m -> m.size() >= 2));
        }
        stepUntil(() -> find(LevelCompletedDlg.class) != null, 600);
        assertNull(find(GameOverDlg.class));
        assertEquals(0, (int) get(gs, "targetStars"));
        assertNull(star(board()));
        // Level 5's saved progress advances from 1 to 2.
        assertEquals(2, GalraVoGame.prefs.getInteger("CurrentLevel5", 1));
    }

    @Test
    public void actionRoundOf30MovesEndsInResultsThatKeepTheBestAndRetryOrLeave() {
        GameStage gs = play(4, Screens.ACTION_GAME);
        // Action rounds start with 30 moves; each pop costs one, and lblMove shows what remains.
        assertEquals(30, (int) get(gs, "movesLeft"));
        pop(cellWith(board(), m -> m.size() >= 2));
        assertEquals(29, (int) get(gs, "movesLeft"));
        assertEquals("29", ((Label) get(gs, "lblMove")).getText().toString());
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                assertFalse("the gap is refilled", board().getSquare(i, j).isEmpty());
            }
        }

        set(gs, "movesLeft", 1);
        set(gs, "score", 17000);
        // With one move left and the score forced to 17000, this pop ends the round.
        pop(cellWith(board(), m -> m.size() >= 2));
        stepUntil(() -> find(WinDlg.class) != null, 600);
        // Twenty frames let the results be written before preferences are read.
        step(20);
        assertNull(find(GameOverDlg.class));
        assertNull(find(LevelCompletedDlg.class));
        int best = gs.getPoint();
        assertTrue(best > 17000);
        // The best score is stored under 4_Score and the round count under ActionPlayTimes.
        assertEquals(best, GalraVoGame.prefs.getInteger("4_Score", 0));
        assertEquals(1, GalraVoGame.prefs.getInteger("ActionPlayTimes", 0));
        assertEquals("17000 points earn 3 stars", 3, GalraVoGame.prefs.getInteger("4_Star1", 0));

        // Retry resets moves to 30 and the score to 0, then shows the briefing again.
        tap(button(find(WinDlg.class), "btn_retry"));
        stepUntil(() -> find(MissionDlg.class) != null, 300);
        assertNull(find(WinDlg.class));
        assertEquals(30, (int) get(gs, "movesLeft"));
        assertEquals(0, gs.getPoint());
        closeBriefing();
        set(gs, "movesLeft", 1);
        // A second one-move round from 0 points, which scores below the first.
        pop(cellWith(board(), m -> m.size() >= 2));
        stepUntil(() -> find(WinDlg.class) != null, 600);
        step(20);
        assertEquals("a lower score keeps the best", best, GalraVoGame.prefs.getInteger("4_Score", 0));
        // The second round's stars are stored under 4_Star2 and read 1.
        assertEquals(1, GalraVoGame.prefs.getInteger("4_Star2", 0));

        // Back from the results returns to the main screen.
        back();
        stepUntil(() -> game.getScreen() instanceof MainScreen, 100);
    }

    private static Square.Type type(Match m) {
        return board().getSquare(m.get(0).x, m.get(0).y).getType();
    }

    private static Coord star(Board board) {
        for (int i = 0; i < board.col; i++) {
            for (int j = 0; j < board.row; j++) {
                if (board.getSquare(i, j).equals(Square.Type.CookieStar)) return new Coord(i, j);
            }
        }
        return null;
    }

    /** Whether the group reaches below the star, in its column (dx 0) or next to it (dx 1). */
    private static boolean below(Match m, Coord star, int dx) {
        // Any member with a larger y, in the same column (dx 0) or an adjacent one (dx 1), counts.
        for (Coord c : m) if (Math.abs(c.x - star.x) == dx && c.y > star.y) return true;
        return false;
    }
}
