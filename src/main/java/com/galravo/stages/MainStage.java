/*
 * Builds the home menu: background, animated title, top-row buttons, sound and music toggles, and
 * four game-mode buttons that slide in from the sides. initStage creates everything and starts a
 * Timer whose two repeating tasks keep adding drifting decorations to bigGroup while the stage
 * state is not NotShow. The launch count stored in preferences decides whether the share button,
 * the one-time help bubbles, the share offer and the rate dialog appear. Mode buttons write
 * CurrentSetting.CURRENT_MODE and persist it as "CurrentMode" before leaving. showAlerContinue
 * then either opens a continue dialog or goes straight to a game screen, and releaseObject stops
 * the timer and drops the stored references.
 */
package com.galravo.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.MusicButton;
import com.galravo.actors.ParticleEffectActor;
import com.galravo.actors.SimpleImage;
import com.galravo.actors.SoundButton;
import com.galravo.dialog.AlertDlg;
import com.galravo.dialog.ConfirmExitDlg;
import com.galravo.dialog.MessageBoxDlg;
import com.galravo.dialog.RateDlg;
import com.galravo.dialog.SelectModeDlg;
import com.galravo.dialog.WelcomeDlg;
import com.galravo.effects.ImageSprite;
import com.galravo.entity.IActivityRequestHandler.ICompleted;
import com.galravo.entity.LevelInfo.TargetMode;
import com.galravo.entity.Settings;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.LanguagesManager;
import com.galravo.managers.ScreenManager;
import com.galravo.managers.ScreenManager.Screens;
import com.galravo.managers.SoundManager;
import com.galravo.stages.AbstractStage.State;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;

import java.util.ArrayList;

public class MainStage extends AbstractStage
{
	private ExtButton btnAchieve;
	private ExtButton btnRate;
	/**
	 * Package-private so RemoveInstructionTask can reach it; it holds only the most recently
	 * created help bubble.
	 */
	Group gInstruction;
	/**
	 * Owns the two repeating decoration tasks; it must be stopped in releaseObject or those tasks
	 * keep firing.
	 */
	private Timer timer;
	/**
	 * Set only when the matching help bubble was created during this initStage, so a click on that
	 * button removes it.
	 */
	private boolean isHelpAchievement = false;
	private boolean isHelpRate = false;
	private boolean isSettingOn = false;
	/**
	 * Container for the transient ping-pong and cloud actors; it is added right after the
	 * background so they draw behind the actors added later.
	 */
	private Group bigGroup;

	public MainStage()
	{
		ScreenManager.getInstance().getGame().trackScreenView("Page_MainStage");
	}
	// =====================================================
	// Override Methods
	// =====================================================

