/*
 * Fires a row beam and a column beam through the target. While the effect callback is set, it
 * sweeps outward from the target along its row and column, handing each newly reached square to
 * the callback. Each sweep checks its Match object with isMatched before sending a square and adds
 * the square afterwards. The first Match serves the row and the second the column, and both start
 * out holding the target. Once both beam sprites have removed themselves after fading, the
 * completion callback runs and the group leaves.
 */
package com.galravo.effects;

import com.galravo.entity.Coord;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Match;
import com.galravo.utils.Animation;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.Group;

public class GunEffect extends Group {
    ImageSprite rowSprite;
    ImageSprite columnSprite;

    private IActivityRequestHandler.IEffect _callBack;
    private double _time;
    private Coord _target;
    private int _maxCol;
    private int _maxRow;
    private IActivityRequestHandler.ICompleted _callBackComplete;

    private Match mResult1, mResult2;

    public GunEffect(Coord target, int maxCol, int maxRow, IActivityRequestHandler.IEffect callBack, IActivityRequestHandler.ICompleted callbackComplete) {
        super();
        _maxCol = maxCol;
        _maxRow = maxRow;
        float x = target.x*66f;
        // Board row 0 sits at the top: with 9 rows, target.y = 2 gives y = 6 * 66 = 396.
        float y = (_maxRow - 1 - target.y)*66f;
        rowSprite = new ImageSprite(Assets.atThunder.createSprites("gun_effect"), 0.07f, 1);
        rowSprite.setPosition(-30, y - (rowSprite.getHeight() - 66f)/2);
        rowSprite.opacityWhenFinish(.3f,.1f);
        addActor(rowSprite);

        columnSprite = new ImageSprite(Assets.atThunder.createSprites("gun_effect"), 0.07f, 1);
        columnSprite.opacityWhenFinish(.3f,.1f);
        columnSprite.setPosition(x - columnSprite.getWidth() + 40, -66f);
        columnSprite.setRotation(-90);
        // The same art is turned -90 degrees about the middle of its right edge, so it runs
        // vertically through the target column.
        columnSprite.setOrigin(columnSprite.getWidth(), columnSprite.getHeight()/2);
        addActor(columnSprite);
        _callBack = callBack;
        _callBackComplete = callbackComplete;
        _time = 0;
        _target = target;

        mResult1 = new Match();
        mResult1.add(target);

        mResult2 = new Match();
        mResult2.add(target);
    }

    @Override
    public void act(float delta) {
        _time += delta;
        if (_callBack != null ) {
            if (_target.x > 0) {
                // Leftward sweep: easeLinear gets the elapsed time, start target.x, change
                // -target.x and 0.10 s per column, so target.x = 5 allots 0.5 s; the result is
                // rounded to a column.
                int newX = Math.round(Animation.easeLinear(_time,_target.x, - _target.x, _target.x * 0.10f));
                if(!mResult1.isMatched(new Coord(newX, _target.y))) {
                    mResult1.add(new Coord(newX, _target.y));
                    _callBack.proccessSquare(newX, _target.y);
                }
            }
            if (_maxCol - 1 - _target.x > 0) {
                int newX = Math.round(Animation.easeLinear(_time,_target.x, _maxCol - 1 - _target.x, (_maxCol - 1 - _target.x) * 0.10f));
                if(!mResult1.isMatched(new Coord(newX, _target.y))) {
                    mResult1.add(new Coord(newX, _target.y));
                    _callBack.proccessSquare(newX, _target.y);
                }
            }
            if (_target.y > 0) {
                // The column sweeps allow 0.08 s per row instead of 0.10 s per column.
                int newY = Math.round(Animation.easeLinear(_time, _target.y, - _target.y, _target.y * 0.08f));
                if (!mResult2.isMatched(new Coord(_target.x,newY))) {
                    mResult2.add(new Coord(_target.x,newY));
                    _callBack.proccessSquare(_target.x,newY);
                }
            }
            if (_maxRow - 1 - _target.y > 0) {
                int newY = Math.round(Animation.easeLinear(_time,_target.y, _maxRow - 1 - _target.y, (_maxRow - 1 - _target.y) * 0.08f));
                if (!mResult2.isMatched(new Coord(_target.x,newY))) {
                    mResult2.add(new Coord(_target.x,newY));
                    _callBack.proccessSquare(_target.x,newY);
                }
            }
        }
        // The group only removes itself here when a completion callback was given, and nulling
        // that callback keeps onCompleted to a single call.
        if (!rowSprite.hasParent() && !columnSprite.hasParent()) {
            if (_callBackComplete != null) {
                _callBackComplete.onCompleted();
                _callBackComplete = null;
                remove();
            }
        }
        super.act(delta);
    }
}
