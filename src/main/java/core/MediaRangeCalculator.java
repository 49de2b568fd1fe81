package core;

import com.quatetix.mscope.common.media.MediaExtent;

import java.awt.Dimension;

public class MediaRangeCalculator {
    /**
     * The media extent a display of this size shows at this zoom, rounded up.
     */
    public static MediaExtent calculate(double zoom, Dimension displaySize) {
        return new MediaExtent((int) Math.ceil(displaySize.width / zoom), (int) Math.ceil(displaySize.height / zoom));
    }
}
