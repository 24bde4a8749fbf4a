/*
 * Shows a daily reward wheel over a blurred backdrop. initReward builds the wheel, a centre button
 * with a hand pointer, a title dialog and an arrow, and it needs the group to be on a stage
 * already, since every centred position reads getStage()'s width. Tapping the centre button hands
 * control to randomLucky. It draws a prize, credits it to the preferences at once, and spins the
 * wheel so it stops on that prize's wedge. When the spin ends, a rotating light, the result from
 * addResult and a play button appear. The play button removes this actor, which also unloads
 * lucky.pak, and then shows the main screen.
 */
package com.galravo.actors;

import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;

public class RewardActor extends Group {
    /**
     * bonusImage is the wheel that randomLucky rotates, and addResult centres its label and icon
     * on it.
     */
    Image bonusImage, arrowImage;
    /**
     * rewardType is set by randomLucky and read by addResult. It doubles as the preference key:
     * "Boom", "Hammer", "ThunderV", "ThunderH" or "Coin".
     */
    String rewardType;
    /**
     * rewardAmount is the count added to that key. It is 1 for boosters and 1 to 4 for coins.
     */
    int rewardAmount;
    /**
     * Taken from the asset manager's "lucky.pak" and released again in remove().
     */
    TextureAtlas luckyAtlas;
    ExtButton centerButton;
    /**
     * Holds the outer circle's y. The play button is hung just below this line.
     */
    float buttonBaseY = 0;
    public void initReward(){
        SimpleImage bg = new SimpleImage(Assets.atAll.findRegion("blur"));
        bg.setPosition(0, 0);
        bg.setSize(760, 1150);
        addActor(bg);

        // lucky.pak has to be loaded in GalraVoGame.assets before this runs.
        luckyAtlas = GalraVoGame.assets.get("lucky.pak", TextureAtlas.class);
        SoundManager.getInstance().playMusic(SoundManager.MusicType.Menu, true);

        Image outerCircle = new Image(luckyAtlas.findRegion("on_circle"));
        // The ring is 30 px larger than its region on each axis and centred horizontally.
        outerCircle.setSize(outerCircle.getWidth() + 30, outerCircle.getHeight() + 30);
        outerCircle.setPosition((getStage().getWidth() - outerCircle.getWidth()) / 2, 318);

        outerCircle.setOrigin(outerCircle.getWidth() / 2, outerCircle.getHeight() / 2);
        addActor(outerCircle);

        bonusImage = new Image(luckyAtlas.findRegion("bonus"));
        bonusImage.setSize(bonusImage.getWidth() + 30, bonusImage.getHeight() + 30);
        bonusImage.setPosition((getStage().getWidth() - bonusImage.getWidth()) / 2, 350);

        // The centre origin makes randomLucky's rotation turn the wheel around its middle rather
        // than its corner.
        bonusImage.setOrigin(bonusImage.getWidth() / 2, bonusImage.getHeight() / 2);
        addActor(bonusImage);

        centerButton = new ExtButton(luckyAtlas.findRegion("center_circle"));
        centerButton.setScale(1f);
        // The button is centred horizontally over the wheel and set at a fixed height.
        centerButton.setPosition(bonusImage.getX() + (bonusImage.getWidth() - centerButton.getWidth()) / 2, 503);
        addActor(centerButton);

        final SimpleImage dialog_md = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
        dialog_md.setPosition((getStage().getWidth() - dialog_md.getWidth()) / 2,860);
        addActor(dialog_md);

        ExtLabel lbDialog = new ExtLabel(LanguagesManager.getInstance().getString("daily_reward"), FontManager.getInstance().getFont("dialog_title"));
        lbDialog.setWidth(dialog_md.getWidth() * 0.72f);
        // The title takes 72% of the banner's width, is centred on it, and sits 8 px above its
        // exact middle.
        lbDialog.setPosition(dialog_md.getX() + (dialog_md.getWidth() - lbDialog.getWidth()) / 2,
                dialog_md.getY() + (dialog_md.getHeight() - lbDialog.getHeight()) / 2 + 8);
        lbDialog.setAlignment(Align.center);
        lbDialog.autoFontScale();
        addActor(lbDialog);
        final ExtButton btnHand = new ExtButton(luckyAtlas.findRegion("hand"));
        btnHand.setSize(btnHand.getWidth() * 0.5f , btnHand.getHeight() * 0.5f);
        // The hand's left edge sits 5 px left of the button's centre, and its top edge sits 63 px
        // below that centre.
        btnHand.setPosition(centerButton.getX() + centerButton.getWidth() / 2 - 5, centerButton.getY() + centerButton.getHeight() / 2 - btnHand.getHeight() - 63);
        // Taps pass through the hand, so it cannot block presses on the centre button under it.
        btnHand.setTouchable(Touchable.disabled);
        addActor(btnHand);
        btnHand.autoZoom();

        arrowImage = new Image(luckyAtlas.findRegion("arrow"));
        arrowImage.setScale(1f);
        arrowImage.setPosition((getStage().getWidth() - arrowImage.getWidth()) / 2, 750);
        addActor(arrowImage);
        buttonBaseY = outerCircle.getY();
        // The button is removed before the spin starts, so the wheel can only be spun once.
        centerButton.addCaptureListener(Actions.run(new Runnable() {
            @Override
            public void run() {
                btnHand.remove();
                centerButton.remove();
                bonusImage.setRotation(0);
                randomLucky();
                SoundManager.getInstance().playEffect(SoundManager.SoundType.DailyReward);
            }
        }));
    }

