/*
 * Static state shared across stages: the current game mode, the stage size and the dialogs being
 * shown.
 */
package com.galravo.stages;

import com.galravo.dialog.BaseDlg;

import java.util.ArrayList;
import java.util.List;

public class CurrentSetting {
	public static int CURRENT_MODE = 0;
	
	public static float STAGE_HEIGHT = 0;
	public static float STAGE_WIDTH = 0;
	
	public static List<BaseDlg> lstDialogShow = new ArrayList<BaseDlg>();
}
