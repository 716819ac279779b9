/*
 * Holds the base service address that other classes put in front of request paths.
 */
package com.bravara.utils;

public class Constants {

	public static final String NanJingyuming="http://service.example";

}
