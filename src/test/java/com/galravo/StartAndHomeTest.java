/*
 * Drives the running game through the GameHarness helpers (start, restart, step, tap, back, find,
 * get) and its preferences to check launch behaviour. It covers the first-start welcome dialog and
 * its coin bonus, the once-a-day lucky wheel with its reward bookkeeping and weighted draw, the
 * home buttons' platform calls, sound and music toggles kept in preferences, and the exit
 * confirmation. The static helpers findButton, regionName, press and startHome are also called
 * from WiringTest. Each test starts the game itself, and the @After method stops it after every
 * test.
 */
package com.galravo;

import static com.galravo.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.TimeUtils;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.MusicButton;
import com.galravo.actors.RewardActor;
import com.galravo.actors.SoundButton;
import com.galravo.dialog.ConfirmExitDlg;
import com.galravo.dialog.WelcomeDlg;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.SoundManager;
import com.galravo.screens.LuckyCircleScreen;
import com.galravo.screens.MainScreen;
import com.galravo.utils.Assets;
import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Start-up, the daily wheel, the home screen's buttons and toggles, and exit. */
public class StartAndHomeTest {
    /**
     * Preference keys that the wheel can pay into; rewards() snapshots exactly these, and the spin
     * test uses that snapshot to check the drawn type is one of them.
     */
    private static final String[] REWARDS = {"Boom", "Hammer", "ThunderV", "ThunderH", "Coin"};

    @After
    public void tearDown() {
        // JUnit runs this after a failing test as well, so a failed assertion does not leave the
        // game running for the next test.
        stop();
    }

    /** The topmost visible ExtButton drawn with the atlas region, or labelled with the text; null if none. */
    static ExtButton findButton(String name) {
        // Each later match overwrites found, so when several buttons match, the last one that
        // findAll yields is returned.
        ExtButton found = null;
        for (ExtButton b : findAll(ExtButton.class)) {
            boolean match = name.equals(regionName(b));
            for (Actor child : b.getChildren()) {
                // The |= means one child label with the exact text is enough; children that are
                // not labels leave the result as it was.
                match |= child instanceof ExtLabel && name.equals(((ExtLabel) child).getText().toString());
            }
            // Visibility is checked only for a match, and it covers the whole parent chain, so a
            // matching button inside a hidden group is skipped.
            if (match && shown(b)) found = b;
        }
        return found;
    }

    /**
     * Reads the private background image through get and returns its atlas name, or null for a
     * region that is not from an atlas; findButton's name.equals(null) is then false, so only a
     * label can match.
     */
    static String regionName(ExtButton b) {
        TextureRegion r = ((ExtImage) get(b, "background")).getBackground();
        return r instanceof AtlasRegion ? ((AtlasRegion) r).name : null;
    }

    private static boolean shown(Actor a) {
        // Climbs parent by parent until a null parent; one invisible ancestor is enough to hide
        // the actor. A detached actor with visible ancestors still counts as shown.
        for (; a != null; a = a.getParent()) if (!a.isVisible()) return false;
        return true;
    }

    /** Taps and lets the click animation and a dialog's slide run. */
    static void press(String name) {
        ExtButton button = findButton(name);
        // Asserting first gives a failure that names the missing button, rather than an error from
        // tap(null).
        assertNotNull("no button " + name, button);
        tap(button);
        step(25);
    }

    /** First start: home with the welcome dialog; Play closes it. */
    static void startHome() {
        start();
        // Waits up to 100 steps for the welcome dialog, then lets its slide-in run before Play is
        // pressed, so the tap lands on the settled button.
        stepUntil(() -> find(WelcomeDlg.class) != null, 100);
        step(20);
        press("btn_play");
        assertNull(find(WelcomeDlg.class));
    }

    private static Map<String, Integer> rewards() {
        Map<String, Integer> m = new HashMap<String, Integer>();
        // A reward never stored reads as 0, so a key the game has not written yet compares equal
        // to an unchanged count.
        for (String k : REWARDS) m.put(k, GalraVoGame.prefs.getInteger(k, 0));
        return m;
    }

    private static void lastRunYesterday() {
        // Moves the stored last-run time one day back (24 * 3600 * 1000 ms), and flush writes it
        // out before the next restart reads the preferences.
        GalraVoGame.prefs.putLong("LastDateRunGame", TimeUtils.millis() - 24 * 3600 * 1000L);
        GalraVoGame.prefs.flush();
    }

