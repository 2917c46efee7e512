/*
 * Wraps two SQLite databases in private app storage: a search database and a main-key database.
 * Queries go through rawQuery, queryIndexed and queryMainKey. Each of these closes the previous
 * cursor in its slot before opening a new one, so a returned cursor stays valid only until the
 * next query on the same slot. The brand and type lists read distinct column values and prepend a
 * localized first entry. Brand lists add locale-based featured brands, and type names map between
 * three parallel 22-entry arrays by index. close releases everything, while stop releases only the
 * main-key cursor.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class RemoconDatabase {
	SQLiteDatabase remoconDb = null;
	/**
	 * Slot 0 is shared by rawQuery and queryIndexed(…, 0); slots 1 and 2 are reachable only
	 * through queryIndexed.
	 */
	Cursor[] cursors = new Cursor[3];
	
	SQLiteDatabase keyDb = null;
	Cursor mainKeyCursor = null;
	
	/**
	 * Each map takes a name from one language's array to its array index, and the constructor
	 * builds all three.
	 */
	HashMap localizedTypeIndex = null;
	HashMap typeIndex = null;
	HashMap japaneseTypeIndex = null;

	/**
	 * The three name arrays are parallel, so index i is the same type in each; for example, index
	 * 3 is "FAN", "선풍기" and "扇風機".
	 */
	String[] defaultTypeNames = {
			"TV", "SETTOP", "AIRCONDITIONER",
			"FAN", "LAMP", "PROJECTOR",
			"AUDIO", "BLUERAY", "CAM",
			"CD", "CLEANER", "DSLR",
			"DVD", "HEATER", "HOMETHEARTER",
			"LEDSIGN", "MEDIAPLAYER", "PHOTOFRAME",
			"SONG", "VCR", "VTR",
			"ETC"
	};
	String[] koreanTypeNames = {
		"TV", "유선방송(IPTV)", "에어컨(냉난방기)",
		"선풍기", "조명(전등)", "프로젝터",
		"오디오", "블루레이", "캠코더",
		"CD", "청소기", "DSLR(카메라)",
		"DVD", "난방기", "홈씨어터",
		"전광판", "미디어플레이어", "사진액자",
		"노래방", "VCR", "VTR",
		"기타"
	};
	
	String[] japaneseTypeNames = {
		"TV", "有線放送", "エアコン（冷暖房機）",
		"扇風機", "照明（電灯）", "プロジェクター",
		"オーディオ", "Blu-ray", "ビデオカメラ",
		"CD", "クリーナー", "DSLR（カメラ）",
		"DVD", "ラジエーター", "ホームシアター",
		"電光掲示板", "メディアプレーヤー", "フォトフレーム",
		"カラオケ", "VCR", "VTR",
		"その他"
	};

	/**
	 * The databases are opened before the maps are built, and queries use only the cursors and
	 * databases.
	 */
	public RemoconDatabase(Context context) {
		openDatabases(context);
		localizedTypeIndex = new HashMap();
		typeIndex = new HashMap();
		japaneseTypeIndex = new HashMap();
		for(int i = 0; i < koreanTypeNames.length; i++) {
			localizedTypeIndex.put(koreanTypeNames[i], i);
		}
		for(int i = 0; i < defaultTypeNames.length; i++) {
			typeIndex.put(defaultTypeNames[i], i);
		}
		for(int i = 0; i < japaneseTypeNames.length; i++) {
			japaneseTypeIndex.put(japaneseTypeNames[i], i);
		}
	}
	
	/**
	 * Every field is set back to null, so later queries see no database and return null instead of
	 * touching a closed handle.
	 */
	public void close() {
		for(int i = 0; i < 3; i++) {
			if(cursors[i] != null) {

				cursors[i].close();

			}
			
			cursors[i] = null;
		}
		
		if(remoconDb != null) {
			remoconDb.close();
		}
		remoconDb = null;

		if(mainKeyCursor != null) {
			mainKeyCursor.close();
		}
		mainKeyCursor = null;

		if(keyDb != null) {
			keyDb.close();
		}
		keyDb = null;

		
	}
	
	/**
	 * Called when a code-set download starts (RemoconDownloadDialog). Only the main-key cursor is
	 * released; the search database and its cursors stay open, because the search dialog and the
	 * result grid keep reading them (queryMainKey opens a new cursor when it is needed again).
	 */
	public void stop() {
		if(mainKeyCursor != null) {
			mainKeyCursor.close();
		}
		mainKeyCursor = null;
	}
	
	/**
	 * Returns null when no database is open, "" when the query fails or row ID 1 is missing, and
	 * otherwise that row's Version.
	 */
	public String getVersion() {
		if(remoconDb == null) {
			return null;
		}
		
		Cursor c = rawQuery("SELECT Version from MyRemoconDBVersionTable where ID = 1;");
		String version = "";
		if(c != null) {
			c.moveToFirst();
			if(c.getCount() > 0) {
				version = c.getString(0);						
			}
			c.close();
		}
		
		return version;
	}
	
	public void openDatabases(Context context) {

		// Closing first means reopening never leaves old cursors or handles open.
		close();
		
		try {
			 // Exceptions are swallowed, so a failed open leaves the field null and every query on
			 // that database returns null.
			 remoconDb = context.openOrCreateDatabase("remocon_new.db", Context.MODE_PRIVATE, null);
			 
			 cursors[0] = null;
			 cursors[1] = null;
			 cursors[2] = null;

		} catch (Exception e) {
		}

		try {
			keyDb = context.openOrCreateDatabase("mainkeydb.db", Context.MODE_PRIVATE, null);
			mainKeyCursor = null;
		} catch (Exception e) {
		}

	}
	
	/**
	 * Returns null when there is no database or the SQL fails; the old slot-0 cursor is closed in
	 * either case once a database exists.
	 */
	public  Cursor rawQuery(String query){

		if(remoconDb == null){
				return null;
		}
		
		try{

			if(cursors[0] != null) {
				cursors[0].close();
			}
			
			cursors[0] = remoconDb.rawQuery(query, null);
		}catch(Exception e){
			cursors[0] = null;
		}
		
		return cursors[0];
		
	}

	/**
	 * index must be 0, 1 or 2, since it indexes the three-element cursors array.
	 */
	public  Cursor queryIndexed(String query, int index){

		if(remoconDb == null){
				return null;
		}
		
		try{
			
			if(cursors[index] != null) {
				cursors[index].close();
			}
			
			cursors[index] = remoconDb.rawQuery(query, null);

		}catch(Exception e){
			cursors[index] = null;
		}
		
		return cursors[index];
		
	}

	/**
	 * The list holds the localized "all" entry, then the featured brands for the device country,
	 * then every distinct manufacturer trimmed. Featured entries keep a leading space, while
	 * database names do not.
	 */
	public ArrayList getBrands(){
		if(remoconDb == null) {
			return null;
		}
		
		
		Cursor c = rawQuery("select  distinct(Manufacturer) from MyRemoconsearchTable where length(Manufacturer) > 0 "
				+ " and type is not null "
				+ " order by Manufacturer asc");
		
		if(c == null){
			return null;
		}
		
		ArrayList arryList = null;
		
		c.getCount();
		
		arryList=new ArrayList();
		
		arryList.add(AppUtil.getStringRes(R.string.brand_all));   //모든 브랜드
		
		c.moveToFirst();
		
		Locale loc = Locale.getDefault();
		String country = loc.getCountry();
		
		// The country code picks the featured brands: Korea adds 7, Japan 8, and any other country
		// 8 in a different order.
		if(country.equalsIgnoreCase("kr")) {
			arryList.add(" SAMSUNG");
			arryList.add(" LG");
			arryList.add(" KT");
			arryList.add(" SKYLIFE");
			arryList.add(" LGU+");
			arryList.add(" CNM");
			arryList.add(" CJ");
		} else if(country.equalsIgnoreCase("jp")) {

			arryList.add(" SONY");
			arryList.add(" PANASONIC");
			arryList.add(" TOSHIBA");
			arryList.add(" SHARP");
			arryList.add(" PHILIPS");
			arryList.add(" SANYO");
			arryList.add(" SAMSUNG");
			arryList.add(" LG");
		} else {

			arryList.add(" SAMSUNG");
			arryList.add(" SONY");
			arryList.add(" LG");
			arryList.add(" PANASONIC");
			arryList.add(" TOSHIBA");
			arryList.add(" SHARP");
			arryList.add(" PHILIPS");
			arryList.add(" SANYO");				
		}
		
	
		if(c.getCount() > 0) do{

			// The do-while runs only when there is at least one row.
			arryList.add(c.getString(0).trim());
		} while(c.moveToNext());
		
		return arryList;
		
	}

	/**
	 * 메인키 DB테이블을 쿼리하는 메소드
	 * @param query
	 * @return
	 */
	public Cursor queryMainKey(String query){
		// Uses its own single cursor slot, so main-key queries never close the search database's
		// cursors.
		if(keyDb == null){
			return null;
		}
		
		try{
			if(mainKeyCursor != null) {
				mainKeyCursor.close();
			}
			mainKeyCursor = keyDb.rawQuery(query, null);

		}catch(Exception e){
			mainKeyCursor = null;
		}
		
		return mainKeyCursor;
		
	}
	
	/**
	 * DB에서 메인키 테이블에서 브랜드 정보를 가져와서 리스트에 저장.
	 * @return
	 */
	public ArrayList getMainKeyBrands() {
		// Same shape as getBrands, but it reads the main-key table and starts with the
		// select_brand entry; Korea features only two brands.
		if(keyDb == null) {
			return null;
		}
		
		Cursor c = queryMainKey("select  distinct(Manufacturer) from MyRemoconMainKeyDBTable where length(Manufacturer) > 0 order by Manufacturer asc");
		
		if(c == null){
			return null;
		}
		
		ArrayList arryList = null;
		
		c.getCount();
		
		arryList=new ArrayList();
		
			arryList.add(AppUtil.getStringRes(R.string.select_brand));   //제조사 선택
			
			c.moveToFirst();
			
			Locale loc = Locale.getDefault();
			String country = loc.getCountry();
			
			if(country.equalsIgnoreCase("kr")) {
				arryList.add(" SAMSUNG");
				arryList.add(" LG");
			} else if(country.equalsIgnoreCase("jp")) {

				arryList.add(" SONY");
				arryList.add(" PANASONIC");
				arryList.add(" TOSHIBA");
				arryList.add(" SHARP");
				arryList.add(" PHILIPS");
				arryList.add(" SANYO");
				arryList.add(" SAMSUNG");
				arryList.add(" LG");
			} else {

				arryList.add(" SAMSUNG");
				arryList.add(" SONY");
				arryList.add(" LG");
				arryList.add(" PANASONIC");
				arryList.add(" TOSHIBA");
				arryList.add(" SHARP");
				arryList.add(" PHILIPS");
				arryList.add(" SANYO");				
			}
			
			
			if(c.getCount() > 0) do{

				arryList.add(c.getString(0).trim());
			} while(c.moveToNext());
			
		return arryList;
						
	}
	
	/**
	 * Each distinct Type is trimmed and looked up among the English names; unknown values are
	 * dropped. The result lists the matched types in array order, not query order, in the UI
	 * language. For example, rows "FAN", "TV" and "XYZ" set flags 0 and 3, giving [all, TV, FAN]
	 * in English.
	 */
	public ArrayList getTypes(){

		if(remoconDb == null) {
			return null;
		}

		Cursor c = rawQuery("select  distinct(Type) from MyRemoconsearchTable where length(type) > 0 and type is not null  order by Type asc");
		
		if(c == null){
			return null;
		}
		
		c.getCount();
		
		c.moveToFirst();
		
		ArrayList arryList=new ArrayList();
		
		 arryList.add(AppUtil.getStringRes(R.string.type_all));  //모든 제품
		
		int typeCount = defaultTypeNames.length;
		boolean[] typeNames = new boolean[typeCount];
		for(int i = 0; i < typeCount; i++) {
			typeNames[i] = false;
		}
		

		if(c.getCount() > 0) do{
			if(typeIndex.containsKey(c.getString(0).trim())) {
				typeNames[(Integer)typeIndex.get(c.getString(0).trim())] = true;
			}
		}  while(c.moveToNext());
		
		// Index 0 (TV) is always listed, even when no row has it.
		typeNames[0] = true;
		
		if(AppUtil.isKorean()) {
			for(int i = 0; i < typeCount; i++) {
				if(typeNames[i] == true) {
					arryList.add(koreanTypeNames[i]);
				}
			}
		} else {
			if(AppUtil.isJapanese()) {
				for(int i = 0; i < typeCount; i++) {
					if(typeNames[i] == true) {
						arryList.add(japaneseTypeNames[i]);
					}
				}
				
			} else {
				for(int i = 0; i < typeCount; i++) {
					if(typeNames[i] == true) {
						arryList.add(defaultTypeNames[i]);
					}
				}
			}
		}
		
		return arryList;
		
		
	}

	
	/**
	 * Converts a displayed type name back to its English name, using the map for the current UI
	 * language; Korean "선풍기" maps to index 3 and returns "FAN". typeIn must be a name from that
	 * language's array, because the unboxing below needs a match in the map.
	 */
	public String getTypeName(String typeIn) {
		HashMap indexer = localizedTypeIndex;
		
		if(AppUtil.isKorean()) {
			indexer = localizedTypeIndex;
		} else {
			if(AppUtil.isJapanese()) {
				indexer = japaneseTypeIndex;
			} else {
				indexer = typeIndex;
			}
		}
		
		
		int typeIndex = (Integer)indexer.get(typeIn);
		if(typeIndex >= 0 && typeIndex < defaultTypeNames.length) {
			return defaultTypeNames[typeIndex];
		}
		
		return "";
		
	}
	
	public ArrayList getTypesForBrand(String brand){

		if(remoconDb == null) {
			return null;
		}

			// quotes are doubled so the brand stays inside the SQL literal
			Cursor c = rawQuery("select  distinct(Type) from MyRemoconsearchTable where Manufacturer like '%" + brand.trim().replace("'", "''") +"%' and  length(type) > 0 and type is not null order by Type asc");
		
		if(c == null){
			return null;
		}
			
			c.getCount();
			
			c.moveToFirst();
			
			ArrayList arryList=new ArrayList();
			
			arryList.add(AppUtil.getStringRes(R.string.type_all));  //모든 제품
			
			int typeCount = defaultTypeNames.length;
			boolean[] typeNames = new boolean[typeCount];
			for(int i = 0; i < typeCount; i++) {
				typeNames[i] = false;
			}
	    	// Same flagging as getTypes: only names found in typeIndex count, and TV is forced on
	    	// below.
	    	if(c.getCount() > 0) do{

	    		if(typeIndex.containsKey(c.getString(0).trim())) {
	    			typeNames[(Integer)typeIndex.get(c.getString(0).trim())] = true;
	    		}

	    	} while(c.moveToNext());
	    	
			typeNames[0] = true;
			
			if(AppUtil.isKorean()) {
				for(int i = 0; i < typeCount; i++) {
					if(typeNames[i] == true) {
						arryList.add(koreanTypeNames[i]);
					}
				}
			} else {
				if(AppUtil.isJapanese()) {
					for(int i = 0; i < typeCount; i++) {
						if(typeNames[i] == true) {
							arryList.add(japaneseTypeNames[i]);
						}
					}
					
				} else {
					for(int i = 0; i < typeCount; i++) {
						if(typeNames[i] == true) {
							arryList.add(defaultTypeNames[i]);
						}
					}
				}
			}
	    	
			
	    	return arryList;				
		
	}
	
	
	
}
