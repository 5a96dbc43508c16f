/*
 * A Consumer that ignores the integer it is given, for calls that require one.
 */
package app.vpn;

import java.util.function.Consumer;

public final class IntegerConsumer implements Consumer<Integer> {
    @Override
    public void accept(Integer result) {
    }
}
