/*
 * Shows a panel of four logo buttons arranged two by two, each asking the game object to open
 * another app by its package id. A close button slides the panel out, removes it and then shows
 * the banner ad. The layout uses a fixed width of 640 rather than the stage width. Each row and
 * column is positioned from the one before it, so moving the title or the first button moves the
 * rest.
 */
package com.galravo.dialog;

import com.galravo.actors.ExtButton;
import com.galravo.actors.ExtImage;
import com.galravo.actors.ExtLabel;
import com.galravo.actors.SimpleImage;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

public class NewGamesDlg extends BaseDlg {

	private GalraVoGame game;

	public NewGamesDlg() {
	}

	@Override
	protected void initLayout() {
		super.initLayout();

		// Stored in a field because the button listeners call gotoApp on it later.
		game = ScreenManager.getInstance().getGame();

		this.getStage().getWidth();
		// Background
		ExtImage bgContent = new ExtImage(Assets.atDialog.findRegion("box_pause"));
		bgContent.setSize(480, 500);
		// Centered for a 640-wide layout: (640 - 480) / 2 = 80, so the box spans x 80 to 560 with
		// its center at 320.
		bgContent.setPosition((640 - bgContent.getWidth()) / 2, 200);
		content.addActor(bgContent);

		SimpleImage title = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
		// The title straddles the top edge: y = 200 + 500 minus half the title height.
		title.setPosition((640 - title.getWidth()) / 2, bgContent.getY() + bgContent.getHeight() - title.getHeight() / 2);
		content.addActor(title);

		ExtLabel lblTitle = new ExtLabel("New Games", FontManager.getInstance().getFont("dialog_title"));
		lblTitle.setWidth(title.getWidth());
		lblTitle.setPosition(title.getX(), title.getY() + (title.getHeight()-lblTitle.getHeight()) / 2 + 8);
		lblTitle.setAlignment(Align.center);
		lblTitle.setFontScale(0.8f);
		content.addActor(lblTitle);

		// The grid rows hang from a point 50 below the title label.
		float fStartY = lblTitle.getY() - 50;
		//1
		ExtButton btnLogoFishCrush = new ExtButton(Assets.atDialog.findRegion("logo_fish_crush"));
		// Left column: the button's right edge sits 20 left of the box center, at 320 - 20 = 300.
		btnLogoFishCrush.setPosition(bgContent.getX() + bgContent.getWidth()/2 - (btnLogoFishCrush.getWidth() + 20), fStartY - btnLogoFishCrush.getHeight() - 20);
		content.addActor(btnLogoFishCrush);
		btnLogoFishCrush.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				game.gotoApp("com.galravo.fishcrush");
			}
		}));
		// Kept so the second-row left button lines up with the first.
		float fStartX  = btnLogoFishCrush.getX();
		//2
		ExtButton btnLogoMonsterBubble = new ExtButton(Assets.atDialog.findRegion("logo_monster_bubble"));
		btnLogoMonsterBubble.setPosition(bgContent.getX() + bgContent.getWidth()/2 + 20, fStartY - btnLogoMonsterBubble.getHeight() - 20);
		content.addActor(btnLogoMonsterBubble);
		btnLogoMonsterBubble.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				game.gotoApp("com.galravo.monsterbubble");
			}
		}));
		// The second row is measured from the top-right button's y, placed its own height plus 30
		// below it.
		fStartY  = btnLogoMonsterBubble.getY();
		//3
		ExtButton btnLogoSweetWonderland = new ExtButton(Assets.atDialog.findRegion("logo_sweet_wonderland"));
		btnLogoSweetWonderland.setPosition(fStartX, fStartY - (btnLogoSweetWonderland.getHeight() + 30));
		content.addActor(btnLogoSweetWonderland);
		btnLogoSweetWonderland.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				game.gotoApp("com.galravo.sweetwonderland");
			}
		}));
		//4
		ExtButton btnLogoZombieWalk = new ExtButton(Assets.atDialog.findRegion("logo_zombie_walk"));
		btnLogoZombieWalk.setPosition(bgContent.getX() + bgContent.getWidth()/2 + 20, fStartY - (btnLogoZombieWalk.getHeight()+30));
		content.addActor(btnLogoZombieWalk);
		btnLogoZombieWalk.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				game.gotoApp("com.galravo.zombiewalk");
			}
		}));


		// button	close
		ExtButton btnClose = new ExtButton(Assets.atDialog.findRegion("btn_close"));
		// Sits in the box's top-right corner, inset 53 from the right and 50 from the top.
		btnClose.setPosition(bgContent.getX() + bgContent.getWidth() - 53, bgContent.getY() + bgContent.getHeight() - 50);
		btnClose.addCaptureListener(Actions.run(new Runnable() {
			@Override
			public void run() {
				slideOut(Actions.run(new Runnable() {
					@Override
					public void run() {
						removeDialog();
						ScreenManager.getInstance().getGame().showBannerAd();
					}
				}));
			}
		}));
		content.addActor(btnClose);
	}
}
