/*
 * Pause menu over a running level. It has retry, continue and home buttons in one row, sound and
 * music toggles under the box, and sometimes a smart wall or an extra ad button. Each button
 * slides the content out first, then removes the dialog and acts on the GameStage or
 * ScreenManager, ending with the banner ad. lvInfo is read from the stage in initLayout, so it
 * reflects the level that was running when the dialog opened.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtAdFreeCoinButton;
import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.MusicButton;
import com.galravo.actors.SimpleImage;
import com.galravo.actors.SoundButton;
import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.stages.GameStage;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class PauseDlg extends BaseDlg {
	private GameStage _gameStage;
	private LevelInfo lvInfo;
	public PauseDlg(GameStage gameStage) {
		_gameStage = gameStage;
		// The view is reported at construction, before any layout.
		ScreenManager.getInstance().getGame().trackDialogView("PauseDlg");
	}
	@Override
	protected void initLayout() {
		super.initLayout();

		lvInfo = _gameStage.getLevelInfo();

		// Background
		ExtImage bgContent = new ExtImage(Assets.atDialog.findRegion("box_pause2"));
		bgContent.setPosition((640 - bgContent.getWidth()) / 2, 472);
		content.addActor(bgContent);

		//Title
		SimpleImage title = new	SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
		title.setPosition((640 - title.getWidth()) / 2, bgContent.getY() + bgContent.getHeight() - title.getHeight() / 2);
		content.addActor(title);

		ExtLabel lblTitle = new ExtLabel(LanguagesManager.getInstance().getString("dlg_title_pause"),
				FontManager.getInstance().getFont("dialog_title"));
		lblTitle.setWidth(title.getWidth());
		lblTitle.setPosition(title.getX(), title.getY() + (title.getHeight()-lblTitle.getHeight()) / 2 + 8);
		lblTitle.setAlignment(Align.center);
		lblTitle.autoFontScale();
		content.addActor(lblTitle);

		// Numeric form of the level mode, used both in the fail-counter key and as the smart wall
		// argument.
		final int targetMode = LevelInfo.TargetMode.getValueInt(lvInfo.mode);

		//Button	retry
		ExtButton btnRetry = new ExtButton(Assets.atDialog.findRegion("btn_retry2"));
		// Row positions: retry at 135, continue at 275 and home at 415, all at y 542, 140 apart.
		final float fStartX = 135;
		btnRetry.setPosition(fStartX, 542);
		content.addActor(btnRetry);
		btnRetry.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						// Counts retries per mode and level in preferences, starting from 0 if the
						// key is absent. For example, targetMode 2 on level 7 reads and writes
						// "2_Fail7". flush writes the count to storage before the game resets.
						int fail = GalraVoGame.prefs.getInteger(targetMode+"_Fail" + lvInfo.level, 0);
						fail++;
						GalraVoGame.prefs.putInteger(targetMode+"_Fail" + lvInfo.level, fail);
						GalraVoGame.prefs.flush();

						removeDialog();
						// The reset happens after the counter is stored and the dialog is removed.
						_gameStage.resetGame();
						// The tracked label uses the raw mode value, not targetMode.
						ScreenManager.getInstance().getGame().trackButtonClick("PauseDlg", lvInfo.mode+ "_Retry_" + lvInfo.level);
						ScreenManager.getInstance().getGame().showBannerAd();
					}
				}));
			}
		}));


		//Button	Continue
		ExtButton btnPlay =  new ExtButton(Assets.atDialog.findRegion("btn_play2"));
		btnPlay.setPosition(fStartX + 140, btnRetry.getY());
		content.addActor(btnPlay);
		btnPlay.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						removeDialog();
						_gameStage.continueGame();
						ScreenManager.getInstance().getGame().showBannerAd();
					}
				}));
			}
		}));


		//button	Home
		ExtButton btnHome = new	ExtButton(Assets.atDialog.findRegion("btn_home2"));
		btnHome.setPosition(fStartX + 140*2, btnPlay.getY());
		content.addActor(btnHome);
		btnHome.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						removeDialog();
						ScreenManager.getInstance().show(ScreenManager.Screens.MAIN);
						ScreenManager.getInstance().getGame().showBannerAd();
					}
				}));
			}
		}));

		float centerX = bgContent.getX() + bgContent.getWidth()/2;
		//Button sound
		final SoundButton btnSound = new	SoundButton(Assets.atAll.findRegion("btn_sound"), Assets.atAll.findRegion("btn_sound_off"));
		// The sound and music buttons sit 55 to either side of the box center, hanging below its
		// bottom edge by 43% of their height.
		btnSound.setPosition(centerX - btnSound.getWidth() - 55, bgContent.getY() - btnSound.getHeight()*0.43f);
		content.addActor(btnSound);

		//Button music
		final MusicButton btnMusic = new	MusicButton(Assets.atAll.findRegion("btn_music"), Assets.atAll.findRegion("btn_music_off"));
		btnMusic.setPosition(centerX  + 55, btnSound.getY());
		content.addActor(btnMusic);

		// random(2) yields 0, 1 or 2, so the smart wall appears about one time in three.
		if(MathUtils.random(2) == 1){
			ScreenManager.getInstance().getGame().showSmartWall(targetMode);
		}

		if(ScreenManager.getInstance().getGame().isShowAdDirect()){
			// Subtracting content's y places the button 85 below the stage's top edge in content
			// coordinates, 105 in from the right.
			Utils.addExtraAdButton(content, "bg_button_ad", "Ad", getStage().getWidth() - 105, getStage().getHeight()- content.getY() - 85, ExtAdFreeCoinButton.ExtTypeButton.Ad, null);
		}
	}

	@Override
	protected void onCancel() {
		// Cancelling resumes the game like the continue button, but without the slide-out; nothing
		// happens when no stage was given.
		if(_gameStage != null) {
			_gameStage.continueGame();
			ScreenManager.getInstance().getGame().showBannerAd();
		}
	}

}
