package com.weldemex.gpsarrowlib;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One place read from an imported file
 */
public class ImportEntry {
	public String title = "";
	public String description = "";
	// {longitude, latitude}, null while the place has none
	public double[] coordinates;

	/**
	 * Read the places of an XML file, shared by the KML, GPX and LOC parsers.
	 * A place is an entryTag element with nameTag and descTag texts; its coordinates are the
	 * lat/lon attributes of its pointTag element, or the "lon,lat[,alt]" text of a coordinates
	 * element inside pointTag (KML). Places without coordinates are skipped. Closes the stream.
	 */
	static List<ImportEntry> parse(InputStream in, String entryTag, String nameTag, String descTag, String pointTag) throws XmlPullParserException, IOException {
		List<ImportEntry> entries = new ArrayList<ImportEntry>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			ImportEntry entry = null;
			boolean inPoint = false;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (event == XmlPullParser.START_TAG) {
					if (tag.equals(entryTag))
						entry = new ImportEntry();
					if (entry == null)
						continue;
					if (tag.equals(pointTag)) {
						inPoint = true;
						if (parser.getAttributeValue(null, "lat") != null)
							entry.setCoordinates(parser, parser.getAttributeValue(null, "lon"), parser.getAttributeValue(null, "lat"));
					} else if (tag.equals(nameTag)) {
						entry.title = parser.nextText().trim();
					} else if (tag.equals(descTag)) {
						entry.description = parser.nextText().trim();
					} else if (inPoint && tag.equals("coordinates")) {
						String[] lonLat = parser.nextText().trim().split(",");
						entry.setCoordinates(parser, lonLat[0], lonLat.length > 1 ? lonLat[1] : null);
					}
				} else if (event == XmlPullParser.END_TAG && entry != null) {
					if (tag.equals(pointTag))
						inPoint = false;
					if (tag.equals(entryTag)) {
						if (entry.coordinates != null)
							entries.add(entry);
						entry = null;
					}
				}
			}
			// Android's parser ends a cut-off document without an error
			if (parser.getDepth() > 0)
				throw new XmlPullParserException("Unexpected end of document", parser, null);
		} finally {
			in.close();
		}
		return entries;
	}

	// Unreadable numbers make a broken document
	private void setCoordinates(XmlPullParser parser, String longitude, String latitude) throws XmlPullParserException {
		try {
			coordinates = new double[] { Double.parseDouble(longitude), Double.parseDouble(latitude) };
		} catch (RuntimeException e) {
			throw new XmlPullParserException("Wrong coordinates", parser, e);
		}
	}
}
