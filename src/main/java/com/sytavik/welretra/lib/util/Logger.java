/*
 * Appends timestamped lines to a file on a background thread. FileLogWriter queues the open, each
 * write and the close on one single-thread executor, so they run in call order. create is the only
 * way to build a Logger. close must be the last call, because the executor is shut down after it
 * and rejects later tasks.
 */
package com.sytavik.welretra.lib.util;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Logger {
    private LogWriter writer;

    public static Logger create(String path) {
        Logger logger = new Logger();
        logger.writer = new FileLogWriter(path);
        return logger;
    }

    public String getPath() {
        return writer.getPath();
    }

    public void write(String message) {
        writer.write(message);
    }

    public void close() {
        writer.close();
    }

    public interface LogWriter {
        String getPath();

        void write(String message);

        void close();
    }

    private static class FileLogWriter implements LogWriter {
        /**
         * The single thread serializes every access to stream, so it needs no locking.
         */
        private Executor executor = Executors.newSingleThreadExecutor();
        private FileOutputStream stream;
        private String path;

        public FileLogWriter(String path) {
            this.path = path;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If opening fails, stream stays null; later writes then fail inside their
                        // tasks and only print the exception.
                        stream = new FileOutputStream(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public void write(String message) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Line format: Date.toString(), a colon, the message in the platform
                        // default charset, and a newline; each line is flushed at once.
                        stream.write(new Date().toString().getBytes());
                        stream.write(':');
                        stream.write(message.getBytes());
                        stream.write('\n');
                        stream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void close() {
                // The close task is queued behind pending writes, and shutdown still runs queued
                // tasks, so earlier messages reach the file before it closes.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (stream == null)
                            return;
                        try {
                            stream.flush();
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            ((ExecutorService) executor).shutdown();
        }
    }
}
