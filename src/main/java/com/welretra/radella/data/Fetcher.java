/*
 * Supplies one remote load; PagingList turns the emitted list into pages.
 */
package com.welretra.radella.data;

public interface Fetcher<R> {
    io.reactivex.Observable<R> fetch();
}
