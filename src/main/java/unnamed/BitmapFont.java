package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	/**
	 * Three bytes per glyph at index (code - 32) * 3: x low byte, x high byte, width. Bytes 0 and
	 * 1 also serve as the height and the spacing flag.
	 */
	private byte[] glyphData = new byte[768];		// Font data per glyph: x position (low byte, high byte), width
	/**
	 * Static, so the last font loaded replaces the image and buffer for every instance.
	 */
	private static Image fontImage = null;				// Font image
	private static int[] rowBuffer;								// RGB array buffer for font drawing
	private int color = 0, glyphHeight, spacing = 0;	// Color, glyph height, spacing (non-monospace fonts)
	
	public BitmapFont(String fn) {
		this.loadFont(fn);
	} // End of constructor
	
	/** Sets the draw color. */
	public final void setColor(int a, int r, int g, int b) {
		if(a > 255) a = 255;
		if(r > 255) r = 255;
		if(g > 255) g = 255;
		if(b > 255) b = 255;
		
		// Packs as 0xAARRGGBB, e.g. (255, 255, 0, 0) gives 0xFFFF0000. Only values above 255 are
		// clamped.
		this.color = b | g << 8 | r << 16 | a << 24;
	} // End of method
	
	/** Draw string method using the bitmap font. */
	public final void drawString(Graphics g, String s, int x, int y) {
		// String last character positions
		int lx = x;
		
		// Draw each character
		for(int i = 0; i < s.length(); i++){
			x = lx;
			char ch = s.charAt(i);	// Current char
			int cwidth = 0;				// Current char's on-screen width
			
			// Only draws when the font image is loaded
			if(fontImage != null) {
				// Maps Cyrillic characters into the font's character range
				if(ch == '\u0400') ch = '\u00A7';
				if(ch == '\u0450') ch = '\u00B7';
				
				// Moves codes above 1024 down, e.g. U+0410 (1040) becomes 192.
				if(ch > 1024) ch = (char) (ch - 848);
				
				// Determines the character to draw (-32 because font file starts with ASCII code 32)
				int chr = ch - 32;
				// A character the font lacks takes the '?' glyph
				if(chr < 0 || chr >= glyphData.length / 3) chr = '?' - 32;
				
				// Sprite x position and width
				int xHigh = (glyphData[ (chr * 3) + 1] & 0xFF) << 8;
				// Glyph x offset in the image, e.g. low 0x2C and high 0x01 give 300.
				int glyphX = (this.glyphData[ (chr * 3) ] & 0xFF) + xHigh;
				
				// Draw the character sprite
				int glyphWidth = this.spacing + glyphData[ (chr * 3) + 2];
				fontImage.getRGB(rowBuffer, 0, glyphWidth, glyphX - 2, 0, glyphWidth, this.glyphHeight);
				
				// Apply the color: black pixels take the draw color, others lose their alpha
				for(int k = 0; k < rowBuffer.length; k++) {
					// Clearing the alpha leaves non-black pixels transparent when drawn with alpha
					// processing. Only pure black takes the draw color.
					int pixel = rowBuffer[k] & 0xFFFFFF;
					
					if (pixel == 0) {
						pixel = this.color;
					}
					
					rowBuffer[k] = pixel;
				} // End of for loop
				
				// Draw the character
				g.drawRGB(rowBuffer, 0, glyphWidth, x, y, glyphWidth, this.glyphHeight, true);
				
				// Update char position and width if character is space
				if(ch == ' ') cwidth = this.glyphHeight >> 2;
				else cwidth = glyphWidth;
			} // End of if
			
			// Next character position
			lx += cwidth;
		} // End of for loop
	} // End of method
	
	/** Returns a characters width. */
	public final int charWidth(char c) {
		int cw = 0;
		
		// Only when the font image is loaded
		if(fontImage != null) {
			// Maps Cyrillic characters into the font's character range
			if(c == '\u0400') c = '\u00A7';
			if(c == '\u0450') c = '\u00B7';
			if(c > 1024) c = (char) (c - 848);
			
			// Determines the character to draw (-32 because font file starts with ASCII code 32)
			int chr = c - 32;
			if(chr < 0 || chr >= glyphData.length / 3) chr = '?' - 32;
			cw = this.spacing + glyphData[ (chr * 3) + 2];
		} // End of if
		
		return cw;
	} // End of method
	
	/** Returns a string's width. */
	public final int stringWidth(String s) {
		int len = 0;
		
		for(int i = 0; i < s.length(); i++) {
			len += this.charWidth( s.charAt(i) );
		} // End of for loop
		
		return len;
	} // End of method
	
	/** Cuts a string too wide for the given width, keeping as many characters as 'W' glyphs fit beside "...". */
	public final String cutToWidth(String s, int width) {
		return s.substring(0, (width - this.stringWidth("...")) / this.charWidth('W')) + "...";
	} // End of method
	
	/** Returns line height. */
	public final int getLineHeight() {
		return glyphData[0];
	} // End of method
	
	/** Load bitmap font. */
	private void loadFont(String fn) {
		// Load font image
		try {
			fontImage = Image.createImage("/res/system/font/" + fn + ".png");
		} catch (IOException e2) {
			e2.printStackTrace();
		} // End exception
		
		// Load font data
		InputStream fontDataFile = this.getClass().getResourceAsStream("/res/system/font/" + fn + ".dat");
		try {
			// Each read fills on from where the last one stopped
			int filled = 0, count;
			while((count = fontDataFile.read(glyphData, filled, glyphData.length - filled)) > 0) filled += count;
			fontDataFile.close();
			this.glyphHeight = glyphData[0];
			// A flag of 1 adds a quarter of the height to each width, e.g. height 16 gives 4.
			if(this.glyphData[1] == 1) this.spacing = this.glyphHeight / 4;
		} catch (Exception e) {
			System.out.println("Exception: " + e.toString());
		} // End try-catch
		
		// Font buffer
		BitmapFont.rowBuffer = new int[glyphHeight * glyphHeight];
	} // End of method
} // End of class
