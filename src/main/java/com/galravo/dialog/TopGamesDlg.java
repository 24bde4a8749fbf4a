/*
 * Builds a panel showing four other apps as logo buttons in a two-by-two grid, plus a close
 * button. Everything is placed in initLayout against a 640-unit-wide frame and added to the
 * inherited content group. Each logo's handler passes a package-style identifier to the game's
 * gotoApp. The close button slides the dialog out, removes it, then asks the game to show a banner
 * ad.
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

public class TopGamesDlg extends BaseDlg {

	/**
	 * Cached in initLayout so the button handlers can reach the game when tapped.
	 */
	private GalraVoGame game;
	
	@Override
	protected void initLayout() {

		super.initLayout();
		
		
		game = ScreenManager.getInstance().getGame();
		
		getStage().getWidth();
		
		ExtImage bgPanel = new ExtImage(Assets.atDialog.findRegion(
				"box_pause"));
		// The panel is 480 by 500 at x = (640 - 480) / 2 = 80, y = 200, so its top edge is at 700
		// and its horizontal centre is at 320.
		bgPanel.setSize(480, 500);
		bgPanel.setPosition((640 - bgPanel.getWidth()) / 2, 200);
		content.addActor(bgPanel);
		
		SimpleImage imgTitle = new SimpleImage(Assets.atDialog.findRegion("bg_title_mission"));
		// The title plate is centred on the panel's top edge, with half its height above y = 700
		// and half below.
		imgTitle.setPosition((640 - imgTitle.getWidth()) / 2, bgPanel.getY() + bgPanel.getHeight() - imgTitle.getHeight()/2);
		content.addActor(imgTitle);
		
		ExtLabel lblTitle = new ExtLabel("More Games", FontManager.getInstance().getFont("dialog_title"));

		lblTitle.setWidth(imgTitle.getWidth());
		lblTitle.setPosition(imgTitle.getX(), imgTitle.getY() + (imgTitle.getHeight() - lblTitle.getHeight()) / 2 + 8);
		lblTitle.setAlignment(Align.center);
		lblTitle.setFontScale(0.8f);
		content.addActor(lblTitle);
		
		// Half the gap between the two columns: left buttons end at 320 - 20 = 300 and right
		// buttons start at 320 + 20 = 340.
		float d = 20f;
		
		float itemY = lblTitle.getY() - 50;
		
		ExtButton imgStarcookie = new ExtButton(Assets.atDialog.findRegion(
				"logo_cookie_star"));
		imgStarcookie.setPosition(bgPanel.getX() + bgPanel.getWidth()/2 - imgStarcookie.getWidth() - d, itemY - imgStarcookie.getHeight() - d);
		imgStarcookie.addCaptureListener(Actions.run(new Runnable() {
			
			@Override
			public void run() {

				game.gotoApp("com.galravo.cookiestar");
			}
		}));
		content.addActor(imgStarcookie);
		
		// Saved so the second-row left button lines up with the first-row one even if the logos
		// differ in width.
		float leftX = imgStarcookie.getX();
		
		ExtButton imgFishcrush = new ExtButton(Assets.atDialog.findRegion(
				"logo_fish_crush"));
		imgFishcrush.setPosition(bgPanel.getX() + bgPanel.getWidth()/2 + d, itemY - imgFishcrush.getHeight() - d);
		imgFishcrush.addCaptureListener(Actions.run(new Runnable() {
			
			@Override
			public void run() {
				game.gotoApp("com.galravo.fishcrush");
				
			}
		}));
		content.addActor(imgFishcrush);
		
		// The second row starts 30 below the bottom of the right-hand first-row button, so that
		// button's height sets the row spacing for both columns.
		itemY = imgFishcrush.getY();
		
		ExtButton imgJellypop = new ExtButton(Assets.atDialog.findRegion(
				"logo_jelly_pop"));
		imgJellypop.setPosition(leftX, itemY - imgJellypop.getHeight() - 30);
		imgJellypop.addCaptureListener(Actions.run(new Runnable() {
			
			@Override
			public void run() {

				game.gotoApp("com.galravo.jellypop");
			}
		}));
		content.addActor(imgJellypop);
		
		
		ExtButton imgJewelsBlast = new ExtButton(Assets.atDialog.findRegion(
				"jewels_blast"));
		imgJewelsBlast.setPosition(bgPanel.getX() + bgPanel.getWidth()/2 + d, itemY - imgJewelsBlast.getHeight() - 30);
		imgJewelsBlast.addCaptureListener(Actions.run(new Runnable() {
			
			@Override
			public void run() {
				game.gotoApp("com.galravo.jewelsblast");
				
			}
		}));
		content.addActor(imgJewelsBlast);		
		
		ExtButton imgClose = new ExtButton(Assets.atDialog.findRegion(
				"btn_close"));
		// The close button sits 53 in from the panel's right edge and 50 below its top.
		imgClose.setPosition(bgPanel.getX()
				+ bgPanel.getWidth() - 53,
				bgPanel.getY()
						+ bgPanel.getHeight() - 50);
		imgClose.addCaptureListener(Actions.run(new Runnable() {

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
		content.addActor(imgClose);
	}
}