    private void randomLucky(){
        bonusImage.setRotation(0);
        String entries[]={"Boom","4","Hammer","3","ThunderV","2","ThunderH","1","2","2","3","4","4","3"};
        // MathUtils.random(int, int) includes both ends, so every one of the 14 entries can be
        // drawn.
        int pos=MathUtils.random(0,entries.length-1);
        // The entries list gives "2", "3" and "4" three slots each out of 14, while the other four
        // wedges get one slot each. Each of those four therefore has a chance of 1 in 14.
        String wedges[]={"Boom","4","Hammer","3","ThunderV","2","ThunderH","1"};
        // Maps the drawn entry to its wedge index. Every entry is also in wedges, so pos always
        // ends in 0..7.
        for(int i=0;i<wedges.length;i++) if(wedges[i].equals(entries[pos])){pos=i;break;}
        int turns=MathUtils.random(4,8);
        float intervalAngle=360f/wedges.length;
        // Each wedge is 45°, and the stop lands at least 5° inside the wedge edges. Example:
        // Hammer is pos 2, which gives stopAngle between 95 and 130.
        float stopAngle=pos*intervalAngle+MathUtils.random(5,intervalAngle-5);
        // The 4 to 8 whole turns lengthen the spin. Since the wheel starts at rotation 0, they do
        // not change the final angle of -stopAngle.
        float total=turns*360;
        rewardType = wedges[pos];
        rewardAmount = 1;
        // A coin wedge becomes an amount under the "Coin" key. For example, "3" gives rewardAmount
        // 3 and rewardType "Coin".
        if (rewardType.equals("1") || rewardType.equals("2") || rewardType.equals("3") || rewardType.equals("4")){
            rewardAmount = Integer.parseInt(rewardType);
            rewardType = "Coin";
        }
        // The reward is saved and flushed before the animation, so it is kept even if the spin
        // never finishes.
        int value = GalraVoGame.prefs.getInteger(rewardType, 0);
        value += rewardAmount;
        GalraVoGame.prefs.putInteger(rewardType, value);
        GalraVoGame.prefs.flush();
        // A negative rotateBy turns the wheel clockwise, and circleOut slows it towards the end.
        // Example: turns 5 and stopAngle 110 give rotateBy(-1910) over 3 s.
        bonusImage.addAction(Actions.sequence(
                Actions.rotateBy(-total-stopAngle,3f, Interpolation.circleOut),
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.getInstance().playEffect(SoundManager.SoundType.GetCoin);
                        // A 636×631 glow is centred on the wheel and spins 10° every 0.15 s. It
                        // ignores touches.
                        SimpleImage light = new SimpleImage(luckyAtlas.findRegion("light"));
                        light.setSize(636, 631);
                        light.setOrigin(light.getWidth() / 2, light.getHeight() / 2);
                        light.setTouchable(Touchable.disabled);
                        light.setPosition(bonusImage.getX() + (bonusImage.getWidth() - light.getWidth()) / 2, bonusImage.getY() + (bonusImage.getHeight() - light.getHeight()) / 2);
                        addActor(light);
                        light.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-10, 0.15f)));
                        addResult();
                        ExtButton btnPlay = new ExtButton(Assets.atDialog.findRegion("btn_play"));
                        // The play button is centred horizontally, with its top edge on the outer
                        // circle's bottom edge.
                        btnPlay.setPosition((getStage().getWidth() - btnPlay.getWidth()) / 2, buttonBaseY - btnPlay.getHeight());
                        addActor(btnPlay);
                        btnPlay.autoZoom();
                        btnPlay.addCaptureListener(Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // remove() unloads lucky.pak before this actor is detached and the
                                // main screen is shown.
                                remove();
                                ScreenManager.getInstance().show(ScreenManager.Screens.MAIN);
                            }
                        }));
                    }
                })
        ));
    }
    /**
     * Builds the result display from rewardType and rewardAmount, so randomLucky must have set
     * them first.
     */
    private void addResult(){
        String ef = "coin";
        String rs;
        // The wheel's centre, which places the amount label and the icon.
        float centerY = bonusImage.getY() + bonusImage.getHeight() / 2;
        float centerX = bonusImage.getX() + bonusImage.getWidth() / 2;
        //Add text explaining the reward
        ExtLabel lbDialogEx = new ExtLabel("+" + rewardAmount, FontManager.getInstance().getFont("fb_username"));
        lbDialogEx.setFontScale(1.2f);
        lbDialogEx.setWidth(bonusImage.getWidth());
        // The "+amount" label sits 45 px above the wheel's centre.
        lbDialogEx.setY(centerY + 45);
        lbDialogEx.autoPostition(bonusImage, lbDialogEx.getY());
        lbDialogEx.setWrap(true);
        addActor(lbDialogEx);
        //icon and title
        if (rewardType.equals("Boom"))
        {
            ef = "bomb";
            rs = LanguagesManager.getInstance().getString("bomb");
        }
        else if (rewardType.equals("ThunderV"))
        {
            ef = "thunder_v";
            rs = LanguagesManager.getInstance().getString("thunderv");
        }
        else if (rewardType.equals("ThunderH"))
        {
            ef = "thunder_h";
            rs = LanguagesManager.getInstance().getString("thunderh");
        }
        else if (rewardType.equals("Hammer"))
        {
            ef = "hammer";
            rs = LanguagesManager.getInstance().getString("hammer");
        }
        else
            rs = rewardAmount > 1 ? LanguagesManager.getInstance().getString("coins") : LanguagesManager.getInstance().getString("coin");
        ExtImage imgEf = new ExtImage(Assets.atDialog.findRegion(ef));
        // Boosters come from the dialog atlas, but the coin icon comes from the icon atlas.
        if (ef.equals("coin"))
        {
            imgEf = new ExtImage(Assets.atIcon.findRegion(ef));
        }
        imgEf.setOrigin(imgEf.getWidth() / 2, imgEf.getHeight() / 2);
        imgEf.setScale(1f);
        imgEf.setX(centerX - imgEf.getWidth() / 2);
        imgEf.setY(centerY - imgEf.getHeight() / 2);
        addActor(imgEf);
        // The icon pulses forever, growing by 0.1 scale and back, with a 0.6 s cycle.
        imgEf.addAction(Actions.forever(Actions.sequence(
                Actions.scaleBy(0.1f, 0.1f, 0.3f), Actions.scaleBy(-0.1f, -0.1f, 0.3f))));
        ExtLabel lbRewardTitle = new ExtLabel(rs, FontManager.getInstance().getFont("fb_username"));
        lbRewardTitle.setFontScale(1f);
        lbRewardTitle.setWidth(bonusImage.getWidth());
        // The reward name is placed 5 px below the icon's bottom edge.
        lbRewardTitle.setY(imgEf.getY() - lbRewardTitle.getHeight() - 5);
        lbRewardTitle.autoPostition(bonusImage, lbRewardTitle.getY());
        lbRewardTitle.setWrap(true);
        addActor(lbRewardTitle);
    }

    @Override
    public boolean remove() {
        // The isLoaded check keeps a second remove() call from unloading lucky.pak again.
        if (GalraVoGame.assets.isLoaded("lucky.pak"))
            GalraVoGame.assets.unload("lucky.pak");
        return super.remove();
    }
}
