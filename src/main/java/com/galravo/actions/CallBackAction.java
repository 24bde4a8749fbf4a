/*
 * Wraps an ActionCallBack as a pooled scene2d action that calls it once, on its first act call,
 * and then reports itself finished.
 */
package com.galravo.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Pool;

public class CallBackAction extends Action {
    static final Pool<CallBackAction> pool = new Pool<CallBackAction>(4, 100) {
        @Override
        protected CallBackAction newObject() {
            return createAction();
        }

        protected CallBackAction createAction() {
            CallBackAction action = new CallBackAction();
            // Ties each newly created action to this pool so the framework can free it there after
            // the action is removed.
            action.setPool(this);
            return action;
        }
    };

    private ActionCallBack callBack;

    public static CallBackAction $(ActionCallBack callback) {
        CallBackAction action = pool.obtain();
        action.callBack = callback;
        return action;
    }

    @Override
    public boolean act(float delta) {
        callBack.onCallBack();
        return true;
    }
}
