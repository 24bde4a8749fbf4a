/*
 * Moves an actor to a destination along a jump arc: it rises to a random peak, then falls onto the
 * target, with half the horizontal distance covered in each phase. begin reads the start and sets
 * the timing when the action first runs, and update places the actor from the elapsed time.
 */
package com.galravo.actions;

import com.galravo.utils.Animation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ActionAutoMove extends TemporalAction {
    private float startX, startY;
    private float desX, desY;

    private float upHeight;
    private float upTime;

    public static ActionAutoMove moveTo(float x, float y) {
        ActionAutoMove action = new ActionAutoMove();
        action.desX = x;
        action.desY = y;
        return action;
    }

    @Override
    protected void update(float percent) {
        float x;
        float y;
        // Phases are split by elapsed seconds rather than percent. With upHeight 500, the rise
        // takes 0.5 s and the fall takes the remaining 0.8 s of the fixed 1.3 s.
        if (getTime() <= upTime) {
            x = Animation.easeLinear(getTime(), startX, (desX - startX) / 2, upTime);
            y = Animation.easeOutQuad(getTime(), startY, upHeight, upTime);

        } else {
            x = Animation.easeLinear(getTime() - upTime, startX + (desX - startX) / 2, (desX - startX) / 2, getDuration() - upTime);
            y = Animation.easeInQuad(getTime() - upTime, startY + upHeight, desY - (startY + upHeight), getDuration() - upTime);
        }
        target.setPosition(x, y);
    }

    // Captures the start position and picks a random jump height.
    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();
        upHeight = MathUtils.random(450, 500);
        upTime = upHeight * 0.5f / 500;
        setDuration(1.3f);
    }
}
