/*
 * Sends one rocket along the target's row from the left and, in step with it, hands each column it
 * passes to the effect callback once. The rocket group fades in for 0.15 s, moves right by the
 * board width, fades out, then removes the whole effect and calls the completion callback. act's
 * sweep starts after the same 0.15 s and advances one column per 0.125 s, the rocket's own pace.
 * mResult1 starts with the target, so the sweep never sends the target's column.
 */
package com.galravo.effects;

import com.galravo.actors.ExtImage;
import com.galravo.actors.ImageSprite2;
import com.galravo.entity.Coord;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Match;
import com.galravo.entity.Square;
import com.galravo.utils.Animation;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class ThunderHEffect2 extends Group {
    private final float frameRate = 0.1f;
    /**
     * 0.15 s equals the rocket's fade-in, so the sweep begins as the rocket starts moving.
     */
    private final float delayInitTime = frameRate + 0.05f;
    private IActivityRequestHandler.IEffect _callBack;
    private double _time;
    private Coord _target;
    private int _maxCol;
    private IActivityRequestHandler.ICompleted _callBackComplete;

    private Match mResult1;

    private int numberCookieMan = 0;

    public ThunderHEffect2(Coord target, Square.Type type, int maxCol, int maxRow, IActivityRequestHandler.IEffect callBack, IActivityRequestHandler.ICompleted callbackComplete) {
        super();
        _maxCol = maxCol;
        maxX = maxCol - 1;
        int direction = maxX;
        maxX = Math.abs(maxX);
        // A board of one column gives no rocket, and then nothing here calls the completion
        // callback.
        if (direction > 0) {
            createCookieMan("thunder", 40, (maxRow - 1 - target.y + 0.5f) * 66f, direction,-20);
        }
        _callBack = callBack;
        _callBackComplete = callbackComplete;
        _time = 0;
        _target = target;

        mResult1 = new Match();
        mResult1.add(target);

    }

    private void createCookieMan(String name, float x, float y, float direction, float rotation) {
        numberCookieMan++;
        float distance = Math.abs(direction + 1);
        final Group parent = new Group();
        parent.setPosition(x, y);
        addActor(parent);
        parent.setColor(1, 1, 1, 0);
        ExtImage main = new ExtImage(Assets.atThunder.findRegion(name));
        main.setPosition(0,0);
        parent.addActor(main);
        parent.setSize(main.getWidth(), main.getHeight());

        parent.setOrigin(Align.bottom);
        parent.setRotation(90);

        ImageSprite2 sprite = new ImageSprite2(Assets.atThunder.createSprites("rocket"), frameRate * 1.25f, 1);
        sprite.setPosition((main.getWidth() - sprite.getWidth())/2, main.getHeight()-30f);
        sprite.setWaitTime(frameRate * 2.5f);
        parent.addActor(sprite);

        // With 9 columns, the move covers 594 px in 1.125 s, which is 66 px (one cell) per 0.125
        // s.
        parent.addAction(Actions.sequence(Actions.alpha(1,0.15f), Actions.moveBy(_maxCol*66f,0, _maxCol*frameRate*1.25f), Actions.alpha(0,0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run () {
                        // This is the enclosing effect's remove, so the whole effect leaves once
                        // the rocket has faded, and only then is the caller told.
                        remove();
                        if (_callBackComplete != null) _callBackComplete.onCompleted();
                    }
                })));
    }

    /**
     * Declared below the constructor, but field initialisers run before any constructor body, so
     * the constructor's assignment is kept.
     */
    private int maxX = 0;
    @Override
    public void act(float delta) {
        _time += delta;
        // sweep along the row at the rocket's speed once the initial delay has passed
        if (_callBack != null && _time - delayInitTime >= 0 && _time - delayInitTime <= frameRate*1.25f*maxX) {
                // With 9 columns maxX is 8: from 0.15 s to 1.15 s this passes the time since the
                // delay, start 0, change 8 and duration 1.0 s to easeLinear, and rounds the result
                // to a column.
                int newX = Math.round(Animation.easeLinear(_time - delayInitTime,0, maxX, frameRate*1.25f*maxX));
                if(!mResult1.isMatched(new Coord(newX, _target.y))) {
                    mResult1.add(new Coord(newX, _target.y));
                    _callBack.proccessSquare(newX, _target.y);
                }
        }
        super.act(delta);
    }
}
