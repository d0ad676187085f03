/*
 * Reads a Verilog source line by line and rebuilds the state machine coded in its case (state)
 * block as Mealy transitions. For each 4-bit state label, the following if, else if and else
 * branches each give an input value, a next state and an output, taken from fixed character
 * positions. States, inputs and outputs are collected without duplicates, in order of first
 * appearance. Each transition is stored as "M_state --i_input/O_output--> M_next". process must
 * run first and find at least one state, because printFSM and saveFSM both write the first state
 * as the start state. All lists only grow, so one instance serves one file.
 */
package com.dorreno;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class VtoFSM {

	/**
	 * Four-character state codes; index 0 is reported as the start state.
	 */
	private List<String> state = new ArrayList<String>();
	private List<String> inputs = new ArrayList<String>();
	private List<String> outputs = new ArrayList<String>();
	/**
	 * Formatted transition lines, in source order.
	 */
	private List<String> PQFSM = new ArrayList<String>();
	/**
	 * Section headers filled by process. Their indexes 0 to 5 are read directly by printFSM and
	 * saveFSM.
	 */
	private List<String> PQFSMInfo = new ArrayList<String>();

	public boolean process(String filepath) {
		String input_name = "input_ligth_status";
		String output_name = "output_ligth_status";
		try {

			String line;
			File file = new File(filepath);
			FileReader fileReader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			StringBuilder stringBuilder = new StringBuilder();

			PQFSMInfo.add("MealyFSM");
			PQFSMInfo.add("Input Alphabet:");
			PQFSMInfo.add("Output Alphabet:");
			PQFSMInfo.add("State List:");
			PQFSMInfo.add("Start State:");
			PQFSMInfo.add("Transition List:");

			while ((line = bufferedReader.readLine()) != null) {
				line = line.trim();
				// The match must be exact after trimming. The inner loops then read to end of
				// file, so only the first such block is parsed.
				if (line.equals("case (state)")) {
					while ((line = bufferedReader.readLine()) != null) {
						line = line.trim();
						// each 4-bit state label opens a block of if / else if / else transitions
						if (line.startsWith("4'b") && line.endsWith(":")) {
							// For a label such as 4'b0110: this yields 0110.
							String st = line.substring(3, 7);
							if (!state.contains(st)) {
								state.add(st);
							}
							String current_state = line.substring(3, 7);

							while ((line = bufferedReader.readLine()) != null) {
								line = line.trim();
								if (line.contains("if (input_ligth_status ==")) {
									// Takes the four characters at indexes 26 to 29 of the trimmed
									// line, so the condition must follow this exact spacing.
									String current_inputs = line.substring(26, 30);
									if (!inputs.contains(current_inputs)) {
										inputs.add(current_inputs);
									}
									// Skips one line, then reads the next-state assignment, whose
									// value sits at indexes 11 to 14.
									line = bufferedReader.readLine();
									line = bufferedReader.readLine();
									String next_state = line.trim().substring(
											11, 15);
									line = bufferedReader.readLine();
									// After this assignment, line holds only the four output
									// characters, so the later else if and else checks test those
									// characters and not the source line.
									String next_ouput = line = line.trim().substring(22,
											26);
									if (!outputs.contains(next_ouput)) {
										outputs.add(next_ouput);
									}
									String s = "M_" + current_state + " --i_"
											+ current_inputs + "/" + "O_"
											+ next_ouput + "--> " + "M_"
											+ next_state;
									PQFSM.add(s);

								}
								if (line.contains("else if ( input_ligth_status ==")) {
									// The extra space after the parenthesis shifts the input value
									// to indexes 32 to 35.
									String current_inputs = line.substring(32, 36);
									if (!inputs.contains(current_inputs)) {
										inputs.add(current_inputs);
									}
									line = bufferedReader.readLine();
									line = bufferedReader.readLine();
									line = line.trim();
									String next_state = line.trim().substring(
											11, 15);
									line = bufferedReader.readLine();
									String next_ouput = line = line.trim().substring(22,
											26);
									if (!outputs.contains(next_ouput)) {
										outputs.add(next_ouput);
									}
									String s = "M_" + current_state + " --i_"
											+ current_inputs + "/" + "O_"
											+ next_ouput + "--> " + "M_"
											+ next_state;
									PQFSM.add(s);
								}
								if (line.contains("else")) {
									// The final else branch is recorded with the input label XXXX.
									String current_inputs = "XXXX";
									if (!inputs.contains(current_inputs)) {
										inputs.add(current_inputs);
									}
									line = bufferedReader.readLine();
									line = bufferedReader.readLine();
									String next_state = line.trim().substring(
											11, 15);
									line = bufferedReader.readLine();
									String next_ouput = line = line.trim().substring(22,
											26);
									if (!outputs.contains(next_ouput)) {
										outputs.add(next_ouput);
									}
									String s = "M_" + current_state + " --i_"
											+ current_inputs + "/" + "O_"
											+ next_ouput + "--> " + "M_"
											+ next_state;
									PQFSM.add(s);
									// The else branch closes the state's block, so scanning
									// resumes for the next state label.
									break;
								}
							}
						}

					}

				}

			}
			// A missing line makes trim throw NullPointerException, and a short line makes
			// substring throw StringIndexOutOfBoundsException. Neither is an IOException, so they
			// pass out of process to the caller.
			bufferedReader.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Returns true only when at least one state label was parsed; read errors return false.
		return !state.isEmpty();

	}

	public void printFSM() {
		System.out.println(PQFSMInfo.get(0));
		System.out.println(PQFSMInfo.get(1));
		int i = 0;
		for (String in : inputs) {
			System.out.print("i_" + in);
			i++;
			// The counter puts a space only between items, so no trailing space is printed.
			if (i != inputs.size()) {
				System.out.print(" ");
			}
		}
		System.out.println("");
		System.out.println(PQFSMInfo.get(2));
		i = 0;
		for (String out : outputs) {
			System.out.print("O_" + out);
			i++;
			if (i != outputs.size()) {
				System.out.print(" ");
			}
		}
		System.out.println("");
		System.out.println(PQFSMInfo.get(3));
		for (String st : state) {
			System.out.println("M_" + st);
		}

		System.out.println(PQFSMInfo.get(4));
		// Throws IndexOutOfBoundsException when no state was parsed.
		System.out.println("M_" + state.get(0));

		System.out.println(PQFSMInfo.get(5));
		for (String line : PQFSM) {
			System.out.println(line);
		}

	}

	public boolean saveFSM(String name) {
		OutputStreamWriter osw = null;
		try {
			// Creates or truncates the file, resolving a relative name against the working
			// directory.
			File fout = new File(name);
			FileOutputStream fos = new FileOutputStream(fout);

			osw = new OutputStreamWriter(fos);
			osw.write(PQFSMInfo.get(0));
			osw.write("\n");

			osw.write(PQFSMInfo.get(1));
			osw.write("\n");

			int i = 0;

			for (String in : inputs) {
				osw.write("i_" + in);
				i++;
				if (i != inputs.size()) {
					osw.write(" ");
				}
			}

			osw.write("\n");
			osw.write(PQFSMInfo.get(2));
			osw.write("\n");
			i = 0;
			for (String out : outputs) {
				osw.write("O_" + out);

				i++;
				if (i != outputs.size()) {
					osw.write(" ");
				}
			}

			osw.write("\n");
			osw.write(PQFSMInfo.get(3));
			// Each item is preceded by a newline, so the file ends without a trailing newline
			// after the last transition.
			for (String st : state) {
				osw.write("\n");
				osw.write("M_" + st);
			}

			osw.write("\n");

			osw.write(PQFSMInfo.get(4));

			osw.write("\n");

			osw.write("M_" + state.get(0));

			osw.write("\n");

			osw.write(PQFSMInfo.get(5));
			for (String line : PQFSM) {
				osw.write("\n");
				osw.write(line);
			}

			// The finally block closes the writer again, which covers the case where an exception
			// skipped this call. A second close on an already closed OutputStreamWriter has no
			// effect.
			osw.close();

		} catch (Exception ex) {
			// Any failure, including an empty state list at the start-state line, is printed and
			// reported as false.
			System.out.print(ex.toString());
			return false;
		} finally {
			try {
				if (null != osw)
					osw.close();
			} catch (IOException ex) {
				// ignore
			}
		}

		return true;
	}
}
