/*
 * Shared, mutable static list of sites that AutoActivity reads to build its checks; it starts
 * empty.
 */
package cn.sylevan.lua;

import java.util.ArrayList;
import java.util.List;

public class Data {
	
	public static List<Site> sites = new ArrayList<Site>();
	
}
