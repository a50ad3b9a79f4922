/*
 * Runs UsersActivity against the ControlServer as admin 2, whose listed users are Sara (ID 7) and
 * Omar (ID 9), and reads the shown names from the list's rows.
 */
package com.garmetec.smarthome;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UsersActivityTest extends StandInTest {

    private UsersActivity open() throws InterruptedException {
        // commit() writes before the activity is built, so it reads KeyID 2 when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("KeyID", "2").commit();
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        // The progress bar going GONE marks the users answer as handled.
        waitFor(() -> users.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        return users;
    }

    private static String names(UsersActivity users) {
        RecyclerView list = users.findViewById(R.id.rvusers);
        StringBuilder names = new StringBuilder();
        // Only attached rows are children, and each row's view is cast to TextView; for the two
        // users this gives "Sara Omar".
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void listsTheAdminsUsers() throws InterruptedException {
        assertEquals("Sara Omar", names(open()));
    }

    @Test
    public void deletesARowOnlyAfterYes() throws InterruptedException {
        UsersActivity users = open();
        RecyclerView list = users.findViewById(R.id.rvusers);
        // Row 1 is Omar.
        list.getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are You Sure You Want to Delete ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After No both rows stay; waitFor still idles the looper so any late change would show.
        waitFor(() -> names(users).equals("Sara Omar"));

        list.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After Yes only Sara remains.
        waitFor(() -> names(users).equals("Sara"));
    }

    @Test
    public void unreachableServerToastsNoConnection() throws InterruptedException {
        // Stopping the server makes the activity's request fail to connect, which it reports by
        // toast.
        server.stop();
        Robolectric.buildActivity(UsersActivity.class).setup();
        waitFor(() -> "No Connection".equals(ShadowToast.getTextOfLatestToast()));
    }
}
