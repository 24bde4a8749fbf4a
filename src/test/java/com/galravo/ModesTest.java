/*
 * Drives the home screen through StartAndHomeTest's startHome and press helpers, choosing each
 * mode and checking what follows. board() is the shared check: screen class,
 * CurrentSetting.CURRENT_MODE, level mode and size, and the number of attached square actors.
 * Other tests seed preferences before choosing a mode to exercise continuing, starting over behind
 * a confirmation, and the briefing and help shown before play. Each test starts its own game, and
 * tearDown stops it.
 */
package com.galravo;

import static com.galravo.GameHarness.*;
import static com.galravo.StartAndHomeTest.press;
import static com.galravo.StartAndHomeTest.startHome;
import static org.junit.Assert.*;

import com.galravo.actors.BoardUI;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SquareUI;
import com.galravo.dialog.AlertDlg;
import com.galravo.dialog.ConfirmDlg;
import com.galravo.dialog.HelpDlg;
import com.galravo.dialog.MissionDlg;
import com.galravo.dialog.SelectModeDlg;
import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.ScreenManager;
import com.galravo.screens.ActionGameScreen;
import com.galravo.screens.BeginerGameScreen;
import com.galravo.screens.ChallengeGameScreen;
import com.galravo.screens.CollectGameScreen;
import com.galravo.screens.ExpertGameScreen;
import com.galravo.screens.MainScreen;
import com.galravo.screens.NormalGameScreen;
import com.galravo.stages.CurrentSetting;
import com.galravo.stages.GameStage;
import org.junit.After;
import org.junit.Test;

/** Choosing a mode, continuing or starting over, and the briefing before play. */
public class ModesTest {
    @After
    public void tearDown() {
        stop();
    }

    private static void home() {
        // Shows the main screen directly through the ScreenManager singleton and gives it twenty
        // frames, without navigating back.
        ScreenManager.getInstance().show(ScreenManager.Screens.MAIN);
        step(20);
    }

    private static String state() {
        // The cast makes String.valueOf(Object) the chosen overload; otherwise the generic result
        // could be inferred as char[] and fail to cast.
        return String.valueOf((Object) get(stage(), "_state"));
    }

    private static boolean shows(String text) {
        // Exact match against any ExtLabel on the current stage.
        return findAll(ExtLabel.class).stream().anyMatch(l -> l.getText().toString().equals(text));
    }

    private static LevelInfo board(Class<?> screen, int mode, int size) {
        // The actual screen's class name is the failure message.
        assertTrue(game.getScreen().getClass().getSimpleName(), screen.isInstance(game.getScreen()));
        assertEquals(mode, CurrentSetting.CURRENT_MODE);
        LevelInfo info = ((GameStage) stage()).getLevelInfo();
        assertEquals(mode, LevelInfo.TargetMode.getValueInt(info.mode));
        assertEquals(size, info.nCol);
        assertEquals(size, info.nRow);
        int pieces = 0;
        // Counts square actors that exist and are attached: a 7 by 7 board needs 49, a Hard
        // Classic 9 by 9 board 81.
        for (SquareUI[] column : GameHarness.<SquareUI[][]>get(find(BoardUI.class), "_squareUIs")) {
            for (SquareUI piece : column) if (piece != null && piece.hasParent()) pieces++;
        }
        assertEquals(size * size, pieces);
        return info;
    }

    @Test
    public void eachModeShowsItsBoard() {
        startHome();
        press("Action");
        board(ActionGameScreen.class, 4, 9);
        home();
        press("Challenge");
        board(ChallengeGameScreen.class, 5, 7);
        home();
        press("Collect");
        board(CollectGameScreen.class, 6, 7);
        String[] levels = {"Easy", "Medium", "Hard"};
        Class<?>[] screens = {BeginerGameScreen.class, NormalGameScreen.class, ExpertGameScreen.class};
        for (int m = 1; m <= 3; m++) {
            home();
            press("Classic");
            assertNotNull(find(SelectModeDlg.class));
            press(levels[m - 1]);
            // Classic difficulties map to modes 1 to 3, with board sizes 6 + m: 7, 8 and 9.
            board(screens[m - 1], m, 6 + m);
            // The chosen Classic mode is saved as CurrentMode.
            assertEquals(m, GalraVoGame.prefs.getInteger("CurrentMode"));
        }
    }

