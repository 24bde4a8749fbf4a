/*
 * Game screen for the mode stored in CurrentSetting.CURRENT_MODE. initStage builds the top and
 * booster UI before resetGame, and loadLevelInfo loads the saved level for that mode and shows its
 * target score.
 */
package com.galravo.stages;

import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.ScreenManager;

public class NormalGameStage extends GameStage
{
	public NormalGameStage()
	{
		ScreenManager.getInstance().getGame().trackScreenView("Page_NormalGameStage");
	}
	// =====================================================
	// Override methods
	// =====================================================
	@Override
	public void initStage()
	{
		super.initStage();
		ScreenManager.getInstance().getGame().showBannerAd();
		initTopUi();
		initBoosterUi();

		resetGame();
	}

	@Override
	protected void loadLevelInfo()
	{
		// Reads the same per-mode key MainStage checks for continuing; for example, mode 2 reads
		// CurrentLevel2 and defaults to level 1.
		int currentLevel = GalraVoGame.prefs.getInteger("CurrentLevel" + CurrentSetting.CURRENT_MODE, 1);
		levelInfo = new LevelInfo();
		levelInfo.load(currentLevel, CurrentSetting.CURRENT_MODE);
		targetLabel.setText(Integer.toString(levelInfo.nTargetScore));
	}
}
