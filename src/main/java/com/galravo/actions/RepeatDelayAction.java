/*
 * Steps a wrapped action once per interval, either a set number of times or endlessly, as a pooled
 * scene2d action. The wrapped action shares this action's actor.
 */
package com.galravo.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;

public class RepeatDelayAction extends Action {
    static final Pool<RepeatDelayAction> pool = new Pool<RepeatDelayAction>(4, 100) {
        @Override
        protected RepeatDelayAction newObject() {
            return createAction();
        }

        protected RepeatDelayAction createAction() {
            RepeatDelayAction action = new RepeatDelayAction();
            action.setPool(this);
            return action;
        }
    };

    private float duration, taken;
    private int count;
    private int current;
    private Action action;

    public static RepeatDelayAction $(int count, float duration, Action action) {
        RepeatDelayAction newAction = pool.obtain();
        newAction.duration = duration;
        newAction.action = action;
        newAction.count = count;
        newAction.current = count;
        return newAction;
    }

    @Override
    public void setActor(Actor actor) {
        // Forwarding to the wrapped action first keeps it acting on the same actor, including when
        // the actor is cleared.
        action.setActor(actor);
        super.setActor(actor);
    }

    @Override
    public void reset() {
        super.reset();
        taken = 0;
    }

    @Override
    public boolean act(float delta) {
        taken += delta;

        boolean finished = false;
        if (taken > duration) {
            if (count >= 0 && current <= 0) {
                finished = true;
            } else {
                if (current > 0) current--;
                // The wrapped action receives only this frame's delta, not the whole interval, and
                // its finished result is ignored. With count 2 and duration 0.5 it is stepped
                // twice and this action ends at the third interval; a negative count never ends.
                action.act(delta);
            }
            taken = 0;

        }
        return finished;

    }
}
