/*
 * Starts the game in a 640 × 960 LWJGL3 window and swaps in an input object whose text prompts
 * work on desktop. getTextInput passes the request to the Swing event thread, which shows a modal
 * input dialog, and then posts the answer back to the libGDX render thread, where the listener is
 * finally called.
 */
package com.galravo.jellypop2.desktop;

import com.galravo.jellypop2.GalraVoGame;
import com.galravo.platform.PlatformStandIn;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Starts the game in a desktop window.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("GalraVo");
        config.setWindowedMode(640, 960);
        new Lwjgl3Application(new GalraVoGame(new PlatformStandIn()), config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DefaultLwjgl3Input(window) {
                    // The backend cancels text input at once; the desktop asks in a Swing dialog.
                    @Override
                    public void getTextInput(final Input.TextInputListener listener, final String title, final String text, final String hint) {
                        // Swing components are meant to be used on the event dispatch thread, and
                        // showing the blocking dialog there also keeps it out of the render loop.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // The hint is shown as the message and text as the starting value
                                // of the field.
                                final String answer = (String) JOptionPane.showInputDialog(null, hint, title, JOptionPane.PLAIN_MESSAGE, null, null, text);
                                // The listener is called on the render thread like other libGDX
                                // callbacks; answer is final so the inner Runnable can read it.
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // showInputDialog returns null when the user cancels or
                                        // closes the dialog, so that case is reported as canceled.
                                        if (answer == null) listener.canceled();
                                        else listener.input(answer);
                                    }
                                });
                            }
                        });
                    }
                };
            }
        };
    }
}
