/*
 * Sends three mails in a row through ShellMail, using a command pattern that runs the shell script
 * under stubs and appends each message to a mailbox file. The test then reads that file back to
 * check that every message kept its own recipients, copies, subject and body. A subject holding
 * the placeholder word CC must survive the substitution.
 */
package com.ralbenia.rds.test.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShellMailTest {

    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the mailbox
     * starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Mails in a row through the stand-in mail script: each keeps its own addresses, subject and body,
     * a subject holding a placeholder word (CC) included.
     */
    @Test
    public void sendsMailsInARow() throws Exception {
        File mailbox = new File(tmp.getRoot(), "mailbox");
        File body1 = tmp.newFile("body1");
        File body2 = tmp.newFile("body2");
        Files.writeString(body1.toPath(), "first report\n");
        Files.writeString(body2.toPath(), "second report\n");
        ShellMail sm = new ShellMail();
        // The upper-case words SUBJECT, CC, BCC, RECIPIENT and BODYFILE are placeholders that
        // sendMail fills for each call. The MAILBOX variable points the script at the temporary
        // file.
        sm.setCommandPattern("MAILBOX=" + mailbox + " sh " + new File("stubs/usr/ucb/mail").getAbsolutePath()
            + " -s SUBJECT -c CC -b BCC RECIPIENT < BODYFILE");

        assertTrue(sm.sendMail(List.of("a@x", "b@x"), List.of("c@x"), List.of(), "Size report", body1.getPath()));
        // cvt2List turns a single address into a list. The dollar sign in the subject must reach
        // the mailbox literally, unexpanded by the shell.
        assertTrue(sm.sendMail(ShellMail.cvt2List("d@y"), List.of(), List.of("e@y"), "Status $report", body2.getPath()));
        assertTrue(sm.sendMail(List.of("f@z"), List.of("lead@desk"), List.of(), "CCAR limits check", body1.getPath()));

        List<String> lines = Files.readAllLines(mailbox.toPath());
        // The envelope "From " lines are dropped before comparing.
        lines.removeIf(l -> l.startsWith("From "));
        // Several recipients are joined by one space, and an empty list leaves its header empty.
        // Every message ends with a blank line after its body.
        assertEquals(Arrays.asList("To: a@x b@x", "Cc: c@x", "Bcc: ", "Subject: Size report", "", "first report", "",
            "To: d@y", "Cc: ", "Bcc: e@y", "Subject: Status $report", "", "second report", "",
            "To: f@z", "Cc: lead@desk", "Bcc: ", "Subject: CCAR limits check", "", "first report", ""), lines);
    }
}
