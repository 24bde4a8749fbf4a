package com.galravo.screens;

import com.galravo.stages.MainStage;

public class MainScreen extends AbstractScreen
{
    public MainScreen()
    {
        stage = new MainStage();
    }

}
