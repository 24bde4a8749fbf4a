/*
 * Moves an actor from its current position to a destination along a Catmull-Rom curve, over a
 * fixed 0.6 s. The curve is bent by an offset the caller passes to moveTo. begin builds the curve
 * from the actor's position, and update samples it by progress.
 */
package com.galravo.actions;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ActionBreak extends TemporalAction {
    private float startX, startY;
    private float desX, desY;
    private float deltaX, deltaY;
    CatmullRomSpline<Vector2> spline;
    Vector2 position;

    public static ActionBreak moveTo(float desX, float desY, float deltaX, float deltaY) {
        ActionBreak action = new ActionBreak();
        action.desX = desX;
        action.desY = desY;
        action.deltaX = deltaX;
        action.deltaY = deltaY;
        return action;
    }

    @Override
    protected void update(float percent) {
        position = new Vector2();
        spline.valueAt(position, percent);
        target.setPosition(position.x, position.y);
    }

    // Builds the spline path from the current position to the destination.
    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();
        float baseY = startY;
        float baseX = startX;
        // Start and destination appear twice because a spline's outer points only shape the curve.
        // For example, start (0,0), destination (300,0) and offset (0,100) give
        // (0,0),(0,0),(0,100),(200,0),(300,0),(300,0).
        Vector2[] points = {new Vector2(startX, startY), new Vector2(baseX, baseY), new Vector2(baseX + deltaX, baseY + deltaY), new Vector2(baseX + (desX - baseX) * 2 / 3, baseY + (desY - baseY) * 2 / 3), new Vector2(desX, desY), new Vector2(desX, desY)};
        spline = new CatmullRomSpline<Vector2>(points, false);
        setDuration(0.6f);
    }
}
