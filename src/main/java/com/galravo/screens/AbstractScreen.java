/*
 * Base screen that runs a stage through the framework's screen lifecycle. Each subclass
 * constructor must assign stage, because every callback uses it. show fades the root in from 30%
 * to full opacity over 0.3 seconds and sends input and the back key to the stage. hide clears the
 * stage, detaches input and empties the shared dialog list.
 */
package com.galravo.screens;

import com.galravo.stages.AbstractStage;
import com.galravo.stages.CurrentSetting;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

public abstract class AbstractScreen implements Screen
{
    /**
     * Must be non-null before show, render or resize, since they all use it without a check.
     */
    protected AbstractStage stage = null;
    private boolean isLoaded = true;

    public AbstractScreen()
    {

    }

    @Override
    public void render(float delta)
    {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void show()
    {
        // The root is set translucent before initStage so the stage's first frame already starts
        // the fade-in.
        stage.getRoot().getColor().a = 0.3f;
        stage.initStage();
        stage.getRoot().addAction(Actions.alpha(1, 0.3f));
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

    }

    @Override
    public void hide()
    {
        stage.clear();
        stage.releaseObject();
        Gdx.input.setInputProcessor(null);
        Gdx.input.setCatchBackKey(false);
        CurrentSetting.lstDialogShow.clear();
    }

    public void animationTransition(RunnableAction runnableAction)
    {
        // Fades the root to 0.3 opacity in 0.1 seconds and then runs the action. This is the same
        // opacity show starts from, so the next screen picks up at that level.
        stage.getRoot().addAction(Actions.sequence(Actions.alpha(0.3f, 0.1f), runnableAction));
    }

    @Override
    public void resize(int width, int height)
    {
        stage.getViewport().update(width, height, true);

    }

    /**
     * Empty hook; LoadingScreen overrides it to choose the next screen.
     */
    public void transitionScreen()
    {

    }

    @Override
    public void pause()
    {
        stage.onPause();

    }

    @Override
    public void resume()
    {
        stage.onResume();
    }

    @Override
    public void dispose()
    {
    }
}
