/*
 * Shows a horizontally scrolling row of players' best scores on a framed background, each entry
 * with a picture, a score and a shortened name. init must run first, because it builds the
 * background and the table that later results fill. When the player is not logged in to Facebook,
 * init shows a single Guest entry with the local best score and, if allowed, a login button after
 * it. loadFriendListScore asks the game for friends' scores and passes this panel as the listener,
 * so the answer arrives in onGetTopNRankersFromFacebookSuccess, which rebuilds the row.
 */
package com.galravo.actors;

import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Settings;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.FontManager;
import com.galravo.managers.ScreenManager;
import com.galravo.utils.Assets;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.ArrayList;
import java.util.List;

public class FBHighScorePanel extends Group implements
		IActivityRequestHandler.App42StorageServiceListener {

	public FBHighScorePanel(int mode, int level) {
		_mode = mode;
		_level = level;
		// Modes that are not level modes ask for friends' scores under level 1.
		if (!Settings.isLevelMode(mode))
			_level = 1;
	}

	public void init(boolean allowLogin, final IActivityRequestHandler.ICompleted onCompleted) {
		RepeatHorizontalImage bg = new RepeatHorizontalImage(
				Assets.atDialog.findRegion("fb_panel_bg_left"),
				Assets.atDialog.findRegion("fb_panel_bg_center"),
				Assets.atDialog.findRegion("fb_panel_bg_right"),
				760, 150);
		// A 760-wide background on a 640-wide page sits at x = -60 and overhangs each side by 60;
		// getHeight() is read here, before setSize below.
		bg.setPosition((640 - bg.getWidth()) / 2, getHeight()
				- bg.getHeight() + 8);
		addActor(bg);

		SimpleImage img = new SimpleImage(
				Assets.atDialog.findRegion("fb_text_best_score"));
		img.setPosition(bg.getX() + (bg.getWidth() - img.getWidth()) / 2,
				bg.getY() + bg.getHeight() - 10);
		addActor(img);
		// toBack draws the title behind the background, so the background covers the title's
		// lowest 10 units.
		img.toBack();

		setSize(640, 150);

		container = new Table();
		container.padTop(80);
		container.padLeft(10);
		container.left();

		ScrollPane sc = new ScrollPane(container);

		Table table = new Table();
		table.setFillParent(true);
		table.add(sc).fill().expand();
		addActor(table);

		btnLogin = null;

		if (!ScreenManager.getInstance().getGame().isFacebookLogin()) {
			List<String> userIdList = new ArrayList(); // Stores the UserIds of
			// the friends
			userIdList.add("Guest");
			List<Integer> scoreList = new ArrayList(); // Stores the ScoreList
			// of the friends
			scoreList.add(GalraVoGame.prefs.getScore(_mode));
			List<String> nameList = new ArrayList(); // Stores the NameList of
			// the friends
			nameList.add("Guest");

			// The Guest entry goes through the same method as server results, so it looks like any
			// friend entry.
			onGetTopNRankersFromFacebookSuccess(userIdList, scoreList, nameList);
			if (allowLogin) {// show fb login btn
				Group grp = new Group();
				btnLogin = new FBLoginButton(
						Assets.atDialog.findRegion("fb_connect"), null,
						new IActivityRequestHandler.IFBLoginCompleted() {

							@Override
							public void onLinkAccountComplete() {
								if (onCompleted != null)
									onCompleted.onCompleted();
							}

							@Override
							public void onSynScoreCompleted() {
							}
						});

				grp.addActor(btnLogin);
				btnLogin.setPosition(0, -8);
				// The button becomes the last cell of the row; any later result clears the
				// container and removes it.
				container.add(grp).expandY().padLeft(0);
			}
		}
	}

	@Override
	public void onGetTopNRankersFromFacebookSuccess(List<String> userIdList,
			List<Integer> scoreList, List<String> nameList) {
		// Results can arrive after the panel has been removed; with no parent, the update is
		// dropped.
		if (!hasParent())
			return;
		container.clearChildren();

		String userId = GalraVoGame.prefs.getString("UserName");
		// An empty result is filled in place with the local player's id, score and full name, so
		// the caller's lists are changed.
		if (userIdList.size() == 0) {
			userIdList.add(userId);
			scoreList.add(GalraVoGame.prefs.getScore(_mode));
			nameList.add(GalraVoGame.prefs.getString("FullName"));
		}
		int rank = 1;
		for (int i = 0; i < userIdList.size(); i++) {
			final String uid = userIdList.get(i);
			if (uid.equals(userId))
				rank = i + 1;
			String fullName = nameList.get(i);
			Group grp = new Group();
			FBImage img = new FBImage(userIdList.get(i),
					Assets.atDialog.findRegion("fb_user"), 72, 72);
			img.setPosition(6, 30);
			grp.addActor(img);

			SimpleImage img2 = new SimpleImage(
					Assets.atDialog.findRegion("fb_frame"));
			img2.setPosition(0, 21);
			grp.addActor(img2);

			ExtLabel label = new ExtLabel("" + scoreList.get(i),
					FontManager.getInstance().getFont("fntMission"));
			label.setFontScale(0.7f);
			label.setPosition(90, 57);
			grp.addActor(label);

			String tmpName = fullName;
			// Names of 12 or more characters keep their first 10 characters plus an ellipsis, so
			// abcdefghijkl becomes abcdefghij...; an 11-character name is shown whole.
			if (fullName.length() >= 12)
				tmpName = fullName.substring(0, 10) + "...";
			BitmapFont font = FontManager.getInstance().getFont("fb_username");
			label = new ExtLabel(tmpName, font);
			label.setPosition(0, -17);
			label.setFontScale(0.7f);
			grp.addActor(label);
			container.add(grp).width(210);
		}
	}

	public void loadFriendListScore() {
		ScreenManager.getInstance().getGame()
				.getFriendBestScore(_mode, _level, this);
	}

	private Table container;
	private FBLoginButton btnLogin;
	private int _mode, _level;
}
