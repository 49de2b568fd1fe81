/*
 * Turns each submitted request into one download whose body the parser splits into parts, each
 * handed to the shared downloader's priority filter as soon as it is read, so earlier parts are
 * passed on while later ones are still arriving. A request for which the URL provider gives null
 * is dropped.
 */
package core;

import com.quatetix.mscope.imaging.download.incremental.IncrementalStreamParser;

import java.io.InputStream;
import java.util.function.Consumer;

/**
 * One request, many results: each part is handed on as it arrives.
 */
public class IncrementalDownloader<R, T> extends PrioritizedDownloader<R, T> {
    private final IncrementalStreamParser<R, TaggedBytes<T>> parser;

    public IncrementalDownloader(RequestUrlProvider<R> urlProvider,
                                 IncrementalStreamParser<R, TaggedBytes<T>> parser,
                                 ExecutionPriorityProvider<RequestUrl<R>, TaggedBytes<T>> priorityProvider,
                                 ConnectionPolicy connectPolicy,
                                 ConnectionPolicy readPolicy) {
        super(urlProvider, priorityProvider, connectPolicy, readPolicy);
        this.parser = parser;
    }

    public void submit(R request, ExecutableConfigurer<R, T> configurer) {
        queue(request, configurer);
    }

    @Override
    void read(InputStream body, ResponseHeaders headers, R request, Consumer<TaggedBytes<T>> results)
            throws Exception {
        IncrementalStreamParser.PartReader<TaggedBytes<T>> reader = parser.createReader(body, request);
        // readNext returns null after the last part, which ends the loop; parts passed on before
        // an exception have already gone to the consumer.
        for (TaggedBytes<T> part = reader.readNext(); part != null; part = reader.readNext()) {
            results.accept(part);
        }
    }
}
