/*
 * Draws and drives the playing field of a group-tapping puzzle board: it builds one scene2d actor
 * per Board cell, reads taps, and steps a state machine in act that runs from selection through
 * match, effects, falling and settling back to waiting or to the end of the level. Board holds the
 * cell data and computes fall paths and solutions, while this group mirrors it in _squareUIs,
 * which the handlers keep in step by nulling or moving slots as cells are deleted or moved.
 * Effects call back into proccessSquare for each cell they reach and live in gEffect or gThunder,
 * and the Effect state does not start the fall while either layer has children or a special cell
 * is still forming. initBoard must run before any animationBoardInit variant, and progress is
 * reported through the IGameEvent given to registerGameEvent.
 */
package com.galravo.actors;

import com.galravo.actions.ActionFall;
import com.galravo.actions.ActionMoveCircle;
import com.galravo.effects.BoomEffect;
import com.galravo.effects.BreakerEffect;
import com.galravo.effects.GunEffect;
import com.galravo.effects.ImageSprite;
import com.galravo.effects.ThunderHEffect2;
import com.galravo.effects.ThunderVEffect2;
import com.galravo.entity.Board;
import com.galravo.entity.Coord;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.LevelInfo;
import com.galravo.entity.Match;
import com.galravo.entity.MultipleMatch;
import com.galravo.entity.Square;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.spriter.SpriterActor;
import com.galravo.utils.Assets;
import com.galravo.utils.Constants;
import com.galravo.utils.Utils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Root actor of the playing field. Its direct children are, in drawing order, the checkerboard
 * tiles and border pieces from initBoardBg, then gIcon, gEffectBg, gEffect, gFloatingScore and
 * gThunder from initBoard; the tap preview label and the candy animation are added later on top of
 * those.
 */
public class BoardUI extends Group
{

    /**
     * Direction in which act asks Board to slide squares sideways after the vertical fall: ToLeft
     * uses calcLeftMovements, ToRight uses calcRightMovements.
     */
    public enum MoveType
    {
        ToLeft,
        ToRight
    }

    /**
     * Static, so one lazily created reference background is shared by every BoardUI; setBGZIndex
     * compares background images against it by object identity.
     */
    private static SquareBgUI _checkBG;

    /**
     * Set by repareAddBooser. While true, touchDown ignores taps, and the Wait and SelectedCell
     * branches of act count 0.3 s on _animTime before calling addRandomBooster. updateBooster
     * clears it, and so does addRandomBooster when no cell qualifies.
     */
    boolean boosterPending = false;
    /**
     * Makes addRandomBooster run once per pending booster, even though act keeps entering the
     * pending branch every frame until updateBooster resets both flags.
     */
    boolean boosterAdded = false;
    /**
     * Running scores of the current row sweep, column sweep and blast. Each effect resets its
     * total when it starts and adds 5 per occupied cell it reaches before the hit, so later cells
     * score more: a row sweep over four occupied cells passes 5, 10, 15 and 20 to proccessSquare.
     */
    int thunderHScore = 0;
    int thunderVScore = 0;
    int boomScore = 0;
    /**
     * Running score of a colour burst: createSpecialEffect starts it at 5 and each target adds 5
     * just before its hit, so targets score 10, 15, 20 and so on in the order their flights
     * finish.
     */
    int specialScore = 0;
    /**
     * One shared end-of-level bonus label, created on first use by createFloatingScoreBonus and
     * faded and removed at the end of doGameOver or doWinGame.
     */
    ExtLabel bonusLabel;
    /**
     * Board cell under the last touch, computed in touchDown; the preview label is centred on this
     * cell's actor.
     */
    private Coord _cFirstSelected;
    /**
     * Cells recorded here are spared ice damage from a neighbouring pop in deleteUpperType and
     * left out of Special booster bursts in proccessBooster.
     */
    private MultipleMatch _mmGroupMatch = new MultipleMatch();
    /**
     * Cake background actors indexed [column][row]; a slot is non-null only where a cake layer was
     * drawn, and decreaseCellType nulls it when the last layer goes.
     */
    private SquareBgUI[][] _squareBgUIs;
    // game store UI so we can remove / move / ...
    private SquareUI[][] _squareUIs;
    /**
     * Scratch map filled by doSquareFall with the actor that will end at each destination cell; it
     * is copied into _squareUIs only after all paths are planned, so start cells can still be read
     * while planning.
     */
    private SquareUI[][] _squareUIsFall; // consider all Square for fall to new position
    private Board _board;
    /**
     * One timer shared by all branches of act: each state measures its delay on it, and
     * transitions zero it so the next state counts from its own start.
     */
    private double _animTime;
    /**
     * Idle time in Wait; after 5 s act shows a hint. Confirmed matches, falls and the end of the
     * init animation zero it.
     */
    private double _animHintTime;
    /**
     * Current phase of the state machine stepped in act; touchDown acts only in Wait and
     * SelectedCell.
     */
    private State _state;
    /**
     * Fall animations still running. doSquareFall counts one per moving actor and each actor's
     * last run action subtracts one; the Fall and PrepareWait branches wait for zero.
     */
    private int _nFallCount;
    /**
     * Special cells still forming in makeSpecialCell; the Effect branch of act does not start the
     * fall while this is non-zero.
     */
    private int _nMakeSpecialCount;
    /**
     * Score factor used by proccessSquare and decreaseLocker; prepareWaitState and the AutoMove
     * branch set it back to 1.
     */
    private int _multiplier = 1;
    /**
     * Set by finishGame. It makes touchDown ignore taps and sends the next settled PrepareWait to
     * the end of the level instead of back to Wait.
     */
    private boolean _isAutoMove = false;
    /**
     * Becomes true in AutoMove once the remaining moves are spent; that branch then fires leftover
     * special cookies one per pass until isHaveSpecialCookie finds none.
     */
    private boolean _isActiveRemainSpecial = false;
    /**
     * Moves left for the AutoMove branch to spend; each one turns a random cell special through
     * randomSpecialCell.
     */
    private int _remainMove = 0;
    /**
     * Layer for square actors and cake backgrounds; backgrounds are inserted at index 0 so they
     * stay under the squares.
     */
    private Group gIcon;
    /**
     * Layer for breaker animations and falling debris, drawn over the squares and under gEffect.
     */
    private Group gEffectBg;
    /**
     * Layer for pop sprites, the pointer, colour-burst flights and squares lifted during a burst;
     * the Effect branch of act waits until it is empty.
     */
    private Group gEffect;
    /**
     * Layer for score labels, the bonus label and banners; the Finish branch waits until it is
     * empty before reporting finishState.
     */
    private Group gFloatingScore;
    private Group gInstruction;
    /**
     * Last of the five layers, holding line sweeps, blasts and the burst sprite; the Effect branch
     * of act waits until it is empty.
     */
    private Group gThunder;
    /**
     * Score doubler: the Power booster sets it to 2 and loads _animPowerTime, act counts that time
     * down and restores 1 at zero, and meanwhile every square is shaken each time _animBuzzTime
     * passes 0.1 s.
     */
    private int _power2 = 1;
    private double _animPowerTime = 0;
    private double _animBuzzTime = 0;
    /**
     * Makes displayTargetComplete show its banner once per board.
     */
    private boolean hasDisplayTarget = false;
    /**
     * act returns before super.act while this is true, so child actions freeze along with the
     * state machine.
     */
    public boolean _isPause = false;
    /**
     * Cleared by initBoard and set by start.
     */
    public boolean _isInited = false;

    /**
     * Row and column already swept in the current cycle; a second sweep on the same line is
     * dropped. resetCurrentThunder sets both to -1 on every Wait frame and before each fall.
     */
    private int _currentThunberH = -1;
    private int _currentThunberV = -1;

    /**
     * *********************** MAGIC TIME ****************************************
     */
    private boolean isAlreadyDisplayMagicTime;
    private boolean isAlreadyMoveMonsterCookie;
    /**
     * isDisplayMagicTime and isDisplayTargetComplete stay true while their banners are on screen,
     * and the AutoMove branch holds back while either is set.
     */
    private boolean isDisplayMagicTime;
    private boolean isDisplayTargetComplete;
    /**
     * True while an awesome, good or perfect banner is showing; createCongratulationText requests
     * arriving meanwhile are retried every 0.5 s until it clears.
     */
    private boolean isDisplayText;

    /**
     * *********************** ANIMATE SWAP MONSTER COOKIE ***********************
     */
    private int nSwapMonsterCookie;
    private SimpleImage imgBlur;
    /**
     * Group currently highlighted by a tap or a hint; a second tap on an equal group confirms it,
     * and proccessGroupMath sorts and then empties it.
     */
    Match selectedMatch;
    /**
     * Rocking score preview shown over the tapped cell; removeTextScore removes it and sets this
     * back to null.
     */
    Group selectedScoreGroup;
    /**
     * Chosen at random by initBoard; selects the sideways settling step used by the Fall branch of
     * act.
     */
    public MoveType moveType = MoveType.ToLeft;
    /**
     * Score of the confirmed group, computed in touchDown from the group size and its cake cells.
     */
    int score;

    /**
     * Keeps the Board and zeroes the timers and state; the cell arrays and layer groups are
     * created later by initBoard.
     */
    public BoardUI(Board b)
    {
        _board = b;
        _animTime = 0;
        _animHintTime = 0;
        _isAutoMove = false;
        _animTime = 0;
        _state = State.Wait;

    }

    /**
     * Builds the actor for cell (xi, yi) at pixel (px, py) and clears the booster on both the
     * actor and the Board square, so a created or refilled cell starts without a booster.
     */
    private SquareUI createSquare(int xi, int yi, float px, float py)
    {

        SquareUI ui = new SquareUI(_board.getSquare(xi, yi));
        ui.setPosition(px, py);
        ui.stop();
        ui.removeBooster();
        _board.getSquare(xi, yi).booster = Square.Booster.None;
        return ui;
    }

