// Stands in for the image host (http://images.example/...): every icon, cover, banner and splash image the catalog
// names, as a small PNG made on the spot. Its size comes from the path's folder (or a "WxH" in the file name), its
// colours from the path, so each picture differs; nothing is read from disk.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Images implements HttpHandler {

	private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)\\.png$");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.endsWith(".png")) {
			StandIns.send(ex, 404, "text/plain", "not found: " + path);
			return;
		}
		StandIns.send(ex, 200, "image/png", png(path));
	}

	/** width x height by folder: icon, cover (portrait), cover-l (landscape), banner, splash. */
	static int[] size(String path) {
		Matcher m = SIZE.matcher(path);
		if (m.find()) {
			return new int[] { Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
		}
		String folder = path.replaceFirst("^/([^/]*)/.*$", "$1");
		switch (folder) {
		case "cover":
			return new int[] { 120, 160 };
		case "cover-l":
			return new int[] { 160, 90 };
		case "banner":
			return new int[] { 320, 120 };
		case "splash":
			return new int[] { 240, 400 };
		default:
			return new int[] { 48, 48 };
		}
	}

	static byte[] png(String path) throws IOException {
		int[] size = size(path);
		int hash = path.hashCode();
		BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.55f, 0.85f));
		g.fillRect(0, 0, size[0], size[1]);
		g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.35f, 0.98f));
		g.fillOval(size[0] / 4, size[1] / 4, size[0] / 2, size[1] / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
