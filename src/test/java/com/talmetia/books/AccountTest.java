/*
 * Drives the account screens and the info screen under Robolectric against an in-process
 * LibraryServer, acting as a user would: typing into real views, clicking, and pressing alert
 * buttons. Each result is read back from what the user or app would see: alert or toast text, the
 * login preferences, database rows and the next started activity. The server's message log and
 * direct login calls confirm what actually reached it. Happy paths come first and error paths
 * after; the helpers at the end hide typing, clicking and waiting, and every click idles until any
 * progress dialog has closed.
 */
package com.talmetia.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetia.books.ModelClass.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Account screens (jobs 54-60) and the publisher link (61) against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Used both as username and as email address when registering, logging in and asking for a
     * reset.
     */
    private static final String USER = "ram@x.com";

    /**
     * Registering a new address: the success alert quotes it, both stored address keys hold it,
     * and the alert's negative button leaves for the login screen.
     */
    @Test
    public void registerCreatesAnUnverifiedAccountAndLeadsToLogin() throws Exception {
        RegisterActivity register = start(RegisterActivity.class);
        fillRegister(register, USER, "secret1", "secret1");
        click(register, R.id.login_page_btn_log_in);

        assertEquals("You have Successfully Registered. Please Verify Your Account By Clicking Verify Link in Your"
                + " \"ram@x.com\" Email Address.", shown());
        assertEquals(USER, loginPref().getString("username", null));
        assertEquals(USER, loginPref().getString("email_address", null));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(LoginActivity.class.getName(), next(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        // The stand-in holds the account unverified until its link is followed.
        assertEquals("unverified", loginReply("secret1"));
        // Once verified, the same password logs in, showing the form sent the password that was
        // typed.
        server.verify(USER);
        assertEquals("success", loginReply("secret1"));
    }

    /**
     * A verified account logs in and every key the app keeps for the session is written.
     */
    @Test
    public void loginStoresTheAccountAndOpensHome() throws Exception {
        account(true);
        LoginActivity login = loginScreen(true);
        logIn(login, "secret1");

        assertTrue(loginPref().getBoolean("ssdmbookapploginpref", false));
        assertTrue(loginPref().getBoolean("loginsuccess", false));
        assertEquals("1", loginPref().getString("user_id", null));
        assertEquals("Ram", loginPref().getString("firstname", null));
        assertEquals("Shah", loginPref().getString("lastname", null));
        assertEquals(USER, loginPref().getString("useremail", null));
        // The value is 1 because the fresh database has no synced row for this account; the next
        // row test shows the opposite case.
        assertEquals("1", loginPref().getString("new_user_check", null));
        // The stored token is the live session the stand-in handed out.
        String token = loginPref().getString("accesstoken", "");
        assertEquals("success", new JSONObject(server.call("{\"msg\":\"get_last_position\",\"accesstoken\":\""
                + token + "\"}")).getString("msg"));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {   // neither the password nor the token is logged
            assertFalse(item.msg, String.valueOf(item.msg).contains("secret1") || String.valueOf(item.msg).contains(token));
        }
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * With the logged-in flags already stored, LoginActivity goes straight to the splash screen
     * and leaves user_id as it was.
     */
    @Test
    public void loginScreenPassesALoggedInUserOnAndKeepsTheirId() {
        loginPref().edit().putBoolean("ssdmbookapploginpref", true).putBoolean("loginsuccess", true)
                .putString("user_id", "4").commit();
        LoginActivity login = start(LoginActivity.class);
        assertEquals(SplashScreenActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("4", loginPref().getString("user_id", null));
    }

    @Test
    public void loginHandsRowsSavedWhileLoggedOutToTheUser() throws Exception {
        account(true);
        // Bookmark rows by owner and sync flag: owner 0 unsynced, owner 5 unsynced and owner 1
        // synced; notes and annotations each get one owner 0 unsynced row.
        row("bookmarkDetail", "Useridbookmark", "bookmarkissync", "0", "0");
        row("bookmarkDetail", "Useridbookmark", "bookmarkissync", "5", "0");
        row("bookmarkDetail", "Useridbookmark", "bookmarkissync", "1", "1");
        row("tablenotemaster", "user_id_note", "noteissync", "0", "0");
        row("Annotationmaster", "UseridAnnotationmaster", "annotationissync", "0", "0");

        logIn(loginScreen(true), "secret1");

        // Only owner 0 is rewritten to the logged-in id 1, so the list reads 1, 5, 1; another
        // user's row keeps its owner.
        assertEquals(List.of("1", "5", "1"), column("select Useridbookmark from bookmarkDetail order by id"));
        assertEquals(List.of("1"), column("select user_id_note from tablenotemaster"));
        assertEquals(List.of("1"), column("select UseridAnnotationmaster from Annotationmaster"));
        // The account already had a synced row here, so it is not treated as new.
        assertEquals("0", loginPref().getString("new_user_check", null));
    }

    /**
     * An unverified account gets an explanation alert instead of a login.
     */
    @Test
    public void unverifiedLoginExplainsAndResendsTheLink() throws Exception {
        account(false);
        LoginActivity login = loginScreen(true);
        logIn(login, "secret1");

        assertEquals("You have registered successfully. please verify your account by clicking verify link in your"
                + " \"ram@x.com\" email address.", shown());
        // The neutral button asks for the link again; its toast appears only after the background
        // request returns, hence the wait.
        press(DialogInterface.BUTTON_NEUTRAL);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        // The last message the server received shows the resend really went out.
        assertEquals("resendmail", last(server.messages()));
        // Nothing is stored and no screen opens for an unverified login.
        assertFalse(loginPref().getBoolean("ssdmbookapploginpref", false));
        assertNull(next(login));
    }

    @Test
    public void forgotPasswordShowsTheMaskedAddress() throws Exception {
        // The account is made directly on the server, so the reset target exists without going
        // through the register screen.
        server.call("{\"msg\":\"register\",\"firstname\":\"A\",\"lastname\":\"B\",\"username\":\"abcdef@x.org\","
                + "\"email\":\"abcdef@x.org\",\"password\":\"secret1\"}");
        LoginActivity login = loginScreen(true);
        Dialog form = forgot(login, "abcdef@x.org");

        // Masking keeps the first three characters of the local part and the whole domain: abcdef
        // becomes abc followed by asterisks.
        assertEquals("Reset Password link sent on abc*****@x.org", shown());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Closing the reply alert also leaves the reset form closed.
        assertFalse(form.isShowing());
    }

    /**
     * Covers both toolbar sides of the login screen and the register screen's left side.
     */
    @Test
    public void cancelOpensHomeAndRegisterOpensTheForm() throws Exception {
        LoginActivity login = loginScreen(true);
        loginPref().edit().putString("user_id", "9").commit();
        click(login, R.id.toolbartxtright);
        assertEquals(RegisterActivity.class.getName(), next(login).getComponent().getClassName());
        // Opening the register form resets the stored user_id from 9 to 0 and keeps the login
        // screen open beneath it.
        assertEquals("0", loginPref().getString("user_id", null));
        assertFalse(login.isFinishing());

        click(login, R.id.toolbartxtleft);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Cancel opens home without storing a login.
        assertFalse(loginPref().getBoolean("ssdmbookapploginpref", false));

        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.toolbartxtleft);
        assertTrue(register.isFinishing());
    }

    @Test
    public void profileShowsTheAccountAndLogoutClearsIt() throws Exception {
        // A logged-in profile is seeded by hand, token included, so the screen fills its fields
        // from the preferences.
        loginPref().edit().putBoolean("ssdmbookapploginpref", true).putBoolean("loginsuccess", true)
                .putString("user_id", "4").putString("firstname", "Ann").putString("lastname", "Lee")
                .putString("username", "ann").putString("useremail", "ann@x.org").putString("accesstoken", "t").commit();
        UserProfileActivity profile = start(UserProfileActivity.class);
        assertEquals("Ann", text(profile, R.id.edtprofilefirstname));
        assertEquals("Lee", text(profile, R.id.edtprofilelastname));
        assertEquals("ann", text(profile, R.id.edtprofileusername));
        assertEquals("ann@x.org", text(profile, R.id.edtprofileuemailid));

        click(profile, R.id.btnchangepassword);
        assertEquals(ChangePasswordActivity.class.getName(), next(profile).getComponent().getClassName());

        click(profile, R.id.imgbtnsettingforlogout);
        assertEquals("Do You Want to Logout?", shown());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Logout removes every key but user_id, which it sets to 0; comparing getAll shows no
        // other key survives.
        assertEquals(Map.of("user_id", "0"), loginPref().getAll());
        assertEquals(LoginActivity.class.getName(), next(profile).getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void changePasswordLogsOutAndTheNewPasswordWorks() throws Exception {
        // signIn makes a verified account and stores a live token, which the change request needs.
        signIn(USER, "secret1");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        changePassword(change, "secret1", "secret2");

        assertEquals("Your password has been changed, Please login again.", shown());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Map.of("user_id", "0"), loginPref().getAll());
        assertEquals(LoginActivity.class.getName(), next(change).getComponent().getClassName());
        // On the server, the old password no longer logs in.
        assertEquals("failed", loginReply("secret1"));
        assertEquals("success", loginReply("secret2"));
    }

    @Test
    public void infoOpensThePublisherSite() throws Exception {
        InfoActivity info = start(InfoActivity.class);
        // Tapping the header sends a view intent for the publisher's page.
        click(info, R.id.tv_headerguj);
        Intent web = next(info);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://books-publisher.example/"), web.getData());
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void withoutNetworkNothingIsSent() throws Exception {
        account(false);
        LoginActivity login = loginScreen(true);
        logIn(login, "secret1");                  // the unverified dialog, still online
        // The count after that online login is the baseline that every offline attempt must leave
        // unchanged.
        int sent = server.messages().size();
        online(false);
        // Some screens show validation_internet in an alert and others show a fixed toast text;
        // both kinds are checked below.
        String noInternet = app.getString(R.string.validation_internet);

        // Resend pressed while offline answers with a toast rather than a request.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
        logIn(login, "secret1");
        assertEquals(noInternet, shown());
        forgot(login, USER);
        assertEquals(noInternet, shown());
        RegisterActivity register = start(RegisterActivity.class);
        fillRegister(register, "new@x.com", "secret1", "secret1");
        click(register, R.id.login_page_btn_log_in);
        assertEquals("No Internet Connection..!!", ShadowToast.getTextOfLatestToast());
        changePassword(start(ChangePasswordActivity.class), "secret1", "secret2");
        assertEquals(noInternet, shown());
        assertEquals(sent, server.messages().size());
    }

    /**
     * Each local check must reject the input before any request, so the server log stays empty.
     */
    @Test
    public void fieldChecksStopBeforeSending() throws Exception {
        LoginActivity login = loginScreen(false);
        click(login, R.id.login_page_btn_log_in);
        assertEquals("Enter Username ", shown());
        type(login, R.id.log_in_page_edt_user_name, USER);
        click(login, R.id.login_page_btn_log_in);
        assertEquals("Enter Password ", shown());
        logIn(login, "secret1");                  // filled, but READ_PHONE_STATE not granted
        assertEquals("Phone permission is needed to log in. Please allow it, then tap Login again.", shown());
        forgot(login, "");
        assertEquals("Enter username", shown());

        RegisterActivity register = start(RegisterActivity.class);
        // Each row is address, password, confirm and expected toast. An address with no dot in its
        // domain fails the email check, while one ending in .travel passes it and reaches the
        // mismatch check; abcde has five characters and fails the length check.
        String[][] cases = {{"", "secret1", "secret1", "Please fill all details first."},
                {"ram@x", "secret1", "secret1", "Email id invalid."},
                {USER, "secret1", "secret2", "Password and Confirmed Password do not match."},
                {"ram@x.travel", "secret1", "secret2", "Password and Confirmed Password do not match."},
                {USER, "abcde", "abcde", "Password must contain more than six characters."}};
        // The one form is refilled every time, so no earlier row leaks into the next.
        for (String[] c : cases) {
            fillRegister(register, c[0], c[1], c[2]);
            click(register, R.id.login_page_btn_log_in);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }

        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        Dialog before = ShadowDialog.getLatestDialog();
        int toasts = ShadowToast.shownToastCount();
        changePassword(change, "secret1", "");    // an empty field: no word at all
        // The same latest dialog and an unchanged toast count show that an empty new password
        // brings up nothing.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(toasts, ShadowToast.shownToastCount());
        changePassword(change, "secret1", "secret1");
        assertEquals("Your New Password is same as your old Password!", ShadowToast.getTextOfLatestToast());
        // Typed by hand because the changePassword helper writes the same text into both
        // new-password fields.
        type(change, R.id.edtnewpassword, "secret2");
        type(change, R.id.edtconfirmnewpassword, "secret3");
        click(change, R.id.btnchangedpassword);
        assertEquals("Password and Confirmed Password do not match.", ShadowToast.getTextOfLatestToast());
        // No account exists in this test, and no check let a request through.
        assertTrue(server.messages().isEmpty());
    }

    @Test
    public void loginAndForgotPasswordReportWrongPasswordAndUnknownUser() throws Exception {
        account(true);
        LoginActivity login = loginScreen(true);
        logIn(login, "wrong11");
        assertEquals("Login failed, please check your username or password !", shown());
        // Only the username changes; the password field still holds the wrong one from before.
        type(login, R.id.log_in_page_edt_user_name, "nobody@x.com");
        click(login, R.id.login_page_btn_log_in);
        assertEquals("Login failed, User does not exist!", shown());
        forgot(login, "nobody@x.com");
        assertEquals("Username does not exist.", shown());
        // Neither failure stores a login or opens a screen.
        assertFalse(loginPref().getBoolean("ssdmbookapploginpref", false));
        assertNull(next(login));
    }

    @Test
    public void registerRefusesAnExistingUser() throws Exception {
        account(true);
        RegisterActivity register = start(RegisterActivity.class);
        fillRegister(register, USER, "other11", "other11");
        click(register, R.id.login_page_btn_log_in);
        assertEquals("Username Already Exist, Please Choose Another Username.", shown());
        // A refused registration writes nothing to the login preferences.
        assertNull(loginPref().getString("email_address", null));
        // The existing account keeps its own password.
        assertEquals("success", loginReply("secret1"));
        Common.strServiceUrl = "http://127.0.0.1:1/webservice/index.php";   // nothing answers there
        // A request that cannot connect shows the same alert as having no network.
        click(register, R.id.login_page_btn_log_in);
        assertEquals(app.getString(R.string.validation_internet), shown());
    }

    @Test
    public void changePasswordShowsTheServersRefusalAndKeepsTheLogin() throws Exception {
        signIn(USER, "secret1");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        changePassword(change, "wrong11", "secret2");
        assertEquals("Old password is incorrect.", shown());
        press(DialogInterface.BUTTON_NEGATIVE);
        // A refused change keeps the user logged in and on the screen.
        assertTrue(loginPref().getBoolean("ssdmbookapploginpref", false));
        assertNull(next(change));
        assertEquals("success", loginReply("secret1"));
    }

    @Test
    public void profileSendsALoggedOutUserToLogin() {
        // With no stored login, the profile sends the user to log in and closes.
        UserProfileActivity profile = start(UserProfileActivity.class);
        assertEquals(LoginActivity.class.getName(), next(profile).getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private void account(boolean verified) {
        // Registers USER with password secret1 directly on the server; without verify the account
        // stays unverified.
        server.call("{\"msg\":\"register\",\"firstname\":\"Ram\",\"lastname\":\"Shah\",\"username\":\"" + USER
                + "\",\"email\":\"" + USER + "\",\"password\":\"secret1\"}");
        if (verified) server.verify(USER);
    }

    /** The stand-in's login status for USER with this password. */
    private String loginReply(String password) throws Exception {
        // Reads the response field, which holds statuses such as success, failed or unverified.
        return new JSONObject(server.call("{\"msg\":\"login\",\"username\":\"" + USER + "\",\"password\":\""
                + password + "\"}")).getString("response");
    }

    private LoginActivity loginScreen(boolean phonePermission) {
        // Granted before start, because without READ_PHONE_STATE the login button shows a
        // permission alert instead of sending.
        if (phonePermission) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start(LoginActivity.class);
        idle();                                   // the FCM token arrives
        return login;
    }

    private static void logIn(LoginActivity login, String password) throws InterruptedException {
        // Always logs in as USER; only the password varies.
        type(login, R.id.log_in_page_edt_user_name, USER);
        type(login, R.id.log_in_page_edt_password, password);
        click(login, R.id.login_page_btn_log_in);
    }

    private static Dialog forgot(LoginActivity login, String user) throws InterruptedException {
        click(login, R.id.login_page_txt_forgot_password);
        // The reset form is the newest dialog right after the click.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edtusername)).setText(user);
        form.findViewById(R.id.buttonOkNote).performClick();
        // Waiting here lets shown() return the reply alert rather than the form.
        waitForReply();
        return form;
    }

    private static void fillRegister(Activity register, String email, String password, String confirm) {
        // The names are fixed; only the address and the two passwords vary per call.
        type(register, R.id.register_in_first_name, "Ram");
        type(register, R.id.register_in_last_name, "Shah");
        type(register, R.id.register_in_email_address, email);
        type(register, R.id.register_password, password);
        type(register, R.id.register_in_confirm_password, confirm);
    }

    private static void changePassword(Activity change, String old, String password) throws InterruptedException {
        type(change, R.id.edtoldpassword, old);
        type(change, R.id.edtnewpassword, password);
        // The same text goes into both new-password fields, so these calls never hit the mismatch
        // check.
        type(change, R.id.edtconfirmnewpassword, password);
        click(change, R.id.btnchangedpassword);
    }

    /**
     * Only sets the text; nothing is clicked or waited for, so a click must follow to act on it.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view, then lets a request it starts run until its progress dialog is gone. */
    private static void click(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        waitForReply();
    }

    private static void waitForReply() throws InterruptedException {
        // True as soon as no progress dialog is showing, which includes never having shown one, so
        // a click stopped by a local check returns after a single idle.
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The message of the alert on screen, or null. */
    private static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the newest dialog is a progress dialog or the reset form, or when it has been
        // dismissed.
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The idle runs whatever the button's handler posted, such as starting the next activity.
        idle();
    }

    private void row(String table, String userColumn, String syncColumn, String user, String sync) {
        // The deleted-flag column follows the table: tablenotemaster gives noteisdeleted, and any
        // table other than the two named gives annotationisdeleted.
        String deleted = table.equals("bookmarkDetail") ? "bookmarkisdeleted" : table.equals("tablenotemaster")
                ? "noteisdeleted" : "annotationisdeleted";
        // Every row is live, not deleted, in book 101; owner and sync flag are bound as arguments.
        db().execSQL("INSERT INTO " + table + " (" + userColumn + ", " + syncColumn + ", " + deleted
                + ", book_id) VALUES (?, ?, '0', '101')", new Object[]{user, sync});
    }

    private List<String> column(String sql) {
        List<String> out = new ArrayList<>();
        // Collects the first column of each row as a string, in query order.
        try (Cursor c = db().rawQuery(sql, null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    private static String last(List<String> list) {
        // Throws on an empty list; callers use it only after a send.
        return list.get(list.size() - 1);
    }
}
