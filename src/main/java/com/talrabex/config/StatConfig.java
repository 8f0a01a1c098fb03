/*
 * Holds one mutable static flag, false by default, that its doc comment ties to statistics
 * logging.
 */
package com.talrabex.config;

/**
 * 统计SDK日志开关
 */
public class StatConfig {
	public static boolean isDebug = false;
}
