package com.weldemex.gpsarrowlib;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParserException;

/**
 * KML and KMZ parser: each Placemark's name, description and Point coordinates
 */
public class KMLparser {

	public List<ImportEntry> parseKML(String path) throws XmlPullParserException, IOException {
		return ImportEntry.parse(new FileInputStream(path), "Placemark", "name", "description", "Point");
	}

	/**
	 * A KMZ is a zip file, its first .kml entry is read
	 */
	public List<ImportEntry> parseKMZ(String path) throws XmlPullParserException, IOException {
		ZipFile zip = new ZipFile(path);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				if (entry.getName().toLowerCase().endsWith(".kml"))
					return ImportEntry.parse(zip.getInputStream(entry), "Placemark", "name", "description", "Point");
			}
			throw new XmlPullParserException("No KML file in " + path);
		} finally {
			zip.close();
		}
	}
}
