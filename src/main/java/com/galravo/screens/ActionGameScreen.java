/*
 * Screen with inherited lifecycle that runs a new ActionGameStage.
 */
package com.galravo.screens;

import com.galravo.stages.ActionGameStage;

public class ActionGameScreen extends AbstractScreen
{

    public ActionGameScreen()
    {
        stage = new ActionGameStage();
    }
}
