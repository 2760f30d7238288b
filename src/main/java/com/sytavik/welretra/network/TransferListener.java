/*
 * Callbacks through which a transfer source reports its start with the expected length, each chunk
 * of bytes moved, and its end.
 */
package com.sytavik.welretra.network;

/**
 * 进行传输的数据一方的监听器，主要是动态获取传输的数据量的信息，使之被动去聚合全局所有的传输的数据
 */
public interface TransferListener<S> {
    void onTransferStart(S source, long contentLength);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
