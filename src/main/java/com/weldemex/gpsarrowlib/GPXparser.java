package com.weldemex.gpsarrowlib;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * GPX parser: each wpt's lat/lon attributes, name and desc
 */
public class GPXparser {

	public List<ImportEntry> parseGPX(String path) throws XmlPullParserException, IOException {
		return ImportEntry.parse(new FileInputStream(path), "wpt", "name", "desc", "wpt");
	}
}
