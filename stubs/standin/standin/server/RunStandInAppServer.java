/*
 * Command-line start of the stand-in app server (StandInAppServer), which needs no Android:
 *
 *   mvn test -Dtest=RunStandInAppServer -Dsurefire.failIfNoSpecifiedTests=false
 *   java -cp <test class path> standin.server.RunStandInAppServer
 *
 * Properties: standin.appserver.address (default 127.0.0.1), standin.appserver.port (default 18080),
 * standin.appserver.folder (default stubs/standin/resources/appserver), standin.appserver.<setting>
 * (e.g. standin.appserver.upgrade=newer). The app is then pointed at it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080. Not named *Test, so a plain `mvn test` leaves it out.
 */
package standin.server;

import org.junit.Test;

import java.io.File;

public class RunStandInAppServer {

    @Test
    public void run() throws Exception {
        main(new String[0]);
    }

    public static void main(String[] args) throws Exception {
        StandInAppServer server = new StandInAppServer(new File(System.getProperty("standin.appserver.folder", StandInAppServer.DEFAULT_FOLDER)));
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("standin.appserver.") && !key.matches("standin\\.appserver\\.(address|port|folder)")) {
                server.set(key.substring("standin.appserver.".length()), System.getProperty(key));
            }
        }
        server.start(System.getProperty("standin.appserver.address", "127.0.0.1"), Integer.getInteger("standin.appserver.port", 18080));
        try {
            while (true) {
                Thread.sleep(60000);
            }
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
