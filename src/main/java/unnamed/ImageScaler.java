/*
 * Resizes an image by nearest-neighbour sampling, reading the source pixels into an array and
 * building a new image with alpha from them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageScaler {
    
    public static Image scale(Image image, int w, int h) {
        int srcW = image.getWidth();
        int srcH = image.getHeight();
        int[] rgb = new int[srcW*srcH];
        image.getRGB(rgb, 0, srcW, 0, 0, srcW, srcH);
        // The output is h rows high, sampled nearest-neighbour from the source.
        int[] out = new int[w*h];
        for(int y = 0; y < h; y++) {
            // Integer division floors the source row: scaling 10 rows to 4 samples rows 0, 2, 5
            // and 7.
            int yP = y*srcH/h;
            for(int x = 0; x < w; x++)
                out[y*w+x] = rgb[yP*srcW+x*srcW/w];
        }
        return Image.createRGBImage(out, w, h, true);
    }
    
}
