/*
 * Tests that launch the application through Main.main, find the showing UiBuilder window, and
 * drive its controls on the Swing event thread. Before each test PQ-FSM.fsm is deleted and
 * standard output is redirected into a buffer, so assertions can compare both the saved file and
 * the console against one fixed FSM text. Helpers locate components by type and position, click
 * buttons, and poll for dialogs. Teardown restores System.out and disposes every window.
 */
package com.dorreno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the window as Main builds it; needs a display (Xvfb where there is none).
public class UiBuilderTest {
	/**
	 * Text expected from tlc.v, joined with "\n" and with no trailing newline; the file must equal
	 * it exactly, while console checks add a newline.
	 */
	private static final String EXPECTED_FSM = String.join("\n", "MealyFSM",
			"Input Alphabet:", "i_1444 i_2444 i_XXXX", "Output Alphabet:",
			"O_2444 O_4144 O_4444 O_1444", "State List:", "M_0001", "M_0010",
			"Start State:", "M_0001", "Transition List:",
			"M_0001 --i_1444/O_2444--> M_0010",
			"M_0001 --i_2444/O_4144--> M_0001",
			"M_0001 --i_XXXX/O_4444--> M_0001",
			"M_0010 --i_2444/O_1444--> M_0001",
			"M_0010 --i_XXXX/O_4444--> M_0010");

	/**
	 * Relative path, so it resolves against the working directory where play is expected to write.
	 */
	private final File saved = new File("PQ-FSM.fsm");
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private final PrintStream systemOut = System.out;
	private UiBuilder ui;

	@Before
	public void start() {
		saved.delete();
		// Installed before Main runs so output from startup and from play both land in the buffer.
		System.setOut(new PrintStream(console, true));
		Main.main(new String[0]);
		for (Window w : Window.getWindows()) {
			if (w instanceof UiBuilder && w.isShowing()) {
				ui = (UiBuilder) w;
			}
		}
	}

	@After
	public void stop() {
		System.setOut(systemOut);
		// Disposed windows stay in getWindows, which is why start and waitFor also check
		// isShowing.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
		saved.delete();
	}

	@Test
	public void windowOpensWithItsControls() {
		assertEquals("FSM-Extractor", ui.getTitle());
		assertEquals("Verilog Code Path: ", find(JLabel.class, 0).getText());
		assertEquals("", find(JTextField.class, 0).getText());
		assertEquals("Open File", find(JButton.class, 0).getText());
		assertTrue(find(JCheckBox.class, 0).isSelected());
		assertTrue(iconOf(find(JButton.class, 1)).endsWith("/com/dorreno/help.png"));
		assertTrue(iconOf(find(JButton.class, 2)).endsWith("/com/dorreno/play.png"));
	}

	@Test
	public void openFileShowsTheChosenPath() throws Exception {
		File verilog = resource("tlc.v");
		choose(verilog);
		assertEquals(verilog.getAbsolutePath(), find(JTextField.class, 0).getText());
	}

	@Test
	public void playWithEmptyPathShowsMessageAndWritesNothing() throws Exception {
		assertEquals("PQ-Analysis Result Path is Empty!", messageOfPlay());
		assertFalse(saved.exists());
	}

	@Test
	public void playShowsMessageWhenNoFsmCanBeRead() throws Exception {
		File empty = File.createTempFile("nocase", ".v");
		empty.deleteOnExit();
		// Covers both a path to no file and an existing but empty file.
		for (String path : new String[] { "missing.v", empty.getPath() }) {
			SwingUtilities.invokeAndWait(() -> find(JTextField.class, 0).setText(path));
			assertEquals("No FSM could be read from " + path, messageOfPlay());
		}
		assertFalse(saved.exists());
	}

	@Test
	public void playReadsATypedPath() throws Exception {
		String path = resource("tlc.v").getPath();
		SwingUtilities.invokeAndWait(() -> find(JTextField.class, 0).setText(path));
		play();
		assertEquals(EXPECTED_FSM, Files.readString(saved.toPath()));
	}

	@Test
	public void playTwiceSavesTheFsmOnce() throws Exception {
		choose(resource("tlc.v"));
		play();
		play();
		assertEquals(EXPECTED_FSM, Files.readString(saved.toPath()));
		// Equality after two plays shows the second run replaces the file rather than appending to
		// it.
		assertTrue(console.toString().contains(EXPECTED_FSM + "\n"));
	}

	@Test
	public void playUntickedPrintsTheFsmAndWritesNoFile() throws Exception {
		choose(resource("tlc.v"));
		SwingUtilities.invokeAndWait(() -> find(JCheckBox.class, 0).setSelected(false));
		play();
		assertTrue(console.toString().contains(EXPECTED_FSM + "\n"));
		assertFalse(saved.exists());
	}

	@Test
	public void helpFindsTheManualInTheWorkingFolder() throws Exception {
		SwingUtilities.invokeAndWait(() -> find(JButton.class, 1).doClick());
		assertFalse(console.toString().contains("File is not exists!"));
	}

	private void play() throws Exception {
		SwingUtilities.invokeAndWait(() -> find(JButton.class, 2).doClick());
	}

	private String messageOfPlay() throws Exception {
		// invokeLater, not invokeAndWait, because the modal message dialog would block that call
		// until it closed.
		SwingUtilities.invokeLater(() -> find(JButton.class, 2).doClick());
		JDialog message = waitFor(JDialog.class);
		// Relies on the JOptionPane being the first component of the dialog's content pane.
		JOptionPane pane = (JOptionPane) message.getContentPane().getComponent(0);
		message.dispose();
		return (String) pane.getMessage();
	}

	// Open File listens for mouse clicks; the modal dialog is answered as a user would.
	private void choose(File file) throws Exception {
		JButton open = find(JButton.class, 0);
		SwingUtilities.invokeLater(() -> open.dispatchEvent(new MouseEvent(open,
				MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
		FileDialog dialog = waitFor(FileDialog.class);
		// The trailing separator lets directory and name join directly into the absolute path the
		// test expects.
		dialog.setDirectory(file.getParent() + File.separator);
		dialog.setFile(file.getName());
		// Hiding the dialog ends its modal show, letting the listener read the chosen directory
		// and file.
		dialog.setVisible(false);
		// An empty task returns only after queued events, including the listener's update of the
		// text field, have run.
		SwingUtilities.invokeAndWait(() -> { });
	}

	private <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart, about ten seconds in all.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					return type.cast(w);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private <T extends Component> T find(Class<T> type, int index) {
		int n = 0;
		for (Component c : ui.getContentPane().getComponents()) {
			// n counts only matching components and increments after the comparison, so index 1 is
			// the second JButton in content-pane order.
			if (type.isInstance(c) && n++ == index) {
				return type.cast(c);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + index);
	}

	private static String iconOf(JButton button) {
		// An ImageIcon built from a URL uses that URL as its description, hence the endsWith
		// checks.
		return ((ImageIcon) button.getIcon()).getDescription();
	}

	private static File resource(String name) throws Exception {
		// Resolves from the classpath root; a missing resource makes getResource return null and
		// this line throw.
		return new File(UiBuilderTest.class.getResource("/" + name).toURI());
	}
}
