/*
 * Static logging facade that forwards to a lazily created sink. The only sink in this class is
 * NoOpLogSink, and the field is private, so every logInfo and logEvent call is discarded.
 */
package com.sytavik.welretra.lib.util;

public class DebugLog {
    private static LogSink sink;

    private static LogSink getSink(){
        if (sink==null)
            sink = new NoOpLogSink();
        return sink;
    }

    public static void logInfo(String type, String message){
        getSink().logInfo(type, message);
    }

    public static void logEvent(String event, String message){
        getSink().logEvent(event, message);
    }

    private interface LogSink{
        void logInfo(String type, String message);
        void logEvent(String event, String message);
    }

    private static class NoOpLogSink implements LogSink{
        @Override
        public void logInfo(String type, String message) {}

        @Override
        public void logEvent(String event, String message) {}
    }
}
