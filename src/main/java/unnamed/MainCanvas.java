/*
 * Runs a full-screen news reader on a GameCanvas. One thread loops over a state machine that draws
 * a splash (state 0), a sound prompt (1), a menu tree (2), a list of article titles (3) and a
 * scrolling article reader (4) into the canvas's off-screen buffer. Key input arrives either as
 * the getKeyStates bitmask polled each frame or as platform key codes, and keyPressed turns it
 * into one-frame flags and state changes that the drawing code reads. Choosing a menu entry runs
 * its command in handleCommand, which loads article data through ArtLoader or, for online reading,
 * starts a second thread on run() to fetch it over HTTP. The reader wraps the article text once
 * per load into lines and embedded pictures, then animates scrolling by eased pixel steps.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import net.melrenor.cuadro.main.Cuadro;

public final class MainCanvas extends GameCanvas implements Runnable {
    private Cuadro midlet;
    public long startTime;
    private Graphics graphics;
    private boolean running;
    private final int width;
    private final int height;
    /**
     * Screen state: 0 splash, 1 sound prompt, 2 menu, 3 article titles, 4 article reader; the
     * frame loop switches on it and keyPressed moves between states.
     */
    private int state;
    /**
     * Slots: 0 splash logo, 1 full background, 2 top bar and 3 bottom bar, both bars scaled to the
     * screen width and 14 pixels high.
     */
    private Image[] images = new Image[4];
    private Sprite spinner;
    /**
     * Soft-key captions: index 0 is drawn at the left edge and index 1 at the right.
     */
    private String[] softKeyLabels = new String[2];
    private String title;
    /**
     * One ARGB value per screen pixel, drawn with alpha over the background to dim it.
     */
    private int[] pixels;
    private String clockText;
    /**
     * Time of the last accepted key press, used for the 125 ms debounce outside the reader.
     */
    private long lastKeyTime = 0;
    private int keyStates;
    /**
     * One-frame input flags: keyPressed sets them from the key bitmask, and keyReleased clears
     * them after the frame is drawn.
     */
    private boolean downPressed;
    private boolean upPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean softLeftPressed;
    private boolean softRightPressed;
    private Player midiPlayer;
    private VolumeControl volumeControl;
    private int volumeLevel;
    private MenuTree hierarchy;
    /**
     * 1-based index into items of the highlighted row, kept within 1..items.length by wrapping.
     */
    private int selectedIndex;
    private String[] items;
    private final int[] spinnerFrames = {0, 1, 2, 3, 4, 5, 6, 7};
    /**
     * While true, the frame loop paints the spinner in the top-right corner.
     */
    private boolean busy;
    private ArtLoader newsLoader;
    /**
     * Article data from ArtLoader: row 0 holds the titles, with element 0 doubling as the reader
     * title, and element [1][0] holds the body text.
     */
    private String[][] newsData;
    /**
     * Set when newsData changes, so drawReader rewraps the body once on the next frame.
     */
    private boolean newsReady = false;
    /**
     * Vertical pixel offset of the reader text; 0 shows the top, and more negative values scroll
     * further down.
     */
    private int scrollOffset;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private ScrollList menuRenderer;
    private BitmapFont bitmapFont;
    private ImageSlice[] imageItems;
    /**
     * Scroll-bar inputs written by drawItems and read by drawReader on the following frame.
     */
    private int lastVisibleIndex;
    private int itemCount;
    private int visibleRows;
    /**
     * Tells run() which role a thread takes: the online fetch when true, the frame loop when
     * false.
     */
    private boolean loadingOnline = false;
    /**
     * Per-frame growth of the selection animation in drawList, reset to 0 whenever the selection
     * moves.
     */
    private int scrollX = 0;
    /**
     * Previously selected 1-based row whose highlight shrinks away, or -1 when there is none.
     */
    private int highlightIndex = -1;
    /**
     * Eased per-frame scroll steps: one line scroll moves 20+18+...+2 = 110 pixels over ten
     * frames, and a page scroll doubles each step to reach 220.
     */
    private int[] scrollSteps = {20, 18, 16, 14, 12, 10, 8, 6, 4, 2};
    private int scrollStepIndex = 0;
    /**
     * Scroll animations in progress, consumed in drawReader; they share scrollStepIndex, so only
     * one advances at a time.
     */
    private boolean scrollingDown = false;
    private boolean scrollingUp = false;
    private boolean pageUp = false;
    private boolean pageDown = false;

    /**
     * Loads the menu tree, images and font from resources, so a missing resource makes
     * construction fail with the IOException; the frame loop is not started here.
     */
    public MainCanvas(Cuadro midlet) throws IOException {
        super(true);
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.running = true;
        // GameCanvas provides one off-screen Graphics; every frame draws into it, and
        // flushGraphics shows the result.
        this.graphics = this.getGraphics();
        this.state = 0;
        this.volumeLevel = 100;
        // Selection is 1-based, so the first menu row is 1.
        this.selectedIndex = 1;
        this.busy = false;
        this.hierarchy = new MenuTree("NEWS DIGEST");
        this.hierarchy.load("/res/engine/hierarchy.hr");
        this.images[0] = Image.createImage("/res/system/images/MelreNorLogo.png");
        this.images[1] = Image.createImage("/res/system/images/BG.png");
        this.images[2] = ImageScaler.scale(Image.createImage("/res/system/images/TopBar.png"), this.width, 14);
        this.images[3] = ImageScaler.scale(Image.createImage("/res/system/images/BottomBar.png"), this.width, 14);
        this.spinner = new Sprite(Image.createImage("/res/system/images/WorkingSpinner.png"), 16, 16);
        this.spinner.setFrameSequence(this.spinnerFrames);
        this.pixels = new int[this.width * this.height];

        // semi-transparent black overlay drawn over the background
        for (int index = 0; index < this.pixels.length; ++index) {
            // The alpha byte 0xaf is 175 of 255, so the overlay covers the background at about 69
            // percent black.
            this.pixels[index] = 0xaf000000;
        }

        this.newsLoader = new ArtLoader();
        this.bitmapFont = new BitmapFont("AG_Futura10");
    }

    /**
     * Serves two threads. A thread started while loadingOnline is true does a single HTTP fetch of
     * an article and ends. Any other thread runs the frame loop until running is false and then
     * destroys the midlet.
     */
    public final void run() {
        if (this.loadingOnline) {
            try {
                HttpConnection connection = (HttpConnection) Connector.open("http://feed.example/news/online.cba");
                connection.getResponseCode();
                DataInputStream dataStream = connection.openDataInputStream();
                // The leading int is read and dropped; the title and body are then read as UTF
                // strings into the array ArtLoader returned for the placeholder.
                dataStream.readInt();
                this.newsData[0][0] = dataStream.readUTF();
                this.newsData[1][0] = dataStream.readUTF();
                dataStream.close();
                connection.close();
                // Switching to the reader with newsReady set makes the frame loop rewrap the
                // fetched body on its next frame.
                this.title = this.newsData[0][0];
                this.scrollOffset = 0;
                this.state = 4;
                this.newsReady = true;
                this.loadingOnline = false;
            } catch (Exception e) {
                // On any failure only the flag is cleared, so the reader keeps showing the
                // placeholder article.
                this.loadingOnline = false;
            }
        } else {
            while (this.running) {
                long frameStart = System.currentTimeMillis();
                // The polled bitmask goes through the same switch as platform key codes. Its
                // single-key values 2, 4, 32, 64 and 256 are the GameCanvas UP, LEFT, RIGHT, DOWN
                // and FIRE bits, while a combination such as up plus down (66) matches no case.
                this.keyStates = this.getKeyStates();
                this.keyPressed(this.keyStates);
                this.graphics.setFont(this.font);
                this.graphics.setColor(0xffffff);
                // Clearing to white first means every state repaints the whole screen each frame.
                this.graphics.fillRect(0, 0, this.width, this.height);
                switch (this.state) {
                    case 0:
                        // startTime is public and set by the caller before the loop starts. The
                        // splash lasts 2000 ms from it.
                        if (System.currentTimeMillis() - this.startTime < 2000L) {
                            this.drawSplash();
                        } else {
                            // After the splash, the sound prompt asks yes or no: the left soft key
                            // starts the music and the right one skips it.
                            this.title = "ЗВУКОВЫЕ ОПЦИИ";
                            this.softKeyLabels[0] = "ДА";
                            this.softKeyLabels[1] = "НЕТ";
                            this.state = 1;
                        }
                        break;
                    case 1:
                        this.drawBackground();
                        this.drawPixels();
                        this.drawTitleBar();
                        this.bitmapFont.setColor(255, 255, 255, 255);
                        this.bitmapFont.drawString(this.graphics, "ВКЛЮЧИТЬ ЗВУК?", this.width / 2 - this.bitmapFont.stringWidth("ВКЛЮЧИТЬ ЗВУК?") / 2, this.height / 2 - this.bitmapFont.getLineHeight());
                        this.drawSoftKeys(false);
                        break;
                    case 2:
                        this.drawBackground();
                        this.drawPixels();
                        this.drawTitleBar();
                        this.drawList();
                        this.bitmapFont.setColor(255, 255, 255, 255);
                        // Moving wraps around. With 3 items, up from row 1 gives 0, which becomes
                        // 3, and down from 3 gives 4, which becomes 1. The old row is kept in
                        // highlightIndex, and resetting scrollX restarts the selection animation.
                        if (this.upPressed) {
                            this.highlightIndex = this.selectedIndex;
                            this.scrollX = 0;
                            --this.selectedIndex;
                            if (this.selectedIndex < 1) {
                                this.selectedIndex = this.items.length;
                            }
                        }

                        if (this.downPressed) {
                            this.highlightIndex = this.selectedIndex;
                            this.scrollX = 0;
                            ++this.selectedIndex;
                            if (this.selectedIndex > this.items.length) {
                                this.selectedIndex = 1;
                            }
                        }

                        this.drawSoftKeys(true);
                        break;
                    // The article-title list navigates exactly like the menu; only its key
                    // handling in keyPressed differs.
                    case 3:
                        this.drawBackground();
                        this.drawPixels();
                        this.drawTitleBar();
                        this.drawList();
                        this.bitmapFont.setColor(255, 255, 255, 255);
                        if (this.upPressed) {
                            this.highlightIndex = this.selectedIndex;
                            this.scrollX = 0;
                            --this.selectedIndex;
                            if (this.selectedIndex < 1) {
                                this.selectedIndex = this.items.length;
                            }
                        }

                        if (this.downPressed) {
                            this.highlightIndex = this.selectedIndex;
                            this.scrollX = 0;
                            ++this.selectedIndex;
                            if (this.selectedIndex > this.items.length) {
                                this.selectedIndex = 1;
                            }
                        }

                        this.drawSoftKeys(true);
                        break;
                    case 4:
                        // drawReader may switch the state back to 2 inside drawItems; the soft
                        // keys are still drawn for this frame with the captions it set.
                        this.drawReader();
                        this.drawSoftKeys(true);
                }

                if (this.busy) {
                    this.spinner.setPosition(this.width - this.spinner.getWidth(), 0);
                    this.spinner.paint(this.graphics);
                    this.spinner.nextFrame();
                }

                // Release handling runs after drawing, so each flag set from the polled bitmask is
                // visible for exactly one frame of drawing.
                this.flushGraphics();
                this.keyReleased(this.keyStates);
                System.gc();
                long elapsed = System.currentTimeMillis() - frameStart;
                // Frames are padded to at least 10 ms: a 4 ms frame sleeps 6 ms, and a 12 ms frame
                // only yields.
                if (10L > elapsed) {
                    try {
                        Thread.sleep(10L - elapsed);
                    } catch (Exception e) {
                        ;
                    }
                } else {
                    Thread.yield();
                }
            }

            this.midlet.destroyApp(true);
        }

    }

    /**
     * Turns a key code or a polled key bitmask into flags and state changes. Outside the reader,
     * calls less than 125 ms after the last accepted one and zero codes are dropped. In the reader
     * every call gets through, so holding a direction keeps the scroll flags set.
     */
    protected final void keyPressed(int keyCode) {
        if (this.state != 4) {
            if (System.currentTimeMillis() - this.lastKeyTime < 125L) {
                return;
            }

            if (keyCode == 0) {
                return;
            }

            this.lastKeyTime = System.currentTimeMillis();
        }

        switch (keyCode) {
            // The right soft key (-7) acts as back. In the menu it climbs one level, or ends the
            // loop at the top; on the sound prompt it skips the music; in the title list it
            // returns to the menu.
            case -7:
                if (this.state == 2) {
                    if (this.hierarchy.getPath().getDepth() == 0) {
                        this.running = false;
                        return;
                    }

                    // The value on top of the path is read before popping it, so the cursor
                    // returns to the row recorded there.
                    this.selectedIndex = this.hierarchy.getPath().peek();
                    this.hierarchy.getPath().pop();
                    if (this.hierarchy.getPath().getDepth() >= 1) {
                        this.title = this.hierarchy.getCurrentNode().getName();
                    } else {
                        this.title = "NEWS DIGEST";
                    }

                    // The list renderer is rebuilt after every change to items, since it is
                    // constructed from that array.
                    this.updateItems();
                    this.menuRenderer = new ScrollList(this, this.items, this.bitmapFont);
                    if (this.hierarchy.getPath().getDepth() == 0) {
                        this.softKeyLabels[0] = "ВЫБОР";
                        this.softKeyLabels[1] = "ВЫХОД";
                    } else {
                        this.softKeyLabels[0] = "ВЫБОР";
                        this.softKeyLabels[1] = "НАЗАД";
                    }
                }

                if (this.state == 1) {
                    this.title = this.hierarchy.getName();
                    this.softKeyLabels[0] = "ВЫБОР";
                    this.softKeyLabels[1] = "ВЫХОД";
                    this.updateItems();
                    this.menuRenderer = new ScrollList(this, this.items, this.bitmapFont);
                    this.state = 2;
                }

                // The back key in the article list returns to the menu it was opened from.
                if (this.state == 3) {
                    this.state = 2;
                    this.selectedIndex = 1;
                    this.updateItems();
                    this.menuRenderer = new ScrollList(this, this.items, this.bitmapFont);
                }

                // In the reader, this flag is what leaves it: drawItems sees it and returns to the
                // menu.
                this.softRightPressed = true;
                break;
            // The left soft key (-6) selects in the menu and accepts music on the sound prompt.
            case -6:
                if (this.state == 2) {
                    // When selectItem returns true, the chosen child's command is run; otherwise
                    // the cursor goes back to row 1.
                    if (this.hierarchy.selectItem(this.selectedIndex)) {
                        try {
                            this.handleCommand(this.hierarchy.getCurrentNode().getChild(this.selectedIndex - 1));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.selectedIndex = 1;
                    }

                    if (this.hierarchy.getPath().getDepth() == 0) {
                        this.softKeyLabels[0] = "ВЫБОР";
                        this.softKeyLabels[1] = "ВЫХОД";
                    } else {
                        this.softKeyLabels[0] = "ВЫБОР";
                        this.softKeyLabels[1] = "НАЗАД";
                    }

                    // The title is refreshed from the current node unless the reader opened or the
                    // entry now under the cursor is Exit; selectedIndex may already have been
                    // reset to 1 at this point.
                    if (this.state != 4 && !this.hierarchy.getCurrentNode().getChild(this.selectedIndex - 1).getCommand().equals("Exit")) {
                        this.title = this.hierarchy.getCurrentNode().getName();
                    }

                    this.updateItems();
                    this.menuRenderer = new ScrollList(this, this.items, this.bitmapFont);
                }

                if (this.state == 1) {
                    // busy brackets the synchronous MIDI load and start.
                    this.busy = true;
                    this.playMidi("/res/sound/mid/BGSound.mid");
                    this.busy = false;
                    this.title = this.hierarchy.getName();
                    this.softKeyLabels[0] = "ВЫБОР";
                    this.softKeyLabels[1] = "ВЫХОД";
                    this.updateItems();
                    this.menuRenderer = new ScrollList(this, this.items, this.bitmapFont);
                    this.state = 2;
                }

                this.softLeftPressed = true;
                break;
            // Key codes '2', '4', '6' and '8' (50, 52, 54, 56) and the matching bitmask bits set
            // the direction flags; '*' and '#' clear the soft-key flags, and the other digits are
            // ignored.
            case 2:
            case 50:
                this.upPressed = true;
                break;
            case 4:
            case 52:
                this.leftPressed = true;
                break;
            case 32:
            case 54:
                this.rightPressed = true;
                break;
            case 35:
                this.softRightPressed = false;
                return;
            case 42:
                this.softLeftPressed = false;
                break;
            case 48:
                return;
            case 49:
                return;
            case 51:
                return;
            // The '5' key (53) or the fire bit (256) selects, like the left soft key in the menu
            // and on the prompt; in the title list it only resets the soft-key captions.
            case 53:
            case 256:
                if (this.state == 2) {
                    if (this.hierarchy.selectItem(this.selectedIndex)) {
                        try {
                            this.handleCommand(this.hierarchy.getCurrentNode().getChild(this.selectedIndex - 1));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.selectedIndex = 1;
                    }

                    if (this.hierarchy.getPath().getDepth() == 0) {
                        this.softKeyLabels[0] = "ВЫБОР";
                        this.softKeyLabels[1] = "ВЫХОД";
                    } else {
                        this.softKeyLabels[0] = "ВЫБОР";
                        this.softKeyLabels[1] = "НАЗАД";
                    }

                    if (this.state != 4 && !this.hierarchy.getCurrentNode().getChild(this.selectedIndex - 1).getCommand().equals("Exit")) {
                        this.title = this.hierarchy.getCurrentNode().getName();
                    }

                    this.updateItems();
                    this.menuRenderer = new ScrollList(this, this.items, this.bitmapFont);
                }

                if (this.state == 3) {
                    this.softKeyLabels[0] = "ВЫБОР";
                    this.softKeyLabels[1] = "НАЗАД";
                }

                if (this.state == 1) {
                    this.busy = true;
                    this.playMidi("/res/sound/mid/BGSound.mid");
                    this.busy = false;
                    this.title = this.hierarchy.getName();
                    this.softKeyLabels[0] = "ВЫБОР";
                    this.softKeyLabels[1] = "ВЫХОД";
                    this.updateItems();
                    this.menuRenderer = new ScrollList(this, this.items, this.bitmapFont);
                    this.state = 2;
                }

                return;
            case 55:
                return;
            case 56:
            case 64:
                this.downPressed = true;
                break;
            case 57:
                return;
        }

    }

    /**
     * Clears the flag matching a key code or single-bit key mask; the frame loop calls it after
     * drawing, with the same bitmask it gave keyPressed.
     */
    public final void keyReleased(int keyCode) {
        if (keyCode == 0) {
            return;
        }

        switch (keyCode) {
            case -7:
                this.softRightPressed = false;
                return;
            case -6:
                this.softLeftPressed = false;
                return;
            case 2:
            case 50:
                this.upPressed = false;
                return;
            case 4:
            case 52:
                this.leftPressed = false;
                return;
            case 32:
            case 54:
                this.rightPressed = false;
                return;
            case 35:
                this.softRightPressed = false;
                return;
            case 42:
                this.softLeftPressed = false;
                return;
            case 48:
                return;
            case 49:
                return;
            case 51:
                return;
            case 53:
            case 256:
                return;
            case 55:
                return;
            case 56:
            case 64:
                this.downPressed = false;
                return;
            case 57:
                return;
            default:
        }
    }

    private void drawSplash() {
        this.graphics.drawImage(this.images[0], this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawPixels() {
        this.graphics.drawRGB(this.pixels, 0, this.width, 0, 0, this.width, this.height, true);
    }

    private void drawBackground() {
        this.graphics.drawImage(this.images[1], 0, 0, 0);
    }

    private void drawTitleBar() {
        this.graphics.drawImage(this.images[2], 0, 0, 0);
        // Centres the title. With a width of 176 and a 200-pixel title, titleX is 88 - 100 = -12,
        // so the title is cut to fit. The cut text replaces title, so later frames draw it without
        // cutting again.
        int titleX = this.width / 2 - this.bitmapFont.stringWidth(this.title) / 2;
        if (titleX > 0) {
            this.bitmapFont.drawString(this.graphics, this.title, titleX, 0);
        } else {
            // title too wide: cut it and append an ellipsis
            this.title = this.bitmapFont.cutToWidth(this.title, this.width);
            this.bitmapFont.drawString(this.graphics, this.title, this.width / 2 - this.bitmapFont.stringWidth(this.title) / 2, 0);
        }

    }

    private void drawSoftKeys(boolean showClock) {
        this.graphics.setColor(0xffffff);
        // The clip is reset to the full screen because drawItems leaves it narrowed to the text
        // area.
        this.graphics.setClip(0, 0, this.width, this.height);
        this.graphics.drawImage(this.images[3], 0, this.height - this.images[3].getHeight(), 0);
        this.bitmapFont.drawString(this.graphics, this.softKeyLabels[0], 3, this.height - this.bitmapFont.getLineHeight());
        this.bitmapFont.drawString(this.graphics, this.softKeyLabels[1], this.width - this.bitmapFont.stringWidth(this.softKeyLabels[1]) - 3, this.height - this.bitmapFont.getLineHeight());
        if (showClock) {
            Calendar calendar = Calendar.getInstance();
            // Minutes and seconds get a leading zero but the hour does not, so at 9 h 5 min 7 s
            // the text is 9:05:07.
            this.clockText = calendar.get(Calendar.HOUR_OF_DAY) + (calendar.get(Calendar.MINUTE) >= 10 ? ":" : ":0") + calendar.get(Calendar.MINUTE) + (calendar.get(Calendar.SECOND) >= 10 ? ":" : ":0") + calendar.get(Calendar.SECOND);
            this.bitmapFont.drawString(this.graphics, this.clockText, this.width / 2 - this.bitmapFont.stringWidth(this.clockText) / 2, this.height - this.bitmapFont.getLineHeight());
        }

    }

    /**
     * Replaces any playing tune with the given MIDI resource, looped without end (loop count -1),
     * at volumeLevel when the player offers volume control. I/O and media errors are printed and
     * swallowed.
     */
    private void playMidi(String resource) {
        try {
            if (this.midiPlayer != null) {
                this.midiPlayer.stop();
            }

            this.midiPlayer = null;
            this.midiPlayer = Manager.createPlayer(this.getClass().getResourceAsStream(resource), "audio/midi");
            this.midiPlayer.realize();
            this.midiPlayer.setLoopCount(-1);
            this.volumeControl = (VolumeControl) this.midiPlayer.getControl("VolumeControl");
            if (this.volumeControl != null) {
                this.volumeControl.setLevel(this.volumeLevel);
            }

            this.midiPlayer.prefetch();
            this.midiPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    /**
     * Paints the list, then the selection bar and its text at the 0-based row selectedIndex - 1,
     * then the shrinking highlight on the previous row.
     */
    private void drawList() {
        this.menuRenderer.paint(this.graphics);
        this.menuRenderer.paintSelection(this.graphics, this.selectedIndex - 1, this.scrollX);
        this.menuRenderer.paintItem(this.graphics, this.selectedIndex - 1, this.scrollX);
        if (this.highlightIndex != -1) {
            // highlight the previously selected row
            ScrollList renderer = this.menuRenderer;
            int row = this.highlightIndex - 1;
            int offset = this.scrollX;
            // With offset o and gap g, left is originX + o·g, so the rectangle starts at originX +
            // 2·o·g with width itemWidth - 4·o·g and narrows from both sides. For itemWidth 100, g
            // 1 and o 8, it runs from originX + 16 for 68 pixels; it draws nothing once that width
            // is no longer positive.
            int left = renderer.originX + offset * renderer.columnGap;
            this.graphics.setColor(0xfffff0);
            this.graphics.fillRect(left + offset * renderer.columnGap, renderer.originY + renderer.rowHeight * row, renderer.itemWidth - 2 * (left - renderer.originX) - (offset * renderer.columnGap << 1), renderer.itemHeight);
            this.graphics.setClip(0, 0, renderer.width, renderer.height);
        }

        // scrollX grows by 4 a frame until 2·scrollX·columnGap reaches itemWidth: with a gap of 1
        // and a width of 100 it stops at 52.
        if (2 * this.scrollX * this.menuRenderer.columnGap < this.menuRenderer.itemWidth) {
            this.scrollX += 4;
        }

    }

    /**
     * In the title list, items holds article titles from newsData, so the menu labels must not
     * overwrite them.
     */
    private void updateItems() {
        if (this.state != 3) {
            this.items = this.hierarchy.listLabels();
        }

    }

    /**
     * Dispatches a menu node's command; commands other than Read, Read online, List and Exit do
     * nothing. Read and List load the node's data through ArtLoader, and an IOException from
     * loading passes to the caller, which prints it.
     */
    private void handleCommand(TreeNode node) throws IOException {
        String command;
        if ((command = node.getCommand()).equals("Read")) {
            this.newsData = this.newsLoader.loadArt(node.getData());
            this.title = this.newsData[0][0];
            this.scrollOffset = 0;
            this.state = 4;
            this.newsReady = true;
        } else if (command.equals("Read online")) {
            // A placeholder article is shown at once; the fetch thread later fills its title and
            // body in place and sets newsReady again.
            this.newsData = this.newsLoader.loadArt("loading");
            this.title = this.newsData[0][0];
            this.scrollOffset = 0;
            this.state = 4;
            this.newsReady = true;
            this.loadingOnline = true;
            (new Thread(this)).start();
        } else if (command.equals("List")) {
            this.newsData = this.newsLoader.loadArt(node.getData());
            this.state = 3;
            // Row 0 of the loaded data becomes the title list.
            this.items = this.newsData[0];
            this.softKeyLabels[0] = "ВЫБОР";
            this.softKeyLabels[1] = "НАЗАД";
        } else if (command.equals("Exit")) {
            this.running = false;
        }

    }

    /**
     * Draws the article screen: the scroll bar from the last frame's measures, the body rewrapped
     * when newsReady is set, one eased scroll step, then the clamped text and pictures, and
     * finally the flags that start the next scroll.
     */
    private void drawReader() {
        this.drawBackground();
        this.drawPixels();
        this.drawTitleBar();
        // The track height excludes two bar heights (the top-bar height is used for both) and 4
        // more pixels.
        int trackHeight = this.height - (this.images[2].getHeight() << 1) - 4;

        // scroll bar; skipped while the item count is still unknown (division by zero)
        scrollBar: {
            int barTop;
            int barBottom;
            try {
                // lastVisibleIndex - visibleRows is the first row drawn. Example: height 220, bar
                // 14, track 188, 40 lines, first row 10 and 13 visible rows give a top of 14 +
                // 188·10/40 = 61 and a bottom of 14 + 188·23/40 = 122.
                barTop = this.images[2].getHeight() + trackHeight * (this.lastVisibleIndex - this.visibleRows) / this.itemCount;
                if ((barBottom = this.images[2].getHeight() + trackHeight * this.lastVisibleIndex / this.itemCount) > this.height - this.images[2].getHeight()) {
                    barBottom = this.height - this.images[2].getHeight();
                }
                if (barTop < this.images[2].getHeight()) {
                    barTop = this.images[2].getHeight();
                }
            } catch (Exception e) {
                break scrollBar;
            }
            this.graphics.fillRect(this.width - 2, barTop, 2, barBottom - barTop);
        }

        if (this.newsReady) {
            // The left caption is blank because the left soft key does nothing in the reader.
            this.title = this.newsData[0][0];
            this.softKeyLabels[0] = "";
            this.softKeyLabels[1] = "НАЗАД";

            // wrap the text to the screen width; '~' breaks a line, "<^name>" embeds /res/img/name
            int maxWidth = this.width - 10;
            Vector lines = new Vector();
            Vector pictures = new Vector();
            String rest = this.newsData[1][0];
            // Each pass cuts one line off the front of rest.
            while (rest.length() > 0) {
                int end;
                for (end = 0; end < rest.length(); ++end) {
                    // end becomes the first index whose prefix overflows, and the break then moves
                    // back to just after the last space. For example, "ab cd" overflowing at index
                    // 4 breaks at 3 into "ab " and "cd". When no space is found past the first
                    // character, the cut stays at end.
                    if (this.font.stringWidth(rest.substring(0, end + 1)) > maxWidth) {
                        int wrap;
                        for (wrap = end; wrap > 1 && rest.charAt(wrap - 1) != ' '; --wrap) {
                        }
                        if (wrap > 1) {
                            end = wrap;
                        }
                        break;
                    }

                    // A '~' ends the line just before itself.
                    if (rest.charAt(end) == '~') {
                        break;
                    }
                }

                int tagLength = 0;
                int extraRows = 0;
                // A picture tag inside the line moves end to just past '>', and with tagLength set
                // to 3 + the name length, the line keeps only the text before the tag. Errors such
                // as a missing image or an unclosed tag are swallowed.
                for (int pos = 0; pos < end; ++pos) {
                    try {
                        if (rest.charAt(pos) == '<' && rest.charAt(pos + 1) == '^') {
                            pos += 2;
                            String name = "";
                            for (char ch = rest.charAt(pos); ch != '>'; ch = rest.charAt(pos)) {
                                name += ch;
                                ++pos;
                            }

                            end = pos + 1;
                            tagLength = 3 + name.length();
                            Image image = Image.createImage("/res/img/" + name);
                            // The picture starts at the row after the lines so far, and extraRows
                            // blank lines reserve its height: a 40-pixel image with a 14-pixel
                            // font (16-pixel rows) takes 40/16 + 1 = 3 rows.
                            pictures.addElement(new ImageSlice(image, (this.font.getHeight() + 2) * (lines.size() + 1), image.getHeight()));
                            extraRows = image.getHeight() / (this.font.getHeight() + 2) + 1;
                        }
                    } catch (Exception e) {
                        ;
                    }
                }

                String line = rest.substring(0, end - tagLength);
                // A '~' that ended the line is dropped from rest, so it is never printed.
                if ((rest = rest.substring(end)).length() > 0 && rest.charAt(0) == '~') {
                    rest = rest.substring(1);
                }

                lines.addElement(line);

                for (int row = extraRows; row > 0; --row) {
                    lines.addElement("");
                }
            }

            this.items = new String[lines.size()];
            lines.copyInto(this.items);
            this.imageItems = new ImageSlice[pictures.size()];
            pictures.copyInto(this.imageItems);

            // Cleared so that the wrap runs once per loaded article.
            this.newsReady = false;
            this.graphics.setFont(this.font);
        }

        // Only one animation advances per frame, in this priority, and each resets the shared
        // index when done. The down key scrolls the text up (more negative offset), and the left
        // key pages toward the top.
        if (this.scrollingUp) {
            this.scrollOffset -= this.scrollSteps[this.scrollStepIndex++];
            if (this.scrollStepIndex >= this.scrollSteps.length) {
                this.scrollingUp = false;
                this.scrollStepIndex = 0;
            }
        } else if (this.scrollingDown) {
            this.scrollOffset += this.scrollSteps[this.scrollStepIndex++];
            if (this.scrollStepIndex >= this.scrollSteps.length) {
                this.scrollingDown = false;
                this.scrollStepIndex = 0;
            }
        } else if (this.pageDown) {
            this.scrollOffset -= this.scrollSteps[this.scrollStepIndex++] << 1;
            if (this.scrollStepIndex >= this.scrollSteps.length) {
                this.pageDown = false;
                this.scrollStepIndex = 0;
            }
        } else if (this.pageUp) {
            this.scrollOffset += this.scrollSteps[this.scrollStepIndex++] << 1;
            if (this.scrollStepIndex >= this.scrollSteps.length) {
                this.pageUp = false;
                this.scrollStepIndex = 0;
            }
        }

        // Clamps the offset: 0 shows the first line, and the lower bound leaves the last line
        // about three quarters of the way down. With 30 lines of 16 pixels and a height of 220,
        // the bound is -464 + 165 = -299. Because it is applied second, a short text makes the
        // bound positive, and it wins.
        if (this.scrollOffset >= 0) {
            this.scrollOffset = 0;
        }

        if (this.scrollOffset <= -(this.items.length - 1) * (this.font.getHeight() + 2) + this.height * 3 / 4) {
            this.scrollOffset = -(this.items.length - 1) * (this.font.getHeight() + 2) + this.height * 3 / 4;
        }

        this.drawItems(this.scrollOffset);
        // Flags set here take effect from the next frame's scroll step.
        if (this.downPressed) {
            this.scrollingUp = true;
        }

        if (this.upPressed) {
            this.scrollingDown = true;
        }

        if (this.leftPressed) {
            this.pageUp = true;
        }

        if (this.rightPressed) {
            this.pageDown = true;
        }

    }

    /**
     * Draws the visible pictures, then the text rows, inside a clip between the bars with 4-pixel
     * side margins, and records the measures the scroll bar uses.
     */
    private void drawItems(int scroll) {
        int i;
        for (i = 0; i < this.imageItems.length; ++i) {
            // A picture is drawn when its start or end lies in the window from 30 pixels above the
            // view to height - 2·fontHeight below it, or when it spans that whole window.
            if (this.imageItems[i].start > -scroll - 30 && this.imageItems[i].start < -scroll + this.height - 2 * this.font.getHeight() || this.imageItems[i].end > -scroll - 30 && this.imageItems[i].end < -scroll + this.height - 2 * this.font.getHeight() || this.imageItems[i].start < -scroll - 30 && this.imageItems[i].end > -scroll + this.height - 2 * this.font.getHeight()) {
                this.graphics.setClip(4, this.images[2].getHeight(), this.width - 8, this.height - this.images[2].getHeight() - this.images[3].getHeight() + 2);
                this.graphics.drawImage(this.imageItems[i].image, this.width / 2, this.imageItems[i].start + this.images[2].getHeight() + 4 + scroll, Graphics.TOP | Graphics.HCENTER);
            }
        }

        this.graphics.setClip(4, this.images[2].getHeight(), this.width - 8, this.height - this.images[2].getHeight() - this.images[3].getHeight() + 2);

        int baseY = this.images[2].getHeight() + scroll + this.font.getHeight();
        int rowHeight = this.font.getHeight() + 2;
        // First row to draw, skipping rows above the top: with a baseY of -100 and 16-pixel rows
        // it is 100/16 + 1 = 7.
        int pos = Math.max(-baseY / rowHeight + 1, 0);
        // Division binds first, so j is pos + height - 2·fontHeight/rowHeight + 2, well beyond the
        // visible rows; the clip hides rows past the bottom.
        int j = pos + this.height - 2 * this.font.getHeight() / rowHeight + 2;
        // visibleRows divides by fontHeight, not rowHeight, and subtracts the top-bar height
        // twice.
        this.visibleRows = (this.height - (this.images[2].getHeight() << 1)) / this.font.getHeight();
        this.lastVisibleIndex = pos + this.visibleRows;

        for (i = pos; i < this.items.length && i <= j; ++i) {
            this.graphics.drawString(this.items[i], 6, baseY + i * rowHeight, 0);
        }

        this.itemCount = this.items.length;
        // A left soft-key press has no effect here and is simply consumed.
        if (this.softLeftPressed) {
            this.softLeftPressed = false;
        }

        // A right soft-key press leaves the reader for the menu, with captions and title matching
        // the menu depth.
        if (this.softRightPressed) {
            if (this.hierarchy.getPath().getDepth() == 0) {
                this.softKeyLabels[0] = "ВЫБОР";
                this.softKeyLabels[1] = "ВЫХОД";
                this.title = "NEWS DIGEST";
            } else {
                this.softKeyLabels[0] = "ВЫБОР";
                this.softKeyLabels[1] = "НАЗАД";
                this.title = this.hierarchy.getCurrentNode().getName();
            }

            this.state = 2;
            this.updateItems();
        }

    }
}
