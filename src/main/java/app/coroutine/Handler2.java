/*
 * Single-method callback taking a Resumable and a continuation and returning an Object.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;

public interface Handler2 {
    Object process(Resumable cont, Continuation c);
}