	@Override
	public void initStage()
	{
		super.initStage();
		ScreenManager.getInstance().getGame().showBannerAd();
		isSettingOn = false;
		// Publishes this stage's size into shared static settings; this must come after
		// super.initStage() so getWidth/getHeight are final.
		CurrentSetting.STAGE_HEIGHT = getHeight();
		CurrentSetting.STAGE_WIDTH = getWidth();
		float stageWidth = getWidth();
		float stageHeight = getHeight();

		// ------------------------------------
		// Sound
		// ------------------------------------
		{
			SoundManager.getInstance().playMusic(SoundManager.MusicType.Menu, true);
		}

		// ----------------------------------------------------------
		// Background
		// ----------------------------------------------------------
		{
			SimpleImage imgBg = new SimpleImage(new TextureRegion(GalraVoGame.assets.get("backgrounds/home_bg.jpg", Texture.class)));
			// Centres a 760×1150 area on the stage; for a 480-wide stage x = -(760-480)/2 = -140.
			imgBg.setPosition(-(760 - getWidth()) / 2, -(1150 - getHeight()) / 2);
			addActor(imgBg);
		}
		bigGroup = new Group();
		bigGroup.setSize(getWidth(), getHeight());
		addActor(bigGroup);
		this.timer = new Timer();
		// Spawns a ping-pong image after 3 s and then every 3 s; the state check skips spawning
		// while the stage is not shown.
		this.timer.scheduleTask(new Task()
		{

			@Override
			public void run()
			{
				if (_state != State.NotShow)
					addPingPongModel();
			}
		}, 3, 3);
		// Spawns a cloud after 2 s and then every 6 s, with the same visibility guard.
		this.timer.scheduleTask(new Task()
		{

			@Override
			public void run()
			{
				if (_state != State.NotShow)
					addCloud();
			}
		}, 2, 6);

		// ---------------------------------------------------------------
		// Build Title Image
		{
			ParticleEffectActor titleEffect = new ParticleEffectActor("effects/title.xml", Assets.atPlay);
			// The layout is designed for a height of 960, and two-thirds of any extra height goes
			// below the title: at 960 this gives y = 500, and at 1110 it gives 100 + 500 = 600.
			titleEffect.setPosition((stageWidth - 550) / 2, (stageHeight - 960) * 2 / 3 + 500);
			this.addActor(titleEffect);
			titleEffect.start();

			titleImage = new ExtImage(Assets.atLoading.findRegion("txt_title1"));
			titleImage.setOrigin(Align.center);
			titleImage.setScale(0.8f);
			titleImage.setPosition((stageWidth - titleImage.getWidth()) / 2, (stageHeight - 960) * 2 / 3 + 510);
			addActor(titleImage);

			ExtImage model2 = new ExtImage(Assets.atText.findRegion("model2"));
			// Offsets are relative to the title. Moving it to z-index 1 places it just above the
			// background but below bigGroup, the particle effect and the title.
			model2.setPosition(titleImage.getX() + 188, titleImage.getY() + 274);
			addActor(model2);
			model2.setZIndex(1);

			// Centred horizontally on model2 and raised 76 above its bottom edge.
			ImageSprite smile = new ImageSprite(Assets.atText.createSprites("face"), 0.15f);
			smile.setPosition(model2.getX() + (model2.getWidth() - smile.getWidth()) / 2, model2.getY() + 76);
			addActor(smile);

			// Must run after titleImage is positioned, because all the icon positions are offsets
			// from it.
			addIconModel();
		}

		// ---------------------------------------------------------------
		// Build Button
		btnRate = new ExtButton(Assets.atHome.findRegion("btn_rate"));
		// Top-left corner, 10 from the left edge and 4 below the top.
		btnRate.setPosition(10, stageHeight - 4 - btnRate.getHeight());
		this.addActor(btnRate);
		btnRate.addCaptureListener(run(new Runnable()
		{

			@Override
			public void run()
			{
				// Only dismisses the rate help bubble; the achievement bubble stays until the
				// achievement button is pressed.
				if (isHelpRate) removeInstruction();
				ScreenManager.getInstance().getGame().trackButtonClick("MainStage", "RateButton");
				ScreenManager.getInstance().getGame().gotoApp();
			}
		}));
		int launchCount = GalraVoGame.prefs.getInteger("launch_count", 0);
		// The share button appears only from the fourth launch on and sits 10 to the right of the
		// rate button.
		if (launchCount >= 4)
		{
			ExtButton btnShare = new ExtButton(Assets.atDialog.findRegion("btn_share"), 62, 62);
			btnShare.setPosition(btnRate.getX() + btnRate.getWidth() + 10, btnRate.getY());
			this.addActor(btnShare);
			btnShare.addCaptureListener(run(new Runnable()
			{

				@Override
				public void run()
				{
					ScreenManager.getInstance().getGame().shareGameIntent();
				}
			}));
		}
		
		ExtButton btnLeader = new ExtButton(Assets.atHome.findRegion("btn_leaderboard"),62,62);
		btnLeader.setPosition(getWidth() - btnLeader.getWidth() - 4, stageHeight - 4 - btnLeader.getHeight());
		this.addActor(btnLeader);
		
		btnLeader.addCaptureListener(run(new Runnable()
		{
			
			@Override
			public void run()
			{
				// MathUtils.random(3) returns 0 to 3 inclusive, so the smart wall is shown on
				// about one click in four before the leaderboard opens.
				int i=MathUtils.random(3);
				if(i==1)
				{
					ScreenManager.getInstance().getGame().showSmartWall(0);
				}
				ScreenManager.getInstance().getGame().trackButtonClick("MainStage", "Leaderboard");
				ScreenManager.getInstance().getGame().showLeaderboard();
			}
		}));

		btnAchieve = new ExtButton(Assets.atHome.findRegion("btn_achieve"));
		// Placed 8 to the left of the leaderboard button on the same top row.
		btnAchieve.setPosition(btnLeader.getX() - btnAchieve.getWidth() - 8, stageHeight - 4 - btnAchieve.getHeight());
		this.addActor(btnAchieve);

		
		btnAchieve.addCaptureListener(run(new Runnable()
		{

			@Override
			public void run()
			{
				int i=MathUtils.random(3);
				if(i==1)
				{
					ScreenManager.getInstance().getGame().showSmartWall(0);
				}
				if (isHelpAchievement) removeInstruction();
				ScreenManager.getInstance().getGame().trackButtonClick("MainStage", "Achievement");
				ScreenManager.getInstance().getGame().showAchivementBoard();
			}
		}));

		SoundButton s_btn = new SoundButton(62, 62);
		// Sound toggle sits near the bottom-right at y = 110, and the music toggle sits 5 to its
		// left.
		s_btn.setPosition(stageWidth - s_btn.getWidth() - 5, 110);
		addActor(s_btn);

		MusicButton m_btn = new MusicButton(62, 62);
		m_btn.setPosition(s_btn.getX() - m_btn.getWidth() - 5, s_btn.getY());
		addActor(m_btn);

		// The achievement hint shows only on exactly the fourth launch, and only once. Its flag is
		// persisted false at once, so rebuilding the stage does not repeat it.
		if (GalraVoGame.prefs.getInteger("launch_count", 0) == 4 && GalraVoGame.prefs.getBoolean("IsHelpAchievement", true))
		{
			GalraVoGame.prefs.putBoolean("IsHelpAchievement", false);
			GalraVoGame.prefs.flush();
			ArrayList<String> listTitle = new ArrayList<String>();
			listTitle.add(LanguagesManager.getInstance().getString("main_achieve"));
			this.initHelpInstruction(50, btnRate.getY() - 60, listTitle);
			isHelpAchievement = true;
		}

		else if (GalraVoGame.prefs.getInteger("launch_count", 0) >= 6 && GalraVoGame.prefs.getBoolean("IsHelpRate", true))
		{
			// Reached only when the achievement hint was not shown this time and the launch count
			// is at least 6. The rate hint is skipped, with its flag left unconsumed, unless
			// Settings still wants a rate prompt.
			if (Settings.isNeedShowRateDialog())
			{
				GalraVoGame.prefs.putBoolean("IsHelpRate", false);
				GalraVoGame.prefs.flush();
				ArrayList<String> listTitle = new ArrayList<String>();
				listTitle.add(LanguagesManager.getInstance().getString("main_rate"));
				this.initHelpInstruction(btnRate.getX() + btnRate.getWidth() + 20, btnRate.getY() - 60, listTitle);
				isHelpRate = true;
			}
		}
		// Unlike the button handlers, this runs on every initStage without a random draw.
		ScreenManager.getInstance().getGame().showSmartWall(0);

		// The menu is built before addRate, so a rate dialog is added later and draws above the
		// menu buttons.
		this.addMenuButton();
		this.addRate();
	}

