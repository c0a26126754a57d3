/*
 * Parses an update reply stream into one UpdateElement with an XmlPullParser, acting on start tags
 * only. An update tag creates the result and reads need, a version tag fills both version maps for
 * its index, a file tag appends a FileElement, and other tags are skipped. An optional static
 * Logger, set through setLogger, receives a one-line summary.
 */
package proj.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import proj.debug.Logger;

/**
 * 解析更新回复:
 * &lt;update need="true"&gt;&lt;version index="0" newest="12" client="10"/&gt;&lt;file type="3" version="35" url="..."/&gt;&lt;/update&gt;
 */
public class PullUpdateService {

	private static Logger logger = null;

	public static void setLogger(Logger logger) {
		PullUpdateService.logger = logger;
	}

	public static UpdateElement parse(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		UpdateElement update = null;
		// The update tag must come before any version or file tag; otherwise update is still null
		// there and a NullPointerException escapes.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("update".equals(name)) {
				update = new UpdateElement();
				// parseBoolean gives true only for "true", ignoring case; a missing attribute
				// gives false.
				update.needUpdate = Boolean.parseBoolean(parser.getAttributeValue(null, "need"));
			} else if ("version".equals(name)) {
				int index = Integer.parseInt(parser.getAttributeValue(null, "index"));
				// A repeated index overwrites the earlier values; a missing or non-numeric
				// attribute throws NumberFormatException out of parse.
				update.newestVersions.put(index, Integer.parseInt(parser.getAttributeValue(null, "newest")));
				update.clientVersions.put(index, Integer.parseInt(parser.getAttributeValue(null, "client")));
			} else if ("file".equals(name)) {
				update.files.add(new FileElement(parser.getAttributeValue(null, "url"),
						Integer.parseInt(parser.getAttributeValue(null, "type")),
						Integer.parseInt(parser.getAttributeValue(null, "version"))));
			}
		}
		if (update == null) {
			throw new Exception("no update element");
		}
		if (logger != null) {
			logger.debug("update need:" + update.needUpdate + ",files:" + update.getFileSize());
		}
		return update;
	}
}
