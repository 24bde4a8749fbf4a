/*
 * Sweeps a horizontal lightning strike outward from one board cell, showing a thunder sprite
 * toward each side that has columns and passing cleared cells to the board callback as the sweep
 * advances. The constructor converts the cell to pixels and builds up to two sprites. act then
 * samples each side's sweep from the shared elapsed time and feeds every newly reached column to
 * the IEffect callback. It finishes once no sprite is still attached; mResult2 is shared by both
 * sides and records the columns already handed out.
 */
package com.galravo.effects;

import com.galravo.entity.Coord;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Match;
import com.galravo.entity.Square;
import com.galravo.managers.SoundManager;
import com.galravo.utils.Animation;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ThunderHEffect3 extends Group
{
    private double _time;
    private IActivityRequestHandler.IEffect _callBack;
    private IActivityRequestHandler.ICompleted _callBackComplete;
    private ImageSprite isRight;
    private ImageSprite isLeft;
    private Coord _target;
    private int _maxCol;
    private Match mResult1, mResult2;

    public ThunderHEffect3(Coord xy, final Square.Type type, int maxCol, final int maxRow, IActivityRequestHandler.IEffect callBack, IActivityRequestHandler.ICompleted completed)
    {
        _maxCol = maxCol;
        // Cells are 66 px and the row index is flipped so that row 0 is drawn at the top, e.g.
        // maxRow 9 and xy.y 2 give tempY (9-1-2)*66 = 396.
        float x = xy.x * 66;
        float tempY = (maxRow - 1 - xy.y) * 66;

        // A left sprite exists only when there are columns to the left, and a right one only when
        // there are columns to the right; on a one-column board neither is built and act completes
        // on its first call.
        if(xy.x != 0)
        {
            createLeftEffect(x, tempY, type);
        }

        if(xy.x < maxCol - 1)
        {
            createRightEffect(x, tempY, type);
        }

        _callBack = callBack;
        _callBackComplete = completed;
        _time = 0;
        _target = xy;

        mResult1 = new Match();
        mResult1.add(xy);

        // Seeding mResult2 with the target makes each sweep skip its first sample, which lands on
        // the target column, so the target cell itself is not passed to the callback here.
        mResult2 = new Match();
        mResult2.add(xy);
    }

    private void createLeftEffect(float x, float tempY, Square.Type type)
    {
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
        _time = 0;
        isLeft = new ImageSprite(Assets.atThunder.createSprites("thunder"), 0.05f, 1);
        isLeft.setSize(isLeft.getWidth(), isLeft.getHeight() * 2);
        isLeft.setPosition(x - isLeft.getWidth() + 66 + 20, tempY - (isLeft.getHeight() - 66) / 2.0f - 40);
        isLeft.opacityWhenFinish(0.30f, 0.15f);
        addActor(isLeft);
    }

    private void createRightEffect(float x, float tempY, Square.Type type)
    {
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
        _time = 0;
        isRight = new ImageSprite(Assets.atThunder.createSprites("thunder"), 0.05f, 1);
        isRight.setSize(isRight.getWidth(), isRight.getHeight() * 2);

        isRight.setPosition(x + isRight.getWidth() - 20, tempY - (isRight.getHeight() - 66) / 2.0f - 40);
        // The right sprite reuses the same frames turned -180 degrees about its left-middle
        // origin, mirroring the left one.
        isRight.setRotation(-180.0f);
        isRight.setOrigin(0, isRight.getHeight() / 2.0f);
        isRight.opacityWhenFinish(0.30f, 0.15f);
        addActor(isRight);
    }

    @Override
    public void act(float delta)
    {
        _time += delta;

        if(_callBack != null)
        {
            // bên trái target
            if(_target.x > 0)
            {
                // The leftward sweep starts at the target column with change -_target.x and
                // duration _target.x * 0.10 s, e.g. x 5 spans five columns in 0.5 s; rounding the
                // sample picks the column.
                int newX = Math.round(Animation.easeLinear(_time, _target.x, -_target.x, _target.x * 0.10f));

                if(!mResult2.isMatched(new Coord(newX, _target.y)))
                {
                    mResult2.add(new Coord(newX, _target.y));

                    // Each newly reached column clears two rows, the target row and the one below
                    // it.
                    _callBack.proccessSquare(newX, _target.y);
                    _callBack.proccessSquare(newX, _target.y + 1);
                }
            }

            // bên phải target
            int deltaDis = (_maxCol - 1 - _target.x);
            if(deltaDis > 0)
            {
                // deltaDis counts the columns to the right, e.g. maxCol 9 and x 5 give 3 columns
                // over 0.3 s.
                int newX = Math.round(Animation.easeLinear(_time, _target.x, deltaDis, deltaDis * 0.10f));
                if(!mResult2.isMatched(new Coord(newX, _target.y)))
                {
                    mResult2.add(new Coord(newX, _target.y));

                    _callBack.proccessSquare(newX, _target.y);
                    _callBack.proccessSquare(newX, _target.y + 1);
                }
            }
        }

        // The handler is nulled after its call so completion fires only once before the group
        // detaches itself.
        if((isLeft == null || !isLeft.hasParent()) && (isRight == null || !isRight.hasParent()))
            if (_callBackComplete != null)
            {
                _callBackComplete.onCompleted();
                _callBackComplete = null;
                remove();
            }

        super.act(delta);
    }
}
