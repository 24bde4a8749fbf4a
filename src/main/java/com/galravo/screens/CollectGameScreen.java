/*
 * Screen with inherited lifecycle that runs a new CollectGameStage.
 */
package com.galravo.screens;

import com.galravo.stages.CollectGameStage;

public class CollectGameScreen extends AbstractScreen
{

    public CollectGameScreen()
    {
        stage = new CollectGameStage();
    }
}
