/*
 * Runs one Callable, passes its Result to a Step that chooses the next Callable, and returns that
 * Callable's Result, so chains can be nested. ErrorTask is a ready-made Callable that returns a
 * fixed Result, which a Step can return to end the chain with an error.
 */
package com.sytavik.accountkit.internal.task;

import com.sytavik.accountkit.common.Result;

import java.util.concurrent.Callable;

public class ChainedTask<IN, OUT> implements Callable {

    private Callable<Result<IN>> source;
    private Step<IN, OUT> mapper;

    public interface Step<IN, OUT> {
        Callable<Result<OUT>> next(Result<IN> input);
    }

    public static class ErrorTask<OUT> implements Callable {

        private Result<OUT> result = new Result<>();

        public ErrorTask(int code, String message, OUT data) {
            result.code = code;
            result.data = data;
            result.message = message;
        }

        @Override
        public Object call() {
            return getResult();
        }

        public Result<OUT> getResult() {
            return this.result;
        }

    }

    @Override
    public Object call() throws Exception {
        return execute();
    }

    public ChainedTask(Callable<Result<IN>> source, Step<IN, OUT> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    /**
     * The Step always receives the source result, error codes included, so it decides whether to
     * go on; exceptions from either call propagate.
     */
    public Result<OUT> execute() throws Exception {
        Result<IN> sourceResult = source.call();
        Callable<Result<OUT>> target = mapper.next(sourceResult);
        return target.call();
    }

}