	private void addPingPongModel()
	{
		// MathUtils.random(1, 4) is inclusive, so one of ping_pong1 to ping_pong4 is chosen.
		final ExtImage pingPong = new ExtImage(Assets.atHome.findRegion("ping_pong"+MathUtils.random(1, 4)));
		pingPong.setOrigin(Align.center);
		pingPong.setScale(0.1f);
		pingPong.addAction(Actions.alpha(0.01f));
		pingPong.setPosition(MathUtils.random(10, getWidth() - pingPong.getWidth() * 1.5f), MathUtils.random(0, 300));
		bigGroup.addActor(pingPong);
		// The integer draw 3 to 7 gives a final scale of 0.6 to 1.0; for example, 5 gives 0.5 +
		// 0.3 = 0.8.
		float s = MathUtils.random(3, 7)*0.1f+0.3f;
		float time = 2.5f;
		float speed = 480;
		// Derived from the x position: for a height of 960 and x = 100, dur = 870 / 480 × 7 ≈ 12.7
		// s.
		float dur = (getHeight()+10-pingPong.getX())/speed*7;
		
		// Grows and fades in over 2.5 s while rising to just above the top edge, then removes
		// itself so bigGroup does not accumulate actors.
		pingPong.addAction(Actions.parallel(Actions.scaleTo(s, s, time),Actions.alpha(1, time),Actions.sequence(Actions.moveTo(pingPong.getX(), getHeight()+10, dur),Actions.run(new Runnable()
		{
			
			@Override
			public void run()
			{
				pingPong.remove();
			}
		}))));
	}

