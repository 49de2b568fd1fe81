/*
 * Decodes image bytes with ImageIO into a BufferedImage.
 */
package core;

import com.quatetix.mscope.imaging.slides.physical.PhysicalSegment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class ImageDecoder {
    /**
     * Bytes that are no image throw an IllegalArgumentException.
     */
    public static BufferedImage decode(byte[] bytes, PhysicalSegment segment, ImageHints hints) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            // ImageIO.read returns null when no installed reader recognizes the bytes, so that
            // case throws with the byte count instead of returning null.
            if (image == null) {
                throw new IllegalArgumentException("Not an image: " + bytes.length + " bytes");
            }
            return image;
        } catch (IOException e) {
            // Read failures become unchecked so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }
}
