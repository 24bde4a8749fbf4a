/*
 * A button that switches the game's sound on and off. Each constructor starts with the image that
 * matches the current sound state. Every press flips the state through SoundManager and then shows
 * the matching on or off image.
 */
package com.galravo.actors;

import com.galravo.managers.SoundManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class SoundButton extends ExtButton {
    /**
     * These regions keep the on and off images so each press can swap between them.
     */
    private TextureRegion _bgOn, _bgOff;

    public SoundButton() {
        super(SoundManager.getInstance().getSoundState() ? Assets.atAll.findRegion("btn_sound"):
                Assets.atAll.findRegion("btn_sound_off"));
        _bgOn = Assets.atAll.findRegion("btn_sound");
        _bgOff = Assets.atAll.findRegion("btn_sound_off");

        addClickListener();
    }

    public SoundButton(float w,float h){
        super(SoundManager.getInstance().getSoundState() ? Assets.atAll.findRegion("btn_sound"):
                Assets.atAll.findRegion("btn_sound_off"),w,h);
        _bgOn = Assets.atAll.findRegion("btn_sound");
        _bgOff = Assets.atAll.findRegion("btn_sound_off");
        addClickListener();
    }

    public SoundButton(TextureRegion bgOn, TextureRegion bgOff) {
        super(SoundManager.getInstance().getSoundState() ? bgOn : bgOff);
        _bgOn = bgOn;
        _bgOff = bgOff;

        addClickListener();
    }

    private void addClickListener() {
        addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                SoundManager.getInstance().changeSoundState();
                // The state is read after the toggle, so the image always shows the new state.
                setBackground(SoundManager.getInstance().getSoundState() ? _bgOn: _bgOff);
            }
        }));
    }
}
