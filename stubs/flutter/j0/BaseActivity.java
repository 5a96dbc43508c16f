// Stand-in for the Flutter engine: the activity that hosts the Dart UI. It makes the messenger
// and hands it once to configureFlutterEngine.
package j0;

import android.app.Activity;
import android.os.Bundle;

import channel.ProxyClient;

public class BaseActivity extends Activity {
    public final ProxyClient messenger = new ProxyClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(messenger);
    }

    public void configureFlutterEngine(ProxyClient messenger) {
    }
}
