/*
 * Application base that, when the process starts, records the concrete subclass's package name and
 * reads its DEBUG field through a BuildConfigAdapter. It then sets the RuntimeConfiguration flags,
 * turning both native-library options off and setting IS_DEBUG from that field.
 */
package com.selnedor.game.shared;

import android.app.Application;

import com.selnedor.game.util.BuildConfigAdapter;
import com.selnedor.game.util.Convert;

public abstract class GameAppBase extends Application {

	protected final static String APP_SECRET = "YOUR_APP_SECRET";
	
	/**
	 * Empty until onCreate runs.
	 */
	private static String s_base_package_name = "";
	public static final String getGameBasePackageName() { return s_base_package_name; }; 

	private static BuildConfigAdapter s_build_cfg;
	
	abstract protected String publicKey();
	
	@Override
		public void onCreate() {
			super.onCreate();
			
			s_base_package_name = getClass().getPackage().getName();
			
			s_build_cfg = new BuildConfigAdapter(getGameBasePackageName());
			
			RuntimeConfiguration.USE_CRYSTAX = false;
			RuntimeConfiguration.USE_GNUSTL_SHARED = false;
			RuntimeConfiguration.IS_DEBUG = Convert.toBoolean(s_build_cfg.getField("DEBUG"));
		}
}
