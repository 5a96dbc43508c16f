// Stand-in for the Flutter engine: a triple of values that a channel hands around.
package util;

public final class ProxyTarget {
    public final Object first;
    public final Object second;
    public final Object third;

    public ProxyTarget(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
