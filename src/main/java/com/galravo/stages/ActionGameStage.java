/*
 * Stage with a move countdown instead of a target score. It swaps the target image for a max-score
 * image and shows the stored best score for the current mode. Each move updates a label that
 * pulses in scale. Level data is level 1 of mode 4, and isTargetReached returns false. At five
 * moves left the label turns red and blinks, and a "5 moves!" banner pops in and out.
 */
package com.galravo.stages;

import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.entity.LevelInfo;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;

public class ActionGameStage extends GameStage {

	public ActionGameStage() {
		ScreenManager.getInstance().getGame()
				.trackScreenView("Page_ActionGameStage");
	}

	private SimpleImage textMove;
	private ExtLabel lblMove;

	@Override
	public void initStage() {
		super.initStage();

		ScreenManager.getInstance().getGame().showBannerAd();
		this.initTopUi();
		this.initBoosterUi();

		// The inherited target image is replaced, and targetLabel moves down to sit under the new
		// one.
		targetImage.remove();
		targetImage = new SimpleImage(Assets.atPlay.findRegion("txt_max_score"));
		targetImage.setPosition(245, 789);
		contentGroup.addActor(targetImage);

		targetLabel.setY(773);

		textMove = new SimpleImage(Assets.atPlay.findRegion("txt_mv"));
		textMove.setPosition(289, 740);
		contentGroup.addActor(textMove);

		lblMove = new ExtLabel("0", FontManager.getInstance().getFont(
				"play_target"));
		lblMove.setAlignment(Align.center);
		// The label takes the new image's width, so the wrapper sized from it below matches too.
		lblMove.setWidth(targetImage.getWidth());

		// A transform Container lets the scale pulse in decreaseMovesLeft act on the label;
		// lblMove.getParent() is this wrapper.
		Container<ExtLabel> lblWrapper = new Container<ExtLabel>(lblMove);
		lblWrapper.setSize(lblMove.getWidth(), lblMove.getHeight());
		lblWrapper.setTransform(true);
		lblWrapper.setOrigin(Align.center);
		contentGroup.addActor(lblWrapper);

		// Centres the wrapper on the 640-wide virtual stage; a width of 200 gives x 220.
		lblWrapper
				.setPosition((640 - lblMove.getWidth()) / 2,
						714);

		resetGame();
	}

	@Override
	protected boolean isTargetReached() {
		return false;
	}

	@Override
	protected void decreaseMovesLeft(boolean isAction) {
		super.decreaseMovesLeft(isAction);
		lblMove.setText("" + movesLeft);
		// Scales up to 1.3 over 0.2 s, then back to 1 over 0.1 s.
		lblMove.getParent().addAction(
				Actions.sequence(Actions.scaleTo(1.3f, 1.3f, 0.2f),
						Actions.scaleTo(1f, 1f, 0.1f)));

		// Fires when the count lands exactly on 5. The blinking runs until initLevelState clears
		// the label's actions and resets its colour.
		if (movesLeft == 5) {
			lblMove.setColor(1, 0, 0, 1);
			lblMove.addAction(Actions.forever(Actions.sequence(
					Actions.alpha(0.3f, 0.4f), Actions.alpha(1, 0.4f))));

			showMoveRemain();
		}
	}

	private void showMoveRemain() {
		final Group group = new Group();

		final ExtLabel lbl = new ExtLabel("5 moves!", FontManager.getInstance()
				.getFont("dialog_title"));
		lbl.setFontScale(0.7f);
		lbl.setAlignment(Align.center);
		group.addActor(lbl);
		group.setSize(lbl.getWidth(), lbl.getHeight());
		group.setPosition((640 - group.getWidth()) / 2, 680);
		contentGroup.addActor(group);
		group.setOrigin(Align.center);

		// Starts tiny and transparent, then grows and fades in while moving from y 680 to 660 over
		// 0.5 s. It holds for 2.5 s, then shrinks and fades back to 680 and removes itself, 3.5 s
		// in all.
		group.setScale(0.01f);
		// A zero-duration alpha action sets the group transparent on its first act.
		group.addAction(Actions.alpha(0));
		group.addAction(Actions.sequence(
				Actions.parallel(Actions.alpha(1, 0.5f),
						Actions.scaleTo(1, 1, 0.5f),
						Actions.moveTo(group.getX(), 660, 0.5f)),
				Actions.delay(2.5f),
				Actions.parallel(Actions.alpha(0, 0.5f),
						Actions.scaleTo(0.01f, 0.01f, 0.5f),
						Actions.moveTo(group.getX(), 680, 0.5f)), Actions
						.run(new Runnable() {

							@Override
							public void run() {
								group.remove();
							}
						})));
	}

	@Override
	protected void loadLevelInfo() {
		levelInfo = new LevelInfo();
		// Always loads level 1 of mode 4, whatever the saved progress.
		levelInfo.load(1, 4);
	}

	@Override
	protected void initLevelState() {
		super.initLevelState();
		targetLabel.setText(Integer.toString(GalraVoGame.prefs
				.getScore(CurrentSetting.CURRENT_MODE)));
		// Restores the level's starting move count and stops any blinking left from a previous
		// run.
		lblMove.setText("" + levelInfo.nMove);
		lblMove.clearActions();
		lblMove.setColor(1, 1, 1, 1);
	}

}
