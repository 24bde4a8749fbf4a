/*
 * Drops an actor onto a destination after a small random hop. It rises easing out, covering a
 * quarter of the horizontal distance, then falls easing in over the remaining three quarters.
 * begin fixes the timing when the action first runs.
 */
package com.galravo.actions;

import com.galravo.utils.Animation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ActionFall extends TemporalAction {
    private float startX, startY;
    private float desX, desY;
    private float upHeight;
    private float upTime;

    public static ActionFall moveTo(float desX, float desY) {
        ActionFall action = new ActionFall();
        action.desX = desX;
        action.desY = desY;
        return action;
    }

    @Override
    protected void update(float percent) {
        float x;
        float y;
        if (getTime() <= upTime) {
            x = Animation.easeLinear(getTime(), startX, (desX - startX) / 4, upTime);
            y = Animation.easeOutQuad(getTime(), startY, upHeight, upTime);

        } else {
            x = Animation.easeLinear(getTime() - upTime, startX + (desX - startX) / 4, (desX - startX) * 3 / 4, getDuration() - upTime);
            y = Animation.easeInQuad(getTime() - upTime, startY + upHeight, desY - (startY + upHeight), getDuration() - upTime);
        }
        target.setPosition(x, y);
    }

    // Captures the start position and derives the rise and fall timing.
    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();
        upHeight = MathUtils.random(30, 100);
        upTime = upHeight * 0.2f / 60;
        // Fall time is the peak-to-destination distance at 620 units per second. For example,
        // startY 500 with a hop of 60 (0.2 s up) and desY 0 gives a 560-unit fall of about 0.9 s,
        // about 1.1 s in all.
        float downDistance = desY - (startY + upHeight);
        float downTime = Math.abs(1 * downDistance / 620);
        setDuration(downTime + upTime);
    }
}
