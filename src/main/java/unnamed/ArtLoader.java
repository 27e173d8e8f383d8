package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ArtLoader {
    
    /**
     *Loads art from a resource under /res/art/.
     *@param resName Name of the resource from which to load the art.
     *@return 2D string array holding the two strings read for each entry in [0] and [1].
     */
    public final String[][] loadArt(String resName) throws IOException {
        // Format: an int count, then that many pairs of UTF strings.
        DataInputStream is = new DataInputStream(getClass().getResourceAsStream("/res/art/"+resName+".cba"));
        int imgCount = is.readInt();
        String[][] out = new String[2][];
        out[0] = new String[imgCount];
        out[1] = new String[imgCount];
        // out[0][i] and out[1][i] always come from the same pair.
        for(int i = 0; i < imgCount; i++) {
            out[0][i] = is.readUTF();
            out[1][i] = is.readUTF();
        }
        is.close();
        return out;
    }
    
}
