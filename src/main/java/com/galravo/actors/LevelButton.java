/*
 * Shows one level in a level picker as a group. A locked level gets only an inactive icon and
 * ignores touch. An unlocked level gets an active icon, its number below it, and three stars above
 * it, of which the first count are lit. addCaptureListener stores a runnable that clicking runs
 * partway through a scale-and-fade animation on the icon, after a sound plays.
 */
package com.galravo.actors;

import com.galravo.managers.FontManager;
import com.galravo.managers.SoundManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;

public class LevelButton extends Group {
    private Runnable runnableClick;
    private ExtImage imgIcon;
    private SoundManager.SoundType _soundType = SoundManager.SoundType.Select;

    public LevelButton(int level, int count, boolean isUnlocked) {
        // A locked level has no label or stars and cannot be touched, so it never reaches
        // clicking.
        if (!isUnlocked) {
            setTouchable(Touchable.disabled);
            imgIcon = new ExtImage(Assets.atAll.findRegion("icon_level_inactive"));

            setSize(imgIcon.getWidth(), imgIcon.getHeight());

            addActor(imgIcon);
        } else {
            setTouchable(Touchable.enabled);
            imgIcon = new ExtImage(Assets.atAll.findRegion("icon_level_active"));
            setSize(imgIcon.getWidth(), imgIcon.getHeight());
            addActor(imgIcon);

            ExtLabel levelLabel = new ExtLabel(level + "", FontManager.getInstance().getFont("level"));
            levelLabel.setAlignment(Align.center);
            // The label sits 24 units below the bottom of the icon, at its horizontal centre.
            levelLabel.setPosition(getWidth() / 2, -24);
            addActor(levelLabel);

            SimpleImage star1;
            SimpleImage star2;
            SimpleImage star3;


            // count picks how many stars are lit: 2 lights star1 and star2, 0 or less lights none,
            // and anything above 3 acts as 3.
            if (count >= 1) {
                star1 = new SimpleImage(Assets.atAll.findRegion("level_star_active"));
            } else {
                star1 = new SimpleImage(Assets.atAll.findRegion("level_star_inactive"));
            }

            star1.setOrigin(star1.getWidth() / 2, star1.getHeight() / 2);
            star1.setRotation(45);
            // star1's right edge ends half a star width left of centre, leaving a gap for star2:
            // with an icon 100 wide and stars 20 wide, star1 spans 20 to 40, star2 40 to 60 and
            // star3 60 to 80.
            star1.setPosition(getWidth() / 2 - star1.getWidth() * 3 / 2, getHeight() - 6);
            addActor(star1);


            if (count >= 2) {
                star2 = new SimpleImage(Assets.atAll.findRegion("level_star_active"));
            } else {
                star2 = new SimpleImage(Assets.atAll.findRegion("level_star_inactive"));
            }

            // The middle star sits on the top edge and is not rotated; the outer two sit 6 lower
            // and are tilted outward by 45 degrees about their own centres.
            star2.setPosition((getWidth() - star2.getWidth()) / 2, getHeight());
            addActor(star2);

            if (count >= 3) {
                star3 = new SimpleImage(Assets.atAll.findRegion("level_star_active"));
            } else {
                star3 = new SimpleImage(Assets.atAll.findRegion("level_star_inactive"));
            }

            star3.setOrigin(star3.getWidth() / 2, star3.getHeight() / 2);
            star3.setRotation(-45);
            star3.setPosition(getWidth() / 2 + star3.getWidth() / 2, getHeight() - 6);
            addActor(star3);
        }

        // The group size is set from the icon on both branches, so later layout uses the icon's
        // bounds.
        setSize(imgIcon.getWidth(), imgIcon.getHeight());
    }

    public void addCaptureListener(final RunnableAction action) {
        // Only the runnable is kept; clicking wraps it in a new RunnableAction for each click.
        runnableClick = action.getRunnable();
        addCaptureListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch, so this listener then receives touchUp.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // No check is made on where the pointer is released; only a stopped event
                // suppresses the click.
                if (!event.isStopped())
                    clicking(action);
            }

        });
    }

    public void setSoundType(SoundManager.SoundType type) {
        _soundType = type;
    }

    private void clicking(final RunnableAction action) {
        SoundManager.getInstance().playEffect(_soundType);

        // Clearing actions first lets a second click restart the animation instead of stacking it
        // on the first.
        imgIcon.clearActions();
        RunnableAction run = Actions.run(runnableClick);

        // scaleBy adds to the current scale, so from scale 1 the icon grows to 8 while fading to
        // 0.2 over 0.4 seconds; the runnable then runs, and after 1 second the icon snaps back to
        // scale 1 and full alpha.
        imgIcon.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleBy(7, 7, .4f),
                        Actions.alpha(.2f, .4f)),
                run, Actions.delay(1), Actions.scaleTo(1, 1), Actions.alpha(1)));
    }
}
