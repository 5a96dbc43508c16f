/*
 * Calls the static Client API directly. Before Startup, Connect answers with the JSON error "not
 * started". After it, SetTagAndMode returns an empty string on success and GetTagAndMode reports
 * the values set. An empty tag gives a JSON error.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    @Test
    public void staticApiReachesTheNativeCore() throws Exception {
        assertEquals("not started", new JSONObject(Client.Connect(3)).getString("error"));

        Client.Startup("");
        assertEquals("", Client.SetTagAndMode("hk-1", "rule"));
        JSONObject tagAndMode = new JSONObject(Client.GetTagAndMode());
        assertEquals("hk-1", tagAndMode.getString("tag"));
        assertEquals("rule", tagAndMode.getString("mode"));
        assertTrue(new JSONObject(Client.SetTagAndMode("", "rule")).has("error"));
    }
}