	private void addCloud()
	{
		final ExtImage cloud = new ExtImage(Assets.atHome.findRegion("cloud"+MathUtils.random(1, 3)));
		// Picks a side at random. The cloud starts just off that edge at a height between 600 and
		// 50 below the top, and crosses by width + 200 over 9 to 12 whole seconds before removing
		// itself.
		if(MathUtils.randomBoolean())
		{
			cloud.setPosition(-cloud.getWidth(), MathUtils.random(600,getHeight()-50));
			cloud.addAction(Actions.sequence(Actions.moveBy(getWidth()+200, 0,MathUtils.random(9, 12)),Actions.run(new Runnable()
			{
				
				@Override
				public void run()
				{
					cloud.remove();
				}
			})));
		}
		else
		{
			cloud.setPosition(getWidth(), MathUtils.random(600,getHeight()-50));
			cloud.addAction(Actions.sequence(Actions.moveBy(-getWidth()-200, 0,MathUtils.random(9, 12)),Actions.run(new Runnable()
			{
				
				@Override
				public void run()
				{
					cloud.remove();
				}
			})));
		}
		bigGroup.addActor(cloud);
		

	}

	private void addIconModel()
	{
		// Four decorative icons with fixed sizes and rotations are placed at offsets from
		// titleImage, so they move with the title's layout.
		SimpleImage ig = new SimpleImage(Assets.atIcon.findRegion("Type2"));
		ig.setSize(75, 75);
		ig.setOrigin(Align.center);
		ig.setRotation(60);
		ig.setPosition(titleImage.getX() - 34, titleImage.getY() + 109);
		addActor(ig);
		SimpleImage ig2 = new SimpleImage(Assets.atIcon.findRegion("Type5"));
		ig2.setSize(75, 75);
		ig2.setOrigin(Align.center);
		ig2.setRotation(30);
		ig2.setPosition(titleImage.getX() + 469, titleImage.getY() + 148);
		addActor(ig2);
		SimpleImage ig3 = new SimpleImage(Assets.atIcon.findRegion("Type4"));
		ig3.setOrigin(Align.center);
		ig3.setSize(40, 40);
		ig3.setRotation(60);
		ig3.setPosition(titleImage.getX() + 86, titleImage.getY() + 337);
		this.addActor(ig3);
		SimpleImage ig4 = new SimpleImage(Assets.atIcon.findRegion("Type3"));
		ig4.setSize(52, 51);
		ig4.setOrigin(Align.center);
		ig4.setRotation(-50);
		ig4.setPosition(titleImage.getX()+401, titleImage.getY()+311);
		this.addActor(ig4);
	}

	// ---------------------------------------------------
	// Build Rate for Main Stage
	// ---------------------------------------------------
	private void addRate()
	{
		int rateCount = GalraVoGame.prefs.getInteger("ShowRateCount", 0);

		// The rate dialog opens only on exactly the 15th launch, and only when Settings allows it.
		// ShowRateCount is incremented and flushed each time the dialog is shown.
		if (Settings.isNeedShowRateDialog() && GalraVoGame.prefs.getInteger("launch_count", 0) == 15)
		{
			GalraVoGame.prefs.putInteger("ShowRateCount", rateCount + 1);
			GalraVoGame.prefs.flush();
			addActor(new RateDlg());
		}
	}

	private void addShare()
	{
		int launchCount = GalraVoGame.prefs.getInteger("launch_count", 0);

		// Offered only on exactly the fifth launch, and once. The flag is set as soon as the
		// dialog is added, whether or not the player shares.
		if (launchCount == 5 && !GalraVoGame.prefs.getBoolean("is_show_rate5", false))
		{
			MessageBoxDlg shareDlg = new MessageBoxDlg("Share", "Share Jelly Pop 2 to your Facebook and get 30 Free Coins now!", new ICompleted()
			{

				@Override
				public void onCompleted()
				{
					// The 30 coins are added only from the share call's completion callback, not
					// when the dialog is confirmed.
					ScreenManager.getInstance().getGame().shareGameOnFacebook(new ICompleted()
					{

						@Override
						public void onCompleted()
						{
							GalraVoGame.prefs.setIncreaseCoin(0, 30);
						}
					});
				}
			}, 0, false);
			addActor(shareDlg);
			GalraVoGame.prefs.putBoolean("is_show_rate5", true);
			GalraVoGame.prefs.flush();
		}
	}

