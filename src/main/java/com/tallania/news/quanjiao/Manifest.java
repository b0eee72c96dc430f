/*
 * Holds one custom permission name as a string constant inside a nested permission class.
 */
package com.tallania.news.quanjiao;

public final class Manifest{
	public static final class permission{
	    public static final String quanjiao="getui.permission.GetuiService.com.quyu.news.quanjiao";
	}
}
