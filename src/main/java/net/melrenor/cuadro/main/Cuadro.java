/*
 * MIDlet entry point: on start it builds the main canvas, records its start time, runs the canvas
 * on its own thread and makes it the current screen.
 */
package net.melrenor.cuadro.main;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class Cuadro extends MIDlet {

    public Display getDisplay() {
	return (Display.getDisplay(this));
    }
    
    public void startApp() {
	MainCanvas mainMenu = null;
	try {
	    mainMenu = new MainCanvas(this);
	}
	catch (IOException ioe) {
	    ioe.printStackTrace();
	}
	// The time is set before the thread is started, so it is in place when the canvas's run method
	// begins.
	mainMenu.startTime = System.currentTimeMillis();
	new Thread(mainMenu).start();
	Display.getDisplay(this).setCurrent(mainMenu);
    }

    public void pauseApp() {}
    public void destroyApp(boolean unconditional) { notifyDestroyed(); }
    
}
