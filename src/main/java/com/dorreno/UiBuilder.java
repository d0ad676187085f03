/*
 * Builds a fixed-layout Swing window for turning a Verilog file into a Mealy FSM description. The
 * user picks a file through the Open File button or types a path into the text field. The play
 * button reads that path, runs a fresh VtoFSM through process, printFSM and, when the checkbox is
 * ticked, saveFSM. Each step stops with a message dialog on failure. The help button opens a PDF
 * from the working directory. FILEPATH holds the last path chosen or run and is shared by the
 * dialog handler, the play handler and the two getters.
 */
package com.dorreno;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class UiBuilder extends JFrame {
	private JTextField tfPQResult;
	/**
	 * Starts empty and is overwritten by openAction and by each play click, so the getters return
	 * whichever of those ran last.
	 */
	private String FILEPATH = "";
	private VtoFSM VFSM;

	public String getFILEPATH() {
		return FILEPATH;
	}

	public UiBuilder() {
		setResizable(false);
		VFSM = new VtoFSM();
		initUI();
	}

	/**
	 * Copies the chosen file's absolute path into the text field, where the play button later
	 * reads it. A cancelled dialog leaves both the field and FILEPATH unchanged.
	 */
	protected void openAction() {
		try {
			FileDialog dialog = new FileDialog(this);
			dialog.setMode(FileDialog.LOAD);
			dialog.setTitle("Open");
			dialog.setDirectory("C:\\");
			dialog.setVisible(true);
			// getFile returns null when the dialog is cancelled, so nothing is updated in that
			// case.
			if (dialog.getFile() != null) {

				final String directory = dialog.getDirectory();
				// getDirectory includes the trailing separator, so plain concatenation yields a
				// full path.
				File file = new File(directory + dialog.getFile());
				FILEPATH = file.getAbsolutePath();

				tfPQResult.setText(FILEPATH);

			}
		} catch (Exception ex) {

		}
	}

	public String getpath() {
		return FILEPATH;
	}

	private void initUI() {
		setTitle("FSM-Extractor");
		setSize(570, 175);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setPreferredSize(new Dimension(400, 175));
		setMaximumSize(new Dimension(400, 175));
		setMinimumSize(new Dimension(400, 175));
		// With no layout manager, every component below is placed only by its setBounds rectangle.
		getContentPane().setLayout(null);

		JLabel lblVerilogPath = new JLabel("Verilog Code Path: ");
		lblVerilogPath.setFont(new Font("Arial", Font.PLAIN, 11));
		lblVerilogPath.setBounds(10, 11, 135, 14);
		getContentPane().add(lblVerilogPath);

		tfPQResult = new JTextField();

		tfPQResult.setBounds(139, 8, 291, 20);
		getContentPane().add(tfPQResult);
		tfPQResult.setColumns(10);

		JButton btnOpenFile = new JButton("Open File");
		// Uses mouseClicked rather than an action listener, so only a mouse click triggers the
		// dialog, not a keyboard press.
		btnOpenFile.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				openAction();
			}
		});
		btnOpenFile.setBounds(440, 7, 99, 23);
		getContentPane().add(btnOpenFile);

		// ****Check box***///
		final JCheckBox chckbxSave = new JCheckBox("Save the FSM in Textfile");
		chckbxSave.setFont(new Font("Arial", Font.PLAIN, 11));
		chckbxSave.setBounds(10, 56, 157, 23);
		chckbxSave.setSelected(true);
		getContentPane().add(chckbxSave);

		JButton btnHelp = new JButton("");
		btnHelp.setIcon(new ImageIcon(UiBuilder.class
				.getResource("/com/dorreno/help.png")));
		btnHelp.setBounds(479, 51, 60, 60);
		btnHelp.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// Looks for the manual in the directory the program was started from, not next
					// to the class files.
					String workingDir = System.getProperty("user.dir");
					File pdfFile = new File(workingDir,
							"Test Case Generate User Manual.pdf");
					if (pdfFile.exists()) {

						if (Desktop.isDesktopSupported()) {
							Desktop.getDesktop().open(pdfFile);
						} else {
							System.out.println("Awt Desktop is not supported!");
						}

					} else {
						System.out.println("File is not exists!");
					}

					System.out.println("Done");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		getContentPane().add(btnHelp);

		JButton btnPlay = new JButton("");
		btnPlay.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {

				// check if path field is not empty
				long startTime = System.nanoTime();
				int result = 0;

				// The text field is read rather than FILEPATH, so a hand-typed path works even if
				// Open File was never used.
				if (tfPQResult.getText().isEmpty() == false) {
					FILEPATH = tfPQResult.getText();
					// Builds a new converter on every run because process appends to its lists,
					// and a reused instance would carry states and transitions over from the
					// previous file.
					VFSM = new VtoFSM();
					// Stopping here matters because printFSM and saveFSM read the first state,
					// which fails when no state was parsed.
					if (!VFSM.process(FILEPATH)) {
						JOptionPane.showMessageDialog(null,
								"No FSM could be read from " + FILEPATH);
						return;
					}
					VFSM.printFSM();
					if (chckbxSave.isSelected()) {

						// The relative name writes into the working directory and overwrites any
						// earlier result there.
						if (!VFSM.saveFSM("PQ-FSM.fsm")) {
							JOptionPane.showMessageDialog(null,
									"The FSM could not be saved in PQ-FSM.fsm!");
							return;
						}
					}

					long endTime = System.nanoTime();
					long timeElapsed = endTime - startTime;
					System.out
							.println("Execution time in nanoseconds  : " + timeElapsed);
					System.out
							.println("Execution time in milliseconds : "
									+ timeElapsed / 1000000);
					System.out.println("Finished...");

				}

				else {
					JOptionPane.showMessageDialog(null,
							"PQ-Analysis Result Path is Empty!");
				}

			}
		});
		btnPlay.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

			}
		});
		btnPlay.setIcon(new ImageIcon(UiBuilder.class
				.getResource("/com/dorreno/play.png")));
		btnPlay.setBounds(409, 51, 60, 60);
		getContentPane().add(btnPlay);

		// Shows the window only after all components are added, so it is first painted complete.
		setVisible(true);

	}
}
