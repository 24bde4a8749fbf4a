/*
 * Drives a fresh game through GameHarness: it stores prefs, taps through the welcome and mission
 * dialogs to level 1, then sends Stage touch events that drag booster buttons onto board cells.
 * Checks read booster counts from prefs and buttons, calls reported to the platform, and how many
 * cells stay filled. target picks a cell, hits predicts how many filled cells a booster pops
 * there, and filled counts what is left, so each test compares the board before and after a drop.
 * Board state comes from GameStage fields read with the harness's get.
 */
package com.galravo;

import com.galravo.actors.BoardUI;
import com.galravo.actors.BoosterButton;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SquareUI;
import com.galravo.dialog.MissionDlg;
import com.galravo.dialog.SelectModeDlg;
import com.galravo.dialog.WelcomeDlg;
import com.galravo.effects.ThunderBoomEffect;
import com.galravo.effects.ThunderHEffect2;
import com.galravo.effects.ThunderVEffect2;
import com.galravo.entity.Board;
import com.galravo.entity.Coord;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Square;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.spriter.SpriterActor;
import com.galravo.stages.GameStage;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import org.junit.After;
import org.junit.Test;

import static com.galravo.GameHarness.*;
import static org.junit.Assert.*;

public class BoostersTest {
    /**
     * KEYS and BUTTONS are parallel: index i names the same booster in prefs and on the stage, and
     * i is also the booster code that hits takes (0 Lollipop, 1 Bomb, 2 row rocket, 3 column
     * rocket, 4 Rainbow).
     */
    private static final String[] KEYS = {"Hammer", "Boom", "ThunderH", "ThunderV", "ColorPop"};
    private static final String[] BUTTONS = {"hammerButton", "bombButton", "thunderHButton", "thunderVButton", "colorPopButton"};

    @After
    public void tearDown() {
        // Each test's start is matched here, so the next test begins from a new game.
        stop();
    }

    /** A new player with these prefs closes the welcome and goes Classic → Easy (or Action) → mission Play: level 1. */
    static GameStage play(String mode, Object... prefs) {
        home(prefs);
        // Action opens its level straight away; Classic first shows SelectModeDlg, where the
        // mode's button is found by its label text.
        if (mode.equals("Action")) {
            tap(button(stage().getRoot(), "Action"));
        } else {
            tap(button(stage().getRoot(), "Classic"));
            step(20);
            tap(button(find(SelectModeDlg.class), mode));
        }
        // The mission dialog may take up to 600 steps to appear; its first button starts the
        // level, and the wait after it ensures the GameStage is current before it is cast.
        stepUntil(() -> find(MissionDlg.class) != null, 600);
        step(20);
        tap(firstButton(find(MissionDlg.class)));
        stepUntil(() -> find(MissionDlg.class) == null, 100);
        GameStage stage = (GameStage) stage();
        // No random items fall in, so every count below is exact.
        set(get(stage, "board"), "nBooster", 0);
        return stage;
    }

    /** A new player with these prefs on the home screen, the welcome closed. */
    static void home(Object... prefs) {
        // The seed is set before start so random choices, including the board, repeat from run to
        // run.
        MathUtils.random.setSeed(7);
        start();
        // Both help flags are written before the caller's pairs, so a pair with the same key
        // overrides them.
        GalraVoGame.prefs.putBoolean("is_show_help", true);
        GalraVoGame.prefs.putBoolean("Is_Show_Help_Booster", true);
        // prefs are key, value pairs: a Boolean value is stored with putBoolean and any other
        // value is cast to Integer. Example: "Boom", 1 stores the integer 1 under Boom.
        for (int i = 0; i < prefs.length; i += 2) {
            if (prefs[i + 1] instanceof Boolean) GalraVoGame.prefs.putBoolean((String) prefs[i], (Boolean) prefs[i + 1]);
            else GalraVoGame.prefs.putInteger((String) prefs[i], (Integer) prefs[i + 1]);
        }
        stepUntil(() -> find(WelcomeDlg.class) != null, 300);
        step(20);
        tap(firstButton(find(WelcomeDlg.class)));
        stepUntil(() -> find(WelcomeDlg.class) == null, 100);
    }

