/*
 * One-method hook that takes a result and a continuation and returns an Object.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public interface Resumable {
    Object resume(Object result, Continuation c);
}
