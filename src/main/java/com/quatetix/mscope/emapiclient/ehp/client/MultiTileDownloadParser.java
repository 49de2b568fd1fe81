/*
 * Splits one multipart response stream into tagged tile bytes, one tile per readNext call. Each
 * tile comes as a boundary line, a text/plain header block, key=value lines naming the tile up to
 * the next line starting with '--', an image header block carrying Content-Length, and that many
 * body bytes. The reader stops for good at a missing or closing boundary, when its request no
 * longer equals the latest one from requestSource, or on any error inside a part. After that it
 * returns null on every call.
 */
package com.quatetix.mscope.emapiclient.ehp.client;

import core.LayerSegment;
import core.TaggedBytes;
import core.TileBaseId;
import core.TileCoordinate;
import core.TileId;
import core.ValueSource;

import com.quatetix.mscope.common.media.TextChecks;
import com.quatetix.mscope.common.util.ObjectEquality;
import com.quatetix.mscope.common.util.StringSplitter;
import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSegment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.log4j.Logger;

class MultiTileDownloadParser implements IncrementalStreamParser<MultiTileRequest, TaggedBytes<DownloadedTileTag>> {
    private static final Logger logger = Logger.getLogger(MultiTileDownloadParser.class);
    /**
     * MultiTileDownloader passes its latestRequest holder here, so replacing that request stops
     * readers of older requests at their next boundary.
     */
    private final ValueSource<MultiTileRequest> requestSource;
    private final TileDownloadProgressTracker progressTracker;

    MultiTileDownloadParser(ValueSource<MultiTileRequest> requestSource,
                            TileDownloadProgressTracker progressTracker) {
        this.requestSource = requestSource;
        this.progressTracker = progressTracker;
    }

    @Override
    public IncrementalStreamParser.PartReader<TaggedBytes<DownloadedTileTag>> createReader(InputStream inputStream, MultiTileRequest request) {
        // Each stream gets its own reader, bound to the request it answers; hasNextPart compares
        // that request with the latest one.
        return new TileParser(inputStream, request);
    }

    private class TileParser implements IncrementalStreamParser.PartReader<TaggedBytes<DownloadedTileTag>> {
        private final InputStream stream;
        private final MultiTileRequest request;
        private boolean finished = false;

        private TileParser(InputStream stream, MultiTileRequest request) {
            this.stream = stream;
            this.request = request;
        }

        private boolean hasNextPart() {
            if (finished) {
                return false;
            }
            boolean result = false;
            // A reader whose request has been replaced by an unequal one stops here without
            // reading, though the stream may still hold parts.
            if (ObjectEquality.areEqual(request, requestSource.get())) {
                try {
                    // The read is capped at 23 characters, the 13 of the boundary plus 10, which
                    // is room for the 15-character closing boundary.
                    String input = readLimitedLine(stream, "--abracadabra".length() + 10);
                    // A boundary followed by '--' closes the multipart body, so it ends the reader
                    // instead of opening a part.
                    result = input.startsWith("--abracadabra") && !input.startsWith("--abracadabra--");
                } catch (IOException e) {
                    // A read error fails the download, as an end of stream here does.
                    throw new UncheckedIOException(e);
                }
            }
            if (!result) {
                finished = true;
            }

            return result;
        }

        public TaggedBytes<DownloadedTileTag> nextTile() {
            if (!hasNextPart()) {
                return null;
            }
            try {
                readHeaders("text/plain");
                DownloadedTileTag tileTag = readTileTag();
                // The tile is tracked before its bytes are read, so
                // MultiTileDownloader.collectTiles, which skips tracked ids, does not ask for it
                // again meanwhile.
                progressTracker.track(tileTag.getTileId());
                int bodyLength = readHeaders("image/");
                byte[] bytes = readBody(bodyLength);
                return new TaggedBytes<>(bytes, tileTag);
            } catch (Exception e) {
                logger.warn(e.getMessage());
                finished = true;
                return null;
            }
        }

        /**
         * Reads lines up to the first empty one and returns Content-Length, or 0 when it is
         * absent. The Content-Type must start with the expected value, ignoring case, so 'image/'
         * accepts 'image/jpeg'. Lines that do not split into exactly two pieces at ':' are
         * ignored.
         */
        private int readHeaders(String contentType)
                throws IOException {
            int contentLength = 0;
            String line;
            do {
                line = readLine(stream);
                if (line.length() > 0) {
                    String[] nvp = StringSplitter.split(line, ':');
                    if (nvp.length == 2) {
                        String name = nvp[0];
                        String value = nvp[1];
                        if ("Content-Type".equalsIgnoreCase(name)) {
                            if (!value.toLowerCase().startsWith(contentType.toLowerCase())) {
                                throw new RuntimeException("Expected Content-Type of " + contentType + ", got " + value);
                            }
                        } else if ("Content-Length".equalsIgnoreCase(name)) {
                            contentLength = Integer.valueOf(value);
                        } else if (logger.isDebugEnabled()) {
                            logger.debug("Received unknown header: " + line);
                        }
                    }
                }
            } while (line.length() > 0);
            return contentLength;
        }

