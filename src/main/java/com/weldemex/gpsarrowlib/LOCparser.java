package com.weldemex.gpsarrowlib;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * LOC parser: each waypoint's name and coord lat/lon attributes (the format has no description)
 */
public class LOCparser {

	public List<ImportEntry> parseLOC(String path) throws XmlPullParserException, IOException {
		return ImportEntry.parse(new FileInputStream(path), "waypoint", "name", null, "coord");
	}
}
