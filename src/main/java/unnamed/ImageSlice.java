package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSlice {
    
    public Image image;
    public int start;
    public int end;
    
    public ImageSlice(Image image, int start, int end) {
        this.image = image;
        this.start = start;
        // The second argument is a length: start 4 with 10 gives end 14.
        this.end = start + end;
    }
    
}