    static ExtButton firstButton(Group in) {
        // Returns the first ExtButton under the group in findAll's order, or null when none is
        // inside it.
        for (ExtButton b : findAll(ExtButton.class)) if (b.isDescendantOf(in)) return b;
        return null;
    }

    /**
     * A button matches only when one of its direct children is an ExtLabel whose text equals text
     * exactly.
     */
    static ExtButton button(Group in, String text) {
        for (ExtButton b : findAll(ExtButton.class)) {
            if (!b.isDescendantOf(in)) continue;
            for (Actor c : b.getChildren())
                if (c instanceof ExtLabel && ((ExtLabel) c).getText().toString().equals(text)) return b;
        }
        return null;
    }

    /** A finger pressed on one actor's centre, moved to another's centre and lifted. */
    static void drag(Actor from, Actor to) {
        drag(from, to, to.getWidth() / 2, to.getHeight() / 2);
    }

    static void drag(Actor from, Actor to, float x, float y) {
        Stage s = from.getStage();
        // Both points go from actor-local to stage to screen coordinates, since Stage's touch
        // methods take screen pixels with y pointing down.
        Vector2 a = s.stageToScreenCoordinates(from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2)));
        Vector2 b = s.stageToScreenCoordinates(to.localToStageCoordinates(new Vector2(x, y)));
        // One press, a single drag event straight to the drop point, then a release there, all
        // with pointer 0; one step lets the game react to the drop.
        s.touchDown((int) a.x, (int) a.y, 0, 0);
        s.touchDragged((int) b.x, (int) b.y, 0);
        s.touchUp((int) b.x, (int) b.y, 0, 0);
        step(1);
    }

    static BoardUI boardUI(GameStage stage) {
        return get(stage, "boardUI");
    }

    static SquareUI cell(GameStage stage, int x, int y) {
        return (SquareUI) boardUI(stage).getActorFromPosition(x, y, true);
    }

    /** A filled cell near the middle of the lowest row that has one. */
    static int[] target(GameStage stage) {
        Board board = get(stage, "board");
        // Rows are scanned from the bottom up, and in each row the columns nearest 4 come first.
        // Example: if (4, row-1) is empty, (3, row-1) then (5, row-1) are tried; columns 0 and 8
        // are never chosen.
        for (int y = board.row - 1; y >= 0; y--)
            for (int x : new int[]{4, 3, 5, 2, 6, 1, 7})
                if (board.isInBoard(x, y) && cell(stage, x, y) != null && !cell(stage, x, y).isEmpty()) return new int[]{x, y};
        throw new AssertionError("board is empty");
    }

    /** Filled cells the booster should pop: Lollipop one, Bomb 3x3, Rocket-H the row, Rocket-V the column, Rainbow the cell and the most common colour. */
    static int hits(GameStage stage, int booster, int tx, int ty) {
        Board board = get(stage, "board");
        Square.Type colour = common(board);
        int n = 0;
        for (int x = 0; x < board.col; x++)
            for (int y = 0; y < board.row; y++) {
                // The Rainbow case tests every square against the colour taken before the drop,
                // and counts the target even when it has another colour.
                boolean hit = booster == 0 ? x == tx && y == ty
                        : booster == 1 ? Math.abs(x - tx) <= 1 && Math.abs(y - ty) <= 1
                        : booster == 2 ? y == ty : booster == 3 ? x == tx : board.getSquare(x, y).getType() == colour || x == tx && y == ty;
                // Only cells that are in the board and show a piece are counted, so a Bomb at
                // column 0 spans x 0..1 and can hit at most 6 cells.
                if (hit && board.isInBoard(x, y) && cell(stage, x, y) != null && !cell(stage, x, y).isEmpty()) n++;
            }
        return n;
    }

    /** The colour most pieces have, the first of Type1..Type6 on a tie. */
    static Square.Type common(Board board) {
        // Slot t counts Type t for t 1..6; slot 0 is not used.
        int[] n = new int[7];
        for (int x = 0; x < board.col; x++)
            for (int y = 0; y < board.row; y++)
                for (int t = 1; t <= 6; t++) if (board.getSquare(x, y).getType() == Square.numToType(t)) n[t]++;
        int best = 1;
        // A strict > keeps the lower type on a tie.
        for (int t = 2; t <= 6; t++) if (n[t] > n[best]) best = t;
        return Square.numToType(best);
    }

    static int filled(GameStage stage) {
        Board board = get(stage, "board");
        int n = 0;
        for (int x = 0; x < board.col; x++)
            for (int y = 0; y < board.row; y++)
                if (board.isInBoard(x, y) && cell(stage, x, y) != null && !cell(stage, x, y).isEmpty()) n++;
        return n;
    }

    @Test
    public void eachBoosterDraggedOntoTheBoardIsUsedAndCounted() {
        // Every booster is stocked with 2, so after each drop the count must read 1.
        GameStage stage = play("Easy", "Hammer", 2, "Boom", 2, "ThunderH", 2, "ThunderV", 2, "ColorPop", 2, "IsActiveColorPop", true);
        String[] expert = {"LollipopExpert", "BombExpert", "RocketExpert", "RocketExpert", "RainbowExpert"};
        for (int i = 0; i < KEYS.length; i++) {
            // The lambda below needs an effectively final copy of i.
            final int n = i;
            BoosterButton button = get(stage, BUTTONS[i]);
            assertEquals(2, button.getNumber());
            int[] t = target(stage);
            // The expected count is taken before the drag, while the board still shows the pieces
            // the booster will pop.
            int before = filled(stage);
            int hits = hits(stage, i, t[0], t[1]);
            // Clearing first means the platformCalled checks see only this drop's calls.
            clearPlatformCalls();
            drag(button, cell(stage, t[0], t[1]));
            assertEquals(KEYS[i], 1, GalraVoGame.prefs.getInteger(KEYS[i]));
            assertEquals(KEYS[i], 1, button.getNumber());
            if (i == 0) {
                // The lollipop first plays its Spriter animation on the board; the cell is hit when it ends.
                assertFalse(platformCalled("increaseBoosterActivated("));
                assertTrue(directChild(boardUI(stage), SpriterActor.class));
            }
            // Both rockets report RocketExpert; the wait ends on the booster's own report and then
            // on the board being ready again, after falls.
            stepUntil(() -> platformCalled("increaseBoosterActivated(" + expert[n] + ")"), 300);
            stepUntil(() -> boardUI(stage).isReady(), 600);
            assertEquals(KEYS[i], before - hits, filled(stage));
        }
    }

    @Test
    public void aColourSpecialHitByARocketAndTheRainbowOnAnotherColourPopTheMostCommonColour() {
        GameStage stage = play("Easy", "ThunderV", 1, "ColorPop", 1, "IsActiveColorPop", true);
        Board board = get(stage, "board");
        int[] t = target(stage);
        // The target's model square becomes icon_special and its SquareUI is refreshed to match.
        Square special = board.getSquare(t[0], t[1]);
        special.setType(Square.Type.icon_special);
        cell(stage, t[0], t[1]).updateIconImage(special);
        // A column rocket dropped above the special sweeps it; the special then pops the most common colour.
        Square.Type colour = common(board);
        int before = filled(stage);
        // Expected pops are the whole target column plus every cell of the common colour, counted
        // before the rocket moves anything.
        int hits = 0;
        for (int x = 0; x < board.col; x++)
            for (int y = 0; y < board.row; y++)
                if ((x == t[0] || board.getSquare(x, y).getType() == colour) && cell(stage, x, y) != null && !cell(stage, x, y).isEmpty()) hits++;
        // This guards that the special really adds cells beyond a plain column sweep; otherwise
        // the check below would not tell the two apart.
        assertTrue(hits > hits(stage, 3, t[0], t[1]));
        drag(get(stage, "thunderVButton"), cell(stage, t[0], t[1] - 1));
        stepUntil(() -> platformCalled("increaseBoosterActivated(RocketExpert)"), 300);
        stepUntil(() -> boardUI(stage).isReady(), 600);
        assertEquals(before - hits, filled(stage));

        // common is worked out again after the first pop, because the colour counts have changed.
        int[] other = null;
        for (int x = 0; x < board.col && other == null; x++)
            for (int y = 0; y < board.row && other == null; y++)
                if (cell(stage, x, y) != null && !cell(stage, x, y).isEmpty() && board.getSquare(x, y).getType() != common(board)) other = new int[]{x, y};
        before = filled(stage);
        hits = hits(stage, 4, other[0], other[1]);
        drag(get(stage, "colorPopButton"), cell(stage, other[0], other[1]));
        stepUntil(() -> platformCalled("increaseBoosterActivated(RainbowExpert)"), 300);
        stepUntil(() -> boardUI(stage).isReady(), 600);
        assertEquals(before - hits, filled(stage));
    }

    @Test
    public void aDropIsIgnoredWithNoneLeftOffTheBoardWhileBusyOrOnAnEmptyCell() {
        // Hammer is not stocked, so its count is 0 and its drop must do nothing.
        GameStage stage = play("Easy", "Boom", 1, "ThunderH", 1);
        BoosterButton hammer = get(stage, "hammerButton");
        BoosterButton bomb = get(stage, "bombButton");
        int[] t = target(stage);
        int before = filled(stage);
        clearPlatformCalls();
        drag(hammer, cell(stage, t[0], t[1]));
        // The shop button lies off the board, so this drop is not used either.
        drag(bomb, get(stage, "shopButton"));
        step(30);
        assertEquals(before, filled(stage));
        assertEquals(0, hammer.getNumber());
        assertEquals(1, bomb.getNumber());
        // A row rocket is used; while it works, and then on a cell it emptied, the bomb is refused.
        int hits = hits(stage, 2, t[0], t[1]);
        drag(get(stage, "thunderHButton"), cell(stage, t[0], t[1]));
        // Right after the rocket is dropped the board is still busy, so the bomb dropped during
        // that time must be refused.
        assertFalse(boardUI(stage).isReady());
        int[] busy = target(stage);
        drag(bomb, cell(stage, busy[0], busy[1]));
        stepUntil(() -> boardUI(stage).isReady(), 600);
        Board board = get(stage, "board");
        // The cell at row 1 of the target's column is in the board but has no piece at this point.
        assertTrue(board.isInBoard(t[0], 1) && cell(stage, t[0], 1) == null);
        // The drop point is in board-local coordinates with 66-unit cells, counted from the
        // bottom: row 1 from the top is row row-2 from below. Example: with 10 rows, y = 8.5 × 66
        // = 561.
        drag(bomb, boardUI(stage), (t[0] + 0.5f) * 66, (board.row - 2 + 0.5f) * 66);
        step(30);
        assertEquals(before - hits, filled(stage));
        assertEquals(1, bomb.getNumber());
        assertEquals(1, GalraVoGame.prefs.getInteger("Boom"));
        assertEquals(0, GalraVoGame.prefs.getInteger("ThunderH"));
        // A refused bomb is neither counted nor reported as used.
        assertFalse(platformCalled("increaseBoosterActivated(BombExpert)"));
        // A lollipop restocked (as the shop does) after a touch on its empty slot stays put when a cell is tapped.
        tap(hammer);
        // The pref is restocked and then reloaded into the buttons, as a restock would be, after
        // the tap on the empty slot.
        GalraVoGame.prefs.putInteger("Hammer", 1);
        stage.reloadBooster();
        int[] c = target(stage);
        tap(cell(stage, c[0], c[1]));
        step(60);
        assertEquals(1, hammer.getNumber());
        assertFalse(platformCalled("increaseBoosterActivated(LollipopExpert)"));
    }

    @Test
    public void aDropOnTheOuterPartOfAnEnlargedBoardsCornerCellIsUsed() {
        GameStage stage = play("Easy", "Boom", 1);
        // The board is drawn at 1.18 scale, so points near a cell's outer edge lie beyond where
        // the cell would be at scale 1.
        assertEquals(1.18f, boardUI(stage).getScaleX(), 0.001f);
        // (60, 60) is near the top-right corner of the 66-unit cell at column 7, row 1; the bomb
        // pref falling from 1 to 0 shows that the drop was taken.
        drag(get(stage, "bombButton"), cell(stage, 7, 1), 60, 60);
        assertEquals(0, GalraVoGame.prefs.getInteger("Boom"));
    }

    @Test
    public void aBoosterCostsAMoveInAction() {
        GameStage stage = play("Action", "Boom", 1);
        // Action mode starts this level with 30 moves, and the drop must take exactly one of them.
        assertEquals(30, (int) get(stage, "movesLeft"));
        int[] t = target(stage);
        drag(get(stage, "bombButton"), cell(stage, t[0], t[1]));
        assertEquals(29, (int) get(stage, "movesLeft"));
        assertEquals(0, GalraVoGame.prefs.getInteger("Boom"));
    }

    @Test
    public void fallenCoinsAndBoostersReachingTheBottomAreCollected() {
        GameStage stage = play("Easy", "Hammer", 1);
        int coins = GalraVoGame.prefs.getInteger("Coin");
        Board board = get(stage, "board");
        Square.Type[] fallen = {Square.Type.Coin, Square.Type.Hammer, Square.Type.Boom, Square.Type.ThunderH, Square.Type.ThunderV, Square.Type.Color};
        // The six items go in columns 1..6 of row row-2, set on the model before the lollipop
        // changes the board.
        int bottom = board.row - 2;
        for (int i = 0; i < fallen.length; i++) board.getSquare(i + 1, bottom).setType(fallen[i]);
        // A lollipop on the last column's bottom cell lets the board settle, and the items at the bottom are taken.
        clearPlatformCalls();
        drag(get(stage, "hammerButton"), cell(stage, 7, bottom));
        stepUntil(() -> platformCalled("increaseBoosterActivated(LollipopExpert)"), 300);
        // pendingAnims must also reach 0 so that the items' collection has finished before counts
        // are read.
        stepUntil(() -> boardUI(stage).isReady() && (int) get(stage, "pendingAnims") == 0, 600);
        // Coin gains 1; each booster goes from 0 to 1, and the lollipop from 1, spent on the drop,
        // back to 1.
        assertEquals(coins + 1, GalraVoGame.prefs.getInteger("Coin"));
        for (String key : KEYS) assertEquals(key, 1, GalraVoGame.prefs.getInteger(key));
        for (String name : BUTTONS) assertEquals(name, 1, ((BoosterButton) get(stage, name)).getNumber());
        // The shop button's label must show the new coin total.
        assertEquals(coins + 1 + "", ((ExtLabel) get(get(stage, "shopButton"), "_lblNumber")).getText().toString());
    }

    /** The row and column rockets and the rocket-and-bomb strike tell their caller once, when they are done. */
    @Test
    public void rocketEffectsReportTheirEndOnce() {
        home();
        int[] done = new int[3];
        // Hits are ignored; each effect only counts its own end report in its slot of done.
        IActivityRequestHandler.IEffect hit = (x, y) -> { };
        Coord c = new Coord(3, 4);
        stage().addActor(new ThunderHEffect2(c, Square.Type.Type1, 9, 9, hit, () -> done[0]++));
        stage().addActor(new ThunderVEffect2(c, Square.Type.Type1, 9, hit, () -> done[1]++));
        stage().addActor(new ThunderBoomEffect(c, Square.Type.Type1, 9, 9, hit, () -> done[2]++));
        // After all three have reported, 30 further steps give any second report time to show
        // before the counts are checked.
        stepUntil(() -> done[0] + done[1] + done[2] == 3, 300);
        step(30);
        assertArrayEquals(new int[]{1, 1, 1}, done);
        // The bomb-and-rocket strike must also have left the stage once it was done.
        assertNull(find(ThunderBoomEffect.class));
    }

    /**
     * Only direct children are checked, not deeper descendants.
     */
    static boolean directChild(Group g, Class<?> type) {
        for (Actor a : g.getChildren()) if (type.isInstance(a)) return true;
        return false;
    }
}
