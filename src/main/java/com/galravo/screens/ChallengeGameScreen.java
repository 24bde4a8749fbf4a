/*
 * Screen with inherited lifecycle that runs a new ChallengeGameStage.
 */
package com.galravo.screens;

import com.galravo.stages.ChallengeGameStage;

public class ChallengeGameScreen extends AbstractScreen
{

    public ChallengeGameScreen()
    {
        stage = new ChallengeGameStage();
    }
}
