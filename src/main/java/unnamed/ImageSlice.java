/*
 * Holds an image together with a range whose end is computed as start plus the given length.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSlice {
    
    public Image image;
    public int start;
    public int end;
    
    public ImageSlice(Image image, int start, int length) {
        this.image = image;
        this.start = start;
        // Start 4 with length 10 gives end 14.
        this.end = start + length;
    }
    
}
