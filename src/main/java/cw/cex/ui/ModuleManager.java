/*
 * Reads the raw XML resource custom_module and returns one ModuleInfo per module element, pairing
 * its integer id attribute with its name attribute. When the resource cannot be read, or any id is
 * missing or not a number, callers get null rather than a partial list.
 */
package cw.cex.ui;

import android.content.Context;
import android.util.Xml;

import com.pelberix.cex.module.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's custom modules, listed in raw/custom_module.xml.
 */
public class ModuleManager {

	public static class ModuleInfo {
		private final int id;
		private final String name;

		public ModuleInfo(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return id;
		}

		/** The module's full class name. */
		public String getName() {
			return name;
		}
	}

	public static class Analysis {
		/** Each module element's id and name attributes, in file order; null when unreadable. */
		public List<ModuleInfo> getCustomModuleXml(Context context) {
			List<ModuleInfo> modules = new ArrayList<ModuleInfo>();
			try {
				InputStream in = context.getResources().openRawResource(R.raw.custom_module);
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				// Walks every event to the end of the document, so nested or repeated module
				// elements are all taken, in document order.
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && "module".equals(parser.getName())) {
						modules.add(new ModuleInfo(Integer.parseInt(parser.getAttributeValue(null, "id")),
								parser.getAttributeValue(null, "name")));
					}
				}
				in.close();
			} catch (Exception e) {
				return null;
			}
			return modules;
		}
	}
}
