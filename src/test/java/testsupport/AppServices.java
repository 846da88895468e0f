package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.pelvalix.mirror.dlna.services.DLNAService;
import com.pelvalix.mirror.dlna.services.MainService;
import com.pelvalix.mirror.dlna.services.SkyUpnpService;
import com.selvaro.droidusbsource.PhoneSourceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper (Robolectric): the app's own services that its start binds, ready to be bound.
 * Robolectric's bindService creates no local service (the connection gets a null binder), so each
 * is built here and its binder registered for the intent the app binds with, as the system would
 * do: SkyUpnpService, DLNAService and MainService (DlnaHelper, when DeviceControllerManager.init
 * runs) and PhoneSourceService (UsbCastManager.init in HomepageActivity). Nothing is bound here.
 * <pre>
 * try (AppServices services = new AppServices()) { ... launch SplashActivity ... }
 * </pre>
 */
public class AppServices implements AutoCloseable {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ServiceController<?>> services = new ArrayList<>();

    public AppServices() {
        register(SkyUpnpService.class);
        register(DLNAService.class);
        register(MainService.class);
        register(PhoneSourceService.class);
    }

    private <T extends Service> void register(Class<T> clazz) {
        ServiceController<T> controller = Robolectric.buildService(clazz).create();
        services.add(controller);
        Intent intent = new Intent(app, clazz);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, clazz), controller.get().onBind(intent));
    }

    @Override
    public void close() {
        for (int i = services.size() - 1; i >= 0; i--) {
            services.get(i).destroy();
        }
        services.clear();
    }
}
