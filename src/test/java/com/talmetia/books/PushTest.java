/*
 * Routes every request the app makes through a local HTTP recorder so the tests can check what the
 * login screen and the GCM path actually post. record() starts the recorder on a free loopback
 * port before each test and points Common.strServiceUrl at it. Each body is kept in bodies and
 * then handed to server.call for the reply, so the app gets the same answers as without the
 * recorder. stopRecorder() shuts the recorder after each test, and sent() finds the first kept
 * body whose msg field matches.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.widget.EditText;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;
import com.talmetia.books.ModelClass.Common;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Push: the FCM token sent with login (job 64) and the GCM registration and its message toast (job 65). */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    /**
     * Written by the recorder's handler threads while the test thread reads it, hence a
     * copy-on-write list. It keeps bodies in arrival order, and JUnit gives each test a fresh
     * instance, so it starts empty every time.
     */
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private HttpServer recorder;

    /** Puts a recorder in front of the stand-in, so a test can read what the app posted. */
    @Before
    public void record() throws Exception {
        // Port 0 lets the system choose a free port, read back after start(). A backlog of 0 takes
        // the system default. Binding to loopback keeps the recorder local to the test machine.
        recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(body);
            // The recorder only observes: the reply comes from server.call with the same body, so
            // the app sees the normal response for its message.
            byte[] reply = server.call(body).getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written below, because a fixed length was
            // announced instead of chunked output.
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        recorder.start();
        // Set only after start(), because the chosen port is known only then. The "/" context
        // matches any path, so the path here only has to be what the app builds its requests on.
        Common.strServiceUrl = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/webservice/index.php";
    }

    @After
    public void stopRecorder() {
        // A delay of 0 closes the server without waiting for open exchanges, so the next test can
        // bind its own recorder at once.
        recorder.stop(0);
    }

    @Test
    public void loginSendsTheFcmToken() throws Exception {
        // The account is created and verified by calling server directly rather than over HTTP, so
        // these calls never reach bodies and sent("login") can only find the app's own request.
        server.call("{\"msg\":\"register\",\"firstname\":\"Ram\",\"lastname\":\"Shah\",\"username\":\"ram@x.com\","
                + "\"email\":\"ram@x.com\",\"password\":\"secret1\"}");
        server.verify("ram@x.com");
        // Granted before the activity is created, so the permission is already in place when
        // LoginActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start(LoginActivity.class);
        idle();
        ((EditText) login.findViewById(R.id.log_in_page_edt_user_name)).setText("ram@x.com");
        ((EditText) login.findViewById(R.id.log_in_page_edt_password)).setText("secret1");
        login.findViewById(R.id.login_page_btn_log_in).performClick();
        // Waiting until the login screen finishes is taken as the end of the login round trip,
        // after which the posted body and the saved preference can be read.
        assertTrue(idleUntil(login::isFinishing));

        // The token is read after login, and the same value must appear in both token fields of
        // the posted body and in the saved login preference.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        JSONObject sent = sent("login");
        assertEquals(token, sent.getString("device_token"));
        assertEquals(token, sent.getString("push_device_token"));
        assertEquals(token, loginPref().getString("device_token", null));
    }

    @Test
    public void storedGcmIdIsRegisteredOnTheServerAndAnnounced() throws Exception {
        // A registration id GCM handed out earlier, kept where the GCM client keeps it.
        app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "reg-1").commit();
        // Only the login screen is started, with no input, so the stored regId alone must lead to
        // the register_device post and the toast.
        start(LoginActivity.class);

        // The toast appears only after the asynchronous registration reply, so the test pumps the
        // looper until one exists.
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("New Message: " + app.getString(R.string.server_registered), ShadowToast.getTextOfLatestToast());
        assertEquals("reg-1", sent("register_device").getString("device_token"));
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
    }

    /**
     * Returns the first matching body in arrival order. A body that is not a JSON object makes the
     * JSONObject constructor throw. fail() throws AssertionError, so the return of null after it
     * is never reached.
     */
    private JSONObject sent(String msg) throws Exception {
        for (String body : bodies) {
            JSONObject json = new JSONObject(body);
            if (msg.equals(json.optString("msg"))) return json;
        }
        fail("no " + msg + " sent");
        return null;
    }
}
