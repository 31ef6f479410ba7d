// Stands in for LuaJava's LuaState (no registry serves LuaJava): the members LuaManager calls,
// carried out by LuaJ on a value stack, with LuaJava's meanings (pseudo-index, error codes).
package org.keplerproject.luajava;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LoadState;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.compiler.LuaC;
import org.luaj.vm2.lib.Bit32Lib;
import org.luaj.vm2.lib.CoroutineLib;
import org.luaj.vm2.lib.PackageLib;
import org.luaj.vm2.lib.StringLib;
import org.luaj.vm2.lib.TableLib;
import org.luaj.vm2.lib.jse.JseBaseLib;
import org.luaj.vm2.lib.jse.JseIoLib;
import org.luaj.vm2.lib.jse.JseMathLib;
import org.luaj.vm2.lib.jse.JseOsLib;
import org.luaj.vm2.lib.jse.LuajavaLib;

public class LuaState {

	public static final int LUA_GLOBALSINDEX = -10002;

	public static final int LUA_ERRRUN = 2;
	public static final int LUA_ERRSYNTAX = 3;
	public static final int LUA_ERRFILE = 6;

	private Globals globals = new Globals();
	private final List<LuaValue> stack = new ArrayList<LuaValue>();

	LuaState() {
		LoadState.install(globals);
		LuaC.install(globals);
	}

	/** Opens the standard libraries and the luajava bridge. */
	public void openLibs() {
		globals.load(new JseBaseLib());
		globals.load(new PackageLib());
		globals.load(new Bit32Lib());
		globals.load(new TableLib());
		globals.load(new StringLib());
		globals.load(new CoroutineLib());
		globals.load(new JseMathLib());
		globals.load(new JseIoLib());
		globals.load(new JseOsLib());
		globals.load(new LuajavaLib());
	}

	/** Loads and runs a file (luaL_dofile): 0 when done, else an error code with the message pushed. */
	public int LdoFile(String fileName) {
		LuaValue chunk;
		try {
			InputStream in = new FileInputStream(fileName);
			try {
				chunk = globals.load(in, "@" + fileName, "bt", globals);
			} finally {
				in.close();
			}
		} catch (LuaError e) {
			push(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return LUA_ERRSYNTAX;
		} catch (Exception e) {
			push(LuaValue.valueOf("cannot open " + fileName));
			return LUA_ERRFILE;
		}
		push(chunk);
		return pcall(0, -1, 0);
	}

	/** Pushes t[k], t being the value at the given index. */
	public void getField(int index, String k) {
		push(value(index).get(k));
	}

	/** Does t[k] = top and pops it, t being the value at the given index. */
	public void setField(int index, String k) {
		LuaValue t = value(index);
		t.set(k, pop());
	}

	public void getGlobal(String name) {
		getField(LUA_GLOBALSINDEX, name);
	}

	public void pushString(String s) {
		push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
	}

	/**
	 * Calls the function below the nArgs arguments on top; pushes nResults results (-1: all), or
	 * the error message with a non-zero code. errFunc 0: no handler.
	 */
	public int pcall(int nArgs, int nResults, int errFunc) {
		LuaValue[] args = new LuaValue[nArgs];
		for (int i = nArgs - 1; i >= 0; i--) {
			args[i] = pop();
		}
		LuaValue f = pop();
		Varargs r;
		// errFunc is ignored here, so a non-zero handler index never runs; LuaJava's pcall calls
		// that handler on an error.
		try {
			r = f.invoke(LuaValue.varargsOf(args));
		} catch (LuaError e) {
			push(LuaValue.valueOf(String.valueOf(e.getMessage())));
			return LUA_ERRRUN;
		}
		int n = nResults < 0 ? r.narg() : nResults;
		for (int i = 1; i <= n; i++) {
			push(r.arg(i));
		}
		return 0;
	}

	/** The string or number at the index as a string, else null. */
	public String toString(int index) {
		LuaValue v = value(index);
		// A number stays a number on the stack here; Lua's tostring would also turn that slot into
		// a string.
		return v.isstring() ? v.tojstring() : null;
	}

	public void close() {
		stack.clear();
		globals = null;
	}

	private LuaValue value(int index) {
		if (index == LUA_GLOBALSINDEX) {
			return globals;
		}
		int i = index > 0 ? index - 1 : stack.size() + index;
		return i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NIL;
	}

	private void push(LuaValue v) {
		stack.add(v);
	}

	private LuaValue pop() {
		return stack.isEmpty() ? LuaValue.NIL : stack.remove(stack.size() - 1);
	}
}
