/*
 * Drops a single thunder-and-rocket figure down one column of the board and clears that column's
 * cells one row at a time in step with it. The constructor builds the figure in createCookieMan,
 * whose action sequence fades it in, moves it from the top edge to the bottom, fades it out, then
 * removes the whole effect and fires the completion handler. act clears rows independently from
 * elapsed time, starting after the same 0.15 s fade-in, and mResult1 keeps a row from being
 * processed twice.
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

public class ThunderVEffect2 extends Group
{
    private final float frameRate = 0.10f;
    private final float delayInitTime = 0.15f;
    private double _time;
    private IActivityRequestHandler.IEffect _callBack;
    private IActivityRequestHandler.ICompleted _callBackComplete;
    private Coord _target;
    private int _maxRow, numberCookieMan = 0, maxY = 0;
    private Match mResult1;

    public ThunderVEffect2(Coord xy, final Square.Type type, final int maxRow, IActivityRequestHandler.IEffect callBack, IActivityRequestHandler.ICompleted completed)
    {
        _maxRow = maxRow;
        _target = xy;
        maxY = Math.abs(maxRow - 1);

        // x centres the figure on the column, e.g. column 3 gives 3.5*66 = 231; y starts at the
        // board's top edge, maxRow*66.
        createCookieMan("thunder", (_target.x + 0.5f) * 66, _maxRow * 66, maxY, 20);

        _callBack = callBack;
        _callBackComplete = completed;
        _time = 0;

        mResult1 = new Match();
        mResult1.add(xy);
    }

    private void createCookieMan(String name, float x, float y, float tempY, float h)
    {
        numberCookieMan++;
        float dH = tempY + 1;
        dH = Math.abs(dH);
        Group cookieMan = new Group();
        cookieMan.setPosition(x, y);
        addActor(cookieMan);
        // Starting fully transparent lets the first action fade the figure in over 0.15 s.
        cookieMan.setColor(1, 1, 1, 0);

        ExtImage circle = new ExtImage(Assets.atThunder.findRegion("thunder"));
        // The circle is centred horizontally on the group origin, and the rocket sprite sits on
        // top of it, overlapping by 30 px.
        circle.setPosition(-circle.getWidth() / 2, 0);
        cookieMan.addActor(circle);

        ImageSprite2 manSprite = new ImageSprite2(Assets.atThunder.createSprites("rocket"), 0.125f, 1);
        manSprite.setPosition(-manSprite.getWidth() / 2, circle.getHeight() - 30);
        manSprite.setWaitTime(0.25f);
        cookieMan.addActor(manSprite);

        final float frameRateRun = 0.125f;

        // moveBy covers maxRow * 66 px in maxRow * 0.125 s, one cell every 0.125 s, the same pace
        // as the row sweep in act. When the sequence ends, the whole effect removes itself and
        // tells the caller.
        cookieMan.addAction(Actions.sequence(Actions.alpha(1, 0.15f), Actions.moveBy(0, -_maxRow * 66, _maxRow * frameRateRun),
                Actions.alpha(0, 0.10f), Actions.run(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        ThunderVEffect2.this.remove();
                        if (_callBackComplete != null) _callBackComplete.onCompleted();
                    }
                })));
    }

    @Override
    public void act(float delta)
    {
        _time += delta;

        final int lengClean = maxY;
        final float frameRateRun = 0.125f;

        if(_callBack != null)
        {
            // Rows are cleared only between 0.15 s and 0.15 + maxY*0.125 s, e.g. maxRow 9 gives
            // 0.15 s to 1.15 s, so rows 0 to 8 pass at one every 0.125 s.
            if((_time - delayInitTime >= 0) && (_time - delayInitTime <= lengClean * frameRateRun))
            {
                int newY = Math.round(Animation.easeLinear(_time - delayInitTime, 0, lengClean, lengClean * frameRateRun));

                // Because the target was added in the constructor, its own row is skipped when the
                // sweep passes it.
                if(!mResult1.isMatched(new Coord(_target.x, newY)))
                {
                    mResult1.add(new Coord(_target.x, newY));
                    _callBack.proccessSquare(_target.x, newY);
                }
            }
        }

        super.act(delta);
    }
}
