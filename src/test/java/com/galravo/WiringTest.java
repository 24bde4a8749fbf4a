/*
 * Checks three behaviours end to end, each through the screen or platform call that shows it.
 * Preset launch counts make the home screen build a help bubble (launch 4 for achievements, launch
 * 6 for rating), which must leave the stage when its button is tapped. playLastMove finishes an
 * Action round: it closes the briefing dialogs, sets the moves left to 1 through reflection, pops
 * the first group of two or more pieces it finds, and waits for the win dialog. The first finished
 * round must show its score in the high-score panel and ask to connect Play Games; a later round
 * submits its score and does not connect.
 */
package com.galravo;

import com.galravo.actors.BoardUI;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.FBHighScorePanel;
import com.galravo.dialog.HelpDlg;
import com.galravo.dialog.MissionDlg;
import com.galravo.dialog.WinDlg;
import com.galravo.entity.Board;
import com.galravo.entity.Coord;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.LanguagesManager;
import com.galravo.stages.GameStage;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import org.junit.After;
import org.junit.Test;

import static com.galravo.GameHarness.*;
import static org.junit.Assert.*;

/** The wiring mends, each seen through the screen that shows its result. */
public class WiringTest {
    @After
    public void tearDown() {
        stop();
    }

    /** Launch 4 builds the achievement hint (the start counts itself), launch 6 the rate hint; each leaves on its button. */
    @Test
    public void helpBubbleLeavesWhenItsButtonIsTapped() {
        start();
        step(20);
        // Stored as 3 because the launch itself adds one, so the restart runs as launch 4.
        GalraVoGame.prefs.putInteger("launch_count", 3);
        GalraVoGame.prefs.flush();
        restart();
        Group hint = get(stage(), "gInstruction");
        // The hint is attached to the live stage before the tap.
        assertSame(stage(), hint.getStage());
        tap(StartAndHomeTest.findButton("btn_achieve"));
        step(20);
        // A null stage means the hint was removed from the stage.
        assertNull(hint.getStage());

        // Launch 6 with a rate prompt due (no "date_firstlaunch" yet): the rate hint, gone on Rate.
        GalraVoGame.prefs.putInteger("launch_count", 5);
        GalraVoGame.prefs.flush();
        restart();
        hint = get(stage(), "gInstruction");
        assertSame(stage(), hint.getStage());
        clearPlatformCalls();
        tap(StartAndHomeTest.findButton("btn_rate"));
        step(20);
        // Rate still opens the store while it removes the hint.
        assertTrue(platformCalled("gotoApp()"));
        assertNull(hint.getStage());
    }

    @Test
    public void firstResultsShowTheirBestInTheGuestRowAndOnlyTheyAskForPlayServices() {
        startPastWelcome();
        // The Action mode button has no atlas name to search for, so it is found by its translated
        // label.
        tap(StartAndHomeTest.findButton(LanguagesManager.getInstance().getString("action")));
        step(20);
        clearPlatformCalls();
        playLastMove();
        // The score of this first round is also the best so far.
        int best = ((GameStage) stage()).getPoint();
        assertTrue(best > 0);
        // texts frames each label with bars, so |best| matches only a label whose whole text is
        // the score, not a longer number that contains it.
        assertTrue(texts(find(FBHighScorePanel.class)).contains("|" + best + "|"));
        assertTrue(platformCalled("connectGoogleGamePlayServices()"));

        restart();
        step(20);
        tap(StartAndHomeTest.findButton(LanguagesManager.getInstance().getString("action")));
        step(20);
        clearPlatformCalls();
        playLastMove();
        // On the second round the score is submitted, and no new connection is asked for.
        assertTrue(platformCalled("submitScoreGamePlayServices("));
        assertFalse(platformCalled("connectGoogleGamePlayServices()"));
    }

    /** Second launch: the welcome dialog, built once the first home screen settles, is not shown again. */
    private static void startPastWelcome() {
        // The first launch builds the welcome dialog; the restart makes the next home screen
        // launch 2.
        start();
        step(20);
        restart();
        step(20);
    }

    /** Closes the level briefing (and the first-play help), then spends the last move of an Action round. */
    private static void playLastMove() {
        // Up to 600 steps for the level briefing to appear, then 20 for its slide-in before Play
        // is tapped.
        stepUntil(() -> find(MissionDlg.class) != null, 600);
        step(20);
        tap(StartAndHomeTest.findButton("btn_play"));
        step(40);
        // The help dialog comes only on a first play, so it is closed only if it is there.
        if (find(HelpDlg.class) != null) {
            tap(StartAndHomeTest.findButton("btn_play"));
            step(40);
        }
        GameStage game = (GameStage) stage();
        set(game, "movesLeft", 1);
        // The board is reached through the private fields boardUI and _board.
        BoardUI ui = get(game, "boardUI");
        Board board = get(ui, "_board");
        for (int x = 0; x < board.col; x++) {
            for (int y = 0; y < board.row; y++) {
                // The first in-board cell, scanned column by column, whose group has at least two
                // pieces; smaller groups are skipped.
                if (board.isInBoard(x, y) && board.checkSolution(new Coord(x, y)).size() >= 2) {
                    // The same piece is tapped twice; with one move left, the round is then
                    // expected to end in the win dialog within 600 steps.
                    tap(ui.getActorFromPosition(x, y, true));
                    tap(ui.getActorFromPosition(x, y, true));
                    stepUntil(() -> find(WinDlg.class) != null, 600);
                    step(20);
                    return;
                }
            }
        }
        // Reached only when no cell belongs to a group of two or more.
        fail("no group on the board");
    }

    private static String texts(Actor root) {
        // Starts with a bar and walks depth-first, adding each label's text followed by a bar, so
        // an empty panel gives just "|".
        StringBuilder all = new StringBuilder("|");
        if (root instanceof ExtLabel) all.append(((ExtLabel) root).getText()).append('|');
        if (root instanceof Group) for (Actor a : ((Group) root).getChildren()) all.append(texts(a));
        return all.toString();
    }
}
