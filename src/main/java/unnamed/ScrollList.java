/*
 * Lays out and draws a vertically centred list of text labels, one per row, using a bitmap font.
 * The constructor sizes each row from the font's line height and centres the block on the parent
 * canvas. paint draws every visible label in white, paintItem redraws one label in black with an
 * alpha that grows with step, and paintSelection fills a light band behind a label that widens
 * with step. Labels too wide for the screen are shortened in place, and paintItem moves originY
 * one row at a time when its row lies outside the visible band.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollList {
    
    private String[] items;
    private int count;
    private BitmapFont textRenderer;
    public int width;
    public int height;
    public int itemWidth;
    public int itemHeight;
    public int rowHeight;
    public int originX;
    public int originY;
    
    public int columnGap = 6;
    
    /**
     * The default font's height is used to centre text vertically in a row; it may differ from the
     * bitmap font's line height that sets itemHeight.
     */
    private int fontHeight = Font.getDefaultFont().getHeight();
    private int contentHeight;
    
    public ScrollList(MainCanvas parent, String[] items, BitmapFont textRenderer) {
        this.items = items;
        this.textRenderer = textRenderer;
        this.count = items.length;
        this.width = parent.getWidth();
        this.height = parent.getHeight();
        int[] dims = computeSize();
        this.itemWidth = dims[0];
        this.itemHeight = dims[1];
        // Rows are spaced by item height plus a 2-pixel gap: with 5 items of height 20, rowHeight
        // is 22 and contentHeight is 20+22*4=108, so on a 208-pixel screen originY is 104-54=50.
        rowHeight = 2 + itemHeight;
        contentHeight = itemHeight + rowHeight * (count-1);
        originY = height/2 - contentHeight/2;
        originX = width/2 - itemWidth/2;
    }

    public final void paint(Graphics g) {
        for(int i = 0; i < count; i++) {
            int labelWidth = textRenderer.stringWidth(items[i]);
            g.setColor(0xffffff);
            g.setClip(originX, originY+rowHeight*i, itemWidth+1, itemHeight+1);
            // A label is drawn only when its text top lies strictly between one row from the top
            // and one row from the bottom, so the outermost row bands stay empty.
            if((originY+rowHeight*i+itemHeight/2-fontHeight/2 > rowHeight) && (originY+rowHeight*i+itemHeight/2-fontHeight/2<height-rowHeight)) {
                textRenderer.setColor(60, 0xff, 0xff, 0xff);
                if(((this.width/2) - (labelWidth/2)) > 0) {
                    textRenderer.drawString(g, items[i], (this.width/2) - (labelWidth/2), originY+rowHeight*i+itemHeight/2-fontHeight/2);
                }
                else {
                    // The shortened label is stored back into items, so later calls measure and
                    // draw it. With width 176, '...' 18 px and a 'W' 12 px wide, 13 chars are kept.
                    items[i] = textRenderer.cutToWidth(items[i], this.width);
                    textRenderer.drawString(g, items[i], (this.width/2) - (textRenderer.stringWidth(items[i])/2), originY+rowHeight*i+itemHeight/2-fontHeight/2);
                }
            }
        }
        // Restores the full-screen clip after the per-row clipping.
        g.setClip(0, 0, this.width, height);
    }
    
    public final void paintItem(Graphics g, int n, int step) {
        int labelWidth = textRenderer.stringWidth(items[n]);
        int rowY = originY+rowHeight*n;
            g.setColor(0x000000);
            // Alpha grows with step: step 3 gives 90.
            textRenderer.setColor(60+step*10, 0, 0, 0);
            if((rowY+itemHeight/2-fontHeight/2 > rowHeight) && (rowY+itemHeight/2-fontHeight/2<height-rowHeight)) {
                if(((this.width/2) - (labelWidth/2)) > 0) {
                    textRenderer.drawString(g, items[n], (this.width/2) - (labelWidth/2), rowY+itemHeight/2-fontHeight/2);
                }
                else {
                    items[n] = textRenderer.cutToWidth(items[n], this.width);
                    textRenderer.drawString(g, items[n], (this.width/2) - (textRenderer.stringWidth(items[n])/2), rowY+itemHeight/2-fontHeight/2);
                }
            }
            else {
                // Scroll the list by one row towards the visible area
                if(originY+rowHeight*n>rowHeight)
                    originY-=rowHeight;
                if(originY+rowHeight*n<rowHeight)
                    originY+=rowHeight;

            }
        g.setClip(0, 0, this.width, height);
    }
    
    public final void paintSelection(Graphics g, int n, int step) {
        int labelWidth = textRenderer.stringWidth(items[n]);
        int start = originX+itemWidth/2-labelWidth/2;
        int rowY = originY+rowHeight*n;
        g.setColor(0xfffff0);
        g.setClip(originX, rowY, itemWidth, itemHeight);
        g.fillRect(start, rowY, labelWidth, itemHeight);
        g.setClip(originX, rowY, itemWidth, itemHeight);
        // Widens the band by step*columnGap on each side; step 2 with the default gap of 6 adds 12
        // pixels left and right.
        g.fillRect(start-step*columnGap, rowY, step*columnGap, itemHeight);
        g.setClip(originX, rowY, itemWidth, itemHeight);
        g.fillRect(start+labelWidth, rowY, step*columnGap, itemHeight);
        g.setClip(0, 0, this.width, height);
    }
    
    private int[] computeSize() {
        int h = this.textRenderer.getLineHeight();
        int w = this.width;
        // Adds 8 pixels of padding to the line height; the width is always the full parent width,
        // so itemWidth spans the screen.
        h += 8;
        return new int[] { w, h };
    }
}
