/*
 * Checks that choosing a gallery image changes the user's avatar from start to finish. The test
 * taps the avatar row, picks gallery in the dialog, and answers the ACTION_PICK request with a
 * content URI whose bytes it has registered on the shadow content resolver. It then waits for the
 * success toast and downloads the avatar URL stored on the server to compare its bytes with the
 * picked ones.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import autofm.server.ApiServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditUserActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    @Test
    public void pickedImageIsUploadedAndSetAsAvatar() throws Exception {
        String token = TestEnv.login("13900040014");
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        edit.findViewById(R.id.rl_edit_user_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        // The pick must be started for a result, since receiveResult answers that request.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        byte[] image = "picked image".getBytes(StandardCharsets.UTF_8);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The activity reads the image through its content resolver, so these bytes are what it
        // uploads.
        shadowOf(edit.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        TestEnv.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));

        String avatar = (String) server.userByToken(token).get("avatar");
        // The stored avatar points into the test server's uploads folder, so it can be fetched
        // below.
        assertTrue(avatar.startsWith(server.url() + "/uploads/"));
        try (InputStream in = new URL(avatar).openStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
    }
}
