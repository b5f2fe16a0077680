/*
 * Tests the delivery-address form against the test ApiServer: a complete address is saved and
 * shown again when the screen reopens, and an incomplete one is refused. Results are read from the
 * form fields, a toast and the address the server stores for the login token.
 */
package com.obnenia.autofm.activity;

import android.widget.EditText;

import com.obnenia.autofm.R;
import com.obnenia.autofm.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import autofm.server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = TestEnv.server();
    }

    /**
     * findViewById is generic, so the result is returned typed as EditText.
     */
    private static EditText field(MyAddressActivity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void savedAddressIsShownAndCanBeChanged() {
        String token = TestEnv.login("13900070401");
        MyAddressActivity first = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        field(first, R.id.et_address_name).setText("李四");
        field(first, R.id.et_address_phone).setText("13900070401");
        field(first, R.id.et_address_detail).setText("上海市浦东新区2号");
        first.findViewById(R.id.tv_submit).performClick();
        // Submitting a complete form must save it and close the screen; the test waits for that
        // before reopening.
        TestEnv.waitFor(first::isFinishing);

        MyAddressActivity second = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        // A fresh screen must fetch the saved address; a non-empty name field shows the reply has
        // arrived.
        TestEnv.waitFor(() -> field(second, R.id.et_address_name).length() > 0);
        assertEquals("李四", field(second, R.id.et_address_name).getText().toString());
        assertEquals("13900070401", field(second, R.id.et_address_phone).getText().toString());
        assertEquals("上海市浦东新区2号", field(second, R.id.et_address_detail).getText().toString());
        field(second, R.id.et_address_detail).setText("上海市浦东新区3号");
        second.findViewById(R.id.tv_submit).performClick();
        TestEnv.waitFor(second::isFinishing);
        // The edited detail must reach the server under the same token.
        assertEquals("上海市浦东新区3号", server.address(token).get("address"));
    }

    @Test
    public void incompleteAddressIsNotSaved() {
        String token = TestEnv.login("13900070402");
        MyAddressActivity activity = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        field(activity, R.id.et_address_name).setText("王五");
        field(activity, R.id.et_address_phone).setText("13900070402");
        // The detail field is left empty, so submitting must toast, keep the screen open and save
        // nothing.
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(server.address(token));
    }
}