    @Test
    public void continueResumesTheSavedLevel() {
        startHome();
        GalraVoGame.prefs.putInteger("CurrentLevel2", 3);
        GalraVoGame.prefs.putInteger("2_CurrentScore", 5000);
        press("Classic");
        press("Medium");
        // With a saved level, choosing Medium stays on the main screen and asks first, naming the
        // saved level.
        assertTrue(game.getScreen() instanceof MainScreen);
        assertNotNull(find(AlertDlg.class));
        assertTrue(shows("Level 3"));
        press("Cancel");
        assertNull(find(AlertDlg.class));
        press("Medium");
        // Continue loads the saved level 3 with its saved score of 5000.
        press("Continue");
        LevelInfo info = board(NormalGameScreen.class, 2, 8);
        assertEquals(3, info.level);
        assertEquals(5000, (int) GameHarness.<Integer>get(stage(), "score"));
    }

    @Test
    public void newGameAfterConfirmingStartsOver() {
        startHome();
        GalraVoGame.prefs.putInteger("CurrentLevel6", 12);
        GalraVoGame.prefs.putInteger("6_CurrentScore", 7000);
        GalraVoGame.prefs.setCollectRed(6, 30);
        GalraVoGame.prefs.setCollectGreen(6, 40);
        GalraVoGame.prefs.setCollectYellow(6, 50);
        press("Collect");
        press("New Game");
        assertNotNull(find(ConfirmDlg.class));
        // Declining keeps the saved level 12.
        press("btn_no");
        assertNull(find(ConfirmDlg.class));
        assertEquals(12, GalraVoGame.prefs.getInteger("CurrentLevel6"));
        press("New Game");
        press("btn_yes");
        LevelInfo info = board(CollectGameScreen.class, 6, 7);
        assertEquals(1, info.level);
        assertEquals(1, GalraVoGame.prefs.getInteger("CurrentLevel6"));
        for (String key : new String[]{"6_CurrentScore", "6_red_coolect", "6_green_coolect", "6_yellow_coolect"}) {
            // The default of -1 makes the check fail unless each key was written as 0.
            assertEquals(key, 0, GalraVoGame.prefs.getInteger(key, -1));
        }
        assertEquals(0, (int) GameHarness.<Integer>get(stage(), "score"));
    }

    @Test
    public void briefingThenHelpOnlyOnTheFirstPlay() {
        startHome();
        press("Classic");
        press("Easy");
        // Up to 600 frames for the level to load and the briefing to appear.
        stepUntil(() -> find(MissionDlg.class) != null, 600);
        step(20);
        assertEquals("Mission", state());
        assertTrue(shows("Level 1"));
        press("btn_play");
        assertNull(find(MissionDlg.class));
        // On the first play, closing the briefing opens help and records is_show_help.
        assertNotNull(find(HelpDlg.class));
        assertTrue(GalraVoGame.prefs.getBoolean("is_show_help"));
        press("btn_play");
        assertNull(find(HelpDlg.class));
        assertEquals("Wait", state());
        // After help, the stage waits for input with the board unpaused.
        assertFalse(find(BoardUI.class)._isPause);

        home();
        press("Action");
        stepUntil(() -> find(MissionDlg.class) != null, 600);
        step(20);
        // Back closes the second briefing, and help does not appear again.
        back();
        step(20);
        assertNull(find(MissionDlg.class));
        assertNull(find(HelpDlg.class));
        assertEquals("Wait", state());
    }
}
