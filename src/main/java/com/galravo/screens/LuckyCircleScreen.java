package com.galravo.screens;

import com.galravo.stages.LuckyCircleStage;

public class LuckyCircleScreen extends AbstractScreen
{

    public LuckyCircleScreen()
    {
        stage = new LuckyCircleStage();
    }
}
