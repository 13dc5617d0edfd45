// Part of the stand-in for Baidu's geocoder (the SDK is not served by any registry): the place
// list it answers from, read from the file named by system property "stubs.places", else
// stubs/places.json under the working directory. A JSON array of {name, city, lat, lng}.
package com.baidu.mapapi.search.geocode;

import android.util.Log;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class Places {
	private static List<Place> places;

	static class Place {
		final String name;
		final String city;
		final LatLng location;

		Place(String name, String city, LatLng location) {
			this.name = name;
			this.city = city;
			this.location = location;
		}

		String address() {
			return city + name;
		}
	}

	/** Read once; an unreadable file gives an empty list (so every look-up finds nothing). */
	static synchronized List<Place> get() {
		if (places == null) {
			places = new ArrayList<Place>();
			File file = new File(System.getProperty("stubs.places", "stubs/places.json"));
			try {
				JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					places.add(new Place(o.getString("name"), o.getString("city"),
							new LatLng(o.getDouble("lat"), o.getDouble("lng"))));
				}
			} catch (Exception e) {
				Log.w("GeoCoder", "cannot read place list " + file.getAbsolutePath(), e);
			}
		}
		return places;
	}

	/**
	 * The place whose name holds the address or is held in it (the address may start with the
	 * city), one in the given city first; null when none matches or the address is empty.
	 */
	static Place find(String address, String city) {
		if (address.length() == 0) {
			return null;
		}
		Place found = null;
		for (Place p : get()) {
			if (p.address().contains(address) || address.contains(p.name)) {
				if (city.length() > 0 && (p.city.contains(city) || city.contains(p.city))) {
					return p;
				}
				if (found == null) {
					found = p;
				}
			}
		}
		return found;
	}

	/** The listed place nearest to the point, or null when the list is empty. */
	static Place nearest(LatLng point) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		double cos = Math.cos(Math.toRadians(point.latitude));
		for (Place p : get()) {
			double dLat = p.location.latitude - point.latitude;
			double dLng = (p.location.longitude - point.longitude) * cos;
			double d = dLat * dLat + dLng * dLng;
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}
}
