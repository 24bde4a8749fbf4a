/*
 * Plays a sprite-frame animation as a scene2d actor: changeImage turns a frame list into a libGDX
 * Animation, act advances the clock and picks the current frame into reg, and draw paints that
 * frame with the actor's transform and colour. changeImage can repeat the frames or alternate them
 * forward and backward, and it resets the clock. A non-looping animation that reaches its end
 * either removes the actor, fading it first if asked and then calling the completion handler, or
 * stays and calls the handler once. setWaitTime delays playback by starting the clock below zero.
 */
package com.galravo.actors;

import com.galravo.entity.IActivityRequestHandler;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class ImageSprite2 extends Actor {

    Array<Sprite> frames;
    private Animation animation;
    float stateTime = 0f;
    private Sprite reg;
    private boolean isRemoveWhenFinish = true;
    private boolean isAdded = false;
    /**
     * Float.MAX_VALUE means no fade; act only fades out when this value is below 1.
     */
    private float _opactity = Float.MAX_VALUE;
    private float _duration;

    private IActivityRequestHandler.ICompleted _handler;
    private float imageX;
    private float imageY;
    private float imageWidth;
    private float imageHeight;
    private int align = Align.center;

    public ImageSprite2(Array<Sprite> sprite, float timeFrame) {
        changeImage(sprite);
        // changeImage has already built the Animation with the previous or a Float.MAX_VALUE frame
        // duration, so the duration is set here, after it.
        this.animation.setFrameDuration(timeFrame);
    }

    public ImageSprite2(Array<Sprite> sprite, float timeFrame, int repeat) {
        changeImage(sprite, repeat);
        this.animation.setFrameDuration(timeFrame);
    }

    public ImageSprite2(Array<Sprite> sprite, float timeFrame, int repeat, boolean pingPong) {
        changeImage(sprite, repeat, pingPong);
        this.animation.setFrameDuration(timeFrame);
    }

    public void opacityWhenFinish(float alpha, float duration) {
        _opactity = alpha;
        _duration = duration;
    }

    public void stopRemoveWhenFinish() {
        isRemoveWhenFinish = false;
    }

    public void setCompletedHandler(IActivityRequestHandler.ICompleted handler) {
        _handler = handler;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        stateTime += delta;

        // While a wait time is pending, no frame is chosen and no finish check runs.
        if (stateTime < 0) return;
        reg = (Sprite) this.animation.getKeyFrame(stateTime);
        // Only NORMAL mode can finish; changeImage gives repeat 0 LOOP mode, which never reaches
        // this branch.
        if (animation.getPlayMode() == Animation.PlayMode.NORMAL && this.animation.isAnimationFinished(stateTime)) {
            if (isRemoveWhenFinish) {
                if (_opactity < 1) {
                    // isAdded keeps the fade sequence from being queued again on every frame while
                    // it is running.
                    if (!isAdded) {
                        isAdded = true;
                        addAction(Actions.sequence(Actions.alpha(_opactity, _duration), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                notifyCompleted();
                                remove();
                            }
                        })));
                    }
                } else {
                    // With no fade set, the handler runs and the actor leaves the stage on the
                    // first frame past the end.
                    notifyCompleted();
                    remove();
                }
            } else {
                // The handler fires once; only changeImage clears isAdded, so reset alone does not
                // let it fire again.
                if (!isAdded) {
                    isAdded = true;
                    notifyCompleted();
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (stateTime < 0) return;

        // Frame sprites can appear several times in the animation, so the actor's size, scale,
        // rotation, position and colour are copied onto the current frame each time it is drawn.
        reg.setSize(getWidth(), getHeight());
        reg.setScale(getScaleX(), getScaleY());
        reg.setRotation(getRotation());
        reg.setPosition(getX(), getY());
        reg.setColor(this.getColor());
        reg.draw(batch);
    }

    @Override
    public void setOrigin(float originX, float originY) {
        super.setOrigin(originX, originY);
        // Each frame is its own Sprite with its own origin, so the origin is copied to all of them
        // to keep rotation and scale pivoting the same on every frame.
        for (Sprite s : frames) {
            s.setOrigin(originX, originY);
        }
    }

    @Override
    public void setOrigin(int alignment) {
        super.setOrigin(alignment);
        // super resolves the alignment against the actor's size, and the resulting point is then
        // copied to every frame.
        for (Sprite s : frames) {
            s.setOrigin(getOriginX(), getOriginY());
        }
    }

    public void setPlayMode(Animation.PlayMode mode) {
        animation.setPlayMode(mode);
    }

    public void setWaitTime(float delay) {
        // For example, a delay of 0.5 sets stateTime to -0.5, so nothing is drawn or chosen until
        // 0.5 seconds of deltas have built up.
        stateTime = -delay;
    }

    public void reset() {
        stateTime = 0f;
    }

    protected void notifyCompleted() {
        if (_handler != null) _handler.onCompleted();
    }

    public void changeImage(Array<Sprite> sprite) {
        changeImage(sprite, 0);
    }

    public void changeImage(Array<Sprite> sprites, int repeat) {
        // An empty array leaves the current frames, animation and size as they were.
        if (sprites.size > 0) {
            isAdded = false;
            this.frames = sprites;
            stateTime = 0f;
            // reg is set here so that draw has a frame before the first act.
            reg = frames.get(0);

            // The frames are added repeat-1 more times: 4 sprites with repeat 3 give 12 frames,
            // while repeat 0 or 1 gives a single pass.
            Array<Sprite> listFrame = new Array<Sprite>(frames);
            for (int i = 1; i < repeat; i++) {
                listFrame.addAll(frames);
            }

            // The previous frame duration carries over to the new animation; on the first call
            // there is none, so Float.MAX_VALUE is used until setFrameDuration is called.
            float time = Float.MAX_VALUE;
            if (animation != null) time = animation.getFrameDuration();
            animation = new Animation(time, listFrame);
            if (repeat == 0)
                this.animation.setPlayMode(Animation.PlayMode.LOOP);
            else
                this.animation.setPlayMode(Animation.PlayMode.NORMAL);
            // The actor takes its size from the first frame.
            this.setSize(reg.getWidth(), reg.getHeight());
        }
    }

    public void changeImage(Array<Sprite> sprites, int repeat, boolean pingPong) {
        if (sprites.size > 0) {
            Array<Sprite> listFrame = new Array<Sprite>(sprites);
            boolean direction = true;

            // Each extra pass flips direction, so with pingPong the passes alternate: sprites A B
            // C with repeat 3 give A B C C B A A B C.
            for (int i = 1; i < repeat; i++) {
                if (direction && pingPong) {
                    for (int j = sprites.size - 1; j >= 0; j--) {
                        listFrame.add(sprites.get(j));
                    }
                } else {
                    listFrame.addAll(sprites);
                }

                direction = !direction;
            }

            // The expanded list is passed with repeat 1, so this overload always plays once in
            // NORMAL mode, even when repeat is 0.
            changeImage(listFrame, 1);
        }
    }

    public void setFrameDuration(float time) {
        // Before any animation exists, this does nothing.
        if (animation != null) animation.setFrameDuration(time);
    }
}
