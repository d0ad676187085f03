/*
 * Starts the program by creating the window, whose constructor displays it.
 */
package com.dorreno;

public class Main {

	public static void main(String[] args) {
		UiBuilder ui=new UiBuilder();
		
	}

}
