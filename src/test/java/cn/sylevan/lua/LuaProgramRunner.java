package cn.sylevan.lua;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test on the Lua test program (its manifest, lua.ap_ and R) instead of the client: Robolectric reads the
 * program's own test_config.properties (filtered into target/lua-config), not the client's on the classpath.
 */
public class LuaProgramRunner extends RobolectricTestRunner {

	public LuaProgramRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Properties getBuildSystemApiProperties() {
		Properties properties = new Properties();
		// The path is relative to the working directory; if the filtered file is missing, every
		// test in the class fails with IllegalStateException.
		try (InputStream in = new FileInputStream("target/lua-config/com/android/tools/test_config.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return properties;
	}
}
