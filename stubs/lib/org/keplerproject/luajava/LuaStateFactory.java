// Stands in for LuaJava's LuaStateFactory (no registry serves LuaJava); the state is run by LuaJ.
package org.keplerproject.luajava;

public final class LuaStateFactory {

	private LuaStateFactory() {
	}

	/** A new, empty Lua state: no libraries open until {@link LuaState#openLibs()}. */
	public static LuaState newLuaState() {
		// Unlike LuaJava's factory, this one does not record the state in a list of states.
		return new LuaState();
	}
}
