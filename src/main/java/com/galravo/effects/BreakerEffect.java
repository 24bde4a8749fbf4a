/*
 * Scatters one image per atlas region with ActionBreak, fades each to transparent over 0.1 s and
 * drops it, then removes the whole group once every image is gone.
 */
package com.galravo.effects;

import com.galravo.actions.ActionBreak;
import com.galravo.actors.ExtImage;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;

public class BreakerEffect extends Group{
    public BreakerEffect(Array<TextureAtlas.AtlasRegion> textures) {

        for (int i = 0; i < textures.size; i++) {

            ExtImage image = new ExtImage(textures.get(i));
            image.setOrigin(image.getWidth() / 2f, image.getHeight() / 2f);
            addActor(image);
            // Regions 0 to 3 get radii (-1.3, 1.3), (1.3, 1.3), (1.0, 1.0) and (-1.0, 1.0); any
            // later region repeats (1.0, 1.0).
            float radiusX = 1.3f;
            float radiusY = 1.0f;
            if (i < 2) radiusY =1.3f;
            else radiusX = 1.0f;
            if (i == 0 || i == 3) radiusX = -radiusX;

            image.addAction(Actions.sequence(
                ActionBreak.moveTo(3 * radiusX * 66f, -480, radiusX * 66f, radiusY * 66f),
                Actions.alpha(0, .1f),
                Actions.removeActor()
            ));
        }

    }

    public void act(float delta) {
        super.act(delta);
        // With no regions the group never has children, so it leaves on its first act.
        if (!hasChildren())remove();
    }
}
