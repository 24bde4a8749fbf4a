/*
 * Works as a 0.8 s one-shot. After more than 0.4 s, each square of the 3x3 block around the target
 * goes once to the effect callback. At the end, the completion callback stands in for the base
 * sprite's finish handler.
 */
package com.galravo.effects;

import com.galravo.entity.Coord;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Match;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

public class SpecialEffect extends ImageSprite {
    private IActivityRequestHandler.IEffect _callBack;
    private double _time;
    private Coord _target;
    private IActivityRequestHandler.ICompleted _callBackComplete;
    private Match _children;
    private static float animTime = 0.8f;

    public SpecialEffect(Array<Sprite> prepResultPositiveRegion,
                         Coord target, Match children,
                         IActivityRequestHandler.IEffect callback,
                         IActivityRequestHandler.ICompleted callbackComplete) {
        super(prepResultPositiveRegion, animTime / prepResultPositiveRegion.size, 1);
        _callBack = callback;
        _callBackComplete = callbackComplete;
        _time = 0;
        _target = target;
        _children = children;
    }

    @Override
    public void act(float delta) {
        _time += delta;
        // halfway through the animation, hit the 3x3 area around the target once
        if (_time > animTime / 2 && _callBack!= null) {
            // The loop does not clamp to the board, so a target on an edge yields coordinates such
            // as -1.
            for(int i= _target.x-1; i <= _target.x+1;i++) {
                for(int j= _target.y-1;j <= _target.y+1;j++) {
                    _callBack.proccessSquare(i, j);
                }
            }
            _callBack = null;
        }
        super.act(delta);
    }

    @Override
    protected void notifyCompleted() {
        // Unlike the base method, this leaves the callback set; with this class's settings, the
        // base sprite removes itself right after calling it.
        if (_callBackComplete != null)
            _callBackComplete.onCompleted();
    }
}
