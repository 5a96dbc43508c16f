/*
 * Wraps one AtomicReference, initially null, for atomic reads and updates of a single result.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultHolder {
	public final AtomicReference ref = new AtomicReference<>(null);
}
