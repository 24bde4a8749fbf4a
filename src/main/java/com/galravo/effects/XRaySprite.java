/*
 * Plays a sprite frame animation as a beam that grows from the actor's position toward a target
 * point, then slides the rest of the way and reports completion. setInitPosition must be called
 * first: it fixes the distance and angle to the target. The overridden setRotation turns every
 * frame sprite itself, because draw renders the current frame directly rather than through the
 * actor transform. act advances the animation until a frame is taller than the distance or the
 * animation ends, then starts one move whose end runs the handler and removes the actor.
 */
package com.galravo.effects;

import com.galravo.entity.IActivityRequestHandler;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class XRaySprite extends Actor
{
    Animation animation;
    Sprite currentFrame;
    Array<Sprite> frames;
    float stateTime = 0;
    private IActivityRequestHandler.ICompleted _handler;
    private boolean isDecreaseTime;
    private float deltaDistance, maxHeight, _targetX, _targetY;
    private boolean isMove;

    public XRaySprite(Array<Sprite> spriteOfArray, float frameRate, float targetX, float targetY)
    {
        frames = spriteOfArray;
        animation = new Animation(frameRate, frames, Animation.PlayMode.NORMAL);
        currentFrame = (Sprite) animation.getKeyFrame(0);
        _targetX = targetX;
        _targetY = targetY;
        isMove = false;
        isDecreaseTime = false;
    }

    public void setCompletedHandler(IActivityRequestHandler.ICompleted handler)
    {
        _handler = handler;
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        Sprite keyFrame = (Sprite) animation.getKeyFrame(stateTime);

        if(!isDecreaseTime && (keyFrame.getHeight() > deltaDistance || animation.isAnimationFinished(stateTime)))
        {
            // isMove keeps this branch from queuing the move more than once while it runs.
            if(!isMove)
            {
                isMove = true;
                // The move covers only the distance the current frame does not already reach, at
                // 0.1 s per 66 px, e.g. distance 330 and frame height 132 give 198 px in 0.3 s,
                // along the unit vector to the target.
                float newDis = deltaDistance - currentFrame.getHeight();
                addAction(Actions.sequence(
                        Actions.moveBy((_targetX -getX()) / deltaDistance * newDis,
                                ((_targetY -getY()) / deltaDistance) * newDis,
                                newDis / 66 * 0.1f),
                        Actions.run(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                maxHeight = currentFrame.getHeight();
                                if (_handler != null)
                                {
                                    _handler.onCompleted();
                                }
                                remove();
                            }
                        })));
            }
        }
        else
        {
            currentFrame = keyFrame;
            if(!isDecreaseTime)
            {
                // đang phong to len
                stateTime += delta;
            }
            else
            {
                // co lai
                stateTime -= delta;
                if(stateTime <= 0)
                {
                    if(_handler != null)
                    {
                        _handler.onCompleted();
                    }
                    remove();
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // draw the current frame every frame after setting its position

        float newparentAlpha = parentAlpha;
        // The frame alpha becomes the smaller of the actor alpha and parentAlpha, e.g. 0.5 and 1
        // give 0.5.
        if(!(getColor().a > parentAlpha))
        {
            newparentAlpha = getColor().a;
        }
        currentFrame.setAlpha(newparentAlpha);
        if(isDecreaseTime)
        {
            currentFrame.setPosition(getX() + (_targetX - getX()) / deltaDistance * (maxHeight - currentFrame.getHeight()),
                    getY() - maxHeight);
        }
        else
        {
            // The frame hangs below the actor position, with its top edge at the actor's y.
            currentFrame.setPosition(getX(), getY() - currentFrame.getHeight());
        }
        currentFrame.draw(batch);
    }

    public void setInitPosition(float x, float y)
    {
        super.setPosition(x, y);

        float cornerX = _targetX - getX();
        float cornerY = _targetY - getY();
        // deltaDistance is the straight-line distance to the target; act and draw divide by it to
        // get the direction.
        deltaDistance = (float) Math.sqrt(cornerX * cornerX + cornerY * cornerY);
        float cosacb = cornerX / deltaDistance;
        // The angle is the arcsine of the x share of the distance, e.g. a target straight to the
        // right gives 90 degrees and one straight below gives 0.
        float vB = (float) Math.toDegrees(Math.asin(cosacb));

        setRotation(vB);
    }

    @Override
    public void setRotation(float degrees)
    {
        super.setRotation(degrees);

        for (Sprite sprite : frames)
        {
            // Each frame pivots about its top centre, which draw places half a frame width to the
            // right of the actor position.
            sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight());
            sprite.setRotation(degrees);
        }
    }

    @Override
    protected void positionChanged()
    {
        super.positionChanged();
    }
}
