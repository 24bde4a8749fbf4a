/*
 * Chains a horizontal and then a vertical thunder strike from the target, each preceded by a
 * growing icon and a thunder sound. The first icon appears after 0.1 s, grows over 0.2 s, then
 * gives way to ThunderHEffect3. That strike's completion adds a second icon, whose end starts
 * ThunderVEffect3. Only that last strike's completion removes the group and calls the caller's
 * callback. Both strikes get the same effect callback.
 */
package com.galravo.effects;

import com.galravo.actors.ExtImage;
import com.galravo.entity.Coord;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Square;
import com.galravo.managers.SoundManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class ThunderBoomEffect extends Group {
    public ThunderBoomEffect(final Coord target, final Square.Type type, final int cols, final int rows, IActivityRequestHandler.IEffect callbackS, final IActivityRequestHandler.ICompleted completed) {
        super();
        float x = (target.x + 0.5f) * 66f;
        // x is half a cell right of the target column's left edge and y half a cell below its
        // row's bottom edge, with row 0 at the top: target (2, 1) on 9 rows gives (165, 429).
        float y = (rows - 1 - target.y - 0.5f) * 66f;
        // The region name joins the type's string form with 2; the second icon uses 3.
        final ExtImage icon = new ExtImage(Assets.atIcon.findRegion(type + "2"), 66f, 66f);
        icon.setPosition(x, y);
        // Stays fully transparent until the 0.1 s delay ends.
        icon.setColor(1, 1, 1 ,0);

        final IActivityRequestHandler.IEffect callback = callbackS;

        // horizontal strike first, then the vertical one, then finish
        icon.addAction(Actions.sequence(Actions.delay(0.1f), Actions.alpha(1f), Actions.scaleBy(1.2f, 1.2f, 0.2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        icon.remove();
                        SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
                        ThunderHEffect3 effect = new ThunderHEffect3(target, type, cols, rows, callback, new IActivityRequestHandler.ICompleted() {
                            @Override
                            public void onCompleted() {
                                // This second icon is not faded in, so it appears at full alpha at
                                // the same spot.
                                final ExtImage icon = new ExtImage(Assets.atIcon.findRegion(type + "3"), 66f, 66f);
                                icon.setPosition(x, y);
                                icon.addAction(Actions.sequence(Actions.scaleBy(1.2f, 1.2f, 0.2f),
                                        Actions.run(new Runnable() {
                                            @Override
                                            public void run() {
                                                icon.remove();
                                                SoundManager.getInstance().playEffect(SoundManager.SoundType.Thunder);
                                                addActor(new ThunderVEffect3(target, type, rows, callback, new IActivityRequestHandler.ICompleted() {
                                                    @Override
                                                    public void onCompleted() {
                                                        ThunderBoomEffect.this.remove();
                                                        if (completed != null) completed.onCompleted();
                                                    }
                                                }));
                                            }
                                        })
                                ));
                                addActor(icon);
                            }
                        });
                        addActor(effect);
                    }
                })
        ));
        addActor(icon);
    }
}