	private void addMenuButton()
	{
		Group menuGroup = new Group();
		menuGroup.setPosition(0, 0);
		addActor(menuGroup);

		BitmapFont font = FontManager.getInstance().getFont("button");
		// Buttons stack upward from this base, one button height apart; at a height of 960 the
		// first sits at y = 109. From bottom to top they are Action, Challenge, Collect and
		// Classic.
		float y = (getHeight() - 960) / 2 + 109;

		ExtButton btnAction = new ExtButton(Assets.atHome.findRegion("bg_button_home"));
		btnAction.setPosition(-btnAction.getWidth(), y);
		menuGroup.addActor(btnAction);
		btnAction.addText(LanguagesManager.getInstance().getString("action"), font, 5);
		btnAction.autoZoom();
		// Each button starts just off screen and slides to the horizontal centre over 0.5 s.
		// Collect enters from the right and the others from the left.
		btnAction.addAction(Actions.moveTo((getWidth() - btnAction.getWidth()) / 2, btnAction.getY(), 0.5f));
		btnAction.addCaptureListener(run(new Runnable()
		{
			@Override
			public void run()
			{
				// Action mode (4) skips the continue check and opens its screen directly.
				CurrentSetting.CURRENT_MODE = 4;
				GalraVoGame.prefs.putInteger("CurrentMode", CurrentSetting.CURRENT_MODE);
				GalraVoGame.prefs.flush();
				ScreenManager.getInstance().show(Screens.ACTION_GAME);
			}
		}));

		y += btnAction.getHeight() +0;
		ExtButton btnChallenge = new ExtButton(Assets.atHome.findRegion("bg_button_home"));
		btnChallenge.setPosition(-btnChallenge.getWidth(), y);
		menuGroup.addActor(btnChallenge);
		btnChallenge.addText(LanguagesManager.getInstance().getString("challenge"), font, 5);
		btnChallenge.autoZoom();
		btnChallenge.addAction(sequence(Actions.moveTo((getWidth() - btnChallenge.getWidth()) / 2, btnChallenge.getY(), 0.5f)));
		btnChallenge.addCaptureListener(run(new Runnable()
		{
			@Override
			public void run()
			{
				CurrentSetting.CURRENT_MODE = 5;
				GalraVoGame.prefs.putInteger("CurrentMode", CurrentSetting.CURRENT_MODE);
				GalraVoGame.prefs.flush();
				showAlerContinue();
			}
		}));

		// Uses btnAction's height, which matches because every menu button uses the same
		// bg_button_home region.
		y += btnAction.getHeight() +0;
		ExtButton btnCollect = new ExtButton(Assets.atHome.findRegion("bg_button_home"));
		btnCollect.setPosition(getWidth(), y);
		btnCollect.addText(LanguagesManager.getInstance().getString("collect"), font, 5);
		menuGroup.addActor(btnCollect);
		btnCollect.autoZoom();
		// The welcome and share dialogs open only after the Collect button finishes sliding in.
		btnCollect.addAction(Actions.sequence(Actions.moveTo((getWidth() - btnCollect.getWidth()) / 2, btnCollect.getY(), 0.5f), Actions.run(new Runnable()
		{

			@Override
			public void run()
			{
				showWelcomDlg();

			}
		})));
		btnCollect.addCaptureListener(run(new Runnable()
		{
			@Override
			public void run()
			{
				CurrentSetting.CURRENT_MODE = 6;
				GalraVoGame.prefs.putInteger("CurrentMode", CurrentSetting.CURRENT_MODE);
				GalraVoGame.prefs.flush();
				showAlerContinue();
			}
		}));

		y += btnCollect.getHeight() +0;
		ExtButton btnClassic = new ExtButton(Assets.atHome.findRegion("bg_button_home"));
		btnClassic.setPosition(-btnClassic.getWidth(), y);
		menuGroup.addActor(btnClassic);
		btnClassic.addText(LanguagesManager.getInstance().getString("classic"), font, 5);
		btnClassic.autoZoom();
		btnClassic.addAction(Actions.moveTo((getWidth() - btnClassic.getWidth()) / 2, btnClassic.getY(), 0.5f));
		btnClassic.addCaptureListener(run(new Runnable()
		{

			@Override
			public void run()
			{
				// Classic does not set CURRENT_MODE here; the selection is left to SelectModeDlg.
				SelectModeDlg selectModeDlg = new SelectModeDlg();
				addActor(selectModeDlg);
			}
		}));
	}

