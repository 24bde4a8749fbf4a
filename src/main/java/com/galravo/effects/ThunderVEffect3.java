/*
 * Sweeps a vertical lightning strike up and down from one board cell, showing a thunder sprite for
 * each direction that has rows and passing each newly reached row to the board callback for two
 * columns. The constructor places up to two rotated sprites. act samples both sweeps from the
 * shared elapsed time, using mResult2 so each row is handed out once. The effect reports
 * completion and removes itself once neither sprite is attached any more.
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

public class ThunderVEffect3 extends Group
{
    private double _time;
    private IActivityRequestHandler.IEffect _callBack;
    private IActivityRequestHandler.ICompleted _callBackComplete;
    private ImageSprite isTop;
    private ImageSprite isBottom;
    private Coord _target;
    private int _maxRow;
    private Match mResult1, mResult2;

    public ThunderVEffect3(Coord xy, final Square.Type type, int maxRow, IActivityRequestHandler.IEffect callBack, IActivityRequestHandler.ICompleted completed)
    {
        _maxRow = maxRow;
        float x = xy.x * 66;
        // The row index is flipped into pixels, e.g. maxRow 9 and xy.y 3 give (9-1-3)*66 = 330.
        float tempY = (maxRow - 1 - xy.y) * 66;

        // The top sprite needs rows above (y > 0) and the bottom one rows below; on a one-row
        // board neither exists and completion happens on the first act.
        if(xy.y != 0)
        {
            createTopEffect(x, tempY, type);
        }

        if(xy.y < maxRow - 1)
        {
            createBottomEffect(x, tempY, type);
        }

        _callBack = callBack;
        _callBackComplete = completed;
        _time = 0;
        _target = xy;

        mResult1 = new Match();
        mResult1.add(xy);

        mResult2 = new Match();
        // Seeding mResult2 with the target makes each sweep skip its first sample, so the target
        // cell itself is not passed to the callback by this effect.
        mResult2.add(xy);
    }

    private void createTopEffect(float x, float tempY, Square.Type type)
    {
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
        _time = 0;
        isTop = new ImageSprite(Assets.atThunder.createSprites("thunder"), 0.05f, 1);
        isTop.setSize(isTop.getWidth(), isTop.getHeight() * 2);
        isTop.setPosition(x - isTop.getWidth() + 70, tempY - (isTop.getHeight() - 66) / 2.0f - 66);
        // Both sprites pivot on their right-middle origin, the top one turned -90 and the bottom
        // +90 degrees, so the two strips point in opposite vertical directions.
        isTop.setRotation(-90.0f);
        isTop.setOrigin(isTop.getWidth(), isTop.getHeight() / 2.0f);
        isTop.opacityWhenFinish(0.30f, 0.15f);
        addActor(isTop);
    }

    private void createBottomEffect(float x, float tempY, Square.Type type)
    {
        SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
        _time = 0;
        isBottom = new ImageSprite(Assets.atThunder.createSprites("thunder"), 0.05f, 1);
        isBottom.setSize(isBottom.getWidth(), isBottom.getHeight() * 2);
        isBottom.setPosition(x - isBottom.getWidth() + 70, tempY - (isBottom.getHeight() - 66) / 2.0f + 35);
        isBottom.setRotation(90.0f);
        isBottom.setOrigin(isBottom.getWidth(), isBottom.getHeight() / 2.0f);
        isBottom.opacityWhenFinish(0.30f, 0.15f);
        addActor(isBottom);
    }

    @Override
    public void act(float delta)
    {
        _time += delta;

        if(_callBack != null)
        {
            // phía trên target
            if(_target.y > 0)
            {
                // The upward sweep runs from the target row toward row 0 over _target.y * 0.08 s,
                // e.g. y 3 takes 0.24 s.
                int newY = Math.round(Animation.easeLinear(_time, _target.y, -_target.y, _target.y * 0.08f));

                if(!mResult2.isMatched(new Coord(_target.x, newY)))
                {
                    mResult2.add(new Coord(_target.x, newY));

                    // Each newly reached row clears the target column and the one to its right.
                    _callBack.proccessSquare(_target.x, newY);
                    _callBack.proccessSquare(_target.x + 1, newY);
                }
            }

            // phía dưới target
            int deltaDis = (_maxRow - 1 - _target.y);
            // deltaDis counts the rows below the target, e.g. maxRow 9 and y 3 give 5 rows over
            // 0.40 s.
            if(deltaDis > 0)
            {
                int newY = Math.round(Animation.easeLinear(_time, _target.y, deltaDis, deltaDis * 0.08f));
                if(!mResult2.isMatched(new Coord(_target.x, newY)))
                {
                    mResult2.add(new Coord(_target.x, newY));

                    _callBack.proccessSquare(_target.x, newY);
                    _callBack.proccessSquare(_target.x + 1, newY);
                }
            }
        }

        // The handler is nulled after its call so completion fires only once before the group
        // detaches.
        if((isTop == null || !isTop.hasParent()) && (isBottom == null || !isBottom.hasParent()))
            if (_callBackComplete != null)
            {
                _callBackComplete.onCompleted();
                _callBackComplete = null;
                remove();
            }

        super.act(delta);
    }
}
