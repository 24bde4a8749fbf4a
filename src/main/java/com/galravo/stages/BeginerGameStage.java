/*
 * Level-based stage that loads the level saved for the current mode and shows that level's target
 * score.
 */
package com.galravo.stages;

import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.ScreenManager;

public class BeginerGameStage extends GameStage {

	public BeginerGameStage() {
		ScreenManager.getInstance().getGame()
				.trackScreenView("Page_BeginerGameStage");
	}

	@Override
	public void initStage() {
		super.initStage();

		ScreenManager.getInstance().getGame().showBannerAd();
		this.initTopUi();
		this.initBoosterUi();
		
		resetGame();
	}

	@Override
	protected void loadLevelInfo() {
		// The key is "CurrentLevel" plus the mode number, so mode 2 reads CurrentLevel2. Level 1
		// is used when nothing is saved.
		int level = GalraVoGame.prefs
				.getInteger("CurrentLevel" + CurrentSetting.CURRENT_MODE, 1);
		levelInfo = new LevelInfo();
		levelInfo.load(level, CurrentSetting.CURRENT_MODE);
		targetLabel.setText(Integer.toString(levelInfo.nTargetScore));
	}
}
