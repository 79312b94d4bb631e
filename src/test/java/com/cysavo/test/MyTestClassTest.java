/*
 * Runs MyTestClass.main with System.out swapped for a buffer and expects "false" printed, with the
 * line end trimmed.
 */
package com.cysavo.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyTestClassTest {
    @Test
    public void mainPrintsFalse() {
        // The original stream is restored in finally, so a throwing main does not leave later
        // tests writing into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            MyTestClass.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("false", captured.toString().trim());
    }
}
