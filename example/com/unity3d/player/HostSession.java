/*
 * Runs the app interactively inside a Robolectric test. session launches a Host, prints what it
 * logged at start, then reads commands from standard input and hands each to run. run forwards
 * each command to Host, to the game's CKUnionSDK calls, to device settings or to StandInServer
 * controls. After each command that returns true, new server output and the screen are printed. A
 * RuntimeException from a command is printed after '!' and the loop goes on. printedOutbox and
 * printedEvents record how far the server's lists have been printed, so each entry shows once, and
 * main runs the class through JUnitCore.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

import com.ck.sdk.CKPayGoods;
import com.ck.sdk.CKUnionSDKInterface;
import com.ck.sdk.Interface.CKUnionSDK;
import com.ck.sdk.RoleInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import standin.server.AccountRoutes;
import standin.server.StandInServer;

/**
 * The start: runs the app under Robolectric with the stand-in server and reads commands from standard
 * input, one a line (`help` lists them). Not a surefire test (name): `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class HostSession {

    /**
     * Printed by help, and after '?' for any unknown command; keep it in step with the cases of
     * run and game.
     */
    static final String HELP = "commands: show | tap <id> | text <words> (tap by text) | type <id> <text> | select <id> <n>"
            + " | link <id> <n> | back | wait <seconds> | allow | deny | dialog ok|cancel"
            + " | game login|switch|logout|pay <price> <goods>|exit|center|role [name] [level]|event <type> [ext]"
            + " | sms <phone> | wechat <code>|cancel | home | return | config <key> <value> | device wechat | device sim <phone>"
            + " | net on|hold|down | account freeze <phone|name> [text] | account end <phone|name> | restart | quit";

    /**
     * Index of the next StandInServer outbox entry to print; printServer resumes from here and
     * only moves it forward.
     */
    private int printedOutbox;
    /**
     * Same as printedOutbox, for the server's received events.
     */
    private int printedEvents;

    /**
     * One long test method: it ends when input runs out or a quit line arrives, and quit never
     * reaches run.
     */
    @Test
    public void session() throws Exception {
        Host host = Host.launch();
        // Output gathered before the live printer below is installed is printed first, so nothing
        // from launch or game start is lost.
        for (String line : host.outside) {
            System.out.println("> " + line);
        }
        for (String line : host.game()) {
            System.out.println("> " + line);
        }
        // From here on, Host lines go straight to standard output as they happen.
        host.out = line -> System.out.println("> " + line);
        printServer();
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped, so a command file can carry
            // comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("$ " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                // The line splits into at most three words: the command, the first argument, and
                // the rest kept whole. For example, 'type name Li Lei' gives [type, name, Li Lei],
                // so the typed text keeps its spaces.
                if (run(host, line.split("\\s+", 3), line)) {
                    printServer();
                    System.out.print(host.screen());
                }
            } catch (RuntimeException e) {
                printServer();
                System.out.println("! " + e.getMessage());
            }
        }
    }

    /** Runs one command; true when the screen is worth printing after it. */
    private boolean run(Host host, String[] w, String line) {
        // w[1] and w[2] are read without length checks, so a missing argument throws
        // ArrayIndexOutOfBoundsException, which session reports.
        switch (w[0]) {
            case "show":
                return true;
            case "help":
                System.out.println(HELP);
                return false;
            case "tap":
                host.tap(w[1]);
                return true;
            case "text":
                // substring(4) drops 'text' and keeps the words with their spaces, so 'text Log
                // in' taps 'Log in'.
                host.tapText(line.substring(4).trim());
                return true;
            case "type":
                // A type command with no text types an empty string.
                host.type(w[1], w.length > 2 ? w[2] : "");
                return true;
            case "select":
                host.select(w[1], Integer.parseInt(w[2]));
                return true;
            case "link":
                host.tapLink(w[1], Integer.parseInt(w[2]));
                return true;
            case "back":
                host.back();
                return true;
            case "wait":
                // the clock and real time move together: the app's java.util.Timer runs on real time
                long ms = (long) (Double.parseDouble(w[1]) * 1000);
                long start = System.currentTimeMillis();
                // The clock moves in steps of at most 100 ms, so 250 ms becomes 100, 100, 50. The
                // loop stops early once the host reports an exit.
                for (long done = 0; done < ms && host.exited == null; ) {
                    long step = Math.min(100, ms - done);
                    host.advance(step);
                    done += step;
                    // ahead is how far the advanced clock has run ahead of wall time; sleeping it
                    // off keeps the two in step.
                    long ahead = start + done - System.currentTimeMillis();
                    if (ahead > 0) {
                        try {
                            Thread.sleep(ahead);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag instead of dropping it; the loop keeps
                            // advancing afterwards.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                // One more pump after the loop, also when it ended early through an exit.
                host.pump();
                return true;
            case "allow":
            case "deny":
                host.permissions(w[0].equals("allow"));
                return true;
            case "dialog":
                // Any word other than ok presses the negative button.
                host.dialogButton(w[1].equals("ok") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
                return true;
            case "game":
                // substring(4) drops 'game'; the rest is split on whitespace so pay and role can
                // take several words.
                game(host, line.substring(4).trim().split("\\s+"));
                return true;
            case "sms":
                // Only prints the code Host computes for that phone; the screen does not change,
                // so it is not printed.
                System.out.println("code " + Host.smsCode(w[1]));
                return false;
            case "wechat":
                // 'cancel' is passed on as null.
                host.wechat(w[1].equals("cancel") ? null : w[1]);
                return true;
            case "device":
                // Any second word other than wechat is taken as sim and needs a phone number in
                // w[2].
                if (w[1].equals("wechat")) {
                    installWechat();
                } else {
                    sim(w[2]);
                }
                return false;
            case "home":
                host.home();
                return true;
            case "return":
                // the player comes back from the home screen or another app (the browser's pay page)
                host.comeBack();
                return true;
            case "config":
                // a key of the app's CK config (COCOAuthSDK…), else of the stand-in server's init config
                // (login ways, bind rule); read at the next init
                if (CKUnionSDKInterface.getInstance().getSDKParams().getString(w[1]) != null) {
                    host.ckConfig(w[1], w[2]);
                    return false;
                }
                try {
                    // All-digit values are stored as Integer, so '3' becomes 3 while '3a' stays a
                    // string. A JSONException is rethrown unchecked for session to report.
                    AccountRoutes.config().put(w[1], w[2].matches("\\d+") ? Integer.valueOf(w[2]) : w[2]);
                } catch (org.json.JSONException e) {
                    throw new IllegalArgumentException(e);
                }
                return false;
            case "net":
                // the network: on, holding every reply until on again, or down (requests fail)
                StandInServer.get().net(StandInServer.Net.valueOf(w[1].toUpperCase()));
                // The host is pumped right away so the app sees the new mode before the screen is
                // printed.
                host.pump();
                return true;
            case "account":
                // the server operator: an account into its cancellation cooling-off, or its sessions ended
                String[] a = line.split("\\s+", 4);
                if (a[1].equals("freeze")) {
                    AccountRoutes.setCanceling(a[2], a.length > 3 ? a[3] : "账号注销冷静期中，撤销注销后可继续登录");
                } else {
                    AccountRoutes.endSessions(a[2]);
                }
                System.out.println("account " + a[2] + " " + a[1]);
                return false;
            case "restart":
                host.restart();
                return true;
            default:
                System.out.println("? " + HELP);
                return false;
        }
    }

    /** The game's calls, through the union layer as the game makes them. */
    private static void game(Host host, String[] w) {
        // With no game activity, the command fails before any SDK call and is reported like other
        // errors.
        Activity a = host.gameActivity();
        if (a == null) {
            throw new IllegalStateException("the game is not running");
        }
        CKUnionSDK sdk = CKUnionSDK.getInstance();
        // Every case hands its SDK call to host.act; the goods and role objects are built here
        // first, outside the act.
        switch (w[0]) {
            case "login":
                host.act(() -> sdk.CKUnionSDKLogin(a));
                break;
            case "switch":
                host.act(() -> sdk.CKUnionSDKSwitchAccount(a));
                break;
            case "logout":
                host.act(() -> sdk.CKUnionSDKLogout(a));
                break;
            case "pay":
                CKPayGoods goods = new CKPayGoods();
                // The order id comes from the current time, so each pay is a new order. Without a
                // goods word, the id, name and description are all 'goods'.
                goods.setOrderId("order" + System.currentTimeMillis());
                goods.setPrice(w[1]);
                goods.setGoodsid(w.length > 2 ? w[2] : "goods");
                goods.setGoodsName(w.length > 2 ? w[2] : "goods");
                goods.setGoodsDesc(w.length > 2 ? w[2] : "goods");
                host.act(() -> sdk.CKUnionSDKPay(a, goods));
                break;
            case "exit":
                host.act(() -> sdk.CKUnionSDKExitgame(a));
                break;
            case "center":
                host.act(() -> sdk.CKUnionSDKAccountCenter(a));
                break;
            case "role":
                RoleInfo role = new RoleInfo();
                // Server and role id are fixed; only the name and level come from the command,
                // defaulting to role1 and 1.
                role.setServerId("1");
                role.setServerName("server1");
                role.setRoleId("role1");
                role.setRoleName(w.length > 1 ? w[1] : "role1");
                role.setRoleLevel(w.length > 2 ? w[2] : "1");
                host.act(() -> sdk.CKUnionSDKSendRoleInfo(role));
                break;
            case "event":
                // The extra argument is an empty string when none is given.
                host.act(() -> UnityPlayerActivityCkSdk.DataBreakpoint(w[1], w.length > 2 ? w[2] : ""));
                break;
            default:
                throw new IllegalArgumentException("game login|switch|logout|pay <price> <goods>|exit|center|role|event <type>");
        }
    }

    /** Installs the WeChat app on the device, signed with the certificate the WeChat SDK checks for. */
    private static void installWechat() {
        try {
            // The signature the WeChat SDK compares against is read from its private static field,
            // so the installed package carries exactly that value.
            Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            wechat.signatures = new Signature[] {new Signature((String) cert.get(null))};
            // Installed in Robolectric's shadow package manager, so only this simulated device
            // sees it.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
            System.out.println("WeChat installed");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts in a SIM of an operator with one-click login (China Mobile), whose number the app may read. */
    private static void sim(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted so the app may read the line number set below.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
        tm.setLine1Number(phone);
        tm.setSimOperator("46000");
        System.out.println("SIM " + phone);
    }

    /** Prints what the stand-in server "sent" (SMS codes and the like) and the events it received, since last time. */
    private void printServer() {
        StandInServer s = StandInServer.get();
        // Nothing to print while no server exists.
        if (s == null) {
            return;
        }
        // Each list is read while holding its monitor, so no entry is added in the middle of the
        // loop.
        synchronized (s.outbox) {
            for (; printedOutbox < s.outbox.size(); printedOutbox++) {
                System.out.println("server: " + s.outbox.get(printedOutbox));
            }
        }
        synchronized (s.events) {
            for (; printedEvents < s.events.size(); printedEvents++) {
                JSONObject e = s.events.get(printedEvents);
                // Prints the event name, followed by its params when present.
                System.out.println("server: event " + e.optString("event") + (e.has("params") ? " " + e.opt("params") : ""));
            }
        }
    }

    public static void main(String[] args) {
        // Runs session as a JUnit test under the Robolectric runner named on the class.
        Result r = JUnitCore.runClasses(HostSession.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric's main thread is not a daemon: without exit the JVM would wait forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
