/*
 * Waits half a second on its own thread, then deletes each listed path that still exists; an
 * interrupt cuts the wait short, and deletion still goes ahead.
 */
package cn.sylevan.player.proxy;

import java.io.File;

class DelayedFileDeleter extends Thread {
	final ProxyResponder handler;
	private final String[] paths;

	DelayedFileDeleter(ProxyResponder handler, String[] paths) {
		this.handler = handler;
		this.paths = paths;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		for(String path : paths) {
			File f = new File(path);
			if(f.exists()) f.delete();
		}
	}
}
