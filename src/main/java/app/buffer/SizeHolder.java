package app.buffer;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class SizeHolder {
    // The updater looks the field up by its name.
    public static final AtomicIntegerFieldUpdater SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(SizeHolder.class, "_size$volatile");

    private volatile int _size$volatile;
}
