/*
 * Shows a reward screen, with menu music, a background, a centred title and a RewardActor, and
 * goes back to the main screen on the back action.
 */
package com.galravo.stages;

import com.galravo.actors.RewardActor;
import com.galravo.actors.SimpleImage;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.SoundManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class LuckyCircleStage extends AbstractStage {

	@Override
	public void initStage() {
		super.initStage();
		ScreenManager.getInstance().getGame().showBannerAd();
		SoundManager.getInstance().playMusic(SoundManager.MusicType.Menu, true);		
		addBackground();
		// Height above 960 lifts the title by two thirds of the extra; a height of 1110 gives an
		// offset of 100, placing the title at 960.
		float yOffset = getHeight() - 960;
		yOffset = (yOffset < 0) ? 0 : yOffset;
		yOffset = (yOffset * 2 / 3);
		float yPos = yOffset + 860;
		SimpleImage titleImage = new SimpleImage(Assets.atDialog.findRegion("bg_title"));
		titleImage.setPosition((getWidth() - titleImage.getWidth()) / 2, yPos);
		addActor(titleImage);
		
		RewardActor rewardActor = new RewardActor();
		addActor(rewardActor);
		rewardActor.initReward();
	}

	private void addBackground() {
		SimpleImage bgImage = new SimpleImage(new TextureRegion(GalraVoGame.assets.get("backgrounds/play_bg.jpg", Texture.class)));
		// Centres a 760 by 1150 background on the stage, so any overflow is cropped evenly on each
		// side.
		bgImage.setPosition(-(760 - getWidth()) / 2, -(1150 - getHeight()) / 2);
		addActor(bgImage);
	}

	@Override
	protected void proccessOnStageBack() {
		ScreenManager.getInstance().show(ScreenManager.Screens.MAIN);
	}
}