    /**
     * Builds the whole scene for the current Board: background tiles first, then the five layer
     * groups, then an actor for each filled cell, and last the tap handler. It must run before any
     * reveal animation or act pass reads the arrays.
     */
    public void initBoard()
    {

        initBoardBg();

        // Picks ToLeft or ToRight with equal chance; MathUtils.random(1, 2) includes both ends.
        if (MathUtils.random(1, 2) == 1)
            moveType = MoveType.ToLeft;
        else
            moveType = MoveType.ToRight;
        _isInited = false;
        gIcon = new Group();
        SquareUI sui;
        SquareUI sharedMonster = null;
        int i, j;
        addActor(gIcon);
        gEffectBg = new Group();
        addActor(gEffectBg);
        gEffect = new Group();
        addActor(gEffect);
        gFloatingScore = new Group();
        addActor(gFloatingScore);
        gThunder = new Group();
        addActor(gThunder);
        // All three arrays are indexed [column][row].
        _squareBgUIs = new SquareBgUI[_board.col][_board.row];
        _squareUIs = new SquareUI[_board.col][_board.row];
        _squareUIsFall = new SquareUI[_board.col][_board.row];
        for (i = 0; i < _board.col; i++) {
            for (j = 0; j < _board.row; j++) {
                // Column i maps to x = i * 66 and rows are flipped so row 0 is drawn at the top:
                // on a 9-row board row 0 sits at y = 528 and row 8 at y = 0.
                float px = i * 66f;
                float py = (_board.row - 1 - j) * 66f;
                SquareBgUI bg = null;
                // Null and Hole cells get neither a background nor an actor, so both array slots
                // stay null there.
                if (_board.getSquare(i, j) != null && !_board.getSquare(i, j).equals(Square.Type.Hole)) {

                    if (_board.getSquare(i, j).cellTypeLevel > 0) {
                        // Cake backgrounds go to index 0 of gIcon to be drawn under the squares; a
                        // level 5 cake also gets an extra particle effect.
                        bg = new SquareBgUI(Assets.atIcon.findRegion("cake" + _board.getSquare(i, j).cellTypeLevel));
                        bg.setPosition(px, py);
                        bg.setSize(66f, 66f);
                        gIcon.addActorAt(0, bg);
                        _squareBgUIs[i][j] = bg;
                        if (_board.getSquare(i, j).cellTypeLevel == 5) {
                            bg.createParticleX2();
                        }
                    }
                    // An sqEmpty cell may keep a cake background but gets no square actor.
                    if (!_board.getSquare(i, j).equals(Square.Type.sqEmpty)) {
                        sui = createSquare(i, j, px, py);

                        // All monster3 cells point at one shared actor that is added to gIcon
                        // once; code that removes it, such as removeKillBoss, nulls every slot but
                        // removes the actor only once.
                        if (_board.getSquare(i, j).equals(Square.Type.monster3)) {
                            if (sharedMonster == null) {
                                sharedMonster = sui;
                                _squareUIs[i][j] = sharedMonster;
                                gIcon.addActor(sui);
                            } else {
                                _squareUIs[i][j] = sharedMonster;
                            }

                        } else {
                            _squareUIs[i][j] = sui;
                            gIcon.addActor(sui);
                        }

                        // only level 2 cake backgrounds are drawn above the square
                        if (bg != null && _board.getSquare(i, j).cellTypeLevel == 2) {
                            bg.toFront();
                        }
                    }
                }
            }
        }

        setTouchable(Touchable.enabled);
        // Added as a capture listener so the board sees a touch before the square actors under it.
        // Each tap either confirms the highlighted group, highlights a new group of two or more
        // cells, or clears the selection.
        addCaptureListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true still claims the touch, so taps during animations are swallowed
                // instead of reaching other listeners.
                if (_state != State.Wait && _state != State.SelectedCell) {
                    return true;
                }

                // Taps are also ignored while a booster is being placed and after finishGame.
                if (boosterPending || _isAutoMove) {
                    return true;
                }
                totalScoreMatch = 0;
                // x and y are in this group's space; multiplying by the scale here and dividing by
                // scale * 66 in getCoordFromPosition gives x / 66, so a touch at x = 140 lands in
                // column 2.
                _cFirstSelected = getCoordFromPosition(x * getScaleX(), y * getScaleY());
                // Touches outside the grid return false and leave the selection and state
                // unchanged.
                if (!_board.isInBoard(_cFirstSelected.x, _cFirstSelected.y)) {
                    return false;
                }

                Square.Type type = _board.getSquare(_cFirstSelected.x, _cFirstSelected.y).getType();
                // Board reports the group for the tapped cell; a result of fewer than two cells
                // never becomes a selection.
                Match m = _board.checkSolution(_cFirstSelected);
                // a second tap on the selected group confirms the match
                if (m.size() >= 2) {
                    // A tap confirms only while a group is highlighted and the new group equals it
                    // under isEqualGroupMatch.
                    if (_state == State.SelectedCell && BoardUI.this.isEqualGroupMatch(m, selectedMatch)) {
                        // The i-th cell adds (i + 1) * 5 and each cell with a cake layer adds 100,
                        // so three cells give 5 + 10 + 15 = 30, or 130 when one of them has cake.
                        // The preview label below uses the same formula.
                        score = 0;
                        for (int i = 0; i < selectedMatch.size(); i++) {
                            score += (i + 1) * 5;
                            if (_board.getSquare(selectedMatch.get(i).x, selectedMatch.get(i).y).cellTypeLevel > 0) {
                                score += 100;
                            }
                        }
                        // Match makes act run proccessGroupMath after 0.1 s; on Action levels the
                        // confirmed tap also spends one move through decreaseMove(true).
                        _state = State.Match;
                        removeTextScore();
                        if (_board._lvInfo.mode == LevelInfo.TargetMode.Action && _gameEvent != null) {
                            _gameEvent.decreaseMove(true);
                        }
                        return true;
                    }
                }

                // Any other tap drops the old highlight and preview before the new group is
                // considered.
                removeSelectedAction();
                removeTextScore();

                selectedMatch = m;
                if (selectedMatch.size() >= 2) {
                    _state = State.SelectedCell;
                    // The tapped cell's actor anchors the preview label, and the selection pulse
                    // starts on every cell of the group.
                    Actor a = getActorFromPosition(BoardUI.this._cFirstSelected.x, BoardUI.this._cFirstSelected.y, true);
                    SoundManager.getInstance().playEffect(SoundManager.SoundType.Block_Click);
                    activeSelectedAction(1);
                    int textScore = 0;

                    for (int i = 0; i < selectedMatch.size(); i++) {
                        textScore += (i + 1) * 5;
                        if (_board.getSquare(selectedMatch.get(i).x, selectedMatch.get(i).y).cellTypeLevel > 0) {
                            textScore += 100;
                        }
                    }
                    // The preview shows the score the confirm step would compute, centred on the
                    // tapped cell in the font of the group's first cell, and rocks between +10 and
                    // -10 degrees in a 1.6 s loop until removeTextScore removes it.
                    selectedScoreGroup = new Group();
                    ExtLabel lblScore = new ExtLabel(Integer.toString(textScore),
                            FontManager.getInstance().getFont(
                                    _board.getSquare(selectedMatch.get(0).x, selectedMatch.get(0).y).getStringType()));
                    lblScore.setWidth(60);
                    selectedScoreGroup.setSize(lblScore.getWidth(), lblScore.getHeight());
                    selectedScoreGroup.setPosition(a.getX() + (a.getWidth() - lblScore.getWidth())
                            / 2.0f, a.getY() + (a.getHeight() - lblScore.getHeight()) / 2.0f);
                    lblScore.setFontScale(0.9f);
                    lblScore.setTouchable(Touchable.disabled);
                    lblScore.setAlignment(Align.center);
                    selectedScoreGroup.setOrigin(Align.center);
                    selectedScoreGroup.addActor(lblScore);
                    addActor(selectedScoreGroup);
                    selectedScoreGroup.addAction(Actions.forever(Actions.sequence(
                            Actions.rotateTo(10, 0.4f),
                            Actions.rotateTo(0, 0.4f),
                            Actions.rotateTo(-10, 0.4f),
                            Actions.rotateTo(0, 0.4f))));

                } else {
                    // A tap on a lone cell clears the selection and returns to Wait.
                    _state = State.Wait;
                    removeTextScore();
                }
                return true;
            }
        });
    }

    /**
     * Does nothing when no preview label exists.
     */
    private void removeTextScore() {
        if (selectedScoreGroup != null) {
            selectedScoreGroup.remove();
            selectedScoreGroup = null;
        }
    }

    /**
     * Treats two matches as the same group when both are non-null, have the same size and share at
     * least one coordinate; the order of cells does not matter.
     */
    private boolean isEqualGroupMatch(Match m1, Match m2) {
        if (m1 == null || m2 == null) {
            return false;
        } else if (m1.size() != m2.size()) {
            return false;
        }
        for (int i = 0; i < m1.size(); i++) {
            for (int i2 = 0; i2 < m2.size(); i2++) {
                if ((m1.get(i).x == m2.get(i2).x) && (m1.get(i).y == m2.get(i2).y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Brings the background at (x, y) in front of its siblings only when its image is the same
     * object as the one held by _checkBG, which is created on first use from the icon_ice2 region;
     * doSquareFall calls this for each landing cell.
     */
    private void setBGZIndex(int x, int y) {
        if (_checkBG == null) {
            _checkBG = new SquareBgUI(Assets.atIcon.findRegion("icon_ice2"));
        }
        Actor a = getActorFromPosition(x, y, false);
        if (a instanceof SquareBgUI) {
            SquareBgUI sq = (SquareBgUI) a;
            if (_checkBG.getImage() == sq.getImage()) {
                sq.toFront();
            }
        }
    }

    /**
     * Draws the underlay straight into this group before the layer groups exist, so it sits
     * beneath everything. The first pass lays a 66 px tile under each real cell; the second visits
     * every non-cell position in a ring one cell wider than the grid and adds border and corner
     * pieces from which of its eight neighbours are cells.
     */
    private void initBoardBg() {
        int i, j;
        for (i = 0; i < _board.col; i++) {
            for (j = 0; j < _board.row; j++) {
                float px = i * 66f;
                float py = (_board.row - 1 - j) * 66f;

                if (!checkHaveIcon(i, j))
                    continue;

                SimpleImage b;
                // Cells whose column and row share parity get cell_white and the others
                // cell_black, giving a checkerboard: (0, 0) is white and (1, 0) black.
                if (i % 2 == 0 && j % 2 == 0 || i % 2 == 1 && j % 2 == 1) {
                	b = new SimpleImage(Assets.atPlay.findRegion("cell_white"));
                }
                else
                	b = new SimpleImage(Assets.atPlay.findRegion("cell_black"));
                b.setPosition(px, py);
                b.setSize(66f, 66f);
                addActor(b);
            }
        }

        for (i = -1; i <= _board.col; i++) {
            for (j = -1; j <= _board.row; j++) {
                float px = i * 66f;
                float py = (_board.row - 1 - j) * 66f;

                // Only positions without a cell get border pieces; positions outside the grid,
                // such as (-1, -1), count as non-cells through checkHaveIcon.
                if (checkHaveIcon(i, j))
                    continue;

                // which neighbours are board cells
                boolean topLeft = checkHaveIcon(i - 1, j - 1);
                boolean top = checkHaveIcon(i, j - 1);
                boolean topRight = checkHaveIcon(i + 1, j - 1);
                boolean right = checkHaveIcon(i + 1, j);
                boolean bottomRight = checkHaveIcon(i + 1, j + 1);
                boolean bottom = checkHaveIcon(i, j + 1);
                boolean bottomLeft = checkHaveIcon(i - 1, j + 1);
                boolean left = checkHaveIcon((i - 1), j);

                SimpleImage bg;
                // Outer corner caps: drawn where only the diagonal neighbour is a cell and both
                // orthogonal neighbours beside that diagonal are not, placed 33 px outward and
                // overlapping the cell edge by 8 px.
                if (!left && topLeft && !top) {
                    bg = new SimpleImage(Assets.atPlay.findRegion("border_corner3"));
                    bg.setPosition(px - 33f, py + 66f - 8f);
                    addActor(bg);
                }

                if (!top && topRight && !right) {
                    bg = new SimpleImage(Assets.atPlay.findRegion("border_corner4"));
                    bg.setPosition(px + 66f - 8f, py + 66f - 8f);
                    addActor(bg);
                }

                if (!right && bottomRight && !bottom) {
                    bg = new SimpleImage(Assets.atPlay.findRegion("border_corner1"));
                    bg.setPosition(px + 66f - 8f, py - 33f);
                    addActor(bg);
                }

                if (!bottom && bottomLeft && !left) {
                    bg = new SimpleImage(Assets.atPlay.findRegion("border_corner2"));
                    bg.setPosition(px - 33f, py - 33f);
                    addActor(bg);
                }

                // Where both orthogonal neighbours on one corner are cells, a single inner corner
                // piece replaces the two straight edges that would overlap there; the three blocks
                // below repeat this for the other corners.
                if (left && top) {
                    bg = new SimpleImage(Assets.atPlay.findRegion("corner3"));
                    bg.setPosition(px, py + 33f);
                    addActor(bg);
                } else {
                    if (top && topLeft) {
                        bg = new SimpleImage(Assets.atPlay.findRegion("border_bottom2"));
                        bg.setPosition(px, py + 66f - 8f);
                        addActor(bg);
                    }

                    if (left && topLeft) {
                        bg = new SimpleImage(Assets.atPlay.findRegion("border_right2"));
                        bg.setPosition(px, py + 33f);
                        addActor(bg);
                    }
                }

                if (top && right) {
                    bg = new SimpleImage(Assets.atPlay.findRegion("corner4"));
                    bg.setPosition(px + 33f, py + 33f);
                    addActor(bg);
                } else {
                    if (top && topRight) {
                        bg = new SimpleImage(Assets.atPlay.findRegion("border_bottom2"));
                        bg.setPosition(px + 33f, py + 66f - 8f);
                        addActor(bg);
                    }

                    if (right && topRight) {
                        bg = new SimpleImage(Assets.atPlay.findRegion("border_left2"));
                        bg.setPosition(px + 66f - 8f, py + 33f);
                        addActor(bg);
                    }
                }

                if (right && bottom) {
                    bg = new SimpleImage(Assets.atPlay.findRegion("corner1"));
                    bg.setPosition(px + 33f, py);
                    addActor(bg);
                } else {
                    if (right && bottomRight) {
                        bg = new SimpleImage(Assets.atPlay.findRegion("border_left2"));
                        bg.setPosition(px + 66f - 8f, py);
                        addActor(bg);
                    }

                    if (bottom && bottomRight) {
                        bg = new SimpleImage(Assets.atPlay.findRegion("border_top2"));
                        bg.setPosition(px + 33f, py);
                        addActor(bg);
                    }
                }

                if (bottom && left) {
                    bg = new SimpleImage(Assets.atPlay.findRegion("corner2"));
                    bg.setPosition(px, py);
                    addActor(bg);
                } else {
                    if (bottom && bottomLeft) {
                        bg = new SimpleImage(Assets.atPlay.findRegion("border_top2"));
                        bg.setPosition(px, py);
                        addActor(bg);
                    }

                    if (bottomLeft && left) {
                        bg = new SimpleImage(Assets.atPlay.findRegion("border_right2"));
                        bg.setPosition(px, py);
                        addActor(bg);
                    }
                }
            }
        }
    }

    /**
     * Hides every square actor so a reveal animation can show them again; the shared monster actor
     * is reached once per slot.
     */
    public void hideSquareUI() {
        for (int i = 0; i < _board.col; i++) {
            for (int j = 0; j < _board.row; j++) {
                Actor a = getActorFromPosition(i, j, true);
                if (a != null)
                    a.setVisible(false);
            }
        }
    }

    /**
     * Reveals all squares at once: the parallel action fires every reveal in the same frame, each
     * actor grows from 0.01 to 1.1 and back to 1 over 1 s, and after 0.5 s the final step returns
     * the board to Wait and calls boardInitFinish. Init has no branch in act and blocks taps until
     * then.
     */
    public void animationBoardInit1() {
        ParallelAction p = new ParallelAction();
        SequenceAction seq = new SequenceAction();
        for (int j = 0; j < _board.row; j++) {
            for (int i = 0; i < _board.col; i++) {
                final Actor a = getActorFromPosition(i, j, true);
                if (a != null) {
                    p.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            a.setScale(0.01f);
                            a.setVisible(true);
                            a.setOrigin(Align.center);
                            a.addAction(Actions.sequence(
                                    Actions.scaleTo(1.1f, 1.1f, 0.5f, Interpolation.fade),
                                    Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.fade)));

                        }
                    }));
                }
            }
        }
        seq.addAction(p);
        seq.addAction(Actions.delay(0.5f));
        seq.addAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                _state = State.Wait;
                _animHintTime = 0;
                removeSelectedAction();
                if (_gameEvent != null)
                    _gameEvent.boardInitFinish();

            }
        }));
        addAction(seq);
        _animTime = 0;
        _state = State.Init;
        return;
    }

    /**
     * Reveals row by row from the top, 0.1 s apart: on a 9-row board the last row starts at 0.8 s
     * and the board enters Wait at 0.9 s, while that row is still scaling.
     */
    public void animationBoardInit2() {
        SequenceAction seq = new SequenceAction();
        for (int j = 0; j < _board.row; j++) {
            ParallelAction p = new ParallelAction();
            for (int i = 0; i < _board.col; i++) {
                final Actor a = getActorFromPosition(i, j, true);
                if (a != null) {
                    p.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            a.setScale(0.01f);
                            a.setVisible(true);
                            a.setOrigin(Align.center);
                            a.addAction(Actions.sequence(
                                    Actions.scaleTo(1.1f, 1.1f, 0.5f, Interpolation.fade),
                                    Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.fade)));
                        }
                    }));
                }
            }
            seq.addAction(p);
            seq.addAction(Actions.delay(0.1f));
        }

        seq.addAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                _state = State.Wait;
                _animHintTime = 0;
                removeSelectedAction();
                if (_gameEvent != null)
                    _gameEvent.boardInitFinish();

            }
        }));
        addAction(seq);
        _animTime = 0;
        _state = State.Init;
        return;
    }

    /**
     * Same as the row reveal but column by column from the left; here j walks columns and i walks
     * rows.
     */
    public void animationBoardInit3() {
        SequenceAction seq = new SequenceAction();
        for (int j = 0; j < _board.col; j++) {
            ParallelAction p = new ParallelAction();
            for (int i = 0; i < _board.row; i++) {
                final Actor a = getActorFromPosition(j, i, true);
                if (a != null) {
                    p.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            a.setScale(0.01f);
                            a.setVisible(true);
                            a.setOrigin(Align.center);
                            a.addAction(Actions.sequence(
                                    Actions.scaleTo(1.1f, 1.1f, 0.5f, Interpolation.fade),
                                    Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.fade)));

                        }
                    }));
                }
            }
            seq.addAction(p);
            seq.addAction(Actions.delay(0.1f));
        }

        seq.addAction(Actions.run(new Runnable() {

            @Override
            public void run() {
                _state = State.Wait;
                _animHintTime = 0;
                removeSelectedAction();
                if (_gameEvent != null)
                    _gameEvent.boardInitFinish();

            }
        }));
        addAction(seq);
        _animTime = 0;
        _state = State.Init;
        return;
    }

    /**
     * Codes other than 1 and 2, including 0 and negative values, fall through to the column
     * reveal.
     */
    public void animationBoardInit(int animCode) {
        if (animCode == 1)
            animationBoardInit1();
        else if (animCode == 2)
            animationBoardInit2();
        else
            animationBoardInit3();
    }

    /**
     * Called by act after 5 s of idle time. It restarts the idle timer and returns if the screen
     * is touched or the board has left Wait; otherwise the Board's suggested group, when it has
     * two or more cells, becomes the selection and gets the hint animation.
     */
    private void activeHint() {

        if (Gdx.input.isTouched() || _state != State.Wait) {
            _animHintTime = 0;
            return;
        }

        Match m = _board.solutions();
        if (!m.isEmpty()) {
            removeSelectedAction();
            if (m.size() >= 2) {
                _mHint = m;
                selectedMatch = _mHint;
                activeSelectedAction(2);
            } else {
                _animHintTime = 0;
            }
        }
    }

    /**
     * True when Board.solutions() is empty or holds fewer than two cells, which the PrepareWait
     * branch treats as no move left.
     */
    private boolean isNotMatch() {
        Match m = _board.solutions();
        if (!m.isEmpty()) {
            if (m.size() < 2)
                return true;
        } else if (m.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Animates every actor in selectedMatch: type 1 adds the looping selection effect from Utils,
     * any other type the hint effect played 3 times followed by a reset of actions, scale and
     * rotation. Null slots and actors that are not SquareUI are skipped.
     */
    private void activeSelectedAction(int type) {
        if (selectedMatch == null) {
            return;
        } else if (selectedMatch.isEmpty()) {
            return;
        } else {
            for (int i = 0; i < selectedMatch.size(); i++) {
                Actor a = getActorFromPosition(selectedMatch.get(i).x, selectedMatch.get(i).y, true);
                if (a instanceof SquareUI) {
                    if (type == 1) {
                        a.addAction(Utils.createSelectedAction(0.8f));
                    } else {
                        a.addAction(Actions.sequence(Utils.createHintAction(0.8f, 3), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                a.clearActions();
                                a.setScale(1.0f);
                                a.setRotation(0.0f);
                                ((SquareUI) a).stop();
                            }
                        })));
                    }
                    ((SquareUI) a).start();

                }
            }
        }
    }

    /**
     * Reverses activeSelectedAction by clearing actions and restoring scale, rotation and a full
     * white tint on each selected actor; because it clears every action, any other action running
     * on those actors ends too.
     */
    private void removeSelectedAction() {
        if (selectedMatch == null) {
            return;
        } else if (selectedMatch.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedMatch.size(); i++) {
            Actor a = getActorFromPosition(selectedMatch.get(i).x, selectedMatch.get(i).y, true);
            if (a instanceof SquareUI) {
                a.clearActions();
                a.setScale(1.0f);
                a.setRotation(0.0f);
                a.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                ((SquareUI) a).stop();
            }
        }
    }

    /**
     * For each column, walks up from the bottom row past Hole cells and inspects only the first
     * other cell, and only if its row index is 5 or more; a fall-type piece there is passed to
     * collectFall and deleted from the Board. Returns whether any such piece was found.
     */
    private boolean proccessFallType() {
        // remove all fall type cookie
        boolean flag = false;
        for (int i = 0; i < _board.col; i++) {
            for (int j = _board.row - 1; j >= 5; j--) {
                if (_board.getSquare(i, j).equals(Square.Type.Hole)) {
                    continue;
                }
                if (_board.getSquare(i, j).isFallType()) {
                    flag = true;
                    if (_gameEvent != null) {
                        _gameEvent.collectFall(_squareUIs[i][j], _board.getSquare(i, j).getType());
                        _board.del(i, j);
                    }
                }
                break;
            }
        }
        return flag;
    }

    /**
     * Last hinted group; activeHint replaces it with the list from Board and deactiveHint empties
     * it.
     */
    private Match _mHint = new Match();

    /**
     * Stops any hint or selection animation and restarts the idle timer.
     */
    private void deactiveHint() {
        _animHintTime = 0;
        removeSelectedAction();
        _mHint.clear();
    }

    /**
     * Receiver of collection, score, move and end-of-level notifications; set by registerGameEvent
     * and may stay null.
     */
    private IActivityRequestHandler.IGameEvent _gameEvent = null;

    /**
     * Returns the first unblocked normal cell that is a colour special or has nLevel above 1,
     * scanning column by column from the top; (-1, -1) means there is none.
     */
    private Coord isHaveSpecialCookie() {
        for (int i = 0; i < _board.col; i++) {
            for (int j = 0; j < _board.row; j++) {
                Square sq = _board.getSquare(i, j);
                if (Square.isNormalCell(sq.getType())
                        && !sq.isBlock
                        && (sq.equals(Square.Type.icon_special) || sq.nLevel > 1)) {
                    return new Coord(i, j);
                }
            }
        }
        return new Coord(-1, -1);
    }

    /**
     * Advances the board one frame. Child actions run first, then one state branch: Wait handles
     * hints and pending boosters, Match hands off to Effect, Effect waits for effects to end
     * before starting the fall, Fall and PrepareWait wait for _nFallCount to reach zero, and the
     * other branches drive reshuffles and the level ending. Score doubling is timed after the
     * branch in every unpaused frame.
     */
    @Override
    public void act(float deltaTime) {
        if (_isPause) {
            return;
        }
        // Running child actions before the state checks lets run actions that finish this frame,
        // such as the _nFallCount decrement, count in the branch below.
        super.act(deltaTime);
        if (_state == State.Wait) {
            // Line sweeps may repeat once the board is idle again.
            resetCurrentThunder();
            _animHintTime += deltaTime;

            // Hints are skipped on levels with bDisplayHelp set; the timer is zeroed before
            // activeHint runs, so hints recur about every 5 s of idle time.
            if (_animHintTime >= 5f && !_board._lvInfo.bDisplayHelp) {
                _animHintTime = 0;
                activeHint();
            }

            // A pending booster is placed 0.3 s after repareAddBooser zeroed _animTime;
            // boosterAdded prevents a second placement until updateBooster clears the flags.
            if (boosterPending && !boosterAdded) {
                _animTime += deltaTime;
                if (_animTime >= 0.3f) {
                    boosterAdded = true;
                    addRandomBooster(pendingBooster);
                }
            }

        } else if (_state == State.SelectedCell) {
            // The same booster delay applies while a group is highlighted.
            if (boosterPending && !boosterAdded) {
                _animTime += deltaTime;
                if (_animTime >= 0.3f) {
                    boosterAdded = true;
                    addRandomBooster(pendingBooster);
                }
            }
        } else if (_state == State.Match) {
            // After 0.1 s the group is popped; the state is switched to Effect before
            // proccessGroupMath so effects it starts already run under Effect.
            _animTime += deltaTime;
            if (_animTime >= 0.1f) {
                _animTime = 0;
                _state = State.Effect;
                proccessGroupMath();
                _animHintTime = 0;
                removeSelectedAction();
            }
        } else if (_state == State.Effect) {
            // The fall waits until no sprite is left in gEffect or gThunder and no special cell is
            // forming, so chained effects can still pop cells before positions are recalculated.
            if (!gEffect.hasChildren() && !gThunder.hasChildren() && _nMakeSpecialCount == 0) {
                _animTime += deltaTime;
                if (_animTime >= 0) {
                    // doSquareFall reads each square's mustFall, isFill and mPath, so it runs
                    // after Board has recalculated falls and, on Action levels, refilled the gaps.
                    _board.calcFallMovements();

                    if (_board._lvInfo.mode == LevelInfo.TargetMode.Action) {
                        _board.fillSpace();
                    } else {
                        _board.calRandomFallBooster();
                    }

                    doSquareFall();
                    _state = State.Fall;
                    _animTime = 0;
                    _animHintTime = 0;
                    _board.endAnimation();
                }
            }

        } else if (_state == State.Fall) {
            if (_nFallCount == 0) {
                // If proccessFallType collected a fall-type piece, the board goes back to Effect,
                // which recomputes falls to close the gap; otherwise pieces slide sideways in the
                // level's direction and PrepareWait waits for those animations.
                if (proccessFallType()) {
                    _animTime = 0;
                    _state = State.Effect;

                } else {
                    boolean flag = moveType == MoveType.ToLeft ? _board.calcLeftMovements() : _board.calcRightMovements();

                    if (flag) {
                        doSquareFall();
                        _board.endAnimation();

                    }
                    _state = State.PrepareWait;

                }
            }

        } else if (_state == State.ExcuteAfterFall) {
            // Cells flagged to fire after a fall are hit 0.2 s after entering this state, and
            // Effect then waits for their sprites.
            _animTime += deltaTime;
            if (_animTime >= 0.2f) {
                excuteSpecialCellAfterFall();
                _animTime = 0;
                _state = State.Effect;
            }
        } else if (_state == State.RefreshBoard) {
            _animTime += deltaTime;
            // refreshBoard returns false after 40 shuffles without a playable arrangement, which
            // leads to RefreshFail.
            if (_animTime >= 0.2f) {
                _animTime = 0;
                boolean flag = refreshBoard();
                if (flag) {
                    _state = State.RefreshBoardFinish;
                } else {
                    _state = State.RefreshFail;
                }
            }

        } else if (_state == State.RefreshBoardFinish) {
            _animTime += deltaTime;
            // The shuffle animation lasts 1.5 s, 1.2 s of gathering and jiggling plus 0.3 s back
            // to the cells, so 1.8 s leaves room before moves are checked.
            if (_animTime >= 1.8f) {
                _animTime = 0;
                _state = State.PrepareWait;
            }
        } else if (_state == State.AutoMove) {
            // End-of-level bonus loop, paced at 0.3 s and held while the target-complete banner
            // shows. It first spends remaining moves, each making one random cell special and
            // reporting decreaseMove(false); at zero it shows the magic-time banner once, fires
            // leftover special cookies one at a time through Effect, and when none remain ends in
            // Finish.
            _animTime += deltaTime;
            if (_animTime >= 0.3f && !isDisplayTargetComplete) {

                _multiplier = 1;

                if (_isActiveRemainSpecial) {
                    Coord c = isHaveSpecialCookie();
                    // The magic-time banner appears only when something is left to spend and only
                    // once per board; while it is on screen, isDisplayMagicTime holds the next
                    // branch back.
                    if ((_remainMove > 0 || c.x >= 0) && !isAlreadyDisplayMagicTime) {
                        createCongratulationText(4);
                        isAlreadyDisplayMagicTime = true;
                    } else if (!isDisplayMagicTime && !gEffect.hasChildren()) {
                        if (c.x >= 0) {
                            proccessSquare(c.x, c.y, false, true, 0);
                            _animTime = 0;
                            _state = State.Effect;
                        } else {
                            _isActiveRemainSpecial = false;
                        }
                    }
                } else {
                    if (_remainMove > 0) {
                        _remainMove--;
                        SoundManager.getInstance().playEffect(SoundManager.SoundType.MoveRemain);
                        if (_gameEvent != null) {
                            _gameEvent.decreaseMove(false);
                        }
                        randomSpecialCell();

                        if (_remainMove == 0) {
                            _isActiveRemainSpecial = true;
                        }
                        _animTime = 0;
                    } else {
                        _animTime = 0;
                        _state = State.Finish;
                    }
                }
            }

        } else if (_state == State.Finish) {
            // Finish reports to the game event only once the floating-score layer is empty and at
            // least 0.2 s have passed; the state then becomes None so the report happens once.
            _animTime += deltaTime;
            if (_animTime >= 0.2f) {
                if (!gFloatingScore.hasChildren()) {
                    _state = State.None;
                    if (_gameEvent != null)
                        _gameEvent.finishState();

                }
            }

        } else if (_state == State.RefreshFail) {
            // Without a registered game event the board stays in RefreshFail.
            _animTime += deltaTime;
            if (_animTime >= 0.3f) {
                if (_gameEvent != null) {
                    _gameEvent.refreshFail();
                    _state = State.None;
                }
            }
        } else if (_state == State.PrepareWait && _nFallCount == 0) {
            // After finishGame, Action levels finish directly and other modes run the win
            // sequence.
            if (_isAutoMove) {
                if (_board._lvInfo.mode == LevelInfo.TargetMode.Action) {
                    _state = State.Finish;
                } else {
                    // win
                    doWinGame();
                }
            } else if (isNotMatch()) {
                // With no group of two left, Collect and Challenge levels finish normally and
                // other modes run doGameOver.
                if (_board._lvInfo.mode == LevelInfo.TargetMode.Collect
                        || _board._lvInfo.mode == LevelInfo.TargetMode.Challenge) {
                    _state = State.Finish;
                } else {
                    doGameOver();
                }
            } else {
                // Otherwise the move is over: a banner is chosen from the move's cell count and
                // the counters reset before Wait.
                prepareWaitState();
                _state = State.Wait;
            }
        }
        //display power 2
        if (_power2 > 1) {
            // Each Power booster buys MAX_POWER_2_TIME seconds of doubling; the buzz repeats every
            // 0.1 s meanwhile.
            _animPowerTime -= deltaTime;
            if (_animPowerTime <= 0) {
                _power2 = 1;
            }
            _animBuzzTime += deltaTime;
            if (_animBuzzTime > 0.1f) {
                _animBuzzTime = 0;
                buzzAllSquare();
            }
        }
    }

    /**
     * Clears the remaining squares with a decaying bonus, scanning each column from the bottom row
     * up. points starts at 1000 on Challenge levels and 2000 elsewhere; each normal square
     * multiplies it by 0.7 for the first four and sets it to 0 after that, while Boom and
     * fall-type squares leave it unchanged. Squares met while points is positive pop 0.35 s apart,
     * each showing the current value; the rest pop together at the end of that chain.
     */
    public void doGameOver() {
        _state = State.None;
        SequenceAction seq = new SequenceAction();
        ParallelAction p = new ParallelAction();
        int points = 0;
        if (_board._lvInfo.mode == LevelInfo.TargetMode.Challenge) {
            points = 1000;
        } else {
            points = 2000;
        }
        int count = 0;
        for (int i = 0; i < _board.col; i++) {
            for (int j = _board.row - 1; j >= 0; j--) {
                final Actor a = getActorFromPosition(i, j, true);
                final int indexI = i;
                final int indexJ = j;
                if (!(a instanceof SquareUI))
                    continue;
                if (_gameEvent != null) {
                    if (_board.getSquare(i, j).getType() != Square.Type.sqEmpty) {
                        if (_board.getSquare(i, j).getType() == Square.Type.Boom || _board.getSquare(i, j).isFallType())
                            points = points;
                        else {
                            // From 2000 the first four normal squares show 1400, 980, 686 and 480
                            // after int truncation, and from the fifth on points is 0.
                            count++;
                            if (count < 5) {
                                points = (int) (points * 0.7f);
                            } else {
                                points = 0;
                            }
                        }
                        if (points > 0) {
                            final int p1 = points;
                            seq.addAction(Actions.sequence(Actions.delay(0.35f), Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    ImageSprite s = new ImageSprite(Assets.atEffect.createSprites("dis"), 0.07f, 1);
                                    s.setPosition(a.getX() - (s.getWidth() - 66f) / 2, a.getY() - (s.getHeight() - 66f) / 2);
                                    gEffect.addActor(s);
                                    s.opacityWhenFinish(0.3f, 0.1f);
                                    ((SquareUI) a).removeWithEffect();
                                    _squareUIs[indexI][indexJ] = null;
                                    createFloatingScoreBonus(p1);
                                }
                            })));
                        } else {
                            final int p1 = points;
                            p.addAction(Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    ImageSprite s = new ImageSprite(Assets.atEffect.createSprites("dis"), 0.07f, 1);
                                    s.setPosition(a.getX() - (s.getWidth() - 66f) / 2, a.getY() - (s.getHeight() - 66f) / 2);
                                    gEffect.addActor(s);
                                    s.opacityWhenFinish(0.3f, 0.1f);
                                    ((SquareUI) a).removeWithEffect();
                                    _squareUIs[indexI][indexJ] = null;
                                    _squareUIs[indexI][indexJ] = null;
                                    _squareUIs[indexI][indexJ] = null;
                                    createFloatingScoreBonus(p1);
                                }

                            }));
                        }
                    }
                }
            }
        }

        // The base value is shown only when no normal square reduced it.
        if (points == 2000 || points == 1000) {
            createFloatingScoreBonus(points);
        }
        seq.addAction(p);
        seq.addAction(Actions.delay(0.5f));
        // finalPoints is the value left after the scan, so with five or more normal squares this
        // step adds nothing to the score.
        final int finalPoints = points;
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                _animTime = 0;
                _state = State.Finish;
                // The shared bonus label fades and is removed 0.5 s after the sequence ends.
                if (bonusLabel != null) {
                    bonusLabel.addAction(Actions.sequence(Actions.delay(0.5f), Actions.alpha(0, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    bonusLabel.remove();
                                    bonusLabel = null;

                                }
                            })));
                }
                if (finalPoints > 0)
                    _gameEvent.changeScore(finalPoints);
            }
        }));
        addAction(seq);
    }

    /**
     * Win sequence: shows the target-complete banner, waits 0.6 s, then pops the remaining squares
     * one every 0.1 s, bottom row first in each column, with a growing bonus. Each normal square
     * raises points by 5 times its count, Boom and fall-type squares show the current total
     * without raising it, and the final total is added to the score when the sequence ends.
     */
    private void doWinGame() {
        _state = State.None;
        displayTargetComplete();
        SequenceAction seq = new SequenceAction(
                Actions.delay(0.6f)
        );
        int points = 0;
        int count = 0;
        for (int i = 0; i < _board.col; i++) {
            for (int j = _board.row - 1; j >= 0; j--) {
                final Actor a = getActorFromPosition(i, j, true);
                final int indexI = i;
                final int indexJ = j;
                if (!(a instanceof SquareUI))
                    continue;
                if (_gameEvent != null) {
                    if (_board.getSquare(i, j).getType() != Square.Type.sqEmpty) {
                        if (_board.getSquare(i, j).getType() == Square.Type.Boom || _board.getSquare(i, j).isFallType())
                            points = points;
                        else {
                            count++;
                            // Three normal squares give running totals 5, 15 and 30, and 30 is
                            // passed to changeScore.
                            points += count * 5;
                        }

                        final int p = points;
                        seq.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                ImageSprite s = new ImageSprite(Assets.atEffect.createSprites("dis"), 0.07f, 1);
                                s.setPosition(a.getX() - (s.getWidth() - 66f) / 2, a.getY() - (s.getHeight() - 66f) / 2);
                                gEffect.addActor(s);
                                ((SquareUI) a).removeWithEffect();
                                _squareUIs[indexI][indexJ] = null;
                                createFloatingScoreBonus(p);
                            }
                        })));
                    }
                }
            }
        }

        seq.addAction(Actions.delay(0.2f));
        final int finalPoints = points;
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                _animTime = 0;
                _state = State.Finish;
                if (bonusLabel != null) {
                    bonusLabel.addAction(Actions.sequence(Actions.delay(0.5f), Actions.alpha(0, 0.1f),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    bonusLabel.remove();
                                    bonusLabel = null;

                                }
                            })));
                }
                if (finalPoints > 0)
                    _gameEvent.changeScore(finalPoints);
            }
        }));
        addAction(seq);
    }

    /**
     * Marks the board as started.
     */
    public void start() {
        _isInited = true;
    }

    /**
     * Starts the fall animation for each square Board flagged with mustFall. Each square's mPath
     * lists board cells from its start (index 0) to its destination (last); existing squares take
     * the actor at the start cell, refills get a new actor created there. The moving actor is
     * recorded at its destination, and _squareUIs is updated only after all squares are planned.
     */
    private void doSquareFall() {
        resetCurrentThunder();
        ParallelAction p = null;
        _nFallCount = 0;
        for (int i = 0; i < _board.col; i++) {
            for (int j = _board.row - 1; j >= 0; j--) {
                _squareUIsFall[i][j] = null;
            }
        }
        for (int i = 0; i < _board.col; i++) {
            // index staggers refills within one column: the n-th new square waits n * 0.1 s before
            // appearing.
            int index = 0;
            for (int j = _board.row - 1; j >= 0; j--) {
                Square sq = _board.getSquare(i, j);
                SquareUI a = null;
                if (sq.isEmpty())
                    continue;
                if (!sq.mustFall)
                    continue;
                // mPath needs at least two cells, since the first step and the stretch test read
                // index 1.
                Coord c = sq.mPath.get(0);
                if (sq.isFill) {
                    a = createSquare(i, j, c.x * 66f, (_board.row - 1 - c.y) * 66f);
                    gIcon.addActor(a);
                } else {
                    // The start slot is emptied now; the copy loop at the end fills the
                    // destination.
                    a = (SquareUI) getActorFromPosition(c.x, c.y, true);
                    _squareUIs[c.x][c.y] = null;
                }
                // A square whose start cell has no actor is skipped and not counted in
                // _nFallCount.
                if (a instanceof SquareUI) {
                    SequenceAction seq = Actions.sequence();
                    // A first step that changes row squeezes the actor to 0.8 x 1.2 so it looks
                    // stretched while falling.
                    if (sq.mPath.get(1).y != sq.mPath.get(0).y) {

                        seq.addAction(Actions.scaleTo(0.8f, 1.2f));
                    }
                    _nFallCount++;
                    // A refill starts invisible, waits its stagger, and fades in over 0.05 s while
                    // its first step runs.
                    if (sq.isFill) {
                        seq.addAction(Actions.alpha(0));
                        seq.addAction(Actions.delay(index * 0.1f));
                        index++;
                        p = Actions.parallel(Actions.alpha(1f, 0.05f));
                    }
                    for (int k = 1; k < sq.mPath.size(); k++) {
                        float delayTime = 0.1f;
                        // Straight vertical steps take 0.1 s per row, so (2, 0) to (2, 4) takes
                        // 0.4 s; a step that changes column takes 0.1 s.
                        if (sq.mPath.get(k).x == sq.mPath.get(k - 1).x) {
                            delayTime = (sq.mPath.get(k).y - sq.mPath.get(k - 1).y) * 0.1f;
                        }

                        if (k == 1 && sq.isFill) {
                            p.addAction(Actions.moveTo(sq.mPath.get(k).x * 66f, (_board.row - 1 - sq.mPath.get(k).y) * 66f, delayTime));
                            seq.addAction(p);
                        } else {
                            seq.addAction(Actions.moveTo(sq.mPath.get(k).x * 66f, (_board.row - 1 - sq.mPath.get(k).y) * 66f, delayTime));
                        }
                    }

                    // squash and stretch on landing
                    if (sq.mPath.get(1).y != sq.mPath.get(0).y) {
                        // Landing bounce of 3 px up and back over 0.06 s, alongside a 0.2 s squash
                        // from 1.3 x 0.75 back to normal; only for squares whose first step was
                        // vertical.
                        SequenceAction squareUpAction = Actions.sequence(
                                Actions.moveBy(0, 3f, 0.03f, Interpolation.sineOut),
                                Actions.moveBy(0, -3f, 0.03f, Interpolation.sineIn));

                        SequenceAction squareStretchAction = Actions.sequence(
                                Actions.scaleTo(1.3f, 0.75f, 0.1f),
                                Actions.scaleTo(0.9f, 1.1f, 0.05f),
                                Actions.scaleTo(1.0f, 1.0f, 0.05f));

                        seq.addAction(Actions.parallel(squareUpAction, squareStretchAction));
                    }

                    // The destination is the last cell of the path.
                    _squareUIsFall[sq.mPath.get(sq.mPath.size() - 1).x][sq.mPath.get(sq.mPath.size() - 1).y] = a;

                    // Each actor releases its count only after its whole path and bounce have
                    // played.
                    seq.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            _nFallCount--;
                        }
                    }));
                    a.addAction(seq);
                }

            }
        }

        // Copying after planning keeps a square that moves into a cell whose old occupant also
        // moves from overwriting that slot before it was read; setBGZIndex then raises a matching
        // ice background on the landing cell.
        for (int i = 0; i < _board.col; i++) {
            for (int j = _board.row - 1; j >= 0; j--) {
                if (_squareUIsFall[i][j] != null) {
                    _squareUIs[i][j] = _squareUIsFall[i][j];
                    setBGZIndex(i, j);
                }
            }
        }
    }

    /**
     * countMatch counts confirmed groups for this board; totalScoreMatch is reset on every tap.
     */
    private int countMatch = 0;
    private int totalScoreMatch = 0;

    /**
     * Pops the confirmed group. Cells get a base score that grows by 5 per cell and is doubled
     * while _power2 is 2, so a group of three gives 5, 10 and 15. The cell count becomes
     * nScoreInMove for the banner check, and selectedMatch is emptied so later highlight calls do
     * nothing.
     */
    private void proccessGroupMath() {
        countMatch++;
        // Orders by row, then column, so cells are popped from the top row down and left to right.
        Collections.sort(selectedMatch, new Comparator<Coord>() {

            @Override
            public int compare(Coord arg0, Coord arg1) {
                if (arg0.y < arg1.y) {
                    return -1;
                } else if (arg0.y == arg1.y) {
                    if (arg0.x < arg1.x) {
                        return -1;
                    }
                } else {
                    return 1;
                }
                return 1;
            }
        });
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Match);
        int scoreTemp = 0;
        _nMakeSpecialCount = 0;
        for (int i = 0, l = selectedMatch.size(); i < l; i++) {
            scoreTemp += 5;
            proccessSquare(selectedMatch.get(i).x, selectedMatch.get(i).y, false, false, scoreTemp * _power2);
        }
        nScoreInMove = selectedMatch.size();

        selectedMatch.clear();

    }

    /**
     * Merges a group into the cell at index: the other members slide toward it and fade, then the
     * target's icon is refreshed and pulsed. _nMakeSpecialCount holds the Effect state open until
     * the pulse ends. Blocked, collectible and monster members do not slide, but every member
     * other than the target is still passed to proccessSquare.
     */
    private void makeSpecialCell(Match m, int index) {

        _nMakeSpecialCount++;
        Coord c = m.get(index);
        Square sq = _board.getSquare(c.x, c.y);
        // collect booster if any
        if (sq.booster == Square.Booster.Boom || sq.booster == Square.Booster.ThunderH || sq.booster == Square.Booster.ThunderV || sq.booster == Square.Booster.Special) {
            sq.booster = Square.Booster.None;
            Actor temp = getActorFromPosition(c.x, c.y, true);
            if (temp != null) {
                ((SquareUI) temp).removeBooster();
            }
        }
        // A monster on the target cell loses its monster flag and is reported as collected with
        // false.
        if (sq.isMonster) {
            sq.isMonster = false;
            if (_gameEvent != null) {
                _gameEvent.collectMonsterCookie(((SquareUI) getActorFromPosition(c.x, c.y, true)), false);
            }
        }
        // maxTime is the longest slide in cells and delays the target's update until the last
        // member arrives.
        int maxTime = 0;
        for (int k = 0; k < m.size(); k++) {
            if (k != index) {
                Coord tempCoord = m.get(k);
                Actor a = getActorFromPosition(tempCoord.x, tempCoord.y, true);
                if (a == null) {
                    continue;
                }
                if (_board.getSquare(tempCoord.x, tempCoord.y).isBlock) {
                    continue;
                }

                if (_board._lvInfo.lstCollectType.contains(_board.getSquare(tempCoord.x, tempCoord.y).getType())) {
                    continue;
                }
                if (_board.getSquare(tempCoord.x, tempCoord.y).isMonster) {
                    continue;
                }
                final SquareUI tempUI = (SquareUI) a;
                float movex = 0;
                float movey = 0;
                int time = 0;
                // Members slide along their row or column; screen y is flipped, so a member at (3,
                // 2) merging into (3, 5) moves by -198 px over 0.3 s and starts fading at 0.2 s.
                if (tempCoord.x != c.x) {
                    movex = (c.x - tempCoord.x) * 66f;
                    time = Math.abs(c.x - tempCoord.x);

                } else {
                    movey = -((c.y - tempCoord.y) * 66f);
                    time = Math.abs(c.y - tempCoord.y);
                }
                if (maxTime < time) {
                    maxTime = time;
                }

                if (!_board.getSquare(tempCoord.x, tempCoord.y).isBlock) {
                    // The slot is cleared at once so proccessSquare below finds no actor for the
                    // sliding member.
                    _squareUIs[tempCoord.x][tempCoord.y] = null;
                }
                MoveByAction moveAction = Actions.moveBy(movex,
                        movey,
                        time * 0.1f,
                        Interpolation.linear);
                tempUI.addAction(Actions.parallel(moveAction, Actions.sequence(
                        Actions.delay((time - 1) * 0.1f),
                        Actions.alpha(0, 0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                tempUI.remove();
                            }

                        })
                )));
            }
        }
        final SquareUI temp = (SquareUI) getActorFromPosition(c.x, c.y, true);
        if (temp != null) {
            final Square sq2 = _board.getSquare(c.x, c.y);
            // isCreatingSpecial makes proccessSquare postpone a hit on this cell by setting
            // isExcuteAfterCreated; the end of the pulse replays that hit.
            sq2.isCreatingSpecial = true;
            temp.addAction(Actions.sequence(Actions.delay(maxTime * 0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {

                    temp.updateIconImage(sq2);
                    temp.addAction(Actions.sequence(
                            Actions.scaleBy(0.25f, 0.25f, 0.1f, Interpolation.sine),
                            Actions.delay(0.1f),
                            Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    sq2.isCreatingSpecial = false;
                                    if (sq2.isExcuteAfterCreated) {
                                        sq2.isExcuteAfterCreated = false;
                                        proccessSquare(c.x, c.y, false, true, 0);
                                    } else if (sq2.isExcuteAfterFall) {
                                        Utils.addActionAlpha(temp, 0.1f);
                                    }
                                    _nMakeSpecialCount--;

                                }
                            })));
                }
            })));
        } else {
            // With no actor on the target, the forming count is released at once.
            _nMakeSpecialCount--;
        }
        // Members are popped after their slides were scheduled, so the sliding actors keep playing
        // while their Board cells are deleted.
        for (int k = 0; k < m.size(); k++) {
            if (k != index) {
                proccessSquare(m.get(k).x, m.get(k).y, false, true, 0);
            }
        }
    }

    /**
     * Applies one hit to cell (xi, yi). An unblocked cell, or one under a last locker layer, loses
     * a cake layer (+100 points) if it has one, then either loses a chain layer or, if normal, is
     * popped: collected or shown with a sprite, its special effect fired when isEffect, its score
     * shown, neighbours hit, booster triggered and Board cell deleted. A blocked cell loses one
     * ice, chain or locker layer. countPoint is the base score; skipUpperType spares the
     * neighbours.
     */
    private void proccessSquare(final int xi, final int yi, boolean skipUpperType, boolean isEffect, int countPoint) {

        final Square square = _board.getSquare(xi, yi);
        if (!square.isBlock || square.nLockerLevel == 1) {

            if (square.cellTypeLevel > 0) {
                decreaseCellType(xi, yi);
                countPoint += 100;
            }
            // A chained cell is not popped: one chain layer goes, and the score shown is the base
            // plus any cake bonus times both multipliers, even when that is 0.
            if (square.nChainLevel > 0) {
                decreaseChain(xi, yi);
                countPoint = (countPoint + 0) * _multiplier * _power2;
                createFloatingScore(countPoint, xi, yi, square.getType());
                return;
            }

            if (Square.isNormalCell(square.getType())) {
                int level = square.nLevel;
                int bonusScore = 0;
                Actor actor = getActorFromPosition(xi, yi, true);
                if (actor instanceof SquareUI) {
                    if (level > 1 || (square.equals(Square.Type.icon_special))) {
                        // A special cell still forming in makeSpecialCell is not popped now; the
                        // flag replays this hit when forming ends.
                        if (square.isCreatingSpecial) // wait until special cell created
                        {
                            square.isExcuteAfterCreated = true;
                            return;
                        }
                    }
                    // Collectible types and monsters go to the game event; other normal cells get
                    // a pop sprite, dis2 with a sound when hit by an effect, except a colour
                    // special without a coin booster, and are reported through collectType as
                    // well.
                    if (_board._lvInfo.lstCollectType.contains(square.getType())) {
                        ((SquareUI) actor).removeBooster();
                        if (_gameEvent != null) {

                            _gameEvent.collectType((SquareUI) actor, square.getType(), square.cellTypeLevel == 5);
                        }
                    } else if (square.isMonster) {
                        if (_gameEvent != null) {
                            _gameEvent.collectMonsterCookie(((SquareUI) actor), true);
                        }
                        ((SquareUI) actor).removeWithEffect();
                    } else {
                        if (!square.equals(Square.Type.icon_special) || square.booster == Square.Booster.Coin) {
                            String nameEffect = "dis";
                            if (isEffect) {
                                nameEffect = "dis2";
                                SoundManager.getInstance().playEffect(SoundManager.SoundType.ThunderCome);
                            }
                            ImageSprite s = new ImageSprite(Assets.atEffect.createSprites(nameEffect), 0.07f, 1);
                            s.setPosition(actor.getX() - (s.getWidth() - 66f) / 2, actor.getY() - (s.getHeight() - 66f) / 2);
                            gEffect.addActor(s);
                        }
                        if (_gameEvent != null) {
                            _gameEvent.collectType((SquareUI) actor, square.getType(), square.cellTypeLevel == 5);
                        }

                    }

                }

                // Only effect hits chain onward: level 2 sweeps its row, 3 its column, 4 explodes,
                // each adding 65 to the score, and a colour special fires at the most common
                // colour.
                if (isEffect) {
                    if (level > 1) {
                        // thunder h
                        if (level == 2) {
                            createThunderHEffect2(new Coord(xi, yi), square.getType());
                        } else if (level == 3) {
                            createThunderVEffect2(new Coord(xi, yi), square.getType());
                        } else if (level == 4) {
                            createBoomEffect(new Coord(xi, yi));
                        }
                        bonusScore = 65;
                    } else if (square.equals(Square.Type.icon_special)) {
                        createSpecialEffect(new Coord(xi, yi), new Coord(-1, -1));
                    }
                }
                if (!square.equals(Square.Type.sqEmpty))
                {
                    // An effect hit on a level 2 cell with base 15 while _power2 is 2 shows (15 +
                    // 65) * 1 * 2 = 160.
                    if (countPoint > 0) {
                        countPoint = (countPoint + bonusScore) * _multiplier * _power2;
                        createFloatingScore(countPoint, xi, yi, square.getType());
                    }
                    if (!skipUpperType) {
                        deleteUpperType(xi, yi);
                    }
                    // The booster fires before the Board cell is deleted so the cell's type and
                    // colour are still readable.
                    proccessBooster(xi, yi);
                    // A cell popped while forming releases its makeSpecialCell count here.
                    if (square.isCreatingSpecial) {
                        _nMakeSpecialCount--;
                    }
                    _board.del(xi, yi);
                }
                _squareUIs[xi][yi] = null;
            } else {
                decreaseLocker(xi, yi);
            }
        } else {
            if (square.nIceLevel > 0) {
                decreaseIce(xi, yi);
            } else if (square.nChainLevel > 0) {
                decreaseChain(xi, yi);
            } else if (square.nLockerLevel > 0) {
                decreaseLocker(xi, yi);
            }
        }
    }

    /**
     * True only for an in-grid, non-Hole cell that Board returns as non-null; initBoardBg uses it
     * for tiles and border shapes.
     */
    private boolean checkHaveIcon(int i, int j) {
        if (_board.getSquare(i, j) == null) {
            return false;
        }
        if (i >= 0 && i < _board.col && j >= 0 && j < _board.row && !_board.getSquare(i, j).equals(Square.Type.Hole)) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Hits the cells around a popped cell. Each of the four orthogonal neighbours that Board marks
     * as a neighbour type and whose isDelUpperType is not yet set loses one ice layer, unless
     * recorded in _mmGroupMatch, or one locker layer. On KillBoss levels the first of the eight
     * surrounding cells that holds the boss fires at it, and no further boss checks run for this
     * pop.
     */
    private void deleteUpperType(int indexI, int indexJ) {
        boolean isBossHitted = false;
        for (int i = indexI - 1; i <= indexI + 1; i++) {
            for (int j = indexJ - 1; j <= indexJ + 1; j++) {
                if (i < 0 || i >= _board.col || j < 0 || j >= _board.row) {
                    continue;
                }

                if (i != indexI || j != indexJ) {
                    // direct neighbours only: top, left, bottom, right
                    if (Math.abs(i - indexI) + Math.abs(j - indexJ) == 1) {
                        if (_board.isNeighborType(i, j) && !_board.getSquare(i, j).isDelUpperType) {
                            if (_board.getSquare(i, j).nIceLevel > 0) {
                                if (!_mmGroupMatch.isMatched(new Coord(i, j))) {
                                    decreaseIce(i, j);
                                }
                            } else {
                                decreaseLocker(i, j);
                            }
                        }
                    }
                    if (_board._lvInfo.playMode == LevelInfo.PlayMode.KillBoss && !isBossHitted) {
                        isBossHitted = killBoss(i, j, indexI, indexJ);
                    }
                }
            }
        }
    }

    /**
     * Strips one cake layer from a cell below level 5: four debris pieces (cake0 to cake3) fall
     * from the cell centre to y = -120, each drifting 30 to 150 px left or right at random. The
     * background is removed at level 0 or swapped to the icon_ice image for the new level and sent
     * back. Level 5 cells are left unchanged, and the return value is false.
     */
    private boolean decreaseCellType(int xi, int yi) {
        Square sq = _board.getSquare(xi, yi);
        if (sq.cellTypeLevel > 0 && sq.cellTypeLevel != 5)
        {
            for (int i = 0; i < 4; i++) {
                float offsetX = MathUtils.random(30, 150);
                if (MathUtils.randomBoolean())
                    offsetX *= -1;
                final ExtImage imgCake = new ExtImage(Assets.atPlay.findRegion("cake" + i));
                imgCake.setPosition(xi * 66f + (66f - imgCake.getWidth()) / 2,
                        (_board.row - 1 - yi) * 66f + (66f - imgCake.getHeight()) / 2);
                imgCake.addAction(Actions.sequence(
                        ActionFall.moveTo(imgCake.getX() + offsetX, -120f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                imgCake.remove();
                            }
                        })
                ));
                gEffectBg.addActor(imgCake);
            }
            sq.cellTypeLevel--;
            SoundManager.getInstance().playEffect(SoundManager.SoundType.CookieBreaker);
            Actor temp = getActorFromPosition(xi, yi, false);
            if (temp instanceof SquareBgUI) {
                final SquareBgUI img = (SquareBgUI) temp;
                if (_gameEvent != null) {
                    _gameEvent.removeCellType(img);
                }
                if (sq.cellTypeLevel == 0) {
                    _squareBgUIs[xi][yi] = null;
                    img.remove();
                } else {
                    img.setImage(Assets.atIcon.findRegion("icon_ice" + sq.cellTypeLevel));
                    img.toBack();
                }

            }

        }

        return false;
    }

    /**
     * Removes one ice layer, skipped when isDelUpperType is already set and setting it otherwise.
     * A square lifted into gEffect by a burst is put back into gIcon first, and the cell stops
     * blocking once both ice and chain are gone.
     */
    private void decreaseIce(int indexX, int indexY) {
        Square sq = _board.getSquare(indexX, indexY);
        Actor a = getActorFromPosition(indexX, indexY, true);
        if (sq.nIceLevel > 0) {
            if (a != null) {
                if (a.getParent() == gEffect) {
                    gIcon.addActor(a);
                }
            }
        }
        if (sq.nIceLevel > 0 && !sq.isDelUpperType) {
            sq.isDelUpperType = true;
            BreakerEffect effect = new BreakerEffect(Assets.atPlay.findRegions("ice" + sq.nIceLevel));
            effect.setPosition(indexX * 66f, (_board.row - 1 - indexY) * 66f);
            gEffectBg.addActor(effect);
            sq.nIceLevel--;
            SoundManager.getInstance().playEffect(SoundManager.SoundType.IceBreaker);
            a = getActorFromPosition(indexX, indexY, true);
            if (a instanceof SquareUI) {
                SquareUI sui = (SquareUI) a;
                sui.updateIceImage(sq);
                sui.setRotation(0.0f);
                sui.clearActions();
            }

            if (sq.nIceLevel == 0 && sq.nChainLevel == 0) {
                sq.isBlock = false;
            }

        }
    }

    /**
     * Removes one chain layer, scattering four chain debris pieces except for the last layer on
     * Block levels. The square's chain image is refreshed, removeChain is reported, its actions
     * and tint are reset, and the cell unblocks at zero.
     */
    private void decreaseChain(int indexX, int indexY) {
        Square sq = _board.getSquare(indexX, indexY);
        if (sq.nChainLevel > 0) {
            if (!(sq.nChainLevel == 1 && _board._lvInfo.playMode == LevelInfo.PlayMode.Block)) {

	            for (int i = 0; i < 4; i++) {
	                float offsetX = MathUtils.random(30, 150);
	                if (MathUtils.randomBoolean())
	                    offsetX *= -1;
	                final ExtImage imgCake = new ExtImage(Assets.atPlay.findRegion("chain" + i));
	                imgCake.setPosition(indexX * 66f + (66f - imgCake.getWidth()) / 2,
	                        (_board.row - 1 - indexY) * 66f + (66f - imgCake.getHeight()) / 2);
	                imgCake.addAction(Actions.sequence(
	                        ActionFall.moveTo(imgCake.getX() + offsetX, -120f),
	                        Actions.run(new Runnable() {
	                            @Override
	                            public void run() {
	                                imgCake.remove();
	                            }
	                        })
	                ));
	                gEffectBg.addActor(imgCake);
	            }
            }
            sq.nChainLevel--;
            SoundManager.getInstance().playEffect(SoundManager.SoundType.IceBreaker);
            Actor a = getActorFromPosition(indexX, indexY, true);
            if (a instanceof SquareUI) {
                SquareUI sui = (SquareUI) a;
                if (a.getParent() == gEffect) {
                    gIcon.addActor(a);
                }

                if (_gameEvent != null) {
                    _gameEvent.removeChain(sui);
                }

                sui.updateChainImage(sq);
                sui.setRotation(0.0f);
                a.clearActions();
                a.setColor(1, 1, 1, 1);

            }

            if (sq.nChainLevel == 0) {
                sq.isBlock = false;
            }
        }

    }

    /**
     * Removes one locker layer when isDelUpperType is not yet set: upper layers play a breaker
     * animation, the last one a sprite aligned to the cell's top edge. Each layer scores 20 times
     * both multipliers, 40 while _power2 is 2. When the last layer goes the cell unblocks and both
     * its square and its Board cell are deleted.
     */
    private void decreaseLocker(int indexX, int indexY) {
        Square sq = _board.getSquare(indexX, indexY);
        if (sq.nLockerLevel > 0 && !sq.isDelUpperType) {
            if (sq.nLockerLevel > 1) {
                BreakerEffect effect = new BreakerEffect(Assets.atPlay.findRegions(sq.getStringType()));
                effect.setPosition(indexX * 66f, (_board.row - 1 - indexY) * 66f);
                gEffectBg.addActor(effect);
            } else {
                ImageSprite s = new ImageSprite(Assets.atEffect.createSprites(sq.getStringType()), 0.082f, 1);
                s.setPosition(indexX * 66f - (s.getWidth() - 66f) / 2, (_board.row - 1 - indexY) * 66f + 66f - s.getHeight());
                gEffect.addActor(s);
            }
            int point = _multiplier * 20 * _power2;
            createFloatingScore(point, indexX, indexY, Square.Type.icon_special);
            sq.isDelUpperType = true;
            sq.nLockerLevel--;
            SoundManager.getInstance().playEffect(SoundManager.SoundType.CookieBreaker);
            Actor a = getActorFromPosition(indexX, indexY, true);
            if (a instanceof SquareUI) {
                SquareUI sui = (SquareUI) a;
                if (sq.nLockerLevel == 0) {
                    sq.isBlock = false;
                    sui.removeWithEffect();
                    _squareUIs[indexX][indexY] = null;
                    _board.del(indexX, indexY);
                } else {
                    sui.updateIconImage(sq);
                }
                a.setRotation(0.0f);
                a.clearActions();
            }
        }
    }

    /**
     * If (indexI, indexJ) holds the boss, reports a shot from the popped cell to it in pixel
     * coordinates and returns true. The target y is the boss actor's current y when there is one,
     * otherwise the cell's row position.
     */
    private boolean killBoss(int indexI, int indexJ, int indexParentI, int indexParentJ) {
        if (_board.getSquare(indexI, indexJ).equals(Square.Type.monster3)) {
            if (_gameEvent != null) {
                Actor a = getActorFromPosition(indexI, indexJ, true);
                float y = (_board.row - 1 - indexJ) * 66f;
                if (a != null) {
                    y = a.getY();

                }
                _gameEvent.fireBoss(indexI * 66f,
                        y,
                        indexParentI * 66f,
                        (_board.row - 1 - indexParentJ) * 66f,
                        (SquareUI) getActorFromPosition(indexI, indexJ, true));
            }

            return true;
        }
        return false;
    }

    /**
     * Deletes every boss cell from the Board and nulls each slot, but calls removeWithEffect on
     * the shared actor only once.
     */
    public void removeKillBoss() {
        boolean found = false;
        for (int i = 0; i < _board.col; i++) {
            for (int j = 0; j < _board.row; j++) {
                if (_board.getSquare(i, j).equals(Square.Type.monster3)) {
                    _board.del(i, j);
                    Actor a = getActorFromPosition(i, j, true);
                    if (a != null && !found) {
                        ((SquareUI) a).removeWithEffect();
                        found = true;
                    }
                    _squareUIs[i][j] = null;
                }
            }
        }
        return;
    }

    /**
     * Starts a blast centred on a cell; BoomEffect calls back for each cell it reaches, and each
     * occupied cell adds 5 to boomScore before its hit. The centre is skipped because its own hit
     * comes from the caller, and squares 2 to 4 cells away are pushed outward by
     * animateSquareAroundBoom.
     */
    private void createBoomEffect(final Coord c) {
        final Coord c2 = new Coord(c);
        final float x = (c2.x + 0.5f) * 66f;
        // Centre in pixels: column 2, row 4 on a 9-row board gives (165, 297).
        final float y = (_board.row - 1 - c2.y + 0.5f) * 66f;
        boomScore = 0;
        BoomEffect s = new BoomEffect(Assets.atEffect.createSprites("boom"), c2, new IActivityRequestHandler.IEffect() {

            @Override
            public void proccessSquare(int indexX, int indexY) {
                if (c2.x == indexX && c2.y == indexY) {
                    return;
                }
                if (!_board.isInBoard(indexX, indexY)) {
                    return;
                }
                Actor a = getActorFromPosition(indexX, indexY, true);
                if (a != null) {
                    boomScore += 5;
                }
                BoardUI.this.proccessSquare(indexX, indexY, false, true, boomScore);

            }
        }, new IActivityRequestHandler.ICompleted() {

            @Override
            public void onCompleted() {

            }
        });
        // The blast sprite is drawn at 450 x 461 px, centred on the cell.
        s.setSize(450, 461);
        s.setPosition(x - s.getWidth() / 2, y - s.getHeight() / 2);
        gThunder.addActor(s);
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Explostion);
        animateSquareAroundBoom(c);

    }

    /**
     * Colour burst from a special cell at c2. With coordColor (-1, -1) it targets the most common
     * of the six colours; with a real cell it uses that cell's colour. Two colour specials
     * together split the normal cells alternately between two bursts. Otherwise every cell of the
     * chosen colour is targeted, upgraded first when the partner cell has nLevel above 1.
     */
    private void createSpecialEffect(final Coord c2, final Coord coordColor) {
        specialScore = 5;
        SoundManager.getInstance().playEffect(SoundManager.SoundType.ColorPop);
        Square.Type types = Square.Type.sqEmpty;
        if (coordColor.x == -1) {
            // find the most common color
            int[] arr = new int[] {0, 0, 0, 0, 0, 0};
            // Ties go to the lowest colour index because the comparison is strict; when no cell
            // has one of the six colours, types stays sqEmpty.
            for (int i = 0; i < _board.col; i++) {
                for (int j = 0; j < _board.row; j++) {
                    Square sq = _board.getSquare(i, j);
                    switch (sq.getType()) {
                        case Type1:
                            arr[0]++;
                            break;
                        case Type2:
                            arr[1]++;
                            break;
                        case Type3:
                            arr[2]++;
                            break;
                        case Type4:
                            arr[3]++;
                            break;
                        case Type5:
                            arr[4]++;
                            break;
                        case Type6:
                            arr[5]++;
                            break;
                    }
                }
            }

            int max1 = 0;
            for (int i = 1; i < 6; i++) {
                if (arr[i] > arr[max1]) {
                    max1 = i;
                }
            }
            if (arr[max1] > 0) {
                types = Square.numToType((max1 % 6) + 1);
            }

        } else {
            types = _board.getSquare(coordColor.x, coordColor.y).getType();
        }


        // Cells alternate between the two bursts in scan order, column by column from the top, so
        // neighbours in a column go to different bursts.
        if (coordColor.x != -1 && _board.getSquare(coordColor.x, coordColor.y).equals(Square.Type.icon_special)) {
            Match m1 = new Match();
            Match m2 = new Match();
            boolean b = false;
            for (int i = 0; i < _board.col; i++) {
                for (int j = 0; j < _board.row; j++) {
                    if (!Square.isNormalCell(_board.getSquare(i, j).getType())) {
                        continue;
                    }
                    if (b) {
                        m1.add(new Coord(i, j));
                    } else {
                        m2.add(new Coord(i, j));
                    }
                    b = !b;
                }
            }
            // m1, m2 have normal cookie type, not special cell
            proccessSquare(c2.x, c2.y, false, false, specialScore);
            createSpecialEffectForOneSpecialCell(c2, 1, m1);
            proccessSquare(coordColor.x, coordColor.y, false, false, specialScore);
            createSpecialEffectForOneSpecialCell(coordColor, 1, m2);
        } else {
            // Otherwise every cell of the colour chosen above is targeted. A
            // coordColor level above 1 upgrades each target before its hit: 4 stays 4, anything
            // else becomes 2 or 3 at random.
            int level2 = 1;
            if (coordColor.x != -1) {
                level2 = _board.getSquare(coordColor.x, coordColor.y).nLevel;
            }
            Match m = new Match();
            for (int i = 0; i < _board.col; i++) {
                for (int j = 0; j < _board.row; j++) {
                    if (_board.getSquare(i, j).equals(types)) {
                        m.add(new Coord(i, j));
                    }
                }
            }
            proccessSquare(c2.x, c2.y, false, false, specialScore);
            createSpecialEffectForOneSpecialCell(c2, level2, m);
        }
    }

    /**
     * Plays the burst sprite at c2 and sends a copy of each target's icon from the special cell:
     * the copy fades in, circles the cell for 0.3 s, flies to its target in 0.25 s and fades. If
     * the target still holds a square, that square is lifted into gEffect, pulsed, optionally
     * upgraded and hit with the next specialScore. The copies live in gEffect, so act's Effect
     * branch waits for them.
     */
    private void createSpecialEffectForOneSpecialCell(final Coord c2, final int level, final Match m) {
        final float x = (c2.x + 0.5f) * 66f;
        final float y = (_board.row - 1 - c2.y + 0.5f) * 66f;


        ImageSprite s = new ImageSprite(Assets.atEffect.createSprites("special"), 0.07f, 1);
        s.setPosition(x - s.getWidth() / 2 + 10, y - s.getHeight() / 2);
        gThunder.addActor(s);
        for (int k = 0; k < m.size(); k++) {
            final Coord coord = m.get(k);
            final float x2 = (coord.x + 0.5f) * 66f;
            final float y2 = (_board.row - 1 - coord.y + 0.5f) * 66f;
            // The copy's region is the target type's name followed by _effect.
            final ExtImage imgSquare = new ExtImage(Assets.atEffect.findRegion(_board.getSquares()[coord.x][coord.y].getStringType() + "_effect"));
            imgSquare.setSize(66f, 66f);
            imgSquare.setPosition(x2, y2);
            imgSquare.setColor(1, 1, 1, 0);
            imgSquare.addAction(Actions.sequence(Actions.alpha(0), Actions.parallel(Actions.alpha(1, 0.05f), Actions.repeat(1, ActionMoveCircle.actionCircle(x - 12, y - 13, 39.6f, 1, false, 0.3f))), Actions.moveTo(x2, y2, 0.25f), Actions.alpha(0, 0.1f), Actions.run(new Runnable() {
                @Override
                public void run() {
                    Actor a = getActorFromPosition(coord.x, coord.y, true);
                    if (a != null && !_board.getSquare(coord.x, coord.y).isEmpty()) {
                        gEffect.addActor(a);
                        imgSquare.remove();
                        SquareUI sq = (SquareUI) a;
                        SequenceAction seq = Actions.sequence(Actions.scaleBy(0.25f, 0.25f, 0.1f, Interpolation.sine), Actions.delay(0.1f), Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine));
                        // Level 4 turns each target into a blast cell; any other level above 1
                        // makes each a row or column sweeper at random, and the square blinks
                        // twice before its hit.
                        if (level > 1) {
                            if (level == 4) {
                                _board.getSquare(coord.x, coord.y).nLevel = 4;
                            } else {
                                _board.getSquare(coord.x, coord.y).nLevel = MathUtils.random(2, 3);
                            }
                            sq.updateIconImage(_board.getSquare(coord.x, coord.y));
                            seq.addAction(Actions.repeat(2, Actions.sequence(Actions.alpha(0.3f, 0.15f), Actions.alpha(1, 0.15f))));
                        }
                        seq.addAction(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Targets score 10, 15, 20 and so on in the order their pulses
                                // end.
                                specialScore += 5;
                                proccessSquare(coord.x, coord.y, false, true, specialScore);
                            }

                        }));
                        sq.addAction(seq);
                    } else {
                        imgSquare.remove();
                    }
                }
            })));
            gEffect.addActor(imgSquare);
        }
    }

    /**
     * Shuffles the free normal cells when no move is left. The actors gather at the board centre
     * and jiggle, Board contents and actors are swapped at random until Board.check() is empty and
     * solutions() is not, and each actor is then sent to its new cell once the jiggle ends.
     * Returns false after 40 passes, with the Board in its last shuffled order.
     */
    private boolean refreshBoard() {
        int count = 0;
        float x = ((_board.col - 1) / 2f) * 66f;
        float y = ((_board.row - 1) / 2f) * 66f;
        List<Integer> lst = new ArrayList<Integer>();
        int indexI, indexJ;
        for (indexI = 0; indexI < _board.col; indexI++) {
            for (indexJ = 0; indexJ < _board.row; indexJ++) {
                Square sq = _board.getSquare(indexI, indexJ);
                if (!Square.isNormalCell(sq.getType()) || sq.isBlock || sq.isMonster) {
                    continue;
                }
                // Cells are encoded as column * rows + row: on a 9-row board (3, 4) becomes 31,
                // and 31 / 9 = 3, 31 % 9 = 4 decode it.
                lst.add(indexI * _board.row + indexJ);
                Actor a = getActorFromPosition(indexI, indexJ, true);
                if (a == null) {
                    continue;
                }
                // Each actor gets its own offset of up to 33 px; the whole move takes 0.3 + 0.05 +
                // 4 * 0.2 + 0.05 = 1.2 s.
                float difX = MathUtils.random(0f, 33f);
                float difY = MathUtils.random(0f, 33f);

                ((SquareUI) a).addAction(Actions.sequence(
                        Actions.moveTo(x, y, 0.3f),
                        Actions.moveBy(-difX, -difY, 0.05f),
                        Actions.repeat(4, Actions.sequence(Actions.moveBy(difX * 2, difY * 2, 0.1f),
                                Actions.moveBy(-difX * 2, -difY * 2, 0.1f)
                        )),
                        Actions.moveBy(difX, difY, 0.05f)
                ));
            }
        }
        // One pass swaps each entry with a random other entry; Board squares and actor slots are
        // swapped together so each actor stays paired with its data.
        do {
            int len = lst.size();
            for (indexI = 0; indexI < len; indexI++) {
                int randomIndex = MathUtils.random(0, len - 1);
                if (indexI == randomIndex)
                    continue;
                int i1 = lst.get(indexI) / _board.row;
                int j1 = lst.get(indexI) % _board.row;

                int i2 = lst.get(randomIndex) / _board.row;
                int j2 = lst.get(randomIndex) % _board.row;

                _board.getSquare(i1, j1).swap(_board.getSquare(i2, j2));

                SquareUI temp = _squareUIs[i1][j1];
                _squareUIs[i1][j1] = _squareUIs[i2][j2];
                _squareUIs[i2][j2] = temp;
            }
            count++;
            if (count == 40) {
                return false;
            }
        } while ((!_board.check().isEmpty() || _board.solutions().isEmpty()));


        // Appending the return move to an actor's last SequenceAction makes it start after the
        // jiggle; an actor without one moves at once.
        for (indexI = 0; indexI < _board.col; indexI++) {
            for (indexJ = 0; indexJ < _board.row; indexJ++) {
                Square sq = _board.getSquare(indexI, indexJ);
                if (!Square.isNormalCell(sq.getType()) || sq.isBlock) {
                    continue;
                }
                Actor a = getActorFromPosition(indexI, indexJ, true);
                if (a == null) {
                    continue;
                }
                float px = indexI * 66f;
                float py = (_board.row - 1 - indexJ) * 66f;
                SquareUI ui = (SquareUI) a;
                if (ui.getActions().size > 0 && ui.getActions().get(ui.getActions().size - 1) instanceof SequenceAction) {
                    SequenceAction seq = (SequenceAction) ui.getActions().get(ui.getActions().size - 1);
                    seq.addAction(Actions.moveTo(px, py, 0.3f, Interpolation.linear));
                } else {
                    ui.addAction(Actions.moveTo(px, py, 0.3f, Interpolation.linear));

                }
            }
        }
        return true;

    }

    /**
     * Returns the square actor or the cake background for a cell; the indices go straight into the
     * arrays, so they must be inside the grid.
     */
    public Actor getActorFromPosition(int indexX, int indexY, boolean isSquareUI) {
        if (isSquareUI) {
            return _squareUIs[indexX][indexY];
        } else {
            return _squareBgUIs[indexX][indexY];
        }
    }

    /**
     * Maps a point already multiplied by this group's scale to a cell. At scale 1 on a 9-row
     * board, (140, 10) gives column 2 and row 9 - 1 - 0 = 8, the bottom row.
     */
    public Coord getCoordFromPosition(float ax, float ay) {
        return new Coord((int) ((ax) / (getScaleX() * 66f)), _board.row
                - 1 - (int) ((ay) / (getScaleY() * 66f)));
    }

    /**
     * Plays the candy animation over a cell and applies the Hammer booster to it when the
     * animation ends; an empty slot does nothing.
     */
    public void createCandyAnim(final Coord coord) {
        Actor a = getActorFromPosition(coord.x, coord.y, true);
        if (a != null) {
            SpriterActor candy = Utils.createSpriterInstance("candy", Assets.atPlay);
            candy.setPosition(a.getX() + 33f, a.getY() + 33f);
            addActor(candy);
            candy.removeWhenFinish(new IActivityRequestHandler.ICompleted() {
                @Override
                public void onCompleted() {
                    applyBooster(coord, Square.Booster.Hammer);
                }
            });
        }
    }

    public void registerGameEvent(IActivityRequestHandler.IGameEvent gameEvent) {
        _gameEvent = gameEvent;

    }

    /**
     * Makes the next settled PrepareWait end the level and blocks further taps.
     */
    public void finishGame() {
        _isAutoMove = true;
    }

    /**
     * Scans the whole grid and reports whether any cell is flagged to fire after a fall.
     */
    private boolean isHaveExcuteSpecialCellAfterFall() {
        boolean found = false;
        for (int i = 0; i < _board.col; i++) {
            for (int j = 0; j < _board.row; j++) {
                if (_board.getSquare(i, j).isExcuteAfterFall) {
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Hits every flagged cell as an effect, clearing each flag before its hit, and reports whether
     * any cell was hit.
     */
    private boolean excuteSpecialCellAfterFall() {
        boolean executed = false;
        for (int i = 0; i < _board.col; i++) {
            for (int j = 0; j < _board.row; j++) {
                Square sq = _board.getSquare(i, j);
                if (sq.isExcuteAfterFall) {
                    sq.isExcuteAfterFall = false;
                    proccessSquare(i, j, false, true, 0);
                    executed = true;
                }
            }
        }
        return executed;
    }

    /**
     * Triggers the booster on a popped cell: Boom blasts, ThunderH and ThunderV sweep the row or
     * column, Special bursts at matching cells not in _mmGroupMatch, Power starts or extends score
     * doubling, and Coin and Bullet report the cell's bottom-left pixel position to the game
     * event. Time and other values do nothing.
     */
    private void proccessBooster(int x, int y) {
        Square sq = _board.getSquare(x, y);
        // boom, magic cookie, time, thunder h, thunder v
        switch (sq.booster) {
            case Time:
                break;
            case Boom:
                createBoomEffect(new Coord(x, y));
                break;
            case ThunderH:
                createThunderHEffect2(new Coord(x, y), _board.getSquare(x, y).getType());
                break;
            case ThunderV:
                createThunderVEffect2(new Coord(x, y), _board.getSquare(x, y).getType());
                break;
            // The Special burst uses level 1, so its targets are hit without an upgrade.
            case Special:
                // get color from sq
                SoundManager.getInstance().playEffect(SoundManager.SoundType.ColorPop);
                Match m = new Match();
                for (int i = 0; i < _board.col; i++) {
                    for (int j = 0; j < _board.row; j++) {
                        if (_board.getSquare(i, j).equals(sq) && !_mmGroupMatch.isMatched(new Coord(i, j))) {
                            m.add(new Coord(i, j));
                        }
                    }
                }
                createSpecialEffectForOneSpecialCell(new Coord(x, y), 1, m);
                break;
            // A Power picked up while doubling is active adds another full MAX_POWER_2_TIME to the
            // remaining time; otherwise the timer starts from that value.
            case Power:
                if (_power2 > 1) {
                    _animPowerTime += Constants.MAX_POWER_2_TIME;
                } else {
                    _animPowerTime = Constants.MAX_POWER_2_TIME;
                }
                _animBuzzTime = 0;
                _power2 = 2;
                break;
            case Coin:
                float cellX = x * 66f;
                float cellY = (_board.row - 1 - y) * 66f;
                if (_gameEvent != null) {
                    _gameEvent.collectCoin(cellX, cellY);
                }
                break;
            case Bullet:
                cellX = x * 66f;
                cellY = (_board.row - 1 - y) * 66f;
                if (_gameEvent != null) {
                    _gameEvent.fireBullet(cellX, cellY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Upgrades a random cell chosen by Board during AutoMove. A pointer sprite at its default
     * position is turned toward the cell, grows in over 0.15 s and travels at 0.05 s per 66 px; on
     * arrival the cell gets nLevel 2 to 4 at random, a 65-point label, a pulse and an expanding
     * circle.
     */
    private void randomSpecialCell() {
        final Coord target = _board.randomToSpecialEffect();
        final Actor targetActor = getActorFromPosition(target.x, target.y, true);
        final ImageSprite pointer = new ImageSprite(Assets.atEffect.createSprites("pointer"), 0.1f);
        // The angle is the asin of the horizontal offset over the straight-line distance, and the
        // origin at the sprite's bottom centre is the pivot for that rotation.
        float dx = targetActor.getX() + 33f - (pointer.getX() + pointer.getWidth() / 2);
        float dy = pointer.getY() + pointer.getHeight() - targetActor.getY();
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        float sin = dx / distance;
        pointer.setRotation((float) Math.toDegrees(Math.asin(sin)));
        pointer.setOrigin(pointer.getWidth() / 2, pointer.getHeight());
        pointer.setColor(1, 1, 1, 0);
        pointer.setScale(0.3f);
        float moveX = sin * (distance - pointer.getHeight());
        float moveY = (targetActor.getY() - pointer.getY()) / distance * distance;
        // A target 330 px away is reached in 330 / 66 * 0.05 = 0.25 s.
        pointer.addAction(Actions.sequence(
                Actions.parallel(Actions.alpha(1, 0.15f), Actions.scaleTo(1, 1, 0.15f)),
                Actions.moveBy(moveX, moveY, distance / 66f * 0.05f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        pointer.remove();
                        createFloatingScore(65, target.x, target.y, _board.getSquare(target.x, target.y).getType());
                        _board.getSquare(target.x, target.y).nLevel = MathUtils.random(2, 4);
                        SquareUI ui = (SquareUI) targetActor;
                        ui.updateIconImage(_board.getSquare(target.x, target.y));
                        ui.addAction(Actions.sequence(
                                Actions.scaleBy(0.25f, 0.25f, 0.1f, Interpolation.sine),
                                Actions.delay(0.1f),
                                Actions.scaleBy(-0.25f, -0.25f, 0.05f, Interpolation.sine)));
                        final ExtImage circle = new ExtImage(Assets.atPlay.findRegion("pointer_circle"), 40f, 40f);
                        circle.setPosition(ui.getX() + (66f - circle.getWidth()) / 2,
                                ui.getY() + (66f - circle.getHeight()) / 2);
                        gIcon.addActorAt(0, circle);
                        circle.addAction(Actions.sequence(
                                Actions.parallel(Actions.sizeBy(10, 10, 0.5f), Actions.alpha(0.2f, 0.5f)),
                                Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        circle.remove();
                                    }
                                })));
                    }
                })));
        gEffect.addActor(pointer);
    }

    /**
     * Reports the points to the game event for the cell and then, unless the type is sqEmpty,
     * shows a label in the font named after the type, centred on the cell, which Utils animates
     * and removes.
     */
    private void createFloatingScore(int point, int x, int y, Square.Type type) {
        if (_gameEvent != null) {
            _gameEvent.changeScore(x, y, point);
        }
        if (type == Square.Type.sqEmpty) {
            return;
        }
        float py = (_board.row - 1 - y) * 66f;
        final ExtLabel lbl = new ExtLabel("" + point, GalraVoGame.assets.get("fonts/" + type.toString() + ".fnt", BitmapFont.class));
        lbl.setPosition((x + 0.5f) * 66f - lbl.getWidth() / 2, py);
        Utils.addActionFloatingScore(lbl, Actions.run(new Runnable() {
            @Override
            public void run() {
                lbl.remove();
            }
        }));
        gFloatingScore.addActor(lbl);
    }

    /**
     * Shows the end-of-level bonus in one shared label spanning the stage width at y = 300; each
     * call replaces its text, so only the latest value is visible.
     */
    private void createFloatingScoreBonus(int point) {
        if (bonusLabel == null) {
            bonusLabel = new ExtLabel("" + point, GalraVoGame.assets.get("fonts/fb_username.fnt", BitmapFont.class));
            bonusLabel.setAlignment(Align.center);
        }
        bonusLabel.setText("Bonus: +" + Integer.toString(point));
        bonusLabel.setWidth(getStage().getWidth());
        bonusLabel.setAlignment(Align.center);
        bonusLabel.setPosition(0, 300);
        // 8-row levels shift the label half a cell left, as createCongratulationText does for
        // banners.
        if (_board._lvInfo.nRow == 8) {
            bonusLabel.setX(-33f);
        }
        bonusLabel.autoFontScale();
        gFloatingScore.addActor(bonusLabel);
    }

    /**
     * Jolts every square 3 px and back over 0.1 s: half the time sideways, left or right equally,
     * otherwise up or down equally.
     */
    private void buzzAllSquare() {
        for (int i = 0; i < _board.col; i++) {
            for (int j = 0; j < _board.row; j++) {
                if (_squareUIs[i][j] != null) {
                    float moveX = 0;
                    float moveY = -3f;
                    if (MathUtils.randomBoolean()) {
                        if (MathUtils.randomBoolean()) {
                            moveX = -3f;
                            moveY = 0;
                        } else {
                            moveX = 3f;
                            moveY = 0;
                        }
                    } else if (!MathUtils.randomBoolean()) {
                        moveY = 3f;
                    }
                    _squareUIs[i][j].addAction(Actions.sequence(
                            Actions.moveBy(moveX, moveY, 0.05f),
                            Actions.moveBy(-moveX, -moveY, 0.05f)));
                }
            }
        }
    }

    /**
     * Pushes squares 2 to 4 cells from a blast outward and back with a bounce. The push per axis
     * is 66 px over the signed distance, so a square two columns left moves 33 px left and one
     * four rows below moves 16.5 px down; y is negated because screen y runs opposite to row
     * numbers.
     */
    private void animateSquareAroundBoom(Coord c) {
        for (int i = c.x - 4; i <= c.x + 4; i++) {
            for (int j = c.y - 4; j <= c.y + 4; j++) {
                if ((i < c.x - 1 || i > c.x + 1 || j < c.y - 1 || j > c.y + 1)
                        && _board.isInBoard(i, j) && _squareUIs[i][j] != null) {
                    float moveY = 0;
                    float moveX;
                    if (i != c.x) {
                        moveX = 66f / (i - c.x);
                    } else {
                        moveX = 0;
                    }
                    if (j != c.y) {
                        moveY = -66f / (j - c.y);
                    }
                    _squareUIs[i][j].addAction(Actions.sequence(
                            Actions.moveBy(moveX, moveY, 0.3f, Interpolation.bounceOut),
                            Actions.delay(0.15f),
                            Actions.moveBy(-moveX, -moveY, 0.3f, Interpolation.bounceOut)));
                }
            }
        }
    }

    /**
     * Shows a banner above the board: 0, 1 and 2 are the awesome, good and perfect texts and
     * report multiplier achievements 1, 2 and 3, perfect also counting a game stat; 3 is target
     * complete with particles; 4 is magic time. The image scales in over 0.3 s, holds 0.8 s for
     * types 3 and 4 or 0.5 s otherwise, fades over 0.3 s, and then clears its flags.
     */
    public void createCongratulationText(final int textType) {
        // While an awesome, good or perfect banner is showing, any request is retried 0.5 s later
        // through libGDX's Timer until that banner clears isDisplayText.
        if (isDisplayText) {
            // wait until the current text is gone
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    createCongratulationText(textType);
                }
            }, 0.5f);
            return;
        }
        final Group group = new Group();
        group.setColor(1, 1, 1, 0);
        group.setY(500);
        group.addAction(Actions.sequence(Actions.alpha(1, 0.2f)));
        ExtImage image = null;
        if (textType == 0) {
            if (_gameEvent != null) {
                _gameEvent.achieveMultilier(1);
            }
            SoundManager.getInstance().playEffect(SoundManager.SoundType.Perfect);
            image = new ExtImage(Assets.atText.findRegion("txt_awesome"));
            isDisplayText = true;
        } else if (textType == 1) {
            if (_gameEvent != null) {
                _gameEvent.achieveMultilier(2);
            }
            isDisplayText = true;
            SoundManager.getInstance().playEffect(SoundManager.SoundType.Good);
            image = new ExtImage(Assets.atText.findRegion("txt_good"));
        } else if (textType == 2) {
            if (_gameEvent != null) {
                _gameEvent.achieveMultilier(3);
            }
            isDisplayText = true;
            SoundManager.getInstance().playEffect(SoundManager.SoundType.Perfect);
            image = new ExtImage(Assets.atText.findRegion("txt_perfect"));
            ScreenManager.getInstance().getGame().increasePerfectText();
        } else if (textType == 3) {
            SoundManager.getInstance().playEffect(SoundManager.SoundType.TargetComplete);
            image = new ExtImage(Assets.atText.findRegion("txt_target_complete"));
            isDisplayTargetComplete = true;
        } else if (textType == 4) {
            image = new ExtImage(Assets.atText.findRegion("txt_magic_time"));
            isDisplayMagicTime = true;
        }
        image.setOrigin(Align.center);
        if (textType == 3) {
            group.setY(group.getY() - image.getHeight() / 2);
        }
        image.setPosition((_board.col * 66f - image.getWidth()) / 2, 0);
        image.setScale(0);
        if (_board._lvInfo.nRow == 8) {
            image.setX(image.getX() - 33f);
        }
        // The target-complete and magic-time banners stay 0.3 s longer than the move banners.
        float delayTime = textType == 3 || textType == 4 ? 0.8f : 0.5f;
        image.addAction(Actions.sequence(
                Actions.scaleTo(0.8f, 0.8f, 0.3f),
                Actions.delay(delayTime),
                Actions.alpha(0, 0.3f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        group.remove();
                        if (textType == 3) {
                            isDisplayTargetComplete = false;
                        } else if (textType == 4) {
                            isDisplayMagicTime = false;
                        }
                        isDisplayText = false;
                    }
                })));
        group.addActor(image);
        gFloatingScore.addActor(group);
        if (textType == 3) {
            ParticleEffectActor particle = new ParticleEffectActor("effects/congra.xml", Assets.atPlay);
            gFloatingScore.addActor(particle);
            particle.start();
        }
    }

    /**
     * Shows the target-complete banner once per board.
     */
    public void displayTargetComplete() {
        if (!hasDisplayTarget) {
            createCongratulationText(3);
            hasDisplayTarget = true;
        }
    }

    /**
     * Cells popped in the current move: the confirmed group plus occupied cells reached by row and
     * column sweeps.
     */
    private int nScoreInMove = 0;

    /**
     * Picks the end-of-move banner from nScoreInMove and the level's nType, then resets the
     * counter and multiplier. On nType 4, 7 to 8 cells give awesome, 9 to 10 good and 11 or more
     * perfect; nType 3 needs two more cells for each, and nType 5 needs 6, 7 and 9.
     */
    private void prepareWaitState() {
        if (nScoreInMove >= 13 && _board._lvInfo.nType == 3
                || nScoreInMove >= 11 && _board._lvInfo.nType == 4
                || nScoreInMove >= 9 && _board._lvInfo.nType == 5) {
            createCongratulationText(2);
        } else if (nScoreInMove >= 11 && _board._lvInfo.nType == 3
                || nScoreInMove >= 9 && _board._lvInfo.nType == 4
                || nScoreInMove >= 7 && _board._lvInfo.nType == 5) {
            createCongratulationText(1);
        } else if (nScoreInMove >= 9 && _board._lvInfo.nType == 3
                || nScoreInMove >= 7 && _board._lvInfo.nType == 4
                || nScoreInMove >= 6 && _board._lvInfo.nType == 5) {
            createCongratulationText(0);
        }
        nScoreInMove = 0;
        _multiplier = 1;
    }

    /**
     * Uses a player booster on a cell. Hammer, Boom, ThunderH, ThunderV and Gun hit the cell with
     * a base of 50 and add their effect; Color bursts at the most common colour; Painter only
     * turns the cell into a colour special. Every booster except Painter puts the board in Effect
     * so the fall follows, and all but Painter and Gun bump a named activation stat.
     */
    public void applyBooster(Coord coord, Square.Booster booster) {
        removeSelectedAction();
        removeTextScore();
        String expert = "";
        if (booster == Square.Booster.Hammer) {
            proccessSquare(coord.x, coord.y, false, true, 50);
            SoundManager.getInstance().playEffect(SoundManager.SoundType.Hammer);
            expert = "LollipopExpert";
        } else if (booster == Square.Booster.Boom) {
            proccessSquare(coord.x, coord.y, false, true, 50);
            createBoomEffect(coord);
            expert = "BombExpert";
        } else if (booster == Square.Booster.ThunderH) {

            // The row sweep starts from column 0, and the caller's Coord is changed in place.
            coord.x = 0;
            proccessSquare(coord.x, coord.y, false, true, 50);
            createThunderHEffect2(coord, _board.getSquare(coord.x, coord.y).getType());

            expert = "RocketExpert";
        } else if (booster == Square.Booster.ThunderV) {
            proccessSquare(coord.x, coord.y, false, true, 50);
            createThunderVEffect2(coord, _board.getSquare(coord.x, coord.y).getType());
            expert = "RocketExpert";
        } else if (booster == Square.Booster.Color) {

            createSpecialEffect(new Coord(coord.x, coord.y), new Coord(-1, -1));
            expert = "RainbowExpert";
        } else if (booster == Square.Booster.Painter) {
            Square sq = _board.getSquare(coord.x, coord.y);
            Actor temp = getActorFromPosition(coord.x, coord.y, true);
            // collect booster if any
            if (sq.booster == Square.Booster.Boom || sq.booster == Square.Booster.ThunderH || sq.booster == Square.Booster.ThunderV || sq.booster == Square.Booster.Special) {
                sq.booster = Square.Booster.None;
                if (temp != null) {
                    ((SquareUI) temp).removeBooster();
                }
            }
            _board.getSquare(coord.x, coord.y).setType(Square.Type.icon_special);
            if (temp != null) {
                ((SquareUI) temp).updateIconImage(sq);
            }
        } else if (booster == Square.Booster.Gun) {
            proccessSquare(coord.x, coord.y, false, true, 50);
            createThunderVEffect2(coord, _board.getSquare(coord.x, coord.y).getType());

            createThunderHEffect2(coord, _board.getSquare(coord.x, coord.y).getType());
        }
        if (expert != "")
            ScreenManager.getInstance().getGame().increaseBoosterActivated(expert);
        if (booster != Square.Booster.Painter) {
            _animTime = 0;
            _state = State.Effect;
        }
    }

    /**
     * Phases of the state machine stepped in act; a state without a branch there, such as Init or
     * None, holds until a callback or an outside call changes _state.
     */
    enum State {
        None, Init, Wait, PrepareWait, Swap, Match, Effect, Fall, Fall2, MatchFail, RefreshBoard, RefreshBoardFinish, RefreshFail, AutoMove, Finish,
        ExcuteAfterFall, MoveMonsterCookie, MoveMonsterCookie1, MoveMonsterCookie2, SelectedCell, AddBooster
    }

    /**
     * True while the board accepts taps.
     */
    public boolean isReady() {
        return _state == State.Wait || _state == State.SelectedCell;
    }

    /**
     * Debug dump to standard output, one line per row with each type number written as 0<n>00.
     */
    private void printBoard() {
        System.out.println("**********************************************************");
        for (int i = 0; i < _board.row; i++) {
            String s = "";
            for (int j = 0; j < _board.col; j++) {
                s += "0" + Square.typeToNumber(_board.getSquare(j, i).getType()) + "00,";
            }
            System.out.println(s);
        }
    }

    /**
     * Debug dump of the fall path of every square flagged mustFall, in board cells.
     */
    private void printPath() {
        System.out.println("###################");
        for (int row = 0; row < _board.row; row++) {
            for (int col = 0; col < _board.col; col++) {
                Square sq = _board.getSquare(col, row);
                String s = sq.getStringType() + ": ";
                if (!sq.mustFall) continue;
                for (int i = 0; i < sq.mPath.size(); i++) {
                    s += "(" + sq.mPath.get(i).x + "," + sq.mPath.get(i).y + "),";
                }
                System.out.println(s);
            }

        }

    }

    /**
     * Sweeps a row. A second sweep on a row already swept since the last resetCurrentThunder is
     * dropped. Each in-grid cell the effect reports, except the origin, is hit with a running
     * score that grows by 5 per occupied cell, and occupied cells count toward nScoreInMove.
     */
    private void createThunderHEffect2(final Coord coord2, Square.Type typeMatching) {
        if (coord2.y == _currentThunberH) {
            return;
        }
        _currentThunberH = coord2.y;

        thunderHScore = 0;
        final ThunderHEffect2 t = new ThunderHEffect2(coord2, typeMatching, _board.col, _board.row, new IActivityRequestHandler.IEffect() {
            @Override
            public void proccessSquare(int indexX, int indexY) {
                if (coord2.x == indexX && coord2.y == indexY) {
                    return;
                }
                if (!_board.isInBoard(indexX, indexY)) {
                    return;
                }
                Actor a = getActorFromPosition(indexX, indexY, true);
                if (a != null) {
                    thunderHScore += 5;
                    nScoreInMove++;
                }
                BoardUI.this.proccessSquare(indexX, indexY, false, true, thunderHScore);

            }
        }, new IActivityRequestHandler.ICompleted() {
            @Override
            public void onCompleted() {
            }
        });
        gThunder.addActor(t);
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
    }

    /**
     * Column version of the row sweep, kept to one sweep per column through _currentThunberV.
     */
    private void createThunderVEffect2(final Coord coord2, Square.Type typeMatching) {

        if (coord2.x == _currentThunberV) {
            return;
        }
        _currentThunberV = coord2.x;
        thunderVScore = 0;
        ThunderVEffect2 t = new ThunderVEffect2(coord2, typeMatching, _board.row, new IActivityRequestHandler.IEffect() {
            @Override
            public void proccessSquare(int indexX, int indexY) {
                if (coord2.x == indexX && coord2.y == indexY) {
                    return;
                }
                if (!_board.isInBoard(indexX, indexY)) {
                    return;
                }
                Actor a = getActorFromPosition(indexX, indexY, true);
                if (a != null) {
                    thunderVScore += 5;
                    nScoreInMove++;

                }
                BoardUI.this.proccessSquare(indexX, indexY, false, true, thunderVScore);

            }

        }, new IActivityRequestHandler.ICompleted() {
            @Override
            public void onCompleted() {

            }
        });
        gThunder.addActor(t);
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
    }

    /**
     * Allows every row and column to be swept again.
     */
    private void resetCurrentThunder() {
        _currentThunberH = -1;
        _currentThunberV = -1;
    }

    /**
     * Double cross: sweeps the cell's row and the row below it, or above it on the bottom row,
     * with each hit of the extra row scoring 20; when the extra row sweep completes, it sweeps the
     * cell's column and a neighbouring column, right of it or left on the last column.
     */
    private void createThunderBoomEffect(final Coord coord2, final Square.Type typeMatch) {
        float x = coord2.x * 66f;
        float nextRow = coord2.y + 1 < _board.row ? coord2.y + 1 : coord2.y - 1;
        float y = (_board.row - 1 - nextRow) * 66f;
        createThunderHEffect2(coord2, typeMatch);
        final Coord c = getCoordFromPosition(x, y);
        ThunderHEffect2 t = new ThunderHEffect2(c, typeMatch, _board.col, _board.row, new IActivityRequestHandler.IEffect() {
            @Override
            public void proccessSquare(int indexX, int indexY) {
                if (c.x == indexX && c.y == indexY) {
                    return;
                }
                if (!_board.isInBoard(indexX, indexY)) {
                    return;
                }
                BoardUI.this.proccessSquare(indexX, indexY, false, true, 20);

            }
        }, new IActivityRequestHandler.ICompleted() {
            @Override
            public void onCompleted() {
                createThunderVEffect2(coord2, typeMatch);
                float nextY = coord2.y * 66f;
                float nextX = ((coord2.x + 1 < _board.col ? coord2.x + 1 : coord2.x - 1) + 0.5f) * 66f;
                Coord next = getCoordFromPosition(nextX, nextY);
                createThunderVEffect2(next, typeMatch);
            }
        });
        gThunder.addActor(t);
    }

    /**
     * Runs a GunEffect from a cell, hitting each in-grid cell it reports other than the origin
     * with 20 points.
     */
    private void createGunEffect(final Coord c) {
        GunEffect t = new GunEffect(c, _board.col, _board.row, new IActivityRequestHandler.IEffect() {
            @Override
            public void proccessSquare(int indexX, int indexY) {
                if (c.x == indexX && c.y == indexY) {
                    return;
                }
                if (!_board.isInBoard(indexX, indexY)) {
                    return;
                }
                BoardUI.this.proccessSquare(indexX, indexY, false, true, 20);

            }
        }, new IActivityRequestHandler.ICompleted() {
            @Override
            public void onCompleted() {
            }
        });
        gThunder.addActor(t);
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
    }

    /**
     * Puts a booster on a cell chosen by Board and returns that cell; only the Board data changes,
     * no icon is drawn.
     */
    public Coord randomBooster(Square.Booster booster) {
        Coord c = _board.randomBooster();
        _board.getSquare(c.x, c.y).booster = booster;
        return c;
    }

    /**
     * Booster waiting to be placed; set by repareAddBooser and cleared by updateBooster or by
     * addRandomBooster when no cell qualifies.
     */
    Square.Booster pendingBooster = null;

    /**
     * Starts a pending booster: sets the flags and zeroes _animTime so act places it 0.3 s later,
     * and returns whether any cell can take it, meaning a non-empty, fallable, non-fall-type cell
     * without a booster. The flags are set even when it returns false; addRandomBooster then
     * clears them.
     */
    public boolean repareAddBooser(Square.Booster booster) {
        boosterPending = true;
        pendingBooster = booster;
        _animTime = 0;
        List<String> lst = new ArrayList<String>();

        for (int i = 0; i <= (_board.col - 1); i++) {
            for (int j = 0; j <= (_board.row - 1); j++) {
                if (_board.getSquare(i, j).getType() == Square.Type.sqEmpty)
                    continue;

                if (!_board.getSquare(i, j).isCanFall())
                    continue;
                if (_board.getSquare(i, j).isFallType())
                    continue;
                if (_board.getSquare(i, j).booster != null && _board.getSquare(i, j).booster != Square.Booster.None)
                    continue;

                lst.add(Integer.toString(i) + '|' + Integer.toString(j));

            }
        }


        if (lst != null) {
            if (lst.size() > 0) {
                return true;
            }

        }

        return false;
    }

    /**
     * Picks a random eligible cell, by the same rules as repareAddBooser and encoded as
     * column|row, and passes its position in the parent's coordinates, the cell and the booster to
     * the game event. With no eligible cell the pending state is dropped.
     */
    private void addRandomBooster(Square.Booster booster) {
        List<String> lst = new ArrayList<String>();

        for (int i = 0; i <= (_board.col - 1); i++) {
            for (int j = 0; j <= (_board.row - 1); j++) {
                if (_board.getSquare(i, j).getType() == Square.Type.sqEmpty)
                    continue;

                if (!_board.getSquare(i, j).isCanFall())
                    continue;
                if (_board.getSquare(i, j).isFallType())
                    continue;
                if (_board.getSquare(i, j).booster != null && _board.getSquare(i, j).booster != Square.Booster.None)
                    continue;

                lst.add(Integer.toString(i) + '|' + Integer.toString(j));

            }
        }
        if (lst.size() == 0) {
            boosterPending = false;
            pendingBooster = null;
            boosterAdded = false;
            return;
        }
        String position = lst.get(MathUtils.random(0, lst.size() - 1));
        int x = Integer.parseInt(position.split("\\|")[0]);
        int y = Integer.parseInt(position.split("\\|")[1]);
        Actor temp = getActorFromPosition(x, y, true);

        // Parent coordinates: this group's offset plus the actor's local position times the scale.
        float pointx = this.getX() + temp.getX() * getScaleX();
        float pointy = this.getY() + temp.getY() * getScaleY();
        if (_gameEvent != null) {
            if (_board.getSquare(x, y).getType() == Square.Type.sqEmpty) return;
            _gameEvent.addRandomBooster(pointx, pointy, x, y, booster);
        }
    }


    /**
     * Completes a pending booster: clears the pending flags, stores the booster in the Board
     * square and, when the cell has an actor, draws the booster icon on it.
     */
    public void updateBooster(int x, int y, Square.Booster booster) {
        boosterPending = false;
        pendingBooster = null;
        boosterAdded = false;
        if (_board.getSquare(x, y) == null) return;
        _board.getSquare(x, y).booster = booster;
        if (getActorFromPosition(x, y, true) == null) return;
        ((SquareUI) getActorFromPosition(x, y, true)).createBooster(_board.getSquare(x, y));
    }

    private void checkNeedShowCookieStarHelp() {}
}