    @Test
    public void buttonsRunTheirActionOncePerClick() {
        startHome();
        // A fresh button outside any dialog, so the run count depends only on these taps.
        ExtButton button = new ExtButton(Assets.atDialog.findRegion("btn_play"));
        stage().addActor(button);
        int[] runs = {0};
        // runs is a one-element array, so the lambda can increase it.
        button.addCaptureListener(Actions.run(() -> runs[0]++));
        // A pulse started while a click is under way leaves the click to finish.
        tap(button);
        button.autoZoom();
        step(30);
        tap(button);
        step(30);
        // Two taps give exactly two runs, with the pulse started between them.
        assertEquals(2, runs[0]);
        // A custom click animation made only of a 0.1 s delay; the next two taps must still run
        // the action once each, for a total of 4.
        button.setClickingAnimation(new SequenceAction(new DelayAction(0.1f)));
        tap(button);
        step(30);
        tap(button);
        step(30);
        assertEquals(4, runs[0]);
    }

    @Test
    public void firstStartGoesHomeAndFirstStartOfADayOpensTheWheel() {
        // Taken before start, so the stored first-run time must lie between this value and the
        // time read after start.
        long before = TimeUtils.millis();
        start();
        assertTrue(game.getScreen() instanceof MainScreen);
        long first = GalraVoGame.prefs.getLong("LastDateRunGame", 0);
        assertTrue(first >= before && first <= TimeUtils.millis());
        assertEquals(1, GalraVoGame.prefs.getInteger("launch_count"));

        restart(); // same day: home again, the date is kept
        assertTrue(game.getScreen() instanceof MainScreen);
        assertEquals(first, GalraVoGame.prefs.getLong("LastDateRunGame", 0));
        assertEquals(2, GalraVoGame.prefs.getInteger("launch_count"));

        // Dating the last run one day back makes the next launch the first of a new day.
        lastRunYesterday();
        restart();
        assertTrue(game.getScreen() instanceof LuckyCircleScreen);
        // lastRunYesterday wrote a time one day before first; reading at least first back shows
        // the launch stored a new date.
        assertTrue(GalraVoGame.prefs.getLong("LastDateRunGame", 0) >= first);
        restart(); // the wheel comes once a day
        assertTrue(game.getScreen() instanceof MainScreen);
    }

    @Test
    public void wheelSpinAddsOneRewardAndBackSkipsIt() {
        start();
        lastRunYesterday();
        restart();
        Map<String, Integer> before = rewards();
        // Back leaves the wheel without spinning: the screen returns home and no reward count
        // changes.
        back();
        assertTrue(game.getScreen() instanceof MainScreen);
        assertEquals(before, rewards());

        lastRunYesterday();
        restart();
        assertTrue(game.getScreen() instanceof LuckyCircleScreen);
        RewardActor wheel = find(RewardActor.class);
        // Pressing the centre spins; the drawn type and amount are then read from the wheel's
        // private fields.
        press("center_circle");
        String type = get(wheel, "rewardType");
        int amount = get(wheel, "rewardAmount");
        // Coin pays 1 to 4, and every other type pays exactly 1.
        assertTrue(type + amount, type.equals("Coin") ? amount >= 1 && amount <= 4 : amount == 1 && rewards().containsKey(type));
        Map<String, Integer> after = rewards();
        for (String k : REWARDS) {
            // Only the drawn key grows, and by the drawn amount; for example, Coin with 3 adds 3
            // to Coin and leaves the other four keys as they were.
            assertEquals(k, before.get(k) + (k.equals(type) ? amount : 0), (int) after.get(k));
        }
        // Play appears only after the spin finishes, so the test waits up to 200 steps for it.
        stepUntil(() -> findButton("btn_play") != null, 200);
        press("btn_play");
        assertTrue(game.getScreen() instanceof MainScreen);
        // Leaving the wheel for home unloads the wheel's asset pack.
        assertFalse(GalraVoGame.assets.isLoaded("lucky.pak"));
    }

    @Test
    public void wheelDrawsEachWedgeByItsWeight() throws Exception {
        start();
        lastRunYesterday();
        restart();
        RewardActor wheel = find(RewardActor.class);
        // The private draw is called directly, so 1400 draws need no taps and no animation.
        java.lang.reflect.Method spin = RewardActor.class.getDeclaredMethod("randomLucky");
        spin.setAccessible(true);
        // A fixed seed makes the counts repeatable from run to run.
        MathUtils.random.setSeed(7);
        Map<String, Integer> count = new HashMap<String, Integer>();
        for (int i = 0; i < 1400; i++) {
            spin.invoke(wheel);
            // Keys join type and amount, such as Coin3.
            String key = get(wheel, "rewardType") + "" + get(wheel, "rewardAmount");
            count.merge(key, 1, Integer::sum);
        }
        // Eight outcomes in all: five with weight 1 (each type paying 1) and Coin 2, 3 and 4 with
        // weight 3. The weights total 5 + 9 = 14, so 1400 draws give about 100 per unit of weight.
        assertEquals(count.toString(), 8, count.size());
        for (String once : new String[]{"Boom1", "Hammer1", "ThunderV1", "ThunderH1", "Coin1"}) {
            // Weight 1 expects about 100, accepted between 60 and 140.
            assertTrue(once + count, count.get(once) > 60 && count.get(once) < 140);
        }
        for (String thrice : new String[]{"Coin2", "Coin3", "Coin4"}) {
            // Weight 3 expects about 300, accepted between 240 and 360.
            assertTrue(thrice + count, count.get(thrice) > 240 && count.get(thrice) < 360);
        }
    }

