/*
 * Tests core play through GameHarness: each test starts the game, enters a mode with play(), then
 * taps actors and steps frames before checking the board, private fields read by reflection, saved
 * preferences and which dialogs are open. play() seeds MathUtils.random, sets the mode, shows the
 * screen and closes the level briefing, so every board test starts from an idle board. cellWith
 * scans the board for a group that passes a test, and pop and popAll tap groups twice until the
 * board is idle again or the level ends. The last three tests drive single actors directly.
 */
package com.galravo;

import com.galravo.actions.ActionAutoMove;
import com.galravo.actions.ActionFall;
import com.galravo.actions.RepeatDelayAction;
import com.galravo.actors.BoardUI;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.FloatingScore;
import com.galravo.actors.ProgressCircle;
import com.galravo.actors.SquareUI;
import com.galravo.dialog.GameOverDlg;
import com.galravo.dialog.LevelCompletedDlg;
import com.galravo.dialog.MissionDlg;
import com.galravo.dialog.PauseDlg;
import com.galravo.dialog.WinDlg;
import com.galravo.entity.Board;
import com.galravo.entity.Coord;
import com.galravo.entity.Match;
import com.galravo.entity.Square;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.ScreenManager.Screens;
import com.galravo.screens.MainScreen;
import com.galravo.stages.CurrentSetting;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static com.galravo.GameHarness.*;
import static org.junit.Assert.*;

/** Core play (J11), Classic level end (J12, J16, J17), results after a failed level (J18) and pause (J19). */
public class PlayTest {

