package com.galravo.screens;

import com.galravo.stages.NormalGameStage;

public class NormalGameScreen extends AbstractScreen
{

    public NormalGameScreen()
    {
        stage = new NormalGameStage();
    }
}
