/*
 * Holds shared static settings: a date-time string, the pattern it is written in, and a mappings
 * list that starts null.
 */
package com.velsarex.utils;

import com.velsarex.obj.mock.Mapping;

import java.util.ArrayList;

public final class Constants {

	public static String endDate = "01-06-2025 00:00:00";
	
	public static String format = "dd-MM-yyyy HH:mm:ss";
	
	public static ArrayList<Mapping> mappingsList = null;
}
