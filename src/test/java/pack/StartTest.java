/*
 * Checks the game canvas returned by Emulator.canvas(). It confirms the first recorded state is 0,
 * the menu was reached, and every Image field, Image array slot and Player field is non-null. It
 * then checks that scaleImage and rotateImage place known pixels at the expected positions.
 */
package pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheSplashThenTheMainMenuWithEverythingLoaded() throws Exception {
        PlaneGameCanvas canvas = Emulator.canvas();
        assertEquals(0, Emulator.firstState);
        assertTrue(Emulator.menuReached);
        // Reflection reads every declared field, private ones included, so new image or sound
        // fields are checked without editing the test.
        Field[] fields = PlaneGameCanvas.class.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            field.setAccessible(true);
            Object value = field.get(canvas);
            if (field.getType() == Image[].class) {
                Image[] table = (Image[]) value;
                for (int j = 0; j < table.length; j++) {
                    assertNotNull(field.getName() + "[" + j + "]", table[j]);
                }
            } else if ((field.getType() == Image.class) || (field.getType() == Player.class)) {
                assertNotNull(field.getName(), value);
            }
        }
    }

    @Test
    public void scaleImageAndRotateImageMoveThePixelsTheirCommentsGive() throws Exception {
        Emulator.canvas();
        int[] row = new int[100];
        for (int i = 0; i < row.length; i++) {
            // Opaque alpha with the index in the low bits makes each source pixel identifiable
            // after scaling.
            row[i] = 0xFF000000 | i;
        }
        Image scaled = PlaneGameCanvas.scaleImage(Image.createRGBImage(row, 100, 1, true), 0.75D, 1.0D);
        // 100 columns times 0.75 gives 75, and the 1.0 factor keeps the single row.
        assertEquals(75, scaled.getWidth());
        assertEquals(1, scaled.getHeight());
        int[] out = new int[75];
        scaled.getRGB(out, 0, 75, 0, 0, 75, 1);
        // Every third pixel skips one extra source pixel.
        assertEquals(row[2], out[2]);
        assertEquals(row[4], out[3]);

        int[] square = new int[25];
        square[2] = 0xFFFF0000;
        Image rotated = PlaneGameCanvas.rotateImage(Image.createRGBImage(square, 5, 5, true), 90F);
        assertEquals(5, rotated.getWidth());
        assertEquals(5, rotated.getHeight());
        // The square array is reused as the output buffer, so its original red pixel at index 2 is
        // overwritten.
        rotated.getRGB(square, 0, 5, 0, 0, 5, 5);
        // A quarter turn takes the top centre to the right centre.
        assertEquals(0xFFFF0000, square[2 * 5 + 4]);
        assertEquals(0, square[2] & 0xFFFFFF);
    }
}
