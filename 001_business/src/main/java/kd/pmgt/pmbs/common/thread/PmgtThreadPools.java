package kd.pmgt.pmbs.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 项目云线程池
 */
public class PmgtThreadPools {

    /**
     * 项目报表线程池。Its threads are daemon threads, so an idle pool never keeps the JVM alive.
     */
    public static final ExecutorService PROJECT_REPORT_POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()),
            new DaemonThreadFactory("pmgt-project-report-"));

    private PmgtThreadPools() {
    }

    /**
     * Names the threads with a prefix and a running number, and makes them daemon threads.
     */
    private static class DaemonThreadFactory implements ThreadFactory {

        private final String prefix;

        private final AtomicInteger count = new AtomicInteger(1);

        DaemonThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, prefix + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    }
}
