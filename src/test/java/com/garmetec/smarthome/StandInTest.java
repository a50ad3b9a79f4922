package com.garmetec.smarthome;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import control.ControlServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Starts the control stand-in on a free port and points the app's HTTP at it by the proxy setting.
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    ControlServer server;

    @Before
    public void startStandIn() throws Exception {
        File data = File.createTempFile("control", ".properties");
        data.deleteOnExit();
        Files.writeString(data.toPath(), "appliance.1=On\nappliance.2=Off\nappliance.3=Off\nappliance.4=On\nappliance.5=On\n"
                + "users.1=1:Admin\nusers.2=7:Sara,9:Omar\n");
        server = new ControlServer(data.getPath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    // Waits for the app's background requests: runs the main looper until the condition holds, 5 s at most.
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
