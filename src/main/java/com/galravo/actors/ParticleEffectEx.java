/*
 * Builds a libGDX ParticleEffect from effect text held in a string, not a file, then takes each
 * emitter's images from the given atlas.
 */
package com.galravo.actors;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * A particle effect read from the text of a libGDX particle-effect file, with its images taken
 * from an atlas.
 */
public class ParticleEffectEx extends ParticleEffect {

    public ParticleEffectEx() {
    }

    public ParticleEffectEx(ParticleEffectEx effect) {
        super(effect);
    }

    public void load(String effectData, TextureAtlas atlas) {
        getEmitters().clear();
        BufferedReader reader = new BufferedReader(new StringReader(effectData));
        try {
            // Reads one emitter, then the line that follows it; the loop stops when that read
            // reaches the end of the text. The emitters were cleared first, so a second load
            // replaces them.
            while (true) {
                getEmitters().add(newEmitter(reader));
                if (reader.readLine() == null) break;
            }
        } catch (IOException ex) {
            throw new GdxRuntimeException("Error loading effect", ex);
        }
        loadEmitterImages(atlas);
    }
}
