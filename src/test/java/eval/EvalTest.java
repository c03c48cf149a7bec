/*
 * Drives the Eval MIDlet through its screens and checks the history list, the precision box, the
 * help alert and the saved state. start launches the MIDlet and stores it in midlet. shown then
 * polls the display until a screen of the wanted type belongs to that MIDlet. press, select, enter
 * and precision build on shown by calling the MIDlet's commandAction directly, as a device would.
 * Every helper after start needs midlet to be set, and end destroys the MIDlet after each test.
 */
package eval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Eval in MicroEmulator, headless and in-process, and presses the commands a user would.
 */
public class EvalTest {
	private MIDlet midlet;

	@BeforeClass
	public static void newHome() throws Exception {
		// The file record store lives under user.home, so each run starts with an empty one.
		System.setProperty("user.home", Files.createTempDirectory("eval").toString());
	}

	@After
	public void end() {
		// One MIDlet at a time: a run left behind would go on beside the next.
		midlet.notifyDestroyed();
	}

	private List start(String rms) throws Exception {
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "eval.Eval"});
		midlet = MIDletBridge.getCurrentMIDlet();
		return (List) shown(List.class);
	}

	/**
	 * setCurrent takes effect on the emulator's own thread, so this waits for it. Only a screen of
	 * this MIDlet, or its Help alert, counts.
	 */
	private Displayable shown(Class type) throws Exception {
		// Polls up to 250 times at 20 ms apart, so a screen that has not appeared within about
		// five seconds fails the test.
		for (int i = 0; i < 250; i++) {
			Displayable d = Display.getDisplay(midlet).getCurrent();
			// The listener check stops a stale screen from an earlier MIDlet from passing as this
			// one's.
			if (type.isInstance(d) && (d instanceof Alert || hidden(d, "getCommandListener") == midlet))
				return d;
			Thread.sleep(20);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private Object hidden(Displayable d, String method) throws Exception {
		// getDeclaredMethod finds only methods declared on Displayable itself, and setAccessible
		// lets the test call one that it could not call otherwise.
		Method m = Displayable.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(d);
	}

	private void press(String label) throws Exception {
		Displayable d = Display.getDisplay(midlet).getCurrent();
		// Only the current screen's commands are searched, so a label must be pressed while its
		// own screen is shown.
		for (Object c : (Vector) hidden(d, "getCommands"))
			if (((Command) c).getLabel().equals(label)) {
				((CommandListener) midlet).commandAction((Command) c, d);
				return;
			}
		fail("no " + label + " on " + d.getTitle());
	}

	private TextBox select() throws Exception {
		((CommandListener) midlet).commandAction(List.SELECT_COMMAND, shown(List.class));
		return (TextBox) shown(TextBox.class);
	}

	private List enter(String formula) throws Exception {
		// The text is set before OK is pressed, and enter returns only once the history list is
		// back, so the next call sees the new top row.
		select().setString(formula);
		press("OK");
		return (List) shown(List.class);
	}

	private TextBox precision() throws Exception {
		press("Precision");
		return (TextBox) shown(TextBox.class);
	}

	@Test
	public void startShowsPlaceholderAndCommands() throws Exception {
		List hist = start("memory");
		assertEquals("Select Expession", hist.getTitle());
		assertEquals(1, hist.size());
		// Before any entry, the list holds one placeholder row with the same formula, newline and
		// '=' layout as real entries, but with an empty formula.
		assertEquals("\n=press the SELECT button=", hist.getString(0));
		String labels = "";
		for (Object c : (Vector) hidden(hist, "getCommands"))
			labels += ((Command) c).getLabel() + " ";
		// The joined labels are also the assertion message, so a failure shows every label that
		// was found.
		assertTrue(labels, labels.contains("Exit ") && labels.contains("Help ") && labels.contains("Precision "));
	}

	@Test
	public void entryGoesOnTopAndSelectEditsIt() throws Exception {
		start("memory");
		List hist = enter("(1+2)*3/4");
		assertEquals(1, hist.size());
		assertEquals("(1+2)*3/4\n=2.25", hist.getString(0));
		// Selecting the row puts its formula, without the result, back in the editor. Back then
		// returns to a list that is unchanged and has no new entry.
		assertEquals("(1+2)*3/4", select().getString());
		press("Back");
		hist = (List) shown(List.class);
		assertEquals(1, hist.size());
		assertEquals("(1+2)*3/4\n=2.25", hist.getString(0));
	}

	@Test
	public void badFormulaAddsItsMessageAndTheMidletGoesOn() throws Exception {
		start("memory");
		// A division by zero adds the error text as the row's result, and the next entry still
		// evaluates.
		assertEquals("1/0\n=divide by zero", enter("1/0").getString(0));
		assertEquals("2*3\n=6", enter("2*3").getString(0));
	}

	@Test
	public void historyKeepsTheTenNewest() throws Exception {
		start("memory");
		List hist = null;
		// Eleven entries push the first one, "1", out of the list. The newest is at index 0, and
		// "2" is the oldest kept, at index 9.
		for (int i = 1; i <= 11; i++)
			hist = enter(Integer.toString(i));
		assertEquals(10, hist.size());
		assertEquals("11\n=11", hist.getString(0));
		assertEquals("2\n=2", hist.getString(9));
	}

	@Test
	public void precisionSetsDigitsAfterPointAndEmptyKeepsIt() throws Exception {
		start("memory");
		TextBox prec = precision();
		assertEquals("10", prec.getString());
		prec.setString("3");
		press("OK");
		// With 3 digits, 1/3 is cut to 0.333.
		assertEquals("1/3\n=0.333", enter("1/3").getString(0));
		// An empty entry goes back to the list without changing the precision, which still reads 3
		// afterwards.
		precision().setString("");
		press("OK");
		// Waiting for the list matters here, because precision() presses on whatever screen is
		// current.
		shown(List.class);
		assertEquals("3", precision().getString());
	}

	@Test
	public void helpShowsVersionAndOperators() throws Exception {
		start("memory");
		press("Help");
		// Only the start of the alert text is checked.
		assertTrue(((Alert) shown(Alert.class)).getString().startsWith("Eval v0.4.2 Supported operators are: "));
	}

	@Test
	public void exitSavesWhatStartReadsBack() throws Exception {
		// Only this test uses the file store, which newHome placed in a fresh temporary directory,
		// so the second start reads back only what this test saved.
		start("file");
		enter("rate=1.5");
		precision().setString("3");
		press("OK");
		enter("1/3");
		press("Exit");
		// A new process would start without the variables.
		Result.vars.removeAllElements();
		List hist = start("file");
		// History comes back newest first, and the assignment row is restored with its formula.
		assertEquals(2, hist.size());
		assertEquals("1/3\n=0.333", hist.getString(0));
		assertEquals("rate=1.5\n=1.5", hist.getString(1));
		assertEquals("3", precision().getString());
		press("Back");
		// rate*2 gives 3 only if start put rate=1.5 back into the variables that were cleared
		// above.
		assertEquals("rate*2\n=3", enter("rate*2").getString(0));
		// The platform may pause the MIDlet and then destroy it.
		((Eval) midlet).pauseApp();
		((Eval) midlet).destroyApp(true);
	}
}
