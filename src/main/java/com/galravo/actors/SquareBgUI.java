/*
 * Shows one image held at 66×66 in a group, and setImage swaps the region while keeping that size.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;

public class SquareBgUI extends Group {
    private SimpleImage bg;

    public SquareBgUI(TextureRegion bgRegion) {
        super();

        bg = new SimpleImage(bgRegion);
        addActor(bg);
        // Resizing after construction overrides the region's own size.
        bg.setSize(66, 66);
    }

    public void setImage(TextureRegion bgRegion) {
        bg.setImage(bgRegion);
        // The one-argument setImage does not resize, so the 66×66 size is reapplied.
        bg.setSize(66, 66);
    }


    public TextureRegion getImage() {
        return bg.getImage();
    }

    public void createParticleX2() {
    }
}
