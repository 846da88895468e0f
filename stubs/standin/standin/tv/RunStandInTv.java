/*
 * Command-line start of the stand-in TV (StandInTv). It runs inside Robolectric because the app's
 * DataSocketServer, which receives the mirroring data, logs with android.util.Log. The one test
 * method starts the TVs the system properties name and then waits until the process is stopped:
 *
 *   mvn test -Dtest=RunStandInTv -Dsurefire.failIfNoSpecifiedTests=false -Dstandin.tv.address=127.0.0.1
 *
 * Properties: standin.tv.address, standin.tv.parts, standin.tv.settings, standin.tv.<setting>
 * (see StandInTv.startFromSystemProperties). Not named *Test, so a plain `mvn test` leaves it out.
 */
package standin.tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunStandInTv {

    @Test
    public void run() throws Exception {
        List<StandInTv> tvs = StandInTv.startFromSystemProperties();
        try {
            while (true) {
                Thread.sleep(60000);
            }
        } catch (InterruptedException e) {
            for (StandInTv tv : tvs) tv.stop();
        }
    }
}
