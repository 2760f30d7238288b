/*
 * Single-method contract for something that can repeat an operation on request.
 */
package com.welretra.radella.ui.base;

public interface Retryable {
	void retry();
}
