/*
 * Launches CookieGeneratorCommandLine in a child JVM built from the running java binary and
 * classpath, and stores its merged output and exit code in fields that each test then checks. The
 * tests cover a successful cookie line, the usage exit when no arguments are given, and rejection
 * of an unknown option.
 */
package com.akamai.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Runs the tool as its users do, in its own JVM, since it ends with System.exit.
 */
public class CookieGeneratorCommandLineTest {

    private int exitCode;
    private String output;

    private void run(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), CookieGeneratorCommandLine.class.getName()));
        command.addAll(Arrays.asList(args));
        // Merging stderr into stdout puts error messages in output, and draining the stream before
        // waitFor keeps a full pipe from blocking the child.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(bytes);
        }
        exitCode = process.waitFor();
        output = bytes.toString("UTF-8").trim();
    }

    @Test
    public void printsCookieLineValidForTheGivenSeconds() throws Exception {
        // Seconds are read before and after the run, so the expiry can be checked as now plus 300
        // for some now in that window without knowing when the child read its clock.
        long before = System.currentTimeMillis() / 1000;
        run("-u", "/video/clip.mp4", "-s", "secret", "-e", "300", "-c", "hdnts");
        long after = System.currentTimeMillis() / 1000;

        assertEquals(output, 0, exitCode);
        Matcher m = Pattern.compile("hdnts=exp=(\\d+)~acl=/video/clip\\.mp4~hmac=[0-9a-f]{64}").matcher(output);
        assertTrue(output, m.matches());
        long expiry = Long.parseLong(m.group(1));
        assertTrue(expiry >= before + 300 && expiry <= after + 300);
    }

    @Test
    public void noArgumentsExitsWithUsage() throws Exception {
        run();
        assertEquals(2, exitCode);
        assertTrue(output, output.contains("Not enough command line arguments supplied"));
        assertTrue(output, output.contains("usage:"));
    }

    @Test
    public void unknownOptionExitsWithoutToken() throws Exception {
        run("-u", "/video/clip.mp4", "-x");
        assertEquals(2, exitCode);
        assertTrue(output, output.contains("Unrecognized command-line argument: -x"));
        // With no = anywhere in the output, no cookie line was printed.
        assertTrue(output, !output.contains("="));
    }
}
