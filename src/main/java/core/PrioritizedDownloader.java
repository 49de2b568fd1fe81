/*
 * Each instance starts four daemon workers that share one pending list with queue. queue builds an
 * executable for a request, lets the configurer adjust it, adds it under the list's lock and wakes
 * one worker, which takes the pending executable with the highest current priority and runs it
 * outside the lock. Running GETs the URL with both timeouts, rejects non-2xx answers and passes
 * the body to the subclass's read, dropping each result whose response priority is OBSOLETE.
 */
package core;

import com.quatetix.mscope.common.execution.Executable.Priority;
import com.quatetix.mscope.common.execution.ProcessExecutable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * What the exhaustive and the incremental downloader share: each request becomes an executable
 * that GETs its URL; pending executables run highest priority first on a few daemon threads.
 */
abstract class PrioritizedDownloader<R, T> {
    /**
     * At most four downloads per instance run at once; the rest wait in pending.
     */
    private static final int WORKERS = 4;

    private final RequestUrlProvider<R> urlProvider;
    private final ExecutionPriorityProvider<RequestUrl<R>, TaggedBytes<T>> priorityProvider;
    private final ConnectionPolicy connectPolicy;
    private final ConnectionPolicy readPolicy;
    private final List<ProcessExecutable<?>> pending = new ArrayList<ProcessExecutable<?>>();

    PrioritizedDownloader(RequestUrlProvider<R> urlProvider,
                          ExecutionPriorityProvider<RequestUrl<R>, TaggedBytes<T>> priorityProvider,
                          ConnectionPolicy connectPolicy,
                          ConnectionPolicy readPolicy) {
        this.urlProvider = urlProvider;
        this.priorityProvider = priorityProvider;
        this.connectPolicy = connectPolicy;
        this.readPolicy = readPolicy;
        for (int i = 0; i < WORKERS; i++) {
            // Threads are named after the concrete class, e.g. IncrementalDownloader-0 to
            // IncrementalDownloader-3, and as daemons they do not keep the JVM running.
            Thread worker = new Thread(this::work, getClass().getSimpleName() + "-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * Reads the response body and hands each result on.
     */
    abstract void read(InputStream body, ResponseHeaders headers, R request, Consumer<TaggedBytes<T>> results)
            throws Exception;

    void queue(final R request, ExecutableConfigurer<R, T> configurer) {
        final RequestUrl<R> requestUrl = urlProvider.createUrl(request);
        // No URL means nothing to fetch: the request is neither configured nor queued.
        if (requestUrl == null) {
            return;
        }
        ProcessExecutable<TaggedBytes<T>> executable = new ProcessExecutable<TaggedBytes<T>>() {
            @Override
            public Priority getPriority() {
                return priorityProvider.requestPriority(requestUrl);
            }

            @Override
            protected void execute() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) requestUrl.getUrl().openConnection();
                connection.setConnectTimeout(connectPolicy.getTimeoutMillis());
                connection.setReadTimeout(readPolicy.getTimeoutMillis());
                int status = connection.getResponseCode();
                // Integer division keeps the hundreds digit: 204 gives 2 and passes, 304 gives 3
                // and throws.
                if (status / 100 != 2) {
                    throw new IOException("HTTP " + status + " for " + requestUrl.getUrl());
                }
                try (InputStream body = connection.getInputStream()) {
                    read(body, connection::getHeaderField, request, result -> {
                        if (priorityProvider.responsePriority(result) != Priority.OBSOLETE) {
                            deliver(result);
                        }
                    });
                }
            }
        };
        configurer.configure(request, executable);
        synchronized (pending) {
            pending.add(executable);
            // One notify per added executable wakes at most one worker for the one new item.
            pending.notify();
        }
    }

    private void work() {
        while (true) {
            ProcessExecutable<?> next;
            synchronized (pending) {
                while (pending.isEmpty()) {
                    try {
                        pending.wait();
                    } catch (InterruptedException e) {
                        // An interrupt seen while waiting ends this worker's loop.
                        return;
                    }
                }
                // Priorities change while executables wait, so each is asked once again at each turn.
                next = null;
                Priority highest = null;
                for (ProcessExecutable<?> candidate : pending) {
                    Priority priority = candidate.getPriority();
                    // Strictly greater wins, so among equal priorities the earliest added stays
                    // chosen; with priorities a, b, b where b ranks above a, the first b is
                    // picked.
                    if (highest == null || priority.compareTo(highest) > 0) {
                        next = candidate;
                        highest = priority;
                    }
                }
                // Removing inside the lock keeps two workers from taking the same executable.
                pending.remove(next);
            }
            // Runs outside the lock so other workers can pick and queue can add while this
            // download lasts.
            next.run();
        }
    }
}
