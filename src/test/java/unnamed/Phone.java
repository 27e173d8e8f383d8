package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, presses its keys as the platform does and reads the canvas.
 */
final class Phone {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, RIGHT = -4, FIRE = -5;

    final MIDlet midlet;
    MainCanvas canvas;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** Starts the MIDlet and waits for its sound prompt, or only for its canvas when atPrompt is false. */
    static Phone start(boolean atPrompt) throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "net.melrenor.cuadro.main.Cuadro"});
        Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        phone.waitFor(() -> Display.getDisplay(phone.midlet).getCurrent() instanceof MainCanvas);
        phone.canvas = (MainCanvas) Display.getDisplay(phone.midlet).getCurrent();
        if (atPrompt) {
            phone.waitFor(() -> phone.get("state").equals(1));
        }
        return phone;
    }

    /** Starts the MIDlet and takes the sound prompt's НЕТ, leaving it at the top menu. */
    static Phone atMenu() throws Exception {
        Phone phone = start(true);
        phone.press(SOFT_RIGHT);
        phone.waitFor(() -> phone.get("state").equals(2));
        return phone;
    }

    /**
     * Presses and releases a key, then leaves the frame loop time to act on it. A soft key is held for a few frames;
     * a joystick key, which the frame loop polls, is let go before its 125 ms key delay ends, so it counts once.
     */
    void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(this.midlet).getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT ? 150 : 40);
        display.keyReleased(keyCode);
        Thread.sleep(250);
    }

    Object get(String name) throws ReflectiveOperationException {
        return field(name).get(this.canvas);
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The colours of one row of the canvas as last drawn. */
    int[] row(int y) {
        Image shot = Image.createImage(this.canvas.getWidth(), this.canvas.getHeight());
        this.canvas.paint(shot.getGraphics());
        int[] rgb = new int[shot.getWidth()];
        shot.getRGB(rgb, 0, rgb.length, 0, y, rgb.length, 1);
        return rgb;
    }

    String[] items() throws ReflectiveOperationException {
        return (String[]) get("items");
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Ends the frame loop as the Exit row does. */
    void stop() throws Exception {
        field("running").set(this.canvas, false);
        Thread.sleep(100);
    }
}
