package com.caldalor;

import com.caldalor.http.HttpClientHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;

/**
 * Test helpers: the replacement server (stubs/server.py) as the JVM's HTTP proxy, and waiting for
 * background work to reach the main thread.
 */
public final class TestSupport {
    /** The pom's stub.port, handed on as http.proxyPort (mvn -Dstub.port=N test runs beside another build). */
    public static final int PORT = Integer.getInteger("http.proxyPort", 18080);

    private TestSupport() {
    }

    /**
     * Starts stubs/server.py on PORT unless something already listens there, waits until it
     * listens (it is killed when the JVM exits) and points http.proxyHost/http.proxyPort at it.
     */
    public static synchronized void startServer() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        if (listening()) {
            return;
        }
        final Process server = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath(), String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy();
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (!listening()) {
            if (!server.isAlive() || System.currentTimeMillis() > end) {
                fail("stub server did not start on port " + PORT);
            }
            Thread.sleep(50);
        }
    }

    /**
     * Runs the main looper (background AsyncTasks and XRequest run on real threads and post their
     * results there) every 20 ms until c is true; fails after 15 s.
     */
    public static void waitUntil(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(c.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 15 s");
            }
            Thread.sleep(20);
        }
    }

    /** The last SMS code the replacement server sent to tel, "" if none (its /stub/sms). */
    public static String smsCode(String tel) throws IOException {
        return HttpClientHelper.getStringFromGet(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + PORT + "/stub/sms?tel=" + tel);
    }

    private static boolean listening() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
