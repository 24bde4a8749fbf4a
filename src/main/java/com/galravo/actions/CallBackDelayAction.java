/*
 * Calls a callback repeatedly at a fixed interval, either a given number of times or endlessly, as
 * a pooled scene2d action driven by frame deltas.
 */
package com.galravo.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

public class CallBackDelayAction extends Action {
    static final Pool<CallBackDelayAction> pool = new Pool<CallBackDelayAction>(4, 100) {
        @Override
        protected CallBackDelayAction newObject() {
            return createAction();
        }

        protected CallBackDelayAction createAction() {
            CallBackDelayAction action = new CallBackDelayAction();
            action.setPool(this);
            return action;
        }
    };

    private float duration, taken;
    private int count;
    private int current;
    private ActionCallBack callBack;

    public static CallBackDelayAction $(int count, float duration, ActionCallBack callBack) {
        CallBackDelayAction callBackDelayAction = pool.obtain();
        callBackDelayAction.duration = duration;
        callBackDelayAction.callBack = callBack;
        callBackDelayAction.count = count;
        callBackDelayAction.current = count;
        return callBackDelayAction;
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
        // Elapsed time is cleared rather than reduced, so any overshoot past an interval is
        // dropped. With count 3 and duration 1, callbacks fire after each of the first three
        // intervals and the action finishes on the fourth. Count 0 finishes after one interval
        // without a call, and a negative count never finishes.
        if (taken > duration) {
            if (count >= 0 && current <= 0) {
                finished = true;
            } else {
                if (current > 0) current--;
                callBack.onCallBack();
            }
            taken = 0;

        }
        return finished;

    }
}
