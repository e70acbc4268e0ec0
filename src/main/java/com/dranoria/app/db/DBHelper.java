/*
 * Opens a SQLite database named "cyb_db" at a schema version chosen by the caller. On first
 * creation it builds an area table; on a version change it drops its tables and recreates them,
 * which discards any stored rows. Two private import paths read area or city records through
 * FileUtils, using the Context kept from construction. Each path writes its whole list inside one
 * transaction and reports success as a boolean.
 */
package com.dranoria.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dranoria.app.entity.AreaInfo;
import com.dranoria.app.entity.CityInfo;
import com.dranoria.app.utils.FileUtils;

import java.util.List;

/**
 * 创建数据库
 *
 */
public class DBHelper extends SQLiteOpenHelper {

	/**
	 * File name passed to FileUtils.readFileData when area records are loaded.
	 */
	private static final String FILE_NAME = "area.json";
	/**
	 * Retained for the helper's lifetime so the import methods can read files after construction.
	 */
	private Context context;

	/**
	 * SQLiteOpenHelper compares this version with the stored one on open. A higher value triggers
	 * onUpgrade; a lower one goes to onDowngrade, which throws by default.
	 */
	public DBHelper(Context context, int version) {
		//生成一个辅助类
		super(context, "cyb_db", null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onCreate also run from onUpgrade after the drops without failing.
		String sql = "CREATE TABLE IF NOT EXISTS " + " lz_xd_area_copy (_id integer primary key autoincrement " + " ," + "areaid INTEGER,"
				+ "areaname varchar(50),parentid varchar(4))";// 创建区域数据表

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 更新版本时直接删除表
		if (newVersion != oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS xd_city");
			db.execSQL("DROP TABLE IF EXISTS lz_xd_area_copy");
			// Recreates the schema after the drops; previously imported rows are gone and must be
			// loaded again.
			onCreate(db);
		}
	}

	// 导入区域数据
	private boolean importAreaData(SQLiteDatabase db) {
		// A null list is reported as false without touching the database.
		List<AreaInfo> list = FileUtils.readFileData(context, FILE_NAME);
		if (list == null) {
			return false;
		} else {
			return doAddAreaInfo(db, list);
		}

	}

	// 导入城市数据
	private boolean importCityData(SQLiteDatabase db){

		List<CityInfo> list = FileUtils.getCityList(context);
		if(list == null){
			return false;
		}else{
			return doAddCityInfo(db, list);
		}
	}

	private boolean doAddAreaInfo(SQLiteDatabase db,List<AreaInfo> list){
		// An empty list inserts nothing and still returns true. The flag turns false only when an
		// insert throws.
		boolean flag = true;
		if (list.size() > 0) {
			// One transaction covers the whole list, so a failing row rolls back every earlier
			// insert. It also avoids a separate commit per row.
			db.beginTransaction();
			try {
				for (AreaInfo info : list) {
					int areaid = info.getAreaid();
					String areaname = info.getAreaName();
					int parentid = info.getParentid();
					// Bound arguments carry the values, so quotes inside a name cannot break the
					// statement.
					db.execSQL(
							"INSERT INTO lz_xd_area_copy (areaid, areaname, parentid) VALUES (?, ?, ?)",
							new Object[] { areaid, areaname, parentid});
				}
				// Without this mark, endTransaction rolls everything back even when no exception
				// occurred.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			} finally {
				// Runs on both success and failure so the transaction opened above is always
				// closed.
				db.endTransaction();
			}
		}

		return flag;
	}

	private boolean doAddCityInfo(SQLiteDatabase db,List<CityInfo> list){
		boolean flag = true;
		// Follows the same empty-list, single-transaction and rollback rules as doAddAreaInfo.
		if (list.size() > 0) {
			db.beginTransaction();
			try {
				for (CityInfo info : list) {
					String cityid = info.getId();
					String name = info.getName();
					String letter = info.getIndexName();
					db.execSQL(
							"INSERT INTO xd_city (cityid, name, letter) VALUES (?, ?, ?)",
							new Object[] { cityid, name, letter});
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			} finally {
				db.endTransaction();
			}
		}

		return flag;
	}
}
