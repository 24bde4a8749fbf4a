/*
 * Draws one 66-by-66 board square as a scene2d group that stacks an animated icon sprite with
 * optional chain, ice, booster, hat-or-glasses and particle layers, all placed in the group's
 * local space. The constructor builds the icon and ice layers from a Square, and later update and
 * remove calls rebuild or drop single layers as the square changes. start and stop toggle an idle
 * blink loop plus the hat/glasses overlay, and both are skipped while the static chained icon
 * image is shown. Swaps, queued moves and removal run as libGDX actions on this group, and stop,
 * when it runs, clears all of them.
 */
package com.galravo.actors;

import com.galravo.effects.ImageSprite;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Square;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public class SquareUI extends Group {
    private ExtImage _imgLight;
    private ExtImage _imgHat_Glasses;
    /**
     * Static image shown in place of the sprite when the square is chained; while it is non-null
     * start and stop return at once, and updateChainImage clears it when the chain level reaches
     * zero.
     */
    private ExtImage _imgIcon;

    private ExtImage _imgChain;
    private ExtImage _imgIce;
    /**
     * Animated icon sprite; isEmpty reports true when this is null, and start drives its blink
     * through isAutoStar.
     */
    private ImageSprite _isIcon;

    private Square _square;
    String stringType;
    /**
     * Every actor made by the latest createBooster call, kept so removeBooster can detach them
     * together.
     */
    private ArrayList<Actor> lstBooster;

    /**
     * FIFO queue for addSequenceAction: the head entry is the action running on this group, and
     * each entry starts the next one when it ends.
     */
    private ArrayList<Action> lstActions = new ArrayList<>();

    /**
     * The type string is read before updateIconImage so the later hat/glasses lookup has a name;
     * the ice layer is added after the icon and so draws above it.
     */
    public SquareUI(Square square) {
        super();
        _square = square;
        stringType = _square.getStringType();
        updateIconImage(square);

        if (square.nChainLevel > 0) {
            updateChainImage(square);
        }

        if (square.nIceLevel > 0) {
            updateIceImage(square);
        }

        // The icon code sizes its own actors to 66 directly, so the group size is set only
        // afterwards. A centered origin makes scale actions pulse around the middle, and disabled
        // touch keeps the group and its children out of input handling.
        super.setSize(66, 66);
        setOrigin(Align.center);
        setTouchable(Touchable.disabled);
    }

    /**
     * Adds the overlay actors for square.booster and returns with nothing when the booster is
     * None. Overlays are centered with (66 - width) / 2, so a 40-wide image lands at x = 13.
     */
    public void createBooster(Square square) {
        if (square.booster == Square.Booster.None)
            return;

        lstBooster = new ArrayList<>();
        switch (square.booster) {
            case ThunderH:
            case ThunderV:
            case Boom:
            case Coin:

                ExtImage extBoom = null;
                switch (square.booster) {
                    case ThunderH:
                        extBoom = new ExtImage(Assets.atPlay.findRegion("booster_thunderh"));
                        extBoom.setPosition((66 - extBoom.getWidth()) / 2, (66 - extBoom.getHeight()) / 2);
                        addActor(extBoom);
                        extBoom.setZIndex(4);
                        Utils.addBoosterActionZoomInOut(extBoom);
                        square.booster = Square.Booster.ThunderH;
                        break;
                    case ThunderV:
                        extBoom = new ExtImage(Assets.atPlay.findRegion("booster_thunderv"));
                        extBoom.setPosition((66 - extBoom.getWidth()) / 2, (66 - extBoom.getHeight()) / 2);
                        addActor(extBoom);
                        extBoom.setZIndex(4);
                        Utils.addBoosterActionZoomInOut(extBoom);
                        square.booster = Square.Booster.ThunderV;
                        System.out.println(extBoom.getWidth() + "OK");
                        break;
                    case Boom:
                        extBoom = new ExtImage(Assets.atPlay.findRegion("booster_boom"));
                        extBoom.setPosition((66 - extBoom.getWidth()) / 2, (66 - extBoom.getHeight()) / 2);
                        addActor(extBoom);
                        extBoom.setZIndex(2);
                        Utils.addBoosterActionZoomInOut(extBoom);
                        break;
                    case Coin:
                        extBoom = new ExtImage(Assets.atIcon.findRegion("coin"), 40, 40);
                        extBoom.setScale(0.65f);
                        extBoom.setPosition((66 - extBoom.getWidth()) / 2, (66 - extBoom.getHeight()) / 2);
                        // A Boolean user object never equals a String tag, so findActorWithTag
                        // skips this actor, and updateChildrenSize leaves its size alone because
                        // the object is not null.
                        extBoom.setUserObject(false);
                        addActor(extBoom);
                        extBoom.setZIndex(2);
                        Utils.addBoosterActionZoomInOut(extBoom);
                        extBoom.setTouchable(Touchable.disabled);
                        break;
                }
                lstBooster.add(extBoom);
                break;


            case Bullet:
                extBoom = new ExtImage(Assets.atPlay.findRegion("bullet"), 40, 40);
                // Bottom-right corner with a 3-pixel margin: a 40-wide image gives x = 66 - 40 - 3
                // = 23 and y = 3.
                extBoom.setPosition(66 - extBoom.getWidth() - 3, 3);
                extBoom.setUserObject(false);
                addActor(extBoom);
                Utils.addBoosterActionZoomInOut(extBoom);
                lstBooster.add(extBoom);
                break;
            case Time:
                // Offset for the clock stack on Type1 to Type6: x = 16 * 0.825 = 13.2 and y =
                // 14.025; any other type puts the clock at the group's corner (0, 0).
                float yTime = 14.025f;
                float xTime = 16 * 0.825f;
                switch (square.getType()) {
                    case Type1:
                    case Type2:
                    case Type3:
                    case Type4:
                    case Type5:
                    case Type6:
                        break;

                    default:
                        yTime = 0;
                        xTime = 0;
                        break;
                }
                // Four layers share one position: a type-specific pointer at z 3, a small and a
                // big hand at z 4 that rotate forever (arguments 3 and 18), and a type-specific
                // background at z 5. Each is shrunk to 0.825 of its region size after being added.
                ExtImage booster = new ExtImage(Assets.atPlay.findRegion("booster_clock_point_" + square.getType().toString()));
                booster.setPosition(xTime, yTime);
                booster.setUserObject(false);
                booster.setTouchable(Touchable.disabled);

                addActor(booster);
                booster.setZIndex(3);
                booster.setSize(booster.getWidth() * 0.825f, booster.getHeight() * 0.825f);
                lstBooster.add(booster);

                booster = new ExtImage(Assets.atPlay.findRegion("booster_clock_small"));
                booster.setPosition(xTime, yTime);
                booster.setUserObject(false);
                booster.setTouchable(Touchable.disabled);

                addActor(booster);
                booster.addAction(Utils.createForeverRotateAction(3));
                booster.setZIndex(4);
                booster.setSize(booster.getWidth() * 0.825f, booster.getHeight() * 0.825f);
                // The origin is set after the resize so the rotation pivots on the center of the
                // shrunk image, not the full-size one.
                booster.setOrigin(booster.getWidth() / 2, booster.getHeight() / 2);
                lstBooster.add(booster);

                booster = new ExtImage(Assets.atPlay.findRegion("booster_clock_big"));
                booster.setPosition(xTime, yTime);
                booster.setUserObject(false);
                booster.setTouchable(Touchable.disabled);

                addActor(booster);
                booster.addAction(Utils.createForeverRotateAction(18));
                booster.setZIndex(4);
                booster.setSize(booster.getWidth() * 0.825f, booster.getHeight() * 0.825f);
                booster.setOrigin(booster.getWidth() / 2, booster.getHeight() / 2);
                lstBooster.add(booster);

                booster = new ExtImage(Assets.atPlay.findRegion("booster_clock_bg_" + square.getType().toString()));
                booster.setPosition(xTime, yTime);
                booster.setUserObject(false);
                booster.setTouchable(Touchable.disabled);

                addActor(booster);
                booster.setZIndex(5);
                booster.setSize(booster.getWidth() * 0.825f, booster.getHeight() * 0.825f);
                lstBooster.add(booster);
                break;
            case Power:
                // Covers the whole 66-by-66 cell with the region named after the square type.
                extBoom = new ExtImage(Assets.atPlay.findRegion("booster_power_" + square.getType().toString()), 66, 66);
                addActor(extBoom);
                Utils.addBoosterActionZoomInOut(extBoom);
                extBoom.setZIndex(4);
                lstBooster.add(extBoom);
                break;
        }

    }

    /**
     * Drops the chain overlay if any; the stop call also ends the blink loop and removes the
     * hat/glasses overlay.
     */
    public void removeChain() {
        if (_imgChain != null) {
            _imgChain.remove();
            _imgChain = null;
        }
        stop();
    }

    /**
     * Same pattern as removeChain; updateIceImage also lands here when no region exists for the
     * current ice level.
     */
    public void removeIce() {
        if (_imgIce != null) {
            _imgIce.remove();
            _imgIce = null;
        }
        stop();
    }

    /**
     * Detaches every recorded booster actor and forgets the list, so a second call only runs stop.
     */
    public void removeBooster() {
        if (lstBooster != null) {
            for (Actor p : lstBooster) {
                p.remove();
            }
            lstBooster=null;
        }
        stop();
    }
    public Actor getChainActor() {
        return _imgChain;
    }

    /**
     * Rebuilds the icon layer and records square as the current square. A normal cell at level 1
     * that is not icon_special, or any monster, gets an animated sprite from its type string;
     * other types pick a fixed sprite through square.equals checks, and fall types also get a
     * particle effect at the corner.
     */
    public void updateIconImage(Square square) {
        stringType = square.getStringType();
        _square = square;
        // The previous sprite is detached before a new one is assigned to the field.
        if (_isIcon != null) {
            _isIcon.remove();
            _isIcon = null;
        }
        if (square.nLevel > 1 || square.equals(Square.Type.icon_special)) {
            if (_isIcon != null) {
                if (_isIcon.hasParent()) {
                    _isIcon.remove();
                    _isIcon = null;
                }
            }
        }

        if ((Square.isNormalCell(square.getType()) && square.nLevel == 1 && square.equals(Square.Type.icon_special) == false) || square.isMonster()) {
            String mSegs = square.getStringType();

            _isIcon = new ImageSprite(Assets.atIcon.createSprites(mSegs), 0.1f);
            // Each sprite gets its own random wait value, between -3 and -0.02, so icons built
            // together are given different timings.
            _isIcon.setWaitTime(-MathUtils.random(0.02f, 3f));
            _isIcon.setSize(66, 66);
            addActor(_isIcon);
            // Blinking stays off until start sets isAutoStar.
            _isIcon.isAutoStar = false;
            // A chained square hides the sprite and shows the static "<type string>_ice" region
            // instead; updateChainImage reverses this when the chain level drops to zero.
            if (square.nChainLevel > 0) {
                _isIcon.setVisible(false);
                _imgIcon = new ExtImage(Assets.atIcon.findRegion(mSegs + "_ice"));
                _imgIcon.setSize(66, 66);
                addActor(_imgIcon);
            }

        } else {
            // Each special type takes a sprite set from a fixed atlas: coin and gift from the icon
            // atlas, bomb, colour pop, thunder and hammer from the dialog atlas. All are centered
            // with the same (66 - size) / 2 rule.
            if (square.equals(Square.Type.Coin)) {
                String sBooster = "coin";
                _isIcon = new ImageSprite(Assets.atIcon.createSprites(sBooster), 0.1f);
                float x = (66 - _isIcon.getWidth()) / 2;
                float y = (66 - _isIcon.getHeight()) / 2;
                _isIcon.setPosition(x, y);
                addActor(_isIcon);
            } else if (square.equals(Square.Type.Gift)) {
                String sBooster = "gift";
                _isIcon = new ImageSprite(Assets.atIcon.createSprites(sBooster), 0.1f);
                float x = (66 - _isIcon.getWidth()) / 2;
                float y = (66 - _isIcon.getHeight()) / 2;
                _isIcon.setPosition(x, y);
                addActor(_isIcon);
            } else if (square.equals(Square.Type.Boom)) {
                String sBooster = "bomb";
                _isIcon = new ImageSprite(Assets.atDialog.createSprites(sBooster), 0.1f);
                float x = (66 - _isIcon.getWidth()) / 2;
                float y = (66 - _isIcon.getHeight()) / 2;
                _isIcon.setPosition(x, y);
                addActor(_isIcon);
            } else if (square.equals(Square.Type.Color)) {
                String sBooster = "colorpop";
                _isIcon = new ImageSprite(Assets.atDialog.createSprites(sBooster), 0.1f);
                float x = (66 - _isIcon.getWidth()) / 2;
                float y = (66 - _isIcon.getHeight()) / 2;
                _isIcon.setPosition(x, y);
                addActor(_isIcon);
            } else if (square.equals(Square.Type.ThunderH)) {
                String sBooster = "thunder_h";
                _isIcon = new ImageSprite(Assets.atDialog.createSprites(sBooster), 0.1f);
                float x = (66 - _isIcon.getWidth()) / 2;
                float y = (66 - _isIcon.getHeight()) / 2;
                _isIcon.setPosition(x, y);
                addActor(_isIcon);
            } else if (square.equals(Square.Type.Hammer)) {
                String sBooster = "hammer";
                _isIcon = new ImageSprite(Assets.atDialog.createSprites(sBooster), 0.1f);
                float x = (66 - _isIcon.getWidth()) / 2;
                float y = (66 - _isIcon.getHeight()) / 2;
                _isIcon.setPosition(x, y);
                addActor(_isIcon);
            } else if (square.equals(Square.Type.ThunderV)) {
                String sBooster = "thunder_v";
                _isIcon = new ImageSprite(Assets.atDialog.createSprites(sBooster), 0.1f);
                float x = (66 - _isIcon.getWidth()) / 2;
                float y = (66 - _isIcon.getHeight()) / 2;
                _isIcon.setPosition(x, y);
                addActor(_isIcon);
            } else if (square.equals(Square.Type.CookieStar)) {

                // The star particle sits at the cell center (33, 33) and is added before the
                // sprite, so the sprite draws over it.
                ParticleEffectActor particle = new ParticleEffectActor("effects/starCookieMan.xml", Assets.atPlay);
                particle.setPosition(66 / 2, 66 / 2);
                addActor(particle);


                String sBooster = "CookieStar";
                _isIcon = new ImageSprite(Assets.atIcon.createSprites(sBooster), 0.1f);
                _isIcon.setSize(66, 66);
                addActor(_isIcon);
            } else if (square.equals(Square.Type.fall1)) {
                // The rotating power effect is added before the special sprite so it draws behind
                // it.
                ImageSprite powerEffect = new ImageSprite(Assets.atEffect.createSprites("booster_power"), 0.3f);
                powerEffect.addAction(Utils.createForeverRotateAction(1));
                powerEffect.setPosition((66 - powerEffect.getWidth()) / 2, (66 - powerEffect.getHeight()) / 2);

                addActor(powerEffect);

                String sBooster = "special";
                _isIcon = new ImageSprite(Assets.atIcon.createSprites(sBooster), 0.1f);
                _isIcon.setSize(66, 66);
                addActor(_isIcon);
            }

            // Fall types also get a started background particle at the group's corner.
            if (square.isFallType()) {


                final ParticleEffectActor particle1 = new ParticleEffectActor("effects/bg_dis_gift.xml", Assets.atPlay);
                particle1.setPosition(0, 0);

                addActor(particle1);
                particle1.start();
            }
        }

        // A level above 1 or icon_special adds a started particle on top of the children added so
        // far.
        if (square.nLevel > 1 || square.equals(Square.Type.icon_special)) {
            ParticleEffectActor particle1=new ParticleEffectActor("effects/special_bg.xml",Assets.atPlay);
            addActor(particle1);
            particle1.start();
        }
    }

    /**
     * Replaces the icon with the effect sprite set named by the type's string plus "_effect", so
     * isEmpty is false afterwards. The replacement keeps isAutoStar off and gets its own endless
     * pulse action.
     */
    public void updateIconEffectImage(Square.Type type) {
        if (_isIcon != null) {
            _isIcon.remove();
        }
        String segType = type.toString();
        segType += "_effect";
        _isIcon = new ImageSprite(Assets.atEffect.createSprites(segType), 0.1f);
        _isIcon.isAutoStar = false;
        // Half of the icons pulse horizontally (1.2 then 0.8 wide) and half vertically (1.2 then
        // 0.8 high). Each cycle lasts 0.11 s.
        if (MathUtils.random(1, 2) == 1) _isIcon.addAction(forever(sequence(
                scaleTo(1.2f, 1f, 0.05f),
                delay(0.01f), scaleTo(0.8f, 1f, 0.05f))));
        else _isIcon.addAction(forever(sequence(
                scaleTo(1f, 1.2f, 0.05f),
                delay(0.01f), scaleTo(1f, 0.8f, 0.05f))));
        addActor(_isIcon);
    }

    /**
     * Skipped while a chained square shows its static _imgIcon. Each call adds a fresh hat/glasses
     * overlay, and stop removes it. A square without an animated icon gets no blink loop.
     */
    public void start() {
        if (_imgIcon != null)
            return;

        addHatGlasses();
        if (_isIcon != null)
            _isIcon.isAutoStar = true;
        // Held in a final local because the Runnable needs it, so the loop keeps driving the
        // sprite it started with even if _isIcon is later replaced.
        final ImageSprite icon = _isIcon;
        if (icon == null)
            return;
        // The loop runs on this group, not on the sprite: each pass turns blinking on, and the
        // completion handler turns it off when the sprite finishes. The wait is 0.8 + n * 0.1 s
        // with n an integer from 2 to 7, so passes come every 1.0 to 1.5 s.
        addAction(forever(sequence(
                run(new Runnable() {
                    @Override
                    public void run() {
                        icon.isAutoStar = true;
                        icon.setCompletedHandler(new IActivityRequestHandler.ICompleted() {
                            @Override
                            public void onCompleted() {
                                icon.isAutoStar = false;
                            }
                        });
                    }
                }),
                delay(0.8f + MathUtils.random(2, 7) * 0.1f))));
    }

    /**
     * Does nothing while the frozen chain image is shown, matching start. Otherwise it clears
     * every action on this group, not only the blink loop. That includes a sequence started by
     * addSequenceAction, whose queue is emptied too, or a swap still running.
     */
    public void stop() {
        if (_imgIcon != null)
            return;

        if (_isIcon != null)
            _isIcon.isAutoStar = false;
        clearActions();
        // Emptying the queue matters because addSequenceAction only starts an action when the
        // queue size becomes 1; leftover entries would keep later moves from ever starting.
        lstActions.clear();
        if (_imgHat_Glasses != null) {
            _imgHat_Glasses.remove();
            _imgHat_Glasses = null;
        }
        if (_imgLight != null) {
            _imgLight.remove();
            _imgLight = null;
        }
    }

    /**
     * Removes only the overlay and keeps the blink loop running, unlike stop.
     */
    public void removeHatGlasses() {
        if (_imgHat_Glasses != null) {
            _imgHat_Glasses.remove();
            _imgHat_Glasses = null;
        }
    }

    /**
     * Loads the "<type string>_detail" region and sizes it to the group, which is 66 by 66 once
     * the constructor has run. For Type3 the overlay is widened by 15 pixels and raised by 3.
     */
    public void addHatGlasses() {
        _imgHat_Glasses = new ExtImage(Assets.atIcon.findRegion(stringType + "_detail"));
        _imgHat_Glasses.setSize(getWidth(), getHeight());
        if (stringType.equals("Type3")) {
            _imgHat_Glasses.setWidth(_imgHat_Glasses.getWidth() + 15);
            _imgHat_Glasses.setY(3);
        }
        addActor(_imgHat_Glasses);

        // Ice and chain are moved in front so the new overlay draws beneath them.
        if (_imgIce != null) {
            _imgIce.toFront();
        }

        if (_imgChain != null) {
            _imgChain.toFront();
        }
    }


    /**
     * Picks the region "ice" + level, so level 2 reads "ice2"; an existing ice image gets the new
     * region, otherwise a new one is made. A level with no region removes the ice layer, which
     * also runs stop.
     */
    public void updateIceImage(Square square) {
        TextureAtlas.AtlasRegion region = Assets.atIcon.findRegion("ice" + square.nIceLevel);

        if (region != null) {
            if (_imgIce != null) {
                _imgIce.setImage(region);
                _imgIce.setSize(66, 66);
                _imgIce.setScale(66f / _imgIce.getHeight());
            } else {
                _imgIce = new ExtImage(region);
                _imgIce.setSize(66, 66);
                _imgIce.setScale(66f / _imgIce.getHeight());
                _imgIce.setZIndex(3);
                addActor(_imgIce);
            }
        } else {
            removeIce();
        }

    }

    /**
     * Linear scan of the children in drawing order; returns the first whose user object equals
     * tag, or null when none match.
     */
    public Actor findActorWithTag(String tag) {
        for (final Actor actor : getChildren()) {
            if (actor.getUserObject() != null) {
                if (actor.getUserObject().equals(tag)) {
                    return actor;
                }
            }
        }

        return null;
    }

    /**
     * Keeps a child tagged with tag in step with isActive: missing and active adds a 66-by-66
     * image of segs, present and active swaps its region, present and inactive removes it, missing
     * and inactive does nothing. When segs has no region in the icon atlas nothing changes.
     */
    private void updateObject(boolean isActive, String tag, String segs) {
        TextureAtlas.AtlasRegion region;
        Actor objTag = findActorWithTag(tag);
        if (objTag == null) {
            if (isActive) {
                region = Assets.atIcon.findRegion(segs);
                if (region == null) {
                    return;
                }
                ExtImage extActor = new ExtImage(Assets.atIcon.findRegion(segs), 66, 66);
                extActor.setUserObject(tag);
                addActor(extActor);
            }
        } else {
            // In this class only this method sets a String tag, and it does so on an ExtImage, so
            // the cast below holds.
            if (isActive) {
                region = Assets.atIcon.findRegion(segs);
                if (region == null) {
                    return;
                }
                ((ExtImage) objTag).setImage(Assets.atIcon.findRegion(segs), 66, 66);
            } else {
                objTag.remove();
            }
        }
    }

    /**
     * Only a chain level of zero is handled: the static chained image is removed and the sprite
     * shown again, which also lets start and stop run again.
     */
    public void updateChainImage(Square square) {
        if (square.nChainLevel == 0) {
            if (_imgIcon != null) {
                _imgIcon.remove();
                _imgIcon = null;
                _isIcon.setVisible(true);
            }
        }
    }

    /**
     * Adds a 50-by-35 "power2" image at the bottom edge, 16 pixels from the left.
     */
    public void createX2Icon() {
        ExtImage extImage = new ExtImage(Assets.atPlay.findRegion("power2"));
        extImage.setSize(50, 35);
        extImage.setOrigin(Align.center);
        extImage.setPosition(16, 0);
        addActor(extImage);
    }

    /**
     * Stretches every untagged child to the group size; tagged children, including booster images
     * marked with false, keep their own size.
     */
    private void updateChildrenSize() {
        for (final Actor actor : getChildren()) {
            if (actor.getUserObject() == null)
                actor.setSize(getWidth(), getHeight());
        }
    }


    /**
     * This cell grows to 1.4 times and back while moving to cell2's spot in 0.2 s, and cell2
     * shrinks to 0.6 times and back while moving here. toFront makes this cell draw above its
     * siblings during the move, and run is appended only to this cell's sequence, after its move
     * ends.
     */
    public void swapPosition(SquareUI cell2, RunnableAction run) {
        final float x1 = getX();
        final float y1 = getY();
        final float x2 = cell2.getX();
        final float y2 = cell2.getY();

        toFront();
        addAction(sequence(parallel(sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), moveTo(x2, y2, 0.2f)), run));
        cell2.addAction(sequence(parallel(sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), moveTo(x1, y1, 0.2f))));
    }

    /**
     * Queues a bounce-and-move to (x, y). The first entry starts at once; later ones wait. When an
     * entry ends, its inner Runnable drops it from the head and starts the next, then the caller's
     * run executes. Example: three calls in a row give queue sizes 1, 2, 3 and only the first
     * runs; when it ends the size becomes 2 and the second starts.
     */
    public void addSequenceAction(float x, float y, RunnableAction run) {
        SequenceAction action = sequence(parallel(sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), moveTo(x, y, 0.2f)), run(new Runnable() {
            @Override
            public void run() {
                lstActions.remove(0);
                if (lstActions.size() > 0)
                    addAction(lstActions.get(0));
            }
        }), run);
        lstActions.add(action);
        if (lstActions.size() == 1)
            addAction(lstActions.get(0));
    }

    /**
     * Moves the origin from the center to the bottom edge, so later scale actions grow upward from
     * the bottom instead of around the middle.
     */
    public void preventUpdateYCenter() {
        setOrigin(Align.bottom);
    }

    /**
     * Bounces both cells to each other's spot and back in 0.4 s. This cell is raised to z 999 so
     * it draws above during the move, and other is raised for the way back. Each cell's Runnables
     * set that cell's own z-index.
     */
    public void swapFailEffect(SquareUI cell2, RunnableAction run) {
        final SquareUI other = cell2;
        final float x1 = getX();
        final float y1 = getY();
        final float x2 = other.getX();
        final float y2 = other.getY();

        // The z-indexes are read before raising this cell so the Runnables can put both back. In
        // libGDX a z-index past the last child places the actor last, so 999 draws it on top.
        final int zIndexSelf = getZIndex();
        final int zIndexOther = other.getZIndex();
        setZIndex(999);
        addAction(sequence(parallel(sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), moveTo(x2, y2, 0.2f)), run(new Runnable() {
            @Override
            public void run() {
                setZIndex(zIndexSelf);
            }
        }), parallel(sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), moveTo(x1, y1, 0.2f)), run));
        other.addAction(sequence(parallel(sequence(Actions.scaleBy(-0.4f, -0.4f, 0.1f), Actions.scaleBy(0.4f, 0.4f, 0.1f)), moveTo(x1, y1, 0.2f)), run(new Runnable() {
            @Override
            public void run() {
                other.setZIndex(999);
            }
        }), parallel(sequence(Actions.scaleBy(0.4f, 0.4f, 0.1f), Actions.scaleBy(-0.4f, -0.4f, 0.1f)), moveTo(x2, y2, 0.2f)), run(new Runnable() {
            @Override
            public void run() {
                other.setZIndex(zIndexOther);
                // Both cells are snapped back to their start points after other's return, so each
                // ends exactly where it began.
                other.setPosition(x2, y2);
                setPosition(x1, y1);
            }
        })));
    }

    /**
     * Fades to transparent over 0.15 s, then detaches the group from its parent.
     */
    public void removeWithEffect()
    {
        addAction(sequence(alpha(0,0.15f),run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        })));
    }
    public Square getSquare()
    {
        return _square;
    }

    /**
     * True when no icon sprite exists, which happens for a type that matches none of the icon
     * branches in updateIconImage.
     */
    public Boolean isEmpty()
    {
        return _isIcon == null;
    }
}
