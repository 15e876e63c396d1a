/* Starts the stand-in server (StubServer) once, before the test run, outside Robolectric's sandbox. */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StartServer extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
    }
}
