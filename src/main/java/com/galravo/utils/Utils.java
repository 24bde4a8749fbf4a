/*
 * Static helpers for reading internal text files, small vector maths and building scene2d actions
 * for the game's screens. Most animation helpers add a sequence to the actor that ends in the
 * caller's onDone action, so the caller learns when the motion is over. The dialog slides use
 * MAX_WIDTH or MAX_HEIGHT to start or end content off screen. createHelpDialog reads
 * Assets.atPlay, so Assets.load must have run first.
 */
package com.galravo.utils;

import com.galravo.actors.ExtAdFreeCoinButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.spriter.SpriterActor;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class Utils {
    /** The largest world the stages show; moving content this far takes it off the screen. */
    private static final float MAX_WIDTH = 760, MAX_HEIGHT = 1150;

    /** The text of an internal file, or null when it can't be read. */
    public static String readFile(String path) {
        FileHandle file = Gdx.files.internal(path);
        return file.exists() ? file.readString("UTF-8") : null;
    }

    public static boolean checkFileIsExist(String path) {
        return Gdx.files.internal(path).exists();
    }

    public static SpriterActor createSpriterInstance(String name, TextureAtlas atlas) {
        // The animation text comes from spriter/<name>.scml through readFile, which gives null
        // when that file is absent.
        return new SpriterActor(readFile("spriter/" + name + ".scml"), atlas);
    }

    public static float xyToDegrees(Vector2 from, Vector2 to) {
        // atan2 takes y before x; example: from (0, 0) to (0, 1) gives 90 degrees, and to (-1, 0)
        // gives 180.
        return MathUtils.atan2(to.y - from.y, to.x - from.x) * MathUtils.radiansToDegrees;
    }

    public static float getDistance(Vector2 from, Vector2 to) {
        return from.dst(to);
    }

    /** Endless wobble of a selected piece. */
    public static Action createSelectedAction(float duration) {
        return Actions.forever(wobble(duration));
    }

    public static Action createHintAction(float duration, int times) {
        return Actions.repeat(times, wobble(duration));
    }

    /**
     * Four equal quarters: squash and tilt to 8 degrees, back to rest, stretch and tilt to -8,
     * back to rest. With duration 1, each quarter lasts 0.25 s. Each loop ends at scale 1 and
     * rotation 0, so a finished repeat leaves the piece as it was.
     */
    private static Action wobble(float duration) {
        float quarter = duration / 4;
        return Actions.sequence(Actions.parallel(Actions.scaleTo(1.1f, 0.9f, quarter), Actions.rotateTo(8, quarter)),
                Actions.parallel(Actions.scaleTo(1, 1, quarter), Actions.rotateTo(0, quarter)),
                Actions.parallel(Actions.scaleTo(0.9f, 1.1f, quarter), Actions.rotateTo(-8, quarter)),
                Actions.parallel(Actions.scaleTo(1, 1, quarter), Actions.rotateTo(0, quarter)));
    }

    public static Action createForeverRotateAction(float duration) {
        // A negative angle turns clockwise, one full turn per duration, without end.
        return Actions.forever(Actions.rotateBy(-360, duration));
    }

    /** Blinks the actor until its actions are cleared. */
    public static void addActionAlpha(Actor actor, float duration) {
        actor.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.5f, duration), Actions.alpha(1, duration))));
    }

    public static void addActionFloatingScore(Actor label, Action onDone) {
        // The label rises 50 units while fading over 0.8 s; pow2In keeps it visible for most of
        // the rise.
        label.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 50, 0.8f), Actions.fadeOut(0.8f, Interpolation.pow2In)), onDone));
    }

    public static void addBoosterActionZoomInOut(Actor actor) {
        // Centre origin makes the pulse grow from the middle instead of the lower-left corner.
        actor.setOrigin(Align.center);
        actor.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.15f, 1.15f, 0.4f), Actions.scaleTo(1, 1, 0.4f))));
    }

    public static void addActionMoveCellTypeToTarget(Actor actor, float x, float y, float width, float height, Action onDone) {
        // Origin 0, 0 ties the scale to the corner that moveTo places, so the actor ends covering
        // the rect width × height at x, y. Example: a 66-wide actor with width 33 ends at scale
        // 0.5.
        actor.setOrigin(0, 0);
        actor.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(x, y, 0.6f, Interpolation.pow2In),
                Actions.scaleTo(width / actor.getWidth(), height / actor.getHeight(), 0.6f)), onDone));
    }

    /** Pops the actor in, holds it, fades it out and removes it. */
    public static void addActionCongratulation(Actor actor, float duration) {
        actor.setOrigin(Align.center);
        // Starting from scale 0 makes the swingOut pop grow out of nothing and overshoot slightly.
        actor.setScale(0);
        actor.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.4f, Interpolation.swingOut), Actions.delay(duration),
                Actions.fadeOut(0.3f), Actions.removeActor()));
    }

    public static void addActionBooster(Actor actor, float x, float y, float duration, Action onDone) {
        actor.addAction(Actions.sequence(Actions.moveTo(x, y, duration), onDone));
    }

    public static void makeLabelFly(Actor label, float duration, float distance) {
        makeLabelFly(label, duration, distance, null);
    }

    public static void makeLabelFly(final Actor label, float duration, float distance, final IActivityRequestHandler.ICompleted onDone) {
        label.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, distance, duration), Actions.fadeOut(duration)),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The label leaves its parent before onDone runs, so the callback already
                        // sees it gone.
                        label.remove();
                        if (onDone != null) onDone.onCompleted();
                    }
                })));
    }

    public static void addDialogMoveFromTopToCenterIn(Actor content, Action onDone) {
        content.setVisible(true);
        // The resting y is kept, the content is lifted MAX_HEIGHT above it, and moveTo brings it
        // back to exactly that y.
        float y = content.getY();
        content.setY(y + MAX_HEIGHT);
        content.addAction(Actions.sequence(Actions.moveTo(content.getX(), y, 0.4f, Interpolation.swingOut), onDone));
    }

    public static void addDialogMoveToBottomOut(Actor content, Action onDone) {
        // moveBy is relative, so the content ends MAX_HEIGHT below wherever it was; it is not
        // moved back afterwards.
        content.addAction(Actions.sequence(Actions.moveBy(0, -MAX_HEIGHT, 0.3f, Interpolation.pow2In), onDone));
    }

    public static void addDialogMoveFromLeftIn(Actor content, Action onDone) {
        content.setVisible(true);
        float x = content.getX();
        content.setX(x - MAX_WIDTH);
        content.addAction(Actions.sequence(Actions.moveTo(x, content.getY(), 0.3f, Interpolation.pow2Out), onDone));
    }

    public static void addDialogMoveToRightOut(Actor content, Action onDone) {
        content.addAction(Actions.sequence(Actions.moveBy(MAX_WIDTH, 0, 0.3f, Interpolation.pow2In), onDone));
    }

    public static void addDialogFadeIn(Actor content, Action onDone) {
        // Alpha is zeroed before the content is made visible, so it does not show at full opacity
        // for a frame.
        content.getColor().a = 0;
        content.setVisible(true);
        content.addAction(Actions.sequence(Actions.fadeIn(0.3f), onDone));
    }

    public static void addDialogFadeOut(Actor content, Action onDone) {
        content.addAction(Actions.sequence(Actions.fadeOut(0.3f), onDone));
    }

    /** Adds an "Ad" or "More games" button to the parent; a tap asks the platform for it. */
    public static ExtAdFreeCoinButton addExtraAdButton(Group parent, String bgRegion, String text, float x, float y,
            final ExtAdFreeCoinButton.ExtTypeButton type, final RunnableAction onClick) {
        ExtAdFreeCoinButton button = new ExtAdFreeCoinButton(bgRegion, text);
        button.setPosition(x, y);
        button.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (type == ExtAdFreeCoinButton.ExtTypeButton.Ad) {
                    ScreenManager.getInstance().getGame().showSmartWallDirect();
                } else {
                    ScreenManager.getInstance().getGame().moreApp();
                }
                // The caller's runnable is run directly at tap time rather than added as an
                // action; a null onClick is skipped.
                if (onClick != null) onClick.getRunnable().run();
            }
        }));
        parent.addActor(button);
        return button;
    }

    /** A help bubble at (x, y) with one line of text per entry. */
    public static Group createHelpDialog(float x, float y, ArrayList<String> lines) {
        Group group = new Group();
        SimpleImage bg = new SimpleImage(Assets.atPlay.findRegion("box_help"));
        group.addActor(bg);
        // Text rows share the bubble's height less a 10-unit margin top and bottom; max(1, …)
        // avoids a division by zero for an empty list, which simply adds no labels.
        float lineHeight = (bg.getHeight() - 20) / Math.max(1, lines.size());
        for (int i = 0; i < lines.size(); i++) {
            ExtLabel label = new ExtLabel(lines.get(i), FontManager.getInstance().getFont("fb_username"));
            label.setAlignment(Align.center);
            label.setSize(bg.getWidth() - 20, lineHeight);
            // Rows are laid from the top down. Example: a bubble 120 high with two lines gives
            // lineHeight 50, so the first label sits at y 60 and the second at y 10.
            label.setPosition(10, bg.getHeight() - 10 - (i + 1) * lineHeight);
            label.autoFontScale();
            group.addActor(label);
        }
        group.setSize(bg.getWidth(), bg.getHeight());
        group.setPosition(x, y);
        return group;
    }
}
