/*
 * Shows a welcome panel with a caller-supplied title and wrapped message, a character image above
 * it, and a play button that slides the dialog out and removes it. The coin bonus is passed to
 * prefs.setIncreaseCoin in the constructor, before any layout runs, so that call happens once per
 * instance whether or not play is tapped.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.stages.AbstractStage;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class WelcomeDlg extends BaseDlg {
	
	AbstractStage stage;
	String message;
	String title;
	/**
	 * Stores title and message for initLayout to read later.
	 */
	public WelcomeDlg(AbstractStage stage, String title, Integer coinBonus, String message) {
		this.stage = stage;
		this.message = message;
		this.title = title;
		this.coinBonus = coinBonus;
		
		GalraVoGame.prefs.setIncreaseCoin(-1, coinBonus);
		
	}

	Integer coinBonus;

	@Override
	protected void initLayout() {

		super.initLayout();

		ScreenManager.getInstance().getGame().trackScreenView("Dialog_WelcomeDlg");

		SimpleImage bgPanel = new SimpleImage(Assets.atDialog.findRegion(
				"box_pause"));
		// The panel is 450 wide and 100 shorter than its region, placed at x = (640 - 450) / 2 =
		// 95 with its bottom at y = 250.
		bgPanel.setSize(450, bgPanel.getHeight() - 100);
		bgPanel.setPosition((640 - bgPanel.getWidth()) / 2, 250);
		content.addActor(bgPanel);

		
		SimpleImage imgModel = new SimpleImage(Assets.atHome.findRegion("model"));
		// The character image floats 50 above the panel's top edge.
		imgModel.setPosition((640 - imgModel.getWidth()) / 2, bgPanel.getY() + bgPanel.getHeight() + 50);
		content.addActor(imgModel);

		
		SimpleImage imgTitle = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
		imgTitle.setPosition((640 - imgTitle.getWidth()) / 2, bgPanel.getY() + bgPanel.getHeight() - imgTitle.getHeight()/2);
		content.addActor(imgTitle);
		
		FontManager.getInstance().getFont("dialog_title");
		ExtLabel lblTitle = new ExtLabel(title, FontManager
				.getInstance().getFont("dialog_title"));
		lblTitle.setWidth(imgTitle.getWidth());
		lblTitle.setPosition(imgTitle.getX(), imgTitle.getY() + (imgTitle.getHeight() - lblTitle.getHeight()) / 2 + 8);
		lblTitle.setAlignment(Align.center);
		lblTitle.autoFontScale();
		content.addActor(lblTitle);

		ExtLabel lblMessage = new ExtLabel(message, FontManager
				.getInstance().getFont("fntMission"));
		// The message is inset 10 on each side and 20 at top and bottom, and wraps inside that
		// box.
		lblMessage.setWidth(bgPanel.getWidth() - 20);
		lblMessage.setHeight(bgPanel.getHeight() - 40);
		lblMessage.setPosition(bgPanel.getX() + 10, bgPanel.getY() + 20);
		lblMessage.setFontScale(0.8f);
		lblMessage.setAlignment(Align.center);
		lblMessage.setWrap(true);
		content.addActor(lblMessage);

		ExtButton imgPlay = new ExtButton(Assets.atDialog.findRegion(
				"btn_play"));
		// The play button is centred on the panel's bottom edge and raised 5, so it overlaps the
		// panel's lower border.
		imgPlay.setPosition((640 - imgPlay.getWidth()) / 2,
				bgPanel.getY()
						- imgPlay.getHeight() / 2 + 5);
		imgPlay.addCaptureListener(Actions.run(new Runnable() {

			@Override
			public void run() {
				// Unlike the close button in TopGamesDlg, this only removes the dialog after
				// sliding out; no banner ad is requested.
				slideOut(Actions.run(new Runnable() {
					
					@Override
					public void run() {
						removeDialog();
						
					}
				}));
			}
		}));
		content.addActor(imgPlay);		
	}
}
