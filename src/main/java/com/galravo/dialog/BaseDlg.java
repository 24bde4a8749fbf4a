/*
 * The base for dialogs: a 760x1150 blurred backdrop plus a hidden content group that subclasses
 * fill in initLayout. Each instance adds itself to CurrentSetting.lstDialogShow when constructed
 * and is taken out of that list by its random UUID in remove. Layout is deferred to the first act
 * call after the dialog gains a parent. That call moves the state to Init, runs initLayout and
 * slides the content in from the left; when the slide finishes, the state becomes Active. Closing
 * slides the content out to the right and then runs removeDialog.
 */
package com.galravo.dialog;

import com.galravo.actors.SimpleImage;
import com.galravo.entity.IActivityRequestHandler;
import com.galravo.managers.ScreenManager;
import com.galravo.stages.CurrentSetting;
import com.galravo.utils.Assets;
import com.galravo.utils.Utils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

import java.util.UUID;

public class BaseDlg extends Group {
    protected State state = State.None;
    protected IActivityRequestHandler.ICompleted closeHandler = null;

    protected Group content;

    protected String dialogId;
    protected SimpleImage background;

    /**
     * Only None, Init and Active are assigned in this class.
     */
    enum State
    {
        None, Init, Active, IncreasePoint, Out
    }

    public BaseDlg() {
        super();
        dialogId = UUID.randomUUID().toString();
        background = new SimpleImage(Assets.atAll.findRegion("blur"));
        background.setPosition(0, 0);
        background.setSize(760, 1150);
        addActor(background);

        content = new Group();
        content.setPosition(0, 100);
        content.setVisible(false);
        addActor(content);

        CurrentSetting.lstDialogShow.add(this);
    }

    protected void initLayout() {
        float screenHeight = getStage().getHeight();
        // Layout is built for a 960-high stage, and extra height lifts the content; a 1100-high
        // stage moves it from y 100 to 240.
        float h = screenHeight - 960;
        content.setPosition(0, content.getY()+h);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The None check makes layout run once, and waiting for a parent means it runs only after
        // the dialog has been added to something.
        if (state == State.None && hasParent()) {
            state = State.Init;
            this.initLayout();
            slideIn();
        }
    }

    public void setCloseHandler(IActivityRequestHandler.ICompleted closeHandler) {
        this.closeHandler = closeHandler;
    }

    protected void slideIn() {
        Utils.addDialogMoveFromLeftIn(content, Actions.run(new Runnable() {
            @Override
            public void run() {
                markActive();
            }
        }));
    }

    protected void slideOut(RunnableAction nextAction) {
        Utils.addDialogMoveToRightOut(content, nextAction);
    }

    protected void markActive() {
        state = State.Active;
    }

    /**
     * The close handler runs before the dialog leaves the stage.
     */
    public void removeDialog() {
        if (closeHandler != null)
            closeHandler.onCompleted();
        remove();
    }

    @Override
    public boolean remove() {
        // Matching on dialogId removes only this dialog's entry, and only the first match.
        for (int i=0;i<CurrentSetting.lstDialogShow.size();i++) {
            if (CurrentSetting.lstDialogShow.get(i).dialogId.equals(dialogId)) {
                CurrentSetting.lstDialogShow.remove(i);
                break;
            }
        }

        ScreenManager.getInstance().getGame().showBannerAd();

        return super.remove();
    }

    public void onBack() {
        ScreenManager.getInstance().getGame().showBannerAd();

        // The cancel step runs before removal, so subclasses react before any close handler fires.
        slideOut(Actions.run(new Runnable() {
            @Override
            public void run() {
                onCancel();
                removeDialog();
            }
        }));
    }

    protected void onCancel() {
        ScreenManager.getInstance().getGame().showBannerAd();
    }
}
