/*
 * Runs a score-based level. loadLevelInfo loads the saved level for the current mode and leaves
 * the score target visible, unlike the challenge and collect stages. initStage sets up the base
 * stage, banner ad, and top and booster UI, then resets the game.
 */
package com.galravo.stages;

import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.ScreenManager;

public class ExpertGameStage extends GameStage {
	
	public ExpertGameStage() {
		super();
		ScreenManager.getInstance().getGame().trackScreenView("Page_ExpertGameStage");
	}

	@Override
	public void initStage() {
		super.initStage();
		ScreenManager.getInstance().getGame().showBannerAd();
		initTopUi();
		initBoosterUi();
		resetGame();
	}

	@Override
	protected void loadLevelInfo() {
		int currentLevel = GalraVoGame.prefs.getInteger("CurrentLevel" + CurrentSetting.CURRENT_MODE, 1);
		levelInfo = new LevelInfo();
		levelInfo.load(currentLevel, CurrentSetting.CURRENT_MODE);
		targetLabel.setText(Integer.toString(levelInfo.nTargetScore));
	}

}
