/*
 * Contract for objects that free their held resources on release.
 */
package com.welretra.radella.player;

public interface Releasable {
    void release();
}
