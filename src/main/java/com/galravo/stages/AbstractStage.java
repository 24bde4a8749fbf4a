/*
 * Base scene2d stage fixed to a 640x960 virtual size that can extend to 760x1150. It keeps a
 * coarse screen state. The Back and Escape keys go to onBack, which hands the press to the top
 * dialog on the shared CurrentSetting.lstDialogShow list, or else to the proccessOnStageBack hook
 * that subclasses override.
 */
package com.galravo.stages;

import com.galravo.dialog.BaseDlg;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class AbstractStage extends Stage implements InputProcessor {
	public State _state = State.Loading;
	protected Vector3 tempVector = new Vector3();

	/**
	 * most of state for every Stage.
	 * 
	 */
	enum State {
		None, Wait, Finish, Pause, GameOver, Mission, Shop, WinDlg, NotShow, Loading;
	};

	public AbstractStage() {
		super(new ExtendViewport(640, 960, 760, 1150));
	}

	/**
	 * when we come back from other stage we need to be init.
	 * 
	 */
	public void initStage() {
		_state = State.Loading;
	}

	/**
	 * old stage calls when android back press.
	 * 
	 */
	public void onBack() {
		// Pops entries off the end of the list, skipping nulls, until a dialog turns up or the
		// list runs out. The popped dialog stays removed after its onBack runs.
		BaseDlg dlg = null;
		boolean isHandled = false;
		if (CurrentSetting.lstDialogShow.size() > 0) {
			dlg = CurrentSetting.lstDialogShow.get(CurrentSetting.lstDialogShow
					.size() - 1);
			CurrentSetting.lstDialogShow
					.remove(CurrentSetting.lstDialogShow.size() - 1);
			while (dlg == null && CurrentSetting.lstDialogShow.size() > 0) {
				dlg = CurrentSetting.lstDialogShow
						.get(CurrentSetting.lstDialogShow.size() - 1);
				CurrentSetting.lstDialogShow
						.remove(CurrentSetting.lstDialogShow.size() - 1);
			}
		}
		if (dlg != null) {
			dlg.onBack();
			isHandled = true;
		}
		if (!isHandled) {
			proccessOnStageBack();
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			onBack();
		}
		// Returning false lets other input processors still receive the key.
		return false;
	}

	protected void proccessOnStageBack() {

	}

	public void releaseObject() {
		_state = State.NotShow;
	}

	public void onPause() {

	}

	public void onResume() {

	}
}
