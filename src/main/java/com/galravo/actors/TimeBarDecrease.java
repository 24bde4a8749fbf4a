/*
 * A scene2d group that draws one bar image cropped to a percentage of the group's full width. The
 * crop shrinks both the image's texture region width and its actor width. setPercent clamps the
 * value to 0..100 and redraws at once, unless a drain started by animationDecrease is running;
 * then it only records the value as the drain's stopping point. The two autoZoomInOut methods
 * pulse only the vertical scale through scene2d actions.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class TimeBarDecrease extends Group {
    /**
     * The group size is set from the region before setPercent runs, because the bar width is
     * computed as a fraction of getWidth().
     */
    public TimeBarDecrease(TextureRegion r, float percent) {
        super();
        _percent = percent;
        timeBar = new ExtImage(new TextureRegion(r));
        addActor(timeBar);
        setSize(r.getRegionWidth(), r.getRegionHeight());
        setPercent(percent);

        setOrigin(Align.center);
    }
    /**
     * Leaves _percent at its field default of 100 and applies no crop, so the bar shows at full
     * width.
     */
    public TimeBarDecrease(TextureRegion r) {
        super();
        timeBar = new ExtImage(new TextureRegion(r));
        addActor(timeBar);
        setSize(r.getRegionWidth(), r.getRegionHeight());
        setOrigin(Align.center);
    }

    public void setPercent(float percent) {
        // 0 ... 100

        if (percent > 100) percent = 100;
        else if (percent < 0) percent = 0;
        _percent = percent;

        if (isAnim) return;

        // Example: 40 percent on a 300-wide group gives scale 0.4 and a 120-unit bar; the region
        // width is rounded to whole pixels, while the actor width may stay fractional.
        float scale = (_percent / 100f);
        float newW = getWidth() * scale;

        timeBar.getBackground().setRegionWidth(MathUtils.round(newW));
        timeBar.setWidth(newW);
    }

    /**
     * The drain redraws from 100 down in 5-point steps every 0.1 s after a 0.2 s delay, and stops
     * at _percent. To a target of 0 it takes 20 ticks.
     */
    public void animationDecrease() {
        isAnim = true;

        _percentAnim = 100;
        _percent = 0;

        final Timer timer = new Timer();
        timer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                _percentAnim -= 5;
                // Snapping to _percent keeps the final frame exact when the target is not a
                // multiple of 5; with a target of 42, the tick that reaches 40 stops the timer and
                // draws 42.
                if (_percentAnim <= _percent) {
                    timer.stop();

                    isAnim = false;
                    _percentAnim = _percent;
                }

                float scale = (_percentAnim / 100f);
                float newW = getWidth() * scale;

                timeBar.getBackground().setRegionWidth(MathUtils.round(newW));
                timeBar.setWidth(newW);
            }
        },0.2f, 0.1f);
    }

    /**
     * Scales Y only, up by 0.2 and back, repeating without end; setScale(1f) after clearActions
     * drops any scale left from an interrupted pulse.
     */
    public void autoZoomInOut() {
        this.clearActions();
        setScale(1f);
        this.addAction(Actions.forever(Actions.sequence(
                Actions.scaleBy(0, .2f, 1.2f, Interpolation.sine),
                Actions.delay(0.05f),
                Actions.scaleBy(0, -.2f, 1.2f, Interpolation.sine))));
    }

    /**
     * Runs i faster and larger Y pulses, then runs completed once as the last step of the
     * sequence.
     */
    public void autoZoomInOut(final int i, final RunnableAction completed) {
        this.clearActions();
        setScale(1f);
        this.addAction(
            Actions.sequence(
                Actions.repeat(i,
                    Actions.sequence(
                        Actions.scaleBy(0, .4f, 0.2f, Interpolation.sine),
                        Actions.delay(0.05f),
                        Actions.scaleBy(0, -.4f, 0.2f, Interpolation.sine))),
                completed
            )
        );
    }

    public void reset(float percent) {
        this.clearActions();
        setPercent(percent);
    }

    private float _percentAnim;
    private float _percent = 100;
    private ExtImage timeBar;
    private boolean isAnim = false;
}
