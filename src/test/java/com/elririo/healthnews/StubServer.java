/*
 * Starts a Python script as a child process and gives tests the URL base for it. start does
 * nothing when a process is already recorded or something already answers on the port; otherwise
 * it launches the script and waits for its first output line, which must begin with PORT. stop
 * removes the recorded process, destroys it and waits for it to exit, so a server that start only
 * found by connecting is left running.
 */
package com.elririo.healthnews;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

/**
 * Runs the stand-in server of stubs/ on the port the build gives (healthnews.stub.port), the one
 * the app's settings point at. The process is kept in the system properties, so that every
 * Robolectric sandbox of the JVM shares it.
 */
public final class StubServer {

    private static final String PROCESS_KEY = "healthnews.stub.process";

    private StubServer() {
    }

    public static int port() {
        // Integer.getInteger reads the system property the build sets.
        return Integer.getInteger("healthnews.stub.port");
    }

    public static String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public static synchronized void start() {
        if (System.getProperties().get(PROCESS_KEY) != null || isUp()) {
            return;
        }
        try {
            File script = new File(System.getProperty("healthnews.basedir", "."), "stubs/server.py");
            final Process process = new ProcessBuilder("python3", script.getPath(), String.valueOf(port()))
                    .redirectErrorStream(true).start();
            // Blocking on the first line makes start return only once the script reports it is
            // listening; stderr is merged into the output, so a startup error becomes that line
            // and shows in the exception.
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            if (line == null || !line.startsWith("PORT")) {
                throw new IllegalStateException("stand-in server did not start: " + line);
            }
            System.getProperties().put(PROCESS_KEY, process);
            // The hook ends the child at JVM exit when no test has stopped it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() throws InterruptedException {
        // Removing the key first lets a later start launch a fresh process.
        Process process = (Process) System.getProperties().remove(PROCESS_KEY);
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    private static boolean isUp() {
        // Only a successful connect counts as up, and the socket is closed at once.
        try (Socket socket = new Socket("127.0.0.1", port())) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
