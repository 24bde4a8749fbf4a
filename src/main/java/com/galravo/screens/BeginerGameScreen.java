/*
 * Screen with inherited lifecycle that runs a new BeginerGameStage.
 */
package com.galravo.screens;

import com.galravo.stages.BeginerGameStage;

public class BeginerGameScreen extends AbstractScreen
{

    public BeginerGameScreen()
    {
        stage = new BeginerGameStage();
    }
}
