/*
 * Tests the rate prompt and the Facebook high-score panel through helpers from BoostersTest and
 * ShopTest. finishRound ends an Action round with a bomb on its last move and returns the rate
 * dialog or null, and retry starts a new round with one bomb, so one test can play several rounds
 * and check when the prompt is due. The Facebook test opens the continue dialog from home twice,
 * before and after signing in, comparing panel labels, coins and platform calls.
 */
package com.galravo;

import com.galravo.actors.ExtLabel;
import com.galravo.actors.FBHighScorePanel;
import com.galravo.actors.FBLoginButton;
import com.galravo.dialog.AlertDlg;
import com.galravo.dialog.MissionDlg;
import com.galravo.dialog.RateDlg;
import com.galravo.dialog.SelectModeDlg;
import com.galravo.dialog.WinDlg;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.stages.GameStage;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.galravo.GameHarness.*;
import static org.junit.Assert.*;

public class RateAndFacebookTest {
    @After
    public void tearDown() {
        // Only stops the harness; each test starts the game through BoostersTest's play or home.
        stop();
    }

    /** An Action round on its last move ends with a bomb, and the results come up; the rate prompt or nothing follows. */
    private static RateDlg finishRound(GameStage stage) {
        set(stage, "movesLeft", 1);
        // With one move left, dragging the bomb onto the target cell uses the last move and ends
        // the round.
        int[] t = BoostersTest.target(stage);
        BoostersTest.drag(get(stage, "bombButton"), BoostersTest.cell(stage, t[0], t[1]));
        stepUntil(() -> find(WinDlg.class) != null, 900);
        // The score counts up, and the prompt is due 2 s later.
        WinDlg win = find(WinDlg.class);
        // The Object cast makes the call resolve to String.valueOf(Object) and not the char[]
        // overload, and a null state gives the text null.
        stepUntil(() -> "Active".equals(String.valueOf((Object) get(win, "_state"))), 300);
        // 70 more frames cover the prompt's 2 s delay after the score has counted up.
        step(70);
        return find(RateDlg.class);
    }

    private static void retry() {
        // Puts one bomb back before the retry, since finishRound uses one each round.
        GalraVoGame.prefs.putInteger("Boom", 1);
        ShopTest.press(ShopTest.button(find(WinDlg.class), "btn_retry"));
        stepUntil(() -> find(MissionDlg.class) != null, 600);
        step(20);
        // Pressing the briefing's first button starts the round.
        ShopTest.press(BoostersTest.firstButton(find(MissionDlg.class)));
    }

    @Test
    public void ratePromptAfterAWinIsAnsweredAndPostponed() {
        GameStage stage = BoostersTest.play("Action", "Boom", 1);
        // before and the later current time bound the saved date_firstlaunch.
        long before = System.currentTimeMillis();
        RateDlg rate = finishRound(stage);
        assertNotNull(rate);
        assertEquals(1, GalraVoGame.prefs.getInteger("ShowRateCount"));
        long asked = GalraVoGame.prefs.getLong("date_firstlaunch", 0);
        assertTrue(asked >= before && asked <= System.currentTimeMillis());
        // Clears recorded platform calls so only those from the Yes press are checked.
        clearPlatformCalls();
        ShopTest.press(ShopTest.button(rate, "btn_yes"));
        assertNull(find(RateDlg.class));
        assertTrue(platformCalled("trackButtonClick(RateDlg, RateGame)"));
        assertTrue(platformCalled("gotoApp()"));
        // Asked today: the next win does not ask again.
        retry();
        assertNull(finishRound(stage));
        // A day later it asks again; No only records the answer.
        GalraVoGame.prefs.putLong("date_firstlaunch", asked - 2 * 24 * 3600 * 1000L);
        retry();
        rate = finishRound(stage);
        assertNotNull(rate);
        clearPlatformCalls();
        ShopTest.press(ShopTest.button(rate, "btn_no"));
        assertNull(find(RateDlg.class));
        assertTrue(platformCalled("trackButtonClick(RateDlg, NoteRate)"));
        assertFalse(platformCalled("gotoApp("));
        // After three prompts it never asks again.
        GalraVoGame.prefs.putLong("date_firstlaunch", 0);
        // A count of 3 stops the prompt even with the date far in the past.
        GalraVoGame.prefs.putInteger("ShowRateCount", 3);
        retry();
        assertNull(finishRound(stage));
    }

    /** Home → Classic → Easy with a saved level: the continue dialog and its Facebook panel. */
    private static FBHighScorePanel openContinue() {
        // Home's Classic button, then Easy in the mode dialog; with a saved level the continue
        // dialog opens.
        ShopTest.press(BoostersTest.button(stage().getRoot(), "Classic"));
        ShopTest.press(BoostersTest.button(find(SelectModeDlg.class), "Easy"));
        step(20);
        return find(FBHighScorePanel.class);
    }

    private static List<String> labels(FBHighScorePanel panel) {
        List<String> texts = new ArrayList<String>();
        // Label texts come in findAll order, which the Arrays.asList comparisons rely on.
        for (ExtLabel l : findAll(ExtLabel.class)) if (l.isDescendantOf(panel)) texts.add(l.getText().toString());
        return texts;
    }

    @Test
    public void facebookPanelShowsTheGuestBestThenSignsInForCoinsThenFriendsScores() {
        // Saved progress of level 3 with current score 4321; setScore then stores 1234 as the
        // mode's best.
        BoostersTest.home("CurrentLevel1", 3, "1_CurrentScore", 4321);
        GalraVoGame.prefs.setScore(1, 1234);
        int coins = GalraVoGame.prefs.getInteger("Coin");
        FBHighScorePanel panel = openContinue();
        assertNotNull(find(AlertDlg.class));
        // Before signing in, the panel shows the guest's best score, 1234, and Guest.
        assertEquals(Arrays.asList("1234", "Guest"), labels(panel));
        FBLoginButton login = find(FBLoginButton.class);
        clearPlatformCalls();
        ShopTest.press(login);
        assertTrue(platformCalled("onFacebookLogin()"));
        assertFalse(login.isVisible());
        // Signing in hides the login button and adds 50 coins.
        assertEquals(coins + 50, GalraVoGame.prefs.getInteger("Coin"));
        // Signed in: the dialog submits the player's score, and the friends' best scores are listed.
        ShopTest.press(BoostersTest.button(find(AlertDlg.class), "Cancel"));
        clearPlatformCalls();
        panel = openContinue();
        // Signed in, reopening the dialog submits the current score 4321 for mode 1 and shows it
        // under Player.
        assertTrue(platformCalled("submitScoreFacebook(4321, 1)"));
        assertEquals(Arrays.asList("4321", "Player"), labels(panel));
        assertNull(find(FBLoginButton.class));
    }
}
