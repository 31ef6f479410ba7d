// Stands in for the Lua script server (http://lua.scripts.example/): serves versions.json and each script file
// from stubs/lua-scripts (another folder through -Dstandin.scripts).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class LuaScripts implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		File dir = new File(System.getProperty("standin.scripts", "stubs/lua-scripts"));
		String name = ex.getRequestURI().getPath().substring(1);
		File file = new File(dir, name);
		if (name.isEmpty() || name.contains("/") || !file.isFile()) {
			StandIns.send(ex, 404, "text/plain", "not found: " + name);
			return;
		}
		StandIns.send(ex, 200, name.endsWith(".json") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
				Files.readAllBytes(file.toPath()));
	}
}