	private void showWelcomDlg()
	{
		// Shown only until the ShowWelcome flag is persisted; addShare is still checked on every
		// call.
		if (!GalraVoGame.prefs.getBoolean("ShowWelcome", false))
		{
			WelcomeDlg welcomeDlg = new WelcomeDlg(this, LanguagesManager.getInstance().getString("textwelcome"), 20, LanguagesManager.getInstance().getString("text_bonus_firsttime"));
			addActor(welcomeDlg);
			GalraVoGame.prefs.putBoolean("ShowWelcome", true);
			GalraVoGame.prefs.flush();
		}
		addShare();
	}

	private void showAlerContinue()
	{
		// The saved level is read from a per-mode key. For example, mode 5 with CurrentLevel5 = 3
		// opens AlertDlg, while level 1 or a missing key goes straight to that mode's screen.
		int levelContinue = GalraVoGame.prefs.getInteger("CurrentLevel" + CurrentSetting.CURRENT_MODE, 1);
		if (levelContinue > 1)
		{
			AlertDlg alertDlg = new AlertDlg(TargetMode.fromInteger(CurrentSetting.CURRENT_MODE));
			addActor(alertDlg);
		}
		else
		{
			// Modes 1 to 6 map to their screens; any other value leaves the player on this stage.
			if (CurrentSetting.CURRENT_MODE == 1)
				ScreenManager.getInstance().show(Screens.BEGINER_GAME);

			else
			{
				if (CurrentSetting.CURRENT_MODE == 2)
					ScreenManager.getInstance().show(Screens.NORMAL_GAME);

				else
				{
					if (CurrentSetting.CURRENT_MODE == 3)
						ScreenManager.getInstance().show(Screens.EXPERT_GAME);

					else
					{

						if (CurrentSetting.CURRENT_MODE == 4)
						{
							ScreenManager.getInstance().show(Screens.ACTION_GAME);
						}
						else if (CurrentSetting.CURRENT_MODE == 5)
						{
							ScreenManager.getInstance().show(Screens.CHALLENGE_GAME);
						}
						else if (CurrentSetting.CURRENT_MODE == 6)
						{
							ScreenManager.getInstance().show(Screens.COLLECT_GAME);
						}

					}

				}
			}
		}

	}

	private void initHelpInstruction(float x, float y, ArrayList<String> arrText)
	{
		gInstruction = Utils.createHelpDialog(x, y, arrText);
		// Alpha is set to 0 up front so the bubble is invisible on its first frame, before the 0.2
		// s fade-in action starts.
		gInstruction.setColor(1, 1, 1, 0);
		gInstruction.addAction(Actions.sequence(Actions.alpha(0), Actions.alpha(1, .2f)));
		addActor(gInstruction);
	}

	private void removeInstruction()
	{
		// Runs synchronously on the caller's thread and removes whatever gInstruction currently
		// refers to.
		RemoveInstructionTask task = new RemoveInstructionTask();
		task.stage = this;
		task.run();
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
	}

	/**
	 * Stays null until initStage assigns it; addIconModel reads it.
	 */
	private ExtImage titleImage = null;

	@Override
	protected void proccessOnStageBack()
	{
		// The back key opens an exit confirmation dialog instead of leaving directly.
		ConfirmExitDlg confirmExitDlg = new ConfirmExitDlg();
		addActor(confirmExitDlg);
	}

	@Override
	public void releaseObject()
	{
		super.releaseObject();
		gInstruction = null;
		btnAchieve = null;
		btnRate = null;
		titleImage = null;
		// The timer is stopped before bigGroup is cleared, because its tasks add actors to
		// bigGroup.
		if (this.timer != null)
		{
			this.timer.stop();
			this.timer = null;
		}
		this.bigGroup=null;
	}
}
