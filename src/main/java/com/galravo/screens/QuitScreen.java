/*
 * A screen with an empty AbstractStage whose show, after the base show, asks the game to exit.
 */
package com.galravo.screens;

import com.galravo.managers.ScreenManager;
import com.galravo.stages.AbstractStage;

public class QuitScreen extends AbstractScreen
{
    public QuitScreen()
    {
        stage = new AbstractStage();
    }

    @Override
    public void show()
    {
        super.show();
        ScreenManager.getInstance().getGame().forceExit();
    }
}
