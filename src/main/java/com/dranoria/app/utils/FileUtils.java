/*
 * Loads cached area and city lists from files and turns their JSON into model objects. Both public
 * methods share readData, which reads the whole file and returns the array under the data key. Any
 * IOException or JSONException is printed and turned into a null result, so a caller never gets a
 * partial list.
 */
package com.dranoria.app.utils;

import android.content.Context;

import com.dranoria.app.entity.AreaInfo;
import com.dranoria.app.entity.CityInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads area and city lists cached in the app's files folder, stored as the server replied
 * them: {"data":[...]}. Null when the file is missing or unreadable.
 */
public class FileUtils {
	private static final String CITY_FILE_NAME = "city.json";

	public static List<AreaInfo> readFileData(Context context, String fileName) {
		try {
			JSONArray data = readData(context, fileName);
			List<AreaInfo> list = new ArrayList<AreaInfo>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				// Each element needs area_id and parent_id as ints and area_title as a string. A
				// missing key or a value that is not a number throws JSONException, and the whole
				// list is dropped.
				list.add(new AreaInfo(obj.getInt("area_id"), obj.getString("area_title"), obj.getInt("parent_id")));
			}
			return list;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<CityInfo> getCityList(Context context) {
		try {
			JSONArray data = readData(context, CITY_FILE_NAME);
			List<CityInfo> list = new ArrayList<CityInfo>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				CityInfo info = new CityInfo();
				info.setId(obj.getString("city_id"));
				info.setName(obj.getString("city_title"));
				// The letter value is taken exactly as stored; no index letter is derived from the
				// city title here.
				info.setIndexName(obj.getString("letter"));
				list.add(info);
			}
			return list;
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static JSONArray readData(Context context, String fileName) throws IOException, JSONException {
		// openFileInput reads from the app's private files folder; a missing file throws
		// FileNotFoundException, which is an IOException.
		InputStream in = context.openFileInput(fileName);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are decoded as UTF-8 only after the whole file is read, so a multi-byte
			// character split across two 4096-byte reads still decodes correctly.
			return new JSONObject(out.toString("UTF-8")).getJSONArray("data");
		} finally {
			// Closes the stream even when reading or JSON parsing throws.
			in.close();
		}
	}
}
