/*
 * Flies an actor from its current position to a destination along a Catmull-Rom curve that first
 * swings down and sideways. Travel time is proportional to the straight-line distance. begin
 * builds the path once from the actor's position, and update samples it by progress.
 */
package com.galravo.actions;

import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class ActionCollect extends TemporalAction {
    private float startX, startY;
    private float desX, desY;
    CatmullRomSpline<Vector2> spline;
    Vector2 position;

    public static ActionCollect moveTo(float desX, float desY) {
        ActionCollect action = new ActionCollect();
        action.desX = desX;
        action.desY = desY;
        return action;
    }

    @Override
    protected void update(float percent) {
        position = new Vector2();
        spline.valueAt(position, percent);
        target.setPosition(position.x, position.y);
    }

    // Builds the spline path and scales the duration by the travelled distance.
    @Override
    protected void begin() {
        startX = target.getX();
        startY = target.getY();
        float baseY = startY;
        float baseX = startX;
        // The repeated end points pin the curve to the start and the destination. The middle
        // points add a fixed swing through offsets (+66,-66) and (-99,-66) from the start.
        Vector2[] points = {new Vector2(startX, startY), new Vector2(baseX, baseY), new Vector2(baseX + 66, baseY - 66), new Vector2(baseX - 99, baseY - 66), new Vector2(baseX + (desX - baseX) * 2 / 3, baseY + (desY - baseY) * 2 / 3), new Vector2(desX, desY), new Vector2(desX, desY)};
        spline = new CatmullRomSpline<Vector2>(points, false);
        // Allows 0.3 s per 100 units, so a 500-unit trip lasts 1.5 s.
        setDuration((float) Math.sqrt((desY - startY) * (desY - startY) + (desX - startX) * (desX - startX)) * 0.3f / 100);
    }
}