        /**
         * Copies exactly contentLength bytes in chunks of at most 8192; for 20000 bytes the reads
         * ask for 8192, 8192 and 3616.
         */
        private byte[] readBody(int contentLength)
                throws IOException {
            if (contentLength < 0) {
                throw new IOException("Invalid Content-Length: " + contentLength);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(contentLength, 8192));
            byte[] buffer = new byte[8192];
            int remaining = contentLength;
            while (remaining > 0) {
                int read = stream.read(buffer, 0, Math.min(buffer.length, remaining));
                if (read < 0) {
                    throw new IOException("Unexpected end of input stream");
                }
                body.write(buffer, 0, read);
                remaining -= read;
            }
            // Consuming the line break after the body leaves the next hasNextPart call at the
            // boundary line.
            skipLine(stream);
            return body.toByteArray();
        }

        /**
         * Reads key=value lines until one starts with '--'; that line is consumed, and it is the
         * boundary before the image part. Keys match by prefix, and any value left unset stays -1.
         * For x=3, y=5, image=12, layer=0 and zlevel=4, the id has base (12, 0, 4) and coordinate
         * (3, 5).
         */
        private DownloadedTileTag readTileTag()
                throws IOException {
            int x = -1;
            int y = -1;
            int object = -1;
            int layer = -1;
            int resolution = -1;
            int absX = -1;
            int absY = -1;

            boolean atBoundary = true;
            do {
                String line = readLine(stream);
                atBoundary = line.startsWith("--");
                if (!TextChecks.isEmpty(line) && !atBoundary) {
                    int equalsIndex = line.indexOf('=');
                    String value = line.substring(equalsIndex + 1).trim();

                    if (line.startsWith("x")) {
                        x = Integer.valueOf(value);
                    } else if (line.startsWith("y")) {
                        y = Integer.valueOf(value);
                    } else if (line.startsWith("image")) {
                        object = Integer.valueOf(value);
                    } else if (line.startsWith("layer")) {
                        layer = Integer.valueOf(value);
                    } else if (line.startsWith("zlevel")) {
                        resolution = Integer.valueOf(value);
                    } else if (line.startsWith("absX")) {
                        absX = Integer.valueOf(value);
                    } else if (line.startsWith("absY")) {
                        absY = Integer.valueOf(value);
                    }
                }
            } while (!atBoundary);
            TileId tileId =
                    new TileId(TileBaseId.of(object, layer, resolution),
                                            new TileCoordinate(x, y));

            // findSegment gives null when no segment of the requested layer matches.
            TileTag tag = new TileTag(tileId, findSegment(object, layer, resolution));
            return new DownloadedTileTag(absX, absY, tag);
        }

        /**
         * Searches only the layer of this reader's own request and returns the first segment whose
         * physical layer, image id and resolution level index all match.
         */
        private LayerSegment findSegment(int object, int layer, int resolution) {
            for (LayerSegment layerSegment : request.getRequestedPosition().getLayer().getSegments()) {
                PhysicalSegment segment = layerSegment.getPhysicalSegment();
                if (segment.getLayer() == layer &&
                        segment.getImage().getId() == object &&
                        layerSegment.getResolution().getLevel().getIndex() == resolution) {
                    return layerSegment;
                }
            }
            return null;
        }

        private String readLine(InputStream stream) throws IOException {
            return readLimitedLine(stream, -1);

        }

        /**
         * Only '\r' ends a line. The character after it is read unchecked, which consumes the '\n'
         * of a CRLF. A negative maxLength means no limit. Reaching the end of the stream, even
         * right after '\r', throws.
         */
        private String readLimitedLine(InputStream stream, int maxLength)
                throws IOException {
            StringBuilder sb = new StringBuilder(32);
            int cval = stream.read();
            while (cval != '\r' && cval >= 0 && (maxLength < 0 || sb.length() < maxLength)) {
                sb.append((char) cval);
                cval = stream.read();
            }
            if (cval == '\r') {
                cval = stream.read();
            }
            if (cval < 0) {
                throw new RuntimeException("Unexpected end of input stream");
            }
            return sb.toString();
        }

        /**
         * Uses the same end-of-line and end-of-stream rules as readLimitedLine, but keeps nothing.
         */
        private void skipLine(InputStream stream)
                throws IOException {
            int cval = stream.read();
            while (cval != '\r' && cval >= 0) {
                cval = stream.read();
            }
            if (cval == '\r') {
                cval = stream.read();
            }
            if (cval < 0) {
                throw new RuntimeException("Unexpected end of input stream");
            }
        }

        @Override
        public TaggedBytes<DownloadedTileTag> readNext() throws IncrementalStreamParser.ParserException {
            // Returns null once the reader has finished, whether it ended at the closing boundary,
            // on a superseded request or after an error.
            return nextTile();
        }
    }
}
