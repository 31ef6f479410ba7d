/*
 * Wraps a gzip-encoded reply entity in HttpJsonTask.GzipEntity so readers get the unpacked body.
 * Any other reply passes through untouched.
 */
package cn.sylevan.video.client.util;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Unpacks a gzip reply through HttpJsonTask's GzipEntity.
 */
class GzipResponseInterceptor implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			return;
		}
		Header encoding = entity.getContentEncoding();
		if (encoding == null) {
			return;
		}
		// A header can list several codings. Any element named gzip, in any case such as GZIP,
		// triggers one wrap and ends the loop.
		for (HeaderElement element : encoding.getElements()) {
			if (element.getName().equalsIgnoreCase("gzip")) {
				response.setEntity(new HttpJsonTask.GzipEntity(entity));
				return;
			}
		}
	}
}
