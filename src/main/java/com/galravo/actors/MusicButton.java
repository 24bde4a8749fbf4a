/*
 * Toggles music on and off as a button. The first background matches SoundManager's current music
 * state. Each click flips that state, swaps to the matching on or off region, and restarts or
 * stops music: the Play track in a GameStage and the Menu track elsewhere, driven by the new
 * state.
 */
package com.galravo.actors;

import com.galravo.managers.SoundManager;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class MusicButton extends ExtButton {
    private TextureRegion _bgOn, _bgOff;

    public MusicButton() {
        // The region must be known before super runs, so a static helper reads the music state,
        // since the fields are still unset.
        super(currentRegion());
        _bgOn = Assets.atAll.findRegion("btn_music");
        _bgOff = Assets.atAll.findRegion("btn_music_off");
        addClickListener();
    }

    public MusicButton(float w, float h) {
        super(currentRegion(), w, h);
        _bgOn = Assets.atAll.findRegion("btn_music");
        _bgOff = Assets.atAll.findRegion("btn_music_off");
        addClickListener();
    }

    public MusicButton(TextureRegion bgOn, TextureRegion bgOff) {
        // Caller-supplied regions are chosen by the same rule: bgOn when music is on.
        super(SoundManager.getInstance().getMusicState() ? bgOn : bgOff);
        _bgOn = bgOn;
        _bgOff = bgOff;
        addClickListener();
    }

    private static TextureRegion currentRegion() {
        if (SoundManager.getInstance().getMusicState()) {
            return Assets.atAll.findRegion("btn_music");
        } else {
            return Assets.atAll.findRegion("btn_music_off");
        }
    }

    private void addClickListener() {
        addCaptureListener(Actions.run(new Runnable() {

            @Override
            public void run() {
                SoundManager.getInstance().changeMusicState();
                // The state is read again after the toggle, so the background shows the new state.
                setBackground(SoundManager.getInstance().getMusicState() ? _bgOn : _bgOff);

                // The track depends on which stage holds the button; getMusicState is passed so
                // the chosen track plays or stops to match.
                if (getStage() instanceof GameStage) {
                    SoundManager.getInstance().playMusic(SoundManager.MusicType.Play, SoundManager.getInstance().getMusicState());
                } else {
                    SoundManager.getInstance().playMusic(SoundManager.MusicType.Menu, SoundManager.getInstance().getMusicState());
                }
            }

        }));
    }
}
