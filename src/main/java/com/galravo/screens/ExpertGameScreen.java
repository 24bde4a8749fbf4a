/*
 * Screen with inherited lifecycle that runs a new ExpertGameStage.
 */
package com.galravo.screens;

import com.galravo.stages.ExpertGameStage;

public class ExpertGameScreen extends AbstractScreen
{

    public ExpertGameScreen()
    {
        stage = new ExpertGameStage();
    }
}
