package app.coroutine;

import kotlin.coroutines.Continuation;

/** Resumable that rethrows a pre-captured throwable on resume. */
public final class ThrowingResumable implements Resumable {

	public final Throwable cause;

	public ThrowingResumable(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public final Object resume(Object value, Continuation c) {
		// The throw here is only for the compiler; rethrow always throws the stored cause itself.
		throw ThrowingResumable.<RuntimeException>rethrow(cause);
	}

	// Throws a checked throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so checked exceptions pass through without being
		// declared.
		throw (T) thrown;
	}
}