    @Before
    public void setUp() {
        // Each test gets a fresh harness, and JUnit runs tearDown's stop() even when an assertion
        // fails.
        start();
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void firstTapSelectsSecondTapPopsPiecesFallAndHintAppearsWhenIdle() {
        play(1, Screens.BEGINER_GAME);
        Board board = board();
        BoardUI ui = ui();
        // lone is a cell whose group is only itself, and other is a cell in a group of two or
        // more.
        Coord lone = cellWith(board, m -> m.size() == 1);
        Coord other = cellWith(board, m -> m.size() >= 2);
        // A second group that does not hold other, so tapping it after selecting other tests
        // switching the selection.
        Match group = board.checkSolution(cellWith(board, m -> m.size() >= 2 && !m.contains(other)));
        assertNotNull(lone);

        tap(cell(lone));
        // One piece is no group, so the board stays in Wait.
        assertEquals("a lone piece selects nothing", "Wait", state(ui));
        tap(cell(other));
        assertEquals("SelectedCell", state(ui));
        Coord c = group.get(0);
        tap(cell(c));
        assertEquals("another group is selected, not popped", "SelectedCell", state(ui));
        int n = group.size();
        // Preview score is 5 * n(n+1)/2, so pieces are worth 5, 10, 15 and so on; for n = 3 it is
        // 5 * 3 * 4 / 2 = 30.
        int preview = 5 * n * (n + 1) / 2;
        Group previewGroup = get(ui, "selectedScoreGroup");
        assertEquals("" + preview, ((Label) previewGroup.getChildren().first()).getText().toString());
        // Selecting only previews the score; the stage's points stay 0 until the pop.
        assertEquals(0, ((GameStage) stage()).getPoint());

        // Snapshot of each column with the group's cells removed; after the pop the board itself
        // must hold exactly these pieces in the same order.
        List<List<Square.Type>> before = columns(board, group);
        tap(cell(c));
        stepUntil(ui::isReady, 300);
        assertEquals(preview, ((GameStage) stage()).getPoint());
        assertEquals("the pieces above fell into the gap, in order", before, columns(board, null));
        for (int i = 0; i < board.col; i++) {
            for (int j = 0; j < board.row; j++) {
                Square sq = board.getSquare(i, j);
                Actor a = ui.getActorFromPosition(i, j, true);
                // Holes and emptied cells have no actor; every other cell's actor sits on a
                // 66-pixel grid.
                if (sq.equals(Square.Type.Hole) || sq.isEmpty()) {
                    assertNull(a);
                } else {
                    assertEquals(i * 66f, a.getX(), 0.01f);
                    // Rows are flipped for drawing: row j sits at (row - 1 - j) * 66, so with 9
                    // rows row 0 is at y = 8 * 66 = 528.
                    assertEquals((board.row - 1 - j) * 66f, a.getY(), 0.01f);
                }
            }
        }

        // The assert message puts the hint delay at 5 s of idling; 120 frames fall short of it and
        // 160 pass it.
        step(120);
        assertTrue(((Match) get(ui, "_mHint")).isEmpty());
        step(40);
        Match hint = get(ui, "_mHint");
        assertTrue("a hint shows after 5 s idle", hint.size() >= 2);
        // The hint is a whole group: its size equals the group found again from its first cell.
        assertEquals(hint.size(), board.checkSolution(hint.get(0)).size());
        // The hinted cell carries an action, the hint's animation.
        assertTrue(cell(hint.get(0)).hasActions());
    }

    @Test
    public void classicTargetReachedCompletesLevelSavesProgressAndLoadsNext() {
        GameStage gs = play(1, Screens.BEGINER_GAME);
        set(gs, "score", gs.getLevelInfo().nTargetScore);
        popAll();
        stepUntil(() -> find(LevelCompletedDlg.class) != null, 600);
        assertNull(find(GameOverDlg.class));
        int score = gs.getPoint();
        // Progress is stored per mode: CurrentLevel1 moves to 2 and 1_CurrentScore holds the score
        // reached.
        assertEquals(2, GalraVoGame.prefs.getInteger("CurrentLevel1", 1));
        assertEquals(score, GalraVoGame.prefs.getInteger("1_CurrentScore", 0));

        // The completed dialog closes by itself and level 2 loads on the same GameStage.
        stepUntil(() -> find(LevelCompletedDlg.class) == null, 300);
        assertEquals(2, gs.getLevelInfo().level);
        assertEquals("the score carries over", score, gs.getPoint());
        closeBriefing();
        // The new board has a poppable group after its briefing is closed.
        assertNotNull(cellWith(board(), m -> m.size() >= 2));
    }

    @Test
    public void failedLevelRetriesOnYesAndShowsResultsOnNoThenHome() {
        // Saved progress decides the level play() loads, here level 20.
        GalraVoGame.prefs.putInteger("CurrentLevel1", 20);
        GameStage gs = play(1, Screens.BEGINER_GAME);
        assertEquals(20, gs.getLevelInfo().level);
        popAll();
        stepUntil(() -> find(GameOverDlg.class) != null, 600);
        step(20);
        assertNull(find(LevelCompletedDlg.class));
        // 1_Fail20 counts the failures of level 20 in mode 1.
        assertEquals(1, GalraVoGame.prefs.getInteger("1_Fail20", 0));
        BoardUI failed = ui();

        // Yes retries: a new BoardUI, score back to 0, and the level and saved progress unchanged.
        tap(button(find(GameOverDlg.class), "btn_yes"));
        stepUntil(() -> find(MissionDlg.class) != null, 300);
        assertNull(find(GameOverDlg.class));
        assertNotSame(failed, ui());
        assertEquals(20, gs.getLevelInfo().level);
        assertEquals(0, gs.getPoint());
        assertEquals(20, GalraVoGame.prefs.getInteger("CurrentLevel1", 1));

        closeBriefing();
        popAll();
        stepUntil(() -> find(GameOverDlg.class) != null, 600);
        step(20);
        // The second failure of the same level raises the count to 2.
        assertEquals(2, GalraVoGame.prefs.getInteger("1_Fail20", 0));
        int score = gs.getPoint();
        // No brings up the results dialog instead of retrying.
        tap(button(find(GameOverDlg.class), "btn_no"));
        stepUntil(() -> find(WinDlg.class) != null, 100);
        step(20);
        assertEquals("best score saved", score, GalraVoGame.prefs.getInteger("1_Score", 0));
        assertEquals("level 20 earns 2 stars", 2, GalraVoGame.prefs.getInteger("1_Star20", 0));
        // Default -1 tells a stored 0 apart from a missing key, so the failure count was reset and
        // not merely absent.
        assertEquals(0, GalraVoGame.prefs.getInteger("1_Fail20", -1));
        assertEquals("progress is kept", 20, GalraVoGame.prefs.getInteger("CurrentLevel1", 1));
        tap(button(find(WinDlg.class), "btn_home"));
        // Home ends on MainScreen within 100 frames.
        stepUntil(() -> game.getScreen() instanceof MainScreen, 100);
    }

    @Test
    public void pauseContinuesRetriesAndGoesHome() {
        GameStage gs = play(1, Screens.BEGINER_GAME);
        BoardUI first = ui();
        tap(button(gs.getRoot(), "btn_pause"));
        step(20);
        assertNotNull(find(PauseDlg.class));
        // The pause button sets the board's _isPause flag and opens PauseDlg.
        assertTrue(first._isPause);
        step(180);
        // 180 frames pass the hint delay, yet a paused board shows none.
        assertTrue("a paused board shows no hint", ((Match) get(first, "_mHint")).isEmpty());

        // Continue closes the dialog and resumes the same BoardUI.
        tap(button(find(PauseDlg.class), "btn_play2"));
        stepUntil(() -> find(PauseDlg.class) == null, 100);
        assertFalse(first._isPause);
        assertTrue(first.isReady());
        assertSame(first, ui());

        // back() reopens the pause dialog.
        back();
        step(20);
        tap(button(find(PauseDlg.class), "btn_retry2"));
        stepUntil(() -> find(MissionDlg.class) != null, 300);
        assertNotSame(first, ui());
        // Retrying from the pause dialog counts as one failure of level 1.
        assertEquals(1, GalraVoGame.prefs.getInteger("1_Fail1", 0));

        closeBriefing();
        back();
        step(20);
        tap(button(find(PauseDlg.class), "btn_home2"));
        stepUntil(() -> game.getScreen() instanceof MainScreen, 100);
        // Going home from pause keeps progress at level 1.
        assertEquals(1, GalraVoGame.prefs.getInteger("CurrentLevel1", 1));
    }

    @Test
    public void aPairOfColourSpecialsIsSelectedAndASquareStoppedMidMoveTakesItsNextMove() {
        play(1, Screens.BEGINER_GAME);
        Board board = board();
        Coord a = cellWith(board, m -> m.size() >= 2);
        // b is a second cell of a's group, so the pair stays one group after both become specials.
        Coord b = board.checkSolution(a).get(1);
        for (Coord c : new Coord[]{a, b}) {
            Square sq = board.getSquare(c.x, c.y);
            // Both cells become icon_special, and their icons are redrawn to match.
            sq.setType(Square.Type.icon_special);
            ((SquareUI) cell(c)).updateIconImage(sq);
        }
        // The specials have no animated icon; their selection must still run.
        tap(cell(a));
        step(30);
        assertEquals("SelectedCell", state(ui()));

        // A cell outside the selected group, so its moves do not touch the selection.
        SquareUI sq = (SquareUI) cell(cellWith(board, m -> !m.contains(a)));
        // A one-element array, because the lambdas below cannot assign a local int.
        int[] runs = {0};
        sq.addSequenceAction(sq.getX(), sq.getY(), Actions.run(() -> runs[0]++));
        sq.addSequenceAction(sq.getX(), sq.getY(), Actions.run(() -> runs[0]++));
        step(1);
        // The test expects exactly one of the three queued runs to count: stop() after one frame
        // drops what was queued, and the move added after it still runs.
        sq.stop();
        sq.addSequenceAction(sq.getX(), sq.getY(), Actions.run(() -> runs[0]++));
        step(30);
        assertEquals(1, runs[0]);
    }

    @Test
    public void fallsAndJumpsLandOnTheirTargetsAndARepeatedMoveMovesItsActor() {
        Actor fall = new Actor(), jump = new Actor(), repeated = new Actor();
        fall.addAction(ActionFall.moveTo(100, -120));
        jump.addAction(ActionAutoMove.moveTo(100, 0));
        repeated.addAction(RepeatDelayAction.$(2, 0.1f, Actions.moveBy(10, 0)));
        // Each actor acts 60 frames of DELTA, enough for every action to end.
        for (int i = 0; i < 60; i++) {
            fall.act(DELTA);
            jump.act(DELTA);
            repeated.act(DELTA);
        }
        assertEquals(100, fall.getX(), 0.01f);
        assertEquals(100, jump.getX(), 0.01f);
        // The repeated moveBy(10, 0) leaves its actor at x = 10 after the 60 frames.
        assertEquals(10, repeated.getX(), 0.01f);
    }

    @Test
    public void aShortSweepFromTheBottomDrawsAWedgeAndAScoreScaledToZeroDrawsNothing() {
        TextureRegion r = Assets.atPlay.findRegion("circle_red");
        ProgressCircle circle = new ProgressCircle(r, 180, 360, null);
        circle.setPercentage(10);
        float[] v = get(circle, "vertices");
        float area = 0;
        // Shoelace formula over x,y pairs: index i+3 is the next vertex's y and i+2 its x, both
        // wrapped by the modulo.
        for (int i = 0; i < v.length; i += 2) area += v[i] * v[(i + 3) % v.length] - v[(i + 2) % v.length] * v[i + 1];
        // A 10 percent sweep must cover less than 15 percent of the region's area.
        assertTrue(Math.abs(area) / 2 < 0.15f * r.getRegionWidth() * r.getRegionHeight());

        FloatingScore score = new FloatingScore("10", FontManager.getInstance().getFont("Type1"));
        score.setScale(0);
        stage().addActor(score);
        // One frame with a zero-scaled score must draw without throwing; nothing else is checked.
        step(1);
    }

    // ---- helpers ----

    /** Starts a mode as MainStage does, with the one-time help already seen, and closes the briefing. */
    static GameStage play(int mode, Screens screen) {
        // Marks the one-time help as seen so it does not open over the board.
        GalraVoGame.prefs.putBoolean("is_show_help", true);
        GalraVoGame.prefs.flush();
        // Seeds MathUtils.random before the screen is shown.
        MathUtils.random.setSeed(7);
        // The mode goes both into CurrentSetting and into the saved preferences.
        CurrentSetting.CURRENT_MODE = mode;
        GalraVoGame.prefs.putInteger("CurrentMode", mode);
        ScreenManager.getInstance().show(screen);
        closeBriefing();
        return (GameStage) stage();
    }

    static void closeBriefing() {
        // Waits up to 600 frames for the briefing, lets it settle 20 frames, closes it with back
        // and waits until it is gone.
        stepUntil(() -> find(MissionDlg.class) != null, 600);
        step(20);
        back();
        stepUntil(() -> find(MissionDlg.class) == null, 100);
    }

    static BoardUI ui() {
        return get(stage(), "boardUI");
    }

    static Board board() {
        return get(stage(), "board");
    }

    static String state(BoardUI ui) {
        // The state's toString gives the names the tests compare, such as Wait, SelectedCell, None
        // or Finish.
        Object s = get(ui, "_state");
        return s.toString();
    }

    static Actor cell(Coord c) {
        return ui().getActorFromPosition(c.x, c.y, true);
    }

    /** The first cell, column by column, whose group passes the test. */
    static Coord cellWith(Board board, Predicate<Match> test) {
        // Scans column by column, top row first within each column; returns null when no cell's
        // group passes.
        for (int i = 0; i < board.col; i++) {
            for (int j = 0; j < board.row; j++) {
                Match m = board.checkSolution(new Coord(i, j));
                if (!m.isEmpty() && test.test(m)) return new Coord(i, j);
            }
        }
        return null;
    }

    /** Taps a group twice and waits until the board is idle again or the level has ended. */
    static void pop(Coord c) {
        // Keeps this BoardUI so the wait watches the board that was tapped, even if a retry builds
        // a new one.
        BoardUI ui = ui();
        tap(cell(c));
        tap(cell(c));
        // Stops when the board is idle again, or when the state is None or Finish because the
        // level has ended.
        stepUntil(() -> ui.isReady() || state(ui).equals("None") || state(ui).equals("Finish"), 900);
    }

    static void popAll() {
        // At most 200 pops; stops once the board is no longer ready, for example under a dialog,
        // or has no group of two.
        for (int k = 0; k < 200 && ui().isReady(); k++) {
            Coord c = cellWith(board(), m -> m.size() >= 2);
            if (c == null) break;
            pop(c);
        }
    }

    /** Per column, bottom to top, the piece types left once the given group is gone. */
    static List<List<Square.Type>> columns(Board board, Match without) {
        List<List<Square.Type>> cols = new ArrayList<List<Square.Type>>();
        for (int i = 0; i < board.col; i++) {
            List<Square.Type> col = new ArrayList<Square.Type>();
            // Rows run from row - 1 down to 0, which is bottom to top given the flipped drawing.
            for (int j = board.row - 1; j >= 0; j--) {
                Square.Type t = board.getSquare(i, j).getType();
                // Only normal pieces are listed, so holes, empty cells and specials are skipped.
                if (Square.isNormalCell(t) && (without == null || !without.contains(new Coord(i, j)))) col.add(t);
            }
            cols.add(col);
        }
        return cols;
    }

    /** The ExtButton inside the group whose picture is the named atlas region. */
    static ExtButton button(Group in, String region) {
        for (ExtButton b : findAll(ExtButton.class)) {
            ExtImage bg = get(b, "background");
            // The background's region is cast to AtlasRegion to read its name.
            if (b.isDescendantOf(in) && ((TextureAtlas.AtlasRegion) bg.getBackground()).name.equals(region)) return b;
        }
        // Fails the test with the missing region's name instead of returning null.
        throw new AssertionError("no button " + region);
    }
}
