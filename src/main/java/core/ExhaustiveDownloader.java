/*
 * Turns each request into one download whose whole body the parser reads into a single tagged
 * result, which the shared downloader code then filters by response priority. submitAll queues the
 * requests in the collection's iteration order; those for which the URL provider returns null are
 * dropped without reaching the configurer.
 */
package core;

import com.quatetix.mscope.imaging.download.exhaustive.ExhaustiveDownloadParser;

import java.io.InputStream;
import java.util.Collection;
import java.util.function.Consumer;

/**
 * One request a result: the parser reads the whole body.
 */
public class ExhaustiveDownloader<R, T> extends PrioritizedDownloader<R, T> {
    private final ExhaustiveDownloadParser<R, TaggedBytes<T>> parser;

    public ExhaustiveDownloader(RequestUrlProvider<R> urlProvider,
                                ExhaustiveDownloadParser<R, TaggedBytes<T>> parser,
                                ExecutionPriorityProvider<RequestUrl<R>, TaggedBytes<T>> priorityProvider,
                                ConnectionPolicy connectPolicy,
                                ConnectionPolicy readPolicy) {
        super(urlProvider, priorityProvider, connectPolicy, readPolicy);
        this.parser = parser;
    }

    public void submitAll(Collection<R> requests, ExecutableConfigurer<R, T> configurer) {
        for (R request : requests) {
            queue(request, configurer);
        }
    }

    /**
     * Exactly one result per response; an exception from the parser propagates out of the
     * executable.
     */
    @Override
    void read(InputStream body, ResponseHeaders headers, R request, Consumer<TaggedBytes<T>> results)
            throws Exception {
        results.accept(parser.parse(body, headers, request));
    }
}
