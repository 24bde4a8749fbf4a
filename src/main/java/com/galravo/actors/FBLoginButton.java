/*
 * A button that starts a Facebook login when tapped while logged out, and logs out otherwise. Once
 * the account is linked, it swaps its image or hides itself, tells the handler, and then requests
 * a score sync with itself as the listener. onSynScoreServerToLocalSuccess merges the results
 * entry by entry: server scores that are not lower are written locally, and local scores that are
 * higher are submitted.
 */
package com.galravo.actors;

import com.galravo.entity.IActivityRequestHandler;
import com.galravo.entity.Settings;
import com.galravo.jellypop2.GalraVoGame;
import com.galravo.managers.ScreenManager;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;

public class FBLoginButton extends ExtButton implements
		IActivityRequestHandler.App42SocialServiceListener {
	private TextureRegion _trDisConnect;
	private TextureRegion _trConnect;
	private IActivityRequestHandler.IFBLoginCompleted _handler = null;

	public FBLoginButton(TextureRegion tr, TextureRegion trDisconnect, IActivityRequestHandler.IFBLoginCompleted handler) {
		super(tr);
		_trDisConnect = trDisconnect;
		_trConnect = tr;
		
		_handler = handler;
		
		addCaptureListener(Actions.run(new Runnable() {

			@Override
			public void run() {
				if (!ScreenManager.getInstance().getGame().isFacebookLogin())
					ScreenManager.getInstance().getGame()
							.onFacebookLogin(FBLoginButton.this);
				else {
					ScreenManager.getInstance().getGame().logoutFacebook();
					// Logging out restores the connect image that a successful link replaced.
					setBackground(_trConnect);
				}
			}
		}));
	}

	@Override
	public void onLinkUserFacebookAccountSuccess() {
		if (ScreenManager.getInstance().getGame().isFacebookLogin()) {
			// With no disconnect image, which is what FBHighScorePanel passes, the button hides
			// itself.
			if (_trDisConnect != null)
				setBackground(_trDisConnect);
			else
				setVisible(false);
			if(_handler != null)
				_handler.onLinkAccountComplete();				
			ScreenManager.getInstance().getGame().synScoreServerToLocal(this);
		}
	}

	@Override
	public void onSynScoreServerToLocalSuccess(int gameMode,
			ArrayList<Integer> listScore) {
		ArrayList<Integer> lstHigherLevels = new ArrayList<Integer>();
		if (GalraVoGame.prefs == null)
			return;
		if (!Settings.isLevelMode(gameMode)) {
			// sync high score
			if (listScore.size() > 0) {
				if (listScore.get(0) < GalraVoGame.prefs.getScore(gameMode)) {
					ScreenManager.getInstance().getGame()
							.submitScoreFacebook(GalraVoGame.prefs.getScore(gameMode),
							gameMode, null);
				} else {
					// Ties also take the server score, since only a strictly lower server score
					// leads to a submit.
					GalraVoGame.prefs.setScore(gameMode, listScore.get(0));
				}
			}
		} else {
			// Index i of listScore holds the score for level i + 1.
			for (int i = 0; i < listScore.size(); i++) {
				if (GalraVoGame.prefs.isLevelActive(gameMode, i + 1)) {
					if (GalraVoGame.prefs.getScore(gameMode, i + 1) > listScore
							.get(i)) {
						// sync higher score to facebook
						lstHigherLevels.add(i + 1);
					} else {
						GalraVoGame.prefs.activeLevel(gameMode, i + 1);
						GalraVoGame.prefs.setScore(gameMode, i + 1,
								listScore.get(i));
					}
				} else {
					GalraVoGame.prefs.activeLevel(gameMode, i + 1);
					GalraVoGame.prefs.setScore(gameMode, i + 1,
							listScore.get(i));
				}
			}
			GalraVoGame.prefs.flush();

			// Levels beyond the server list that are active locally are queued too: with 3 server
			// levels and levels 4 and 5 active, 4 and 5 are added and lastLevel ends at 6, so
			// level 5 is sent as the last level.
			int lastLevel = listScore.size() + 1;
			while (GalraVoGame.prefs.isLevelActive(gameMode,
					lastLevel)) {
				lstHigherLevels.add(lastLevel);
				lastLevel++;
			}

			for (int i = 0; i < lstHigherLevels.size(); i++) {
				// Only levels with a positive local score are submitted, together with their
				// stars.
				if (GalraVoGame.prefs.getScore(gameMode, lstHigherLevels.get(i)) > 0) {
					ScreenManager
							.getInstance()
							.getGame()
							.submitScoreFacebookLevel(
									GalraVoGame.prefs.getScore(gameMode,
											lstHigherLevels.get(i)),
									lstHigherLevels.get(i),
									false,
									GalraVoGame.prefs.getStar(gameMode,
											lstHigherLevels.get(i)),
									gameMode, null);
				}
			}
			ScreenManager.getInstance().getGame()
					.submitLastFacebookLevel(lastLevel - 1, gameMode);
		}
	}
}
