/*
 * Moves an actor round a circle. begin takes the angle of the actor's current x, y about the
 * centre, and each update adds percent × turns full turns to that angle, negated when clockwise,
 * and places the actor on radius, not on its starting distance.
 */
package com.galravo.actions;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Moves the target round a circle about a centre, starting from the angle where it stands.
 */
public class ActionMoveCircle extends TemporalAction {
    private float centerX, centerY;
    private float radius;
    private int turns;
    private boolean clockwise;
    private float startAngle;

    public static ActionMoveCircle actionCircle(float centerX, float centerY, float radius, int turns, boolean clockwise, float duration) {
        ActionMoveCircle action = new ActionMoveCircle();
        action.centerX = centerX;
        action.centerY = centerY;
        action.radius = radius;
        action.turns = turns;
        action.clockwise = clockwise;
        action.setDuration(duration);
        return action;
    }

    @Override
    protected void begin() {
        startAngle = MathUtils.atan2(target.getY() - centerY, target.getX() - centerX);
    }

    @Override
    protected void update(float percent) {
        // Example: with turns 2, counter-clockwise and percent 0.25, the angle gains 0.25 × 2 × 2π
        // = π, half a turn past the start.
        float angle = startAngle + (clockwise ? -1 : 1) * percent * turns * MathUtils.PI2;
        target.setPosition(centerX + radius * MathUtils.cos(angle), centerY + radius * MathUtils.sin(angle));
    }
}
