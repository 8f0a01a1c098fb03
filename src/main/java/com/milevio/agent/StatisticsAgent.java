/*
 * Holds one global, mutable debug switch that starts off and that any caller can change.
 */
package com.milevio.agent;

/**
 * 统计SDK调试开关
 */
public class StatisticsAgent {
	public static boolean DEBUG = false;
}