    @Test
    public void welcomeBonusIsGivenOnce() {
        start();
        stepUntil(() -> find(WelcomeDlg.class) != null, 100);
        // The 20 coins are already stored by the time the dialog shows.
        assertEquals(20, GalraVoGame.prefs.getInteger("Coin"));
        step(20);
        press("btn_play");
        assertNull(find(WelcomeDlg.class));
        restart();
        // 60 steps give the dialog time to appear; it must not, and the coins stay at 20, so the
        // bonus is paid once.
        step(60);
        assertNull(find(WelcomeDlg.class));
        assertEquals(20, GalraVoGame.prefs.getInteger("Coin"));
    }

    @Test
    public void homeButtonsReachThePlatform() {
        startHome();
        // Clears earlier calls, so each check below can only be met by the press before it.
        clearPlatformCalls();
        press("btn_rate");
        assertTrue(platformCalled("gotoApp()"));
        press("btn_leaderboard");
        assertTrue(platformCalled("showLeaderboard()"));
        press("btn_achieve");
        assertTrue(platformCalled("showAchivementBoard()"));
        // Share is hidden on the first launch.
        assertNull(findButton("btn_share"));

        // These two restarts are launches 2 and 3, and Share is still hidden.
        restart();
        restart();
        assertNull(findButton("btn_share"));
        restart(); // the fourth launch shows Share
        press("btn_share");
        assertTrue(platformCalled("shareGameIntent()"));
    }

    private static void assertToggles(boolean sound, boolean music) {
        // One toggle state must agree in four places: the manager, the stored preference (read
        // with a default of true), whether a select effect plays (non-null only while sound is
        // on), and the button's atlas region.
        SoundManager manager = SoundManager.getInstance();
        assertEquals(sound, manager.getSoundState());
        assertEquals(music, manager.getMusicState());
        assertEquals(sound, GalraVoGame.prefs.getBoolean("Sound", true));
        assertEquals(music, GalraVoGame.prefs.getBoolean("Music", true));
        assertEquals(sound, manager.playEffect(SoundManager.SoundType.Select) != null);
        assertEquals(sound ? "btn_sound" : "btn_sound_off", regionName(find(SoundButton.class)));
        assertEquals(music ? "btn_music" : "btn_music_off", regionName(find(MusicButton.class)));
    }

    @Test
    public void soundAndMusicTogglesAreKeptAcrossARestart() {
        startHome();
        assertTrue(SoundManager.getInstance().getSoundState() && SoundManager.getInstance().getMusicState());
        // Starts the Play music so its private track index can be checked; the index must be 0 or
        // 1.
        SoundManager.getInstance().playMusic(SoundManager.MusicType.Play, true, false, false, true);
        assertTrue("a random play track is one of the two", (int) get(SoundManager.getInstance(), "playMusicIndex") < 2);
        // One sound tap leaves music on; the state must survive the restart that follows.
        tap(find(SoundButton.class));
        step(20);
        assertToggles(false, true);
        restart();
        assertToggles(false, true);
        // Tapping both turns sound back on and music off.
        tap(find(SoundButton.class));
        tap(find(MusicButton.class));
        step(20);
        assertToggles(true, false);
        restart();
        assertToggles(true, false);
    }

    @Test
    public void backOnHomeAsksBeforeExiting() {
        start();
        stepUntil(() -> find(WelcomeDlg.class) != null, 100);
        step(20);
        back(); // Back first closes the dialog on top
        step(20);
        assertNull(find(WelcomeDlg.class));
        assertNull(find(ConfirmExitDlg.class));

        // With no dialog on top, Back now asks for confirmation.
        back();
        step(20);
        assertNotNull(find(ConfirmExitDlg.class));
        // The dialog's buttons are found by their label text, not by an atlas region.
        press("No, Thanks");
        assertNull(find(ConfirmExitDlg.class));
        // Declining neither closes the game nor calls the platform exit.
        assertFalse(exited);

        // Escape, sent as a key press straight to the stage, opens the dialog again: press("Yes")
        // below finds its button.
        stage().keyDown(Input.Keys.ESCAPE);
        step(20);
        press("Yes");
        // The platform's forceExit is expected, and after it the harness's exited flag.
        assertTrue(platformCalled("forceExit()"));
        assertTrue(exited);
    }
}
