/*
 * Runs SalonActivity against the ControlServer that StandInTest starts, whose data has appliances
 * 1, 4 and 5 On and 2 and 3 Off, and checks switch images, toasts and the final server status.
 * open() returns once the first state is shown; tapSwitches checks image and toast right after a
 * click, then polls until the server holds the expected status.
 */
package com.garmetec.smarthome;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SalonActivityTest extends StandInTest {

    /**
     * Returns once imageview8 shows lightbul, or fails through waitFor's five-second limit.
     */
    private SalonActivity open() throws InterruptedException {
        SalonActivity salon = Robolectric.buildActivity(SalonActivity.class).setup().get();
        waitFor(() -> shows(salon, R.id.imageview8, R.drawable.lightbul));
        return salon;
    }

    private static boolean shows(SalonActivity salon, int view, int drawable) {
        ImageView image = salon.findViewById(view);
        // Drawables from the same resource share one constant state while being separate objects,
        // so this compares states.
        return image.getDrawable().getConstantState() == salon.getResources().getDrawable(drawable).getConstantState();
    }

    private void tapSwitches(SalonActivity salon, int view, int drawable, String toast, int appliance, String status) throws InterruptedException {
        // The image and toast are asserted without waiting, so the activity must set them on the
        // click itself; only the server's status is polled.
        salon.findViewById(view).performClick();
        assertTrue(shows(salon, view, drawable));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        waitFor(() -> status.equals(server.status(appliance)));
    }

    @Test
    public void opensWithTheStandInStates() throws InterruptedException {
        SalonActivity salon = open();
        // By the server data: appliance 2 is Off and shows acb, appliances 4 and 5 are On and show
        // garage and pipes.
        assertTrue(shows(salon, R.id.imageview10, R.drawable.acb));
        assertTrue(shows(salon, R.id.imageview7, R.drawable.garage));
        assertTrue(shows(salon, R.id.imageview11, R.drawable.pipes));
        assertEquals("", ((TextView) salon.findViewById(R.id.connection)).getText().toString());
    }

    @Test
    public void bulbSwitches() throws InterruptedException {
        // Appliance 1 starts On, so one tap closes the bulb and sends Off.
        tapSwitches(open(), R.id.imageview8, R.drawable.lightbulb, "Bulb closed!", 1, "Off");
    }

    @Test
    public void airConditionerSwitchesAndRefusesTheLockWhileOpen() throws InterruptedException {
        SalonActivity salon = open();
        tapSwitches(salon, R.id.imageview10, R.drawable.ac, "Air Conditioner opened!", 2, "On");
        ((CheckBox) salon.findViewById(R.id.check1)).setChecked(true);
        // With the air conditioner open and the lock box now checked, the tap is refused: the
        // toast says so and the image stays ac.
        salon.findViewById(R.id.imageview10).performClick();
        assertEquals("Cannot Use Lock While Air Conditioner Open", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(salon, R.id.imageview10, R.drawable.ac));
    }

    @Test
    public void lockOpensTheAirConditionerForTenSeconds() throws InterruptedException {
        SalonActivity salon = open();
        ((CheckBox) salon.findViewById(R.id.check1)).setChecked(true);
        tapSwitches(salon, R.id.imageview10, R.drawable.ac, "Air Conditioner opened!", 2, "On");
        // idleFor advances Robolectric's clock, so the countdown runs without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView timer = salon.findViewById(R.id.timertext);
        assertEquals("00:00:10", timer.getText().toString());
        assertEquals(View.VISIBLE, salon.findViewById(R.id.lock).getVisibility());
        assertFalse(salon.findViewById(R.id.imageview10).isClickable());
        // a bulb tap during the countdown must not take over the air conditioner's closing command
        tapSwitches(salon, R.id.imageview8, R.drawable.lightbulb, "Bulb closed!", 1, "Off");

        // Eleven simulated seconds since the tap end the ten-second lock: the air conditioner must
        // switch itself off in its image, in the lock view and in the server's appliance 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("done!", timer.getText().toString());
        assertTrue(shows(salon, R.id.imageview10, R.drawable.acb));
        assertEquals(View.INVISIBLE, salon.findViewById(R.id.lock).getVisibility());
        waitFor(() -> "Off".equals(server.status(2)));
    }

    @Test
    public void twoQuickTapsEachSendTheirOwnCommand() throws InterruptedException {
        SalonActivity salon = open();
        // holds the taps' requests until both taps are made
        CountDownLatch tapped = new CountDownLatch(1);
        // Swaps the JVM-wide default selector for one that blocks each proxy lookup on the latch,
        // so both clicks are made before either request is sent.
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    tapped.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // Delegates to the saved selector, which still applies the http.proxyHost settings
                // pointing at the local server.
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                proxies.connectFailed(uri, address, e);
            }
        });
        try {
            salon.findViewById(R.id.imageview8).performClick();
            salon.findViewById(R.id.imageview11).performClick();
            tapped.countDown();
            // Appliances 1 and 5 both start On, so both reach Off only if each tap's command
            // arrives.
            waitFor(() -> "Off".equals(server.status(1)) && "Off".equals(server.status(5)));
        } finally {
            // Restored in finally so the blocking selector cannot outlive this test.
            ProxySelector.setDefault(proxies);
        }
    }

    @Test
    public void pipesSwitch() throws InterruptedException {
        tapSwitches(open(), R.id.imageview11, R.drawable.pipesb, "Pipes closed!", 5, "Off");
    }

    @Test
    public void garageSwitchesBothOfItsAppliances() throws InterruptedException {
        tapSwitches(open(), R.id.imageview7, R.drawable.garageb, "Garage closed!", 4, "Off");
        // Appliance 3 starts Off, so On here shows the garage tap switched it as well as appliance
        // 4.
        assertEquals("On", server.status(3));
    }

    @Test
    public void offlineSendsNothing() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the activity see itself offline from creation.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SalonActivity salon = open();
        assertEquals("No Connection", ((TextView) salon.findViewById(R.id.connection)).getText().toString());
        salon.findViewById(R.id.imageview8).performClick();
        assertEquals("No Connection", ShadowToast.getTextOfLatestToast());
        // The unchanged image and appliance 1 still On show the tap sent nothing.
        assertTrue(shows(salon, R.id.imageview8, R.drawable.lightbul));
        assertEquals("On", server.status(1));
    }

    @Test
    public void unreachableServerToastsNoConnection() throws InterruptedException {
        // With the server stopped, the activity's first requests cannot connect, which it reports
        // by the No Connection toast.
        server.stop();
        Robolectric.buildActivity(SalonActivity.class).setup();
        waitFor(() -> "No Connection".equals(ShadowToast.getTextOfLatestToast()));
    }
}
