package core;

import com.quatetix.mscope.common.media.MediaExtent;

import java.util.List;

/**
 * A layer of a slide: its full-resolution size and its segments, one per physical segment and
 * resolution level.
 */
public class Layer {
    private final MediaExtent mediaExtent;
    private final List<LayerSegment> segments;

    public Layer(MediaExtent mediaExtent, List<LayerSegment> segments) {
        this.mediaExtent = mediaExtent;
        this.segments = segments;
    }

    public MediaExtent getMediaExtent() {
        return mediaExtent;
    }

    public List<LayerSegment> getSegments() {
        return segments;
    }
}
