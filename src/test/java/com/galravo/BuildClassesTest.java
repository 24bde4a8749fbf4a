package com.galravo;

import com.galravo.actors.BoardUI;
import com.galravo.actors.ExtLabel;
import com.galravo.dialog.AlertDlg;
import com.galravo.dialog.HelpDlg;
import com.galravo.dialog.MissionDlg;
import com.galravo.dialog.WinDlg;
import com.galravo.entity.Board;
import com.galravo.entity.Coord;
import com.galravo.entity.Square;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.LanguagesManager;
import com.galravo.stages.GameStage;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import org.junit.After;
import org.junit.Test;

import static com.galravo.GameHarness.*;
import static org.junit.Assert.*;

/** Rules of the classes written for the build, seen through the jobs that rest on them. */
public class BuildClassesTest {
    @After
    public void tearDown() {
        stop();
    }

    /** Utils.addActionMoveCellTypeToTarget / addActionBooster: both flights must end in their completion action. */
    @Test
    public void aFullColourCircleSendsABombToTheBoardWhichThenTakesTapsAgain() {
        MathUtils.random.setSeed(3);
        startWith("1_red_coolect", 76);
        GameStage game = openGame("classic", "easy");
        BoardUI ui = get(game, "boardUI");
        Board board = get(ui, "_board");

        // Popped red pieces fly to the red circle and are counted on arrival; the 77th fills it and
        // a Bomb flies onto a board piece. Until it lands the board ignores taps.
        int popped = popGroup(game, Square.Type.Type3);
        assertTrue(popped >= 2);
        stepUntil(() -> (Integer) get(game, "pendingAnims") > 0, 30);
        stepUntil(() -> (Integer) get(game, "pendingAnims") == 0 && bombs(board) == 1, 120);
        assertEquals(popped - 1, GalraVoGame.prefs.getCollectRed(1));
        stepUntil(ui::isReady, 60);
        assertTrue(popGroup(game, null) > 0);
        assertFalse("the pop is under way", ui.isReady());
    }

    /** Utils.checkFileIsExist / readFile: a language without a file loads the default one. */
    @Test
    public void unknownLanguageFallsBackToEnglish() {
        start();
        LanguagesManager.getInstance().loadLanguage("xx");
        assertEquals("en", LanguagesManager.getInstance().getLanguageCode());
        assertEquals("Challenge", LanguagesManager.getInstance().getString("challenge"));
    }

    /** Coord value equality: the rocket's sweep (Match.isMatched on new Coords) hits each cell once. */
    @Test
    public void rocketHitsEachCellOfItsRowOnce() {
        MathUtils.random.setSeed(5);
        startWith("CurrentLevel1", 3, "ThunderH", 1); // level 3 has two chained pieces
        GameStage game = openGame("classic", "easy");
        BoardUI ui = get(game, "boardUI");
        Board board = get(ui, "_board");
        int cx = -1, cy = -1;
        for (int x = 0; x < board.col && cx < 0; x++) {
            for (int y = 0; y < board.row && cx < 0; y++) {
                if (board.isInBoard(x, y) && board.getSquare(x, y).nChainLevel == 1) {
                    cx = x;
                    cy = y;
                }
            }
        }
        assertTrue(cx >= 0);
        Actor chained = ui.getActorFromPosition(cx, cy, true);

        // Drag the rocket from its slot onto the chained piece's row.
        Actor rocket = get(game, "thunderHButton");
        Vector2 from = rocket.localToStageCoordinates(new Vector2(rocket.getWidth() / 2, rocket.getHeight() / 2));
        Vector2 to = ui.localToStageCoordinates(new Vector2(cx * 66 + 33, (board.row - 1 - cy) * 66 + 33));
        Stage s = game;
        s.stageToScreenCoordinates(from);
        s.stageToScreenCoordinates(to);
        s.touchDown((int) from.x, (int) from.y, 0, 0);
        s.touchDragged((int) to.x, (int) to.y, 0);
        s.touchUp((int) to.x, (int) to.y, 0, 0);
        step(10);
        stepUntil(() -> ui.isReady() && (Integer) get(game, "pendingAnims") == 0, 300);

        assertEquals(0, GalraVoGame.prefs.getInteger("ThunderH"));
        // One hit takes the chain off; a second would have popped the piece.
        assertEquals(0, board.getSquare(cx, cy).nChainLevel);
        assertSame(chained, ui.getActorFromPosition(cx, cy, true));
    }

