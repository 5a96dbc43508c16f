// Stand-in for the Flutter engine: the codec of a channel. Messages stay in this process, so an
// event goes to the Dart side as the value itself.
package channel;

public class ProxyEncoder {
    public Object encode(Object value) {
        return value;
    }
}
