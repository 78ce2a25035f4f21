/*
 * Process-wide static switches, all false until set; GameAppBase sets three of them when the
 * application starts.
 */
package com.selnedor.game.shared;

public final class RuntimeConfiguration {

	public static boolean DO_NOT_LOAD_IRRLICHT;
	public static boolean BUILD_TYPE_AMAZON;
	public static boolean USE_CRYSTAX;
	public static boolean USE_ODE;
	public static boolean USE_OPENAL;
	public static boolean USE_GNUSTL_SHARED;
	public static boolean IS_DEBUG;
}
