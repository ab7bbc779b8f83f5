/*
 * Shows the network connect dialog on a bare activity and drives it like a user would. It checks
 * the network name on display, toggles the key field between hidden and plain text, and confirms
 * that pressing connect passes the typed key to the callback and closes the dialog.
 */
package com.cyrero.allplay.musicbox.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs with the plain Application instead of the app's own application class, so the dialog is
 * tried without that class's start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectDialogTest {

    @Test
    public void connectHandsOnTheTypedKeyAndShowKeyRevealsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the lambda store the key, since a lambda may only capture
        // effectively final locals.
        final String[] key = new String[1];
        ConnectDialog dialog = new ConnectDialog(activity, "HomeNet", d -> key[0] = d.getInputPassword());
        dialog.showDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("HomeNet", ((TextView) shown.findViewById(R.id.wifi_ssid)).getText().toString());

        EditText password = shown.findViewById(R.id.wifi_password);
        password.setText("secret12");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The show-key check box takes the field off its password transformation, so the typed
        // text would be shown in full.
        shown.findViewById(R.id.show_password_check).performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        shown.findViewById(R.id.connect).performClick();
        assertEquals("secret12", key[0]);
        assertFalse(shown.isShowing());
    }
}
