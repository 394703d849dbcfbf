package wtp;

import org.junit.After;
import org.junit.Before;

import java.io.IOException;

/**
 * Starts the WTP server stand-in around each test with the app's key, and points the SDK at it.
 */
public abstract class WithWTPServer {

    protected static final String APP_KEY = "YOUR_WTP_APP_KEY";
    protected WTPServer server;

    @Before
    public void startWTPServer() throws IOException {
        server = new WTPServer();
        server.register(APP_KEY);
        System.setProperty("wtp.url", server.url());
    }

    @After
    public void stopWTPServer() {
        server.stop();
    }
}
