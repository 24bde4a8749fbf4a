/*
 * Wraps a ParticleEffectEx in an actor. act updates the effect with each delta and removes the
 * actor from its stage once the effect reports complete, and draw renders it.
 */
package com.galravo.actors;

import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ParticleEffectActor extends Actor {

    ParticleEffectEx effect;

    public ParticleEffectActor(String particleFile, TextureAtlas atlas) {
        effect = new ParticleEffectEx();
        // The effect is loaded from the file's text, with its images looked up in the given atlas.
        effect.load(Utils.readFile(particleFile), atlas);
    }

    public ParticleEffectActor(ParticleEffectEx effect) {
        this.effect = new ParticleEffectEx(effect);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        effect.update(delta);

        if (effect.isComplete()) remove();
    }

    @Override
    public void setPosition(float x, float y) {
        effect.setPosition(x, y);
    }

    public ParticleEffectEx getEffect() {
        return effect;
    }

    public void start() {
        effect.start();
    }
}
