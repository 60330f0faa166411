/*
 * Runs SimpleMultiServerSetsContext.main with stdin and stdout swapped for in-memory streams. One
 * test checks that it prints one config line for each sets line it reads, up to "exit". The other
 * checks that a line missing its closing quote ends the run with IllegalArgumentException.
 */
package atg.management.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The set-line harness reads lines on stdin and prints the configs. */
public class SimpleMultiServerSetsContextTest {

  String runMain(String pInput) throws Exception {
    InputStream in = System.in;
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Input and output both use UTF-8, so the text round-trips unchanged.
    System.setIn(new ByteArrayInputStream(pInput.getBytes("UTF-8")));
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      SimpleMultiServerSetsContext.main(new String[0]);
    }
    finally {
      // Restored in finally because main may throw, as the second test expects.
      System.setIn(in);
      System.setOut(out);
    }
    return bytes.toString("UTF-8");
  }

  @Test
  public void printsTheConfigOfEachLineUntilExit() throws Exception {
    // Three lines: a sets line, "exit", and a line after it that must never be read, which is why
    // only one output line is expected.
    String out = runMain("\"Prod\" h1:8080, h2;\"QA\" q1\nexit\n\"Never\" x\n");
    String[] lines = out.split("\n");
    assertEquals(1, lines.length);
    assertTrue(lines[0], lines[0].startsWith("configs = ["));
    assertTrue(lines[0], lines[0].contains("(displayName=Prod, hostPorts=[h1:8080, h2])"));
    assertTrue(lines[0], lines[0].contains("(displayName=QA, hostPorts=[q1])"));
  }

  @Test
  public void aLineWithoutItsClosingQuoteEndsTheRun() throws Exception {
    try {
      // The exception passes out of main unchanged.
      runMain("\"Prod h1\n");
      fail();
    }
    catch (IllegalArgumentException exc) {
      assertTrue(exc.getMessage().startsWith("Missing closing quote"));
    }
  }
}