    /** Utils.makeLabelFly: the WinDlg coin counter is updated by the flying label's completion. */
    @Test
    public void facebookRewardReachesTheCoinCounterOnceItsLabelHasFlown() {
        startWith("dontshowagain", true); // no rate prompt over the results
        GameStage game = openGame("action");
        set(game, "movesLeft", 1);
        assertTrue(popGroup(game, null) > 0);
        stepUntil(() -> find(WinDlg.class) != null, 600);
        step(20);
        int coins = GalraVoGame.prefs.getInteger("Coin");
        tap(StartAndHomeTest.findButton("fb_connect"));
        step(25);
        assertEquals(coins + 50, GalraVoGame.prefs.getInteger("Coin"));
        ExtLabel counter = get(find(WinDlg.class), "lblCoin");
        stepUntil(() -> counter.getText().toString().equals(Integer.toString(coins + 50)), 60);
    }

    private static int bombs(Board board) {
        int n = 0;
        for (int x = 0; x < board.col; x++) {
            for (int y = 0; y < board.row; y++) n += board.getSquare(x, y).booster == Square.Booster.Boom ? 1 : 0;
        }
        return n;
    }

    /** A second launch (no welcome dialog) on preferences holding the given key/value pairs. */
    private static void startWith(Object... keyValues) {
        start();
        step(20);
        for (int i = 0; i < keyValues.length; i += 2) {
            if (keyValues[i + 1] instanceof Boolean) GalraVoGame.prefs.putBoolean((String) keyValues[i], (Boolean) keyValues[i + 1]);
            else GalraVoGame.prefs.putInteger((String) keyValues[i], (Integer) keyValues[i + 1]);
        }
        GalraVoGame.prefs.putBoolean("Is_Show_Help_Booster", true);
        GalraVoGame.prefs.flush();
        restart();
        step(20);
    }

    /** Taps the home buttons named by the language keys (→ Continue) → briefing Play (→ first-play help OK). */
    private static GameStage openGame(String... keys) {
        for (String key : keys) {
            tap(StartAndHomeTest.findButton(LanguagesManager.getInstance().getString(key)));
            step(20);
        }
        if (find(AlertDlg.class) != null) {
            tap(StartAndHomeTest.findButton(LanguagesManager.getInstance().getString("btn_continue")));
        }
        stepUntil(() -> find(MissionDlg.class) != null, 600);
        step(20);
        tap(StartAndHomeTest.findButton("btn_play"));
        step(30);
        if (find(HelpDlg.class) != null) {
            step(10);
            tap(StartAndHomeTest.findButton("btn_play"));
            step(30);
        }
        GameStage game = (GameStage) stage();
        assertTrue(((BoardUI) get(game, "boardUI")).isReady());
        return game;
    }

    /** Taps a group of two or more (of the type, if given) twice: select, then pop. Returns its size, 0 if none. */
    private static int popGroup(GameStage game, Square.Type type) {
        BoardUI ui = get(game, "boardUI");
        Board board = get(ui, "_board");
        for (int x = 0; x < board.col; x++) {
            for (int y = 0; y < board.row; y++) {
                int size = board.isInBoard(x, y) ? board.checkSolution(new Coord(x, y)).size() : 0;
                if (size >= 2 && (type == null || board.getSquare(x, y).getType() == type)) {
                    tap(ui.getActorFromPosition(x, y, true));
                    tap(ui.getActorFromPosition(x, y, true));
                    return size;
                }
            }
        }
        return 0;
    }
}
