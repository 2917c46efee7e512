/*
 * Keeps one remote-control layout as 30 row lists of RemoconButton objects, each holding up to
 * four buttons, together with its text fields, device header, signal tables and images. Most
 * editing methods change a row and then call layout(), which turns each row's button count and row
 * number into pixel bounds and a running index. When layoutMode is 0x10, the stored coordinates
 * are kept and only indexes are renumbered. Flat positions used by getAt, setAt, removeAt and
 * groupOf count through the rows in array order. readFrom and writeTo read and write the same
 * binary field order, and toBytes allocates byteSize() bytes before writeTo fills them.
 */
package com.lorvania.sremoconlite;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class RemoconData{
	/**
	 * Number of row lists in groups. countItems, layoutFixed, maxBottom, nextGroupIndex and
	 * addGroupIndex leave out the last two rows.
	 */
	public static int TOTAL_COLUMNS 		= 30;
	public static int MAX_COLUMNS 		= 90;
	public static int IROW_MAX			= 4;	//가로 한 줄에 들어가는 최대 버튼의 수
	public static int DEFAULT_Y			= 85;
	/**
	 * Cap applied by addToGroup, insertAt and addToFirstFree; it equals IROW_MAX, so a row those
	 * methods fill never holds more than layout places.
	 */
	public static int ITEM_MAX			= 4;
	public static int defaultOffset;
	public static int defaultValue = 1;
	public static short defaultShort;
	public static short DEVICE_ZIPPER		= 2;
	public static short DEVICE_HR			= 3;
	/**
	 * Computed once at class initialisation (30*4 = 120) and used as the ceiling in fillItems;
	 * later changes to TOTAL_COLUMNS or IROW_MAX do not update it.
	 */
	public static int MAX_ICOUNT = TOTAL_COLUMNS*IROW_MAX;
	
	/**
	 * Row index is the array index; flat button positions run through row 0 first, then row 1, and
	 * so on.
	 */
	private ArrayList[] groups = new ArrayList[TOTAL_COLUMNS];
	/**
	 * 0x10 makes the layout methods keep stored bounds; readFrom loads it from the file and forces
	 * 0x10 for device types 2 and 3.
	 */
	public byte layoutMode;
	//------------------------------------------------------------------------------------------
	final int blockSize = 92;
	int pendingCount = 0;
	int selectedSlot = 0;
	//------------------------------------------------------------------------------------------
	short deviceType = 0;// 2:zip, 3:HR
	String name = "";
	String description = "";
	String manufacturer = "";
	String category = "";
	String model = "";
	String memo = "";
	//------------------------------------------------------------------------------------------
	byte[] rawData = new byte[blockSize];
	/**
	 * Width in characters of each text field in the record; memo uses two fewer.
	 */
	byte stringLength = 40;
	int color = -1;
	int extraInt = 0;
	short extraShort = 0;
	byte flagA = 0;
	byte flagB = 0;
	byte flagC = 0;
	byte flagD = 0;
	byte flagE = 0;
	short stat1 = 0;
	short stat2 = 0;
	short stat3 = 0;
	short stat4 = 0;
	short stat5 = 0;
	short stat6 = 0;
	short stat7 = 0;
	int extraCount = 0;
	byte signalCountA = 0;
	/**
	 * Each entry's code is a bit count, and its data holds that many bits rounded up to whole
	 * bytes.
	 */
	SignalData[] signalsA = null; 
	byte signalCountB = 0;
	SignalData[] signalsB = null; 
	//-----------------------------------------------------------------------------------------
	byte[] buffer = new byte[1024];
	public int pixelLimit = 620;
	public int baseCode = 17850;
	/**
	 * Filled only for device types 2 and 3, keyed by the low byte of a button's flags.
	 */
	public HashMap<Integer, IrPacket[]> imageMap = null;
	/**
	 * Gets a key with value 0 for each button whose sendCode.flags is positive; readFrom then
	 * overwrites chosen keys with header flag bytes.
	 */
	public HashMap<Integer, Integer> valueMap = null;
	int imageLength = 0;
	byte[] imageData = null;
	int thumbLength = 0;
	byte[] thumbData = null;	
	
	protected int offsetX = defaultOffset;
	public int scrollY = 0;
	/*button size value*/
	public int rowSpacing  = RemoconButton.percentMax;// item height
	public int itemWidth = 72;
	public int itemOffset = 24;
	public int columnSpacing = 80;
	public int labelOffset = 140;
	public int topMargin  = DEFAULT_Y;// default y 
	/**
	 * Kept in the file as whole tenths; readFrom accepts 0.2 to 1.0 and otherwise falls back to
	 * 0.8.
	 */
	public double scale = 0.8;
	/************************
	 * Constructors 
	 ************************/
	public RemoconData(){
		Arrays.fill(rawData, (byte) 0);
		this.color = -1;
		initGroups();
	}
	
	/**
	 * Starts with size placeholder buttons, laid out four to a row.
	 */
	public RemoconData(int size){
		Arrays.fill(rawData, (byte) 0);
		initGroups();
		fillItems(size);
	}
	//------------------------------------------------------------------------------------------------------------------/
	public static boolean loadAsset(String name, ArrayByte data){
		// Reads the whole asset under "myk/" into data and rewinds it. The call depends on
		// MyRemoconActivity.instance being set. It returns false when opening or reading fails,
		// and true otherwise.
		AssetManager am = MyRemoconActivity.instance.getAssets();
		InputStream is = null;
		try{
			is = am.open("myk/"+name);
			data.write(is);//전체 읽기
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		// Rewinds so the caller parses from the first byte rather than from the end of what was
		// just written.
		data.setPosition(0);
		return true;
	}
	
	//------------------------------------------------------------------------------------------
	public int countItems(){
		// Leaves out the last two rows, unlike countEntries and totalCount.
		int ctr = 0;
		for(int i=0; i<groups.length-2; i++){
			ctr += groups[i].size();
		}
		return ctr;
	}
	//------------------------------------------------------------------------------------------
	public String[] toStrings(){
		// The order must match the indexes setFromStrings reads back: five strings, then the three
		// shorts as decimal text.
		String[] ret = {name, manufacturer, category, model, memo, Integer.toString(extraOne), Integer.toString(extraTwo), Integer.toString(extraThree)};
		return ret;
	}
	//------------------------------------------------------------------------------------------
	// clear layout
	public void initGroups(){
		// Puts a new empty list in every row, dropping any references callers got earlier from
		// getGroup.
		for(int i=0; i<TOTAL_COLUMNS; i++){
			groups[i]= new ArrayList();
		}
		this.color = -1;
	}
	//------------------------------------------------------------------------------------------
	short extraOne = 0;
	short extraTwo = 0;
	short extraThree = 0;
	//------------------------------------------------------------------------------------------
	// 좌표가 가리키는 행에 자리가 있는지 확인
	public boolean hasRoom(int ax, int ay){
		// Row from a screen y: subtract the scaled top margin, then divide by the scaled row
		// height. For example, with scaled values 85 and 100, y=300 gives (300-85)/100 = 2. ax is
		// not used.
		int rowY = (ay - AppUtil.scaleY(topMargin))/AppUtil.scaleY(rowSpacing);
		if(groups[rowY].size() < IROW_MAX){
			return true;
		}else{
			return false;
		}
	}
	//------------------------------------------------------------------------------------------
	// 두 위치가 같은 그룹인지 확인
	public boolean sameGroup(int ax, int ay){
		// Both arguments are flat positions passed to groupOf, not coordinates. Two positions
		// outside the layout both map to -1 and also compare equal.
		if(groupOf(ax) == groupOf(ay)){
			return true;
		}
		return false;
	}

	/**
	 * 빈 버튼 count개로 채우는 메서드
	 * @param count
	 */
	public void fillItems(int count){
		// Button i goes to row i/4, column i%4. For example, i=6 lands in row 1, column 2. Each
		// addToGroup call runs layout(), which replaces these provisional bounds unless layoutMode
		// is 0x10.
		for(int i=0; i<count && i < MAX_ICOUNT; i++){
			RemoconButton rButton = new RemoconButton();
			rButton.index = i;
			rButton.setNameAndData("", null, 0, null);
			rButton.setBounds((i%IROW_MAX)*RemoconButton.fallbackWidth
					, (i/IROW_MAX)*rowSpacing, RemoconButton.fallbackWidth, rowSpacing);
			addToGroup(i/IROW_MAX, rButton);
		}		
	}
	/**
	 * @param value    group index
	 * @param position insert position
	 * @param button   insert object 
	 */
	public void insertAt(int value, int position, RemoconButton button){
		// Inserts only when the row is below ITEM_MAX. A negative position becomes 0, and a
		// position at or past the end appends. layout() runs even when nothing was inserted.
		if(value < TOTAL_COLUMNS && groups[value].size() < ITEM_MAX){
			if(position < 0)
				position = 0;
			if(value >= TOTAL_COLUMNS){
				return;
			}else if(groups[value].size() <= position){
				groups[value].add(button);
			}else{
				groups[value].add(position, button);
			}
		}
		layout();
	}
	//------------------------------------------------------------------------------------------
	public void addToGroup(int value, RemoconButton object){
		// A full row or an index of TOTAL_COLUMNS or more drops the button without notice.
		if(value < TOTAL_COLUMNS && groups[value].size() < ITEM_MAX){
			groups[value].add(object);
		}
		layout();
	}
	/**
	 * Insert mode 
	 */
	public void addToFirstFree(RemoconButton object){
		// Picks the first row that has room and whose next row is empty, so buttons go at the end
		// of the used rows rather than into gaps. With sizes [4,2,0,…] the button goes to row 1;
		// with [1,3,0,…] row 0 is skipped because row 1 is in use. The last row needs only room.
		// If no row qualifies, nothing is added.
		int i;
		for(i=0; i<groups.length; i++){
			if(i == groups.length-1){
				if(groups[i].size() < ITEM_MAX){
					groups[i].add(object);
					break;
				}
			}else{
				if(groups[i].size() < ITEM_MAX && groups[i+1].size() == 0){
					groups[i].add(object);
					break;
				}
			}
		}
		layout();
	}
	
	public void addItem(RemoconButton item) {
		// -1 means addGroupIndex found no usable row, and the item is dropped.
		int i = addGroupIndex();
		if(i>=0){
			groups[i].add(item);
		}
		layout();
	}
	//------------------------------------------------------------------------------------------
	// add method to layout in object
	public void layout(){
		if (layoutMode == (byte)0x10){
			layoutFixed();
			return;
		}
		// The start point is picked by button count minus one, so shorter rows start further
		// right. Two buttons, for example, sit at x=109 and 109+86=195. y is topMargin plus
		// rowSpacing times the row number. The old tables replace these when MyRemocon.noLayout is
		// set.
		Point[] firstPoints = {new Point(152, topMargin), new Point(109, topMargin), new Point(66, topMargin), new Point(25, topMargin)};
		Point[] oldPoints = {new Point(192, topMargin), new Point(138, topMargin), new Point(83, topMargin), new Point(32, topMargin)};
		int[] stepX = { 86, 86, 86, 84};
		int[] oldStepX = { 109, 109, 109, 106};
		int bwY = itemWidth + itemOffset;
		if(MyRemocon.noLayout){
			firstPoints = oldPoints;
			stepX = oldStepX;
		}
		// idx carries over between rows, so each button's index equals its flat position. Empty
		// rows and rows with five or more buttons are neither placed nor counted.
		for(int i=0, idx=0; i<groups.length; i++){
			if(groups[i].size() > 0 && groups[i].size() < 5){
				int xOffset = firstPoints[groups[i].size()-1].x;
				int yOffset = firstPoints[groups[i].size()-1].y;
				for(int j=0; j<groups[i].size() && j < IROW_MAX; j++){
					int x = xOffset + (stepX[groups[i].size()-1] )* j;
					int y = yOffset + rowSpacing*i ;
					RemoconButton ob = (RemoconButton)groups[i].get(j);
					// Width is fixed at 78 and height is itemWidth+itemOffset, which is 96 at the
					// default sizes.
					ob.setBounds(x, y, 78, bwY);
					ob.index = (idx+j);
				}
				idx += groups[i].size();
			}
		}
	}
	//------------------------------------------------------------------------------------------
	// scalef 비율로 배치
	public void scaleLayout(float scalef){
		// In fixed mode the stored bounds are multiplied by scalef. The index is taken from the
		// button's name read as an integer, and is 0 when the name is blank or not numeric.
		if (layoutMode == (byte)0x10){
			for(int i=0; i<groups.length; i++){
				if(groups[i].size() > 0 && groups[i].size() < 5){
					for(int j=0; (j<groups[i].size() && j < IROW_MAX); j++){
						RemoconButton ob = (RemoconButton)groups[i].get(j);
						ob.setBounds((int)(ob.getX()*scalef), (int)(ob.getY()*scalef), (int)(ob.getWidth()*scalef), (int)(ob.getHeight()*scalef));
						if(ob.name.length()>0){
							String index = ob.name.trim();
							int idx = 0;
							try{
								idx = Integer.parseInt(index);
							}catch(NumberFormatException nfe){
								idx = 0;
							}
							ob.index = idx;
						}else{
							ob.index = 0;
						}
					}
					groups[i].size();
				}
			}
			
			return;
		}
		Point[] firstPoints = {new Point(152, topMargin), new Point(109, topMargin), new Point(66, topMargin), new Point(25, topMargin)};
		Point[] oldPoints = {new Point(192, topMargin), new Point(138, topMargin), new Point(83, topMargin), new Point(32, topMargin)};
		int[] stepX = { 86, 86, 86, 84};
		int[] oldStepX = { 109, 109, 109, 106};
		int bwY = itemWidth + itemOffset;
		if(MyRemocon.noLayout){
			firstPoints = oldPoints;
			stepX = oldStepX;
		}
		for(int i=0; i<groups.length; i++){
			if(groups[i].size() > 0 && groups[i].size() < 5){
				// Every row uses the last start point (the four-button one), so columns line up
				// from the left whatever the count. The index is the grid slot i*4+j, so row 2,
				// column 1 gets 9.
				Point first = firstPoints[firstPoints.length-1];
				int xOffset = first.x;
				int yOffset = first.y;
				for(int j=0; j<groups[i].size() && j < IROW_MAX; j++){
					int x = xOffset + (stepX[firstPoints.length-1] )* j;
					int y = yOffset + rowSpacing*i ;
					RemoconButton ob = (RemoconButton)groups[i].get(j);
					ob.setBounds((int)(x*scalef), (int)(y*scalef), (int)(78*scalef), (int)(bwY*scalef));
					ob.index = (i*4+j);
				}
				groups[i].size();
			}
		}
	}
	//------------------------------------------------------------------------------------------
	// 버튼 중심 좌표로 행/열을 다시 계산해서 그룹을 재배치
	public void rebalance(){
		// Rebuilds the rows from each button's centre: column = centerX/95 and row =
		// centerY/percentMax. A button whose column is 4 or more, or whose row is past the last
		// row, is dropped from the result.
		ArrayList[] newGroups = new ArrayList[TOTAL_COLUMNS];
		ArrayList[] temp = new ArrayList[TOTAL_COLUMNS];//행/열별 임시 버튼 목록
		for(int i=0; i<TOTAL_COLUMNS; i++){
			newGroups[i] = new ArrayList();
		}
		
		for(int i=0; i<TOTAL_COLUMNS; i++){
			temp[i] = new ArrayList();
			for(int j=0; j<4; j++){
				temp[i].add(new ArrayList());
			}
		}
		
		for(int i=0; i<groups.length; i++){
			if(groups[i].size() > 0 && groups[i].size() < 5){
				for(int j=0; j<groups[i].size() && j < IROW_MAX; j++){
					RemoconButton obj = (RemoconButton)groups[i].get(j);
					int x = obj.centerX()/95;//버튼의 정중앙의 좌표 x, y 계산
					int y = obj.centerY()/RemoconButton.percentMax;
					
					if(y < groups.length && x < IROW_MAX){
						((ArrayList)temp[y].get(x)).add(obj);
					}
				}
			}
		}
		
		// Each source row fills output rows starting at cur_icount, one grid cell at a time; a
		// button goes to the first of the next row.size() output rows that has room. For example,
		// if row 0's cells hold 1, 1, 1 and 2 buttons, output row 0 takes four buttons, the fifth
		// spills into row 1, maxJ becomes 2 and cur_icount moves to 2.
		int cur_icount = 0;
		for(int j=0; j<TOTAL_COLUMNS && cur_icount < TOTAL_COLUMNS; j++){
			int maxJ=0;
			for(int i=0; i<temp[j].size() && i < IROW_MAX; i++){
				ArrayList row = (ArrayList)temp[j].get(i);
				for(int k=0; k<row.size() && (cur_icount+k) < TOTAL_COLUMNS; k++){
					for(int m=0; m<row.size(); m++){
						if(newGroups[cur_icount+m].size() < IROW_MAX){
							RemoconButton ob = (RemoconButton)row.get(k);
							newGroups[cur_icount+m].add(ob);
							if(m >= maxJ){
								maxJ = m+1;
							}
							break;
						}
					}
				}
			}
			cur_icount += maxJ;
		}

		for(int i=0; i<TOTAL_COLUMNS; i++){
			temp[i].clear();
		}
		
		// Refills the existing lists instead of replacing them, so lists already returned by
		// getGroup stay current. No layout method is called here.
		for(int i=0; i<TOTAL_COLUMNS; i++){
			groups[i].clear();
			for(int j=0; j<newGroups[i].size(); j++){
				groups[i].add((RemoconButton)newGroups[i].get(j));
			}
			newGroups[i].clear();
		}
	}
	//------------------------------------------------------------------------------------------
	public void layoutFixed(){
		// Fixed mode only renumbers buttons in flat order.
		if (layoutMode == (byte)0x10){
			for(int i=0, idx=0; i<groups.length; i++){
				if(groups[i].size() > 0 && groups[i].size() < 5){
					for(int j=0; (j<groups[i].size() && j < IROW_MAX); j++){
						RemoconButton ob = (RemoconButton)groups[i].get(j);
						ob.index = idx + j;
					}
					idx += groups[i].size();
				}
			}
			
			return;
		}
		// This path uses a fixed y of 60 instead of topMargin, ignores MyRemocon.noLayout and
		// skips the last two rows.
		Point[] firstPoints = {new Point(152, 60),new Point(109, 60),new Point(66, 60),new Point(25, 60)};
		Point[] oldPoints = {new Point(192, 60),new Point(138, 60),new Point(83, 60),new Point(32, 60)};
		int[] stepX = {86,86,86,84};
		
		int bwY = itemWidth + itemOffset;
		for(int i=0, idx=0; i<groups.length-2; i++){
			if(groups[i].size() > 0 && groups[i].size() < 5){
				int xOffset = firstPoints[groups[i].size()-1].x;
				int yOffset = firstPoints[groups[i].size()-1].y;
				for(int j=0; j<groups[i].size() && j < IROW_MAX;j++){
					int x = xOffset + (stepX[groups[i].size()-1] )* j;
					int y = yOffset + rowSpacing*i ;
					RemoconButton ob = (RemoconButton)groups[i].get(j);
					ob.setBounds(x, y, 78, bwY);
					ob.index = (idx+j);
				}
				idx += groups[i].size();
			}
		}
	}

	
	//------------------------------------------------------------------------------------------
	public void layoutAll(){
		if (layoutMode == (byte)0x10){
			// Stops at nextGroupIndex(), the row after the last non-empty one among the first 28.
			for(int i=0, idx=0; i<nextGroupIndex(); i++){
				if(groups[i].size() > 0 && groups[i].size() < 5){
					for(int j=0; (j<groups[i].size() && j < IROW_MAX); j++){
						RemoconButton ob = (RemoconButton)groups[i].get(j);
						ob.index = idx + j;
					}
					idx += groups[i].size();
				}
			}
		}else{
			Point[] firstPoints = {new Point(152, topMargin), new Point(109, topMargin), new Point(66, topMargin), new Point(25, topMargin)};
			Point[] oldPoints = {new Point(192, topMargin), new Point(138, topMargin), new Point(83, topMargin), new Point(32, topMargin)};
			int[] stepX = {86,86,86,84};
			int[] oldStepX = { 109, 109, 109, 106};
			int bwY = itemWidth + itemOffset;
			if(MyRemocon.noLayout){
				firstPoints = oldPoints;
				stepX = oldStepX;
			}
			
			for(int i=0, idx=0; i<nextGroupIndex(); i++){
				if(groups[i].size() > 0 && groups[i].size() < 5){
					int xOffset = firstPoints[groups[i].size()-1].x;
					int yOffset = firstPoints[groups[i].size()-1].y;
					for(int j=0; (j<groups[i].size() && j < IROW_MAX);j++){
						int x = xOffset + (stepX[groups[i].size()-1] )* j;
						int y = yOffset + rowSpacing*i ;
						RemoconButton ob = (RemoconButton)groups[i].get(j);
						ob.setBounds(x, y, 78, bwY);
						ob.index = (idx+j);
					}
					idx += groups[i].size();
				}
			}
		}
	}
	
	//------------------------------------------------------------------------------------------
	// delete method
	public RemoconButton removeAt(int pos){
		// cursor is the button count up to and including row i, and pre is the count before it, so
		// pos lies in row i at pos-pre. With sizes [3,4], pos 5 is row 1, slot 2. The method
		// returns null when pos is out of range, and later rows do not move up into the gap.
		int cursor = 0;
		int pre = 0;
		RemoconButton ret = null;
		
		for( int i=0; i<groups.length; i++){
			cursor += groups[i].size();
			if(pre <= pos && pos < cursor){
				ret = (RemoconButton)groups[i].remove(pos-pre);
				break;
			}
			pre = cursor;
		}
		layout();
		return ret;
	}
	//------------------------------------------------------------------------------------------
	// clear all button
	public void clearAll(){
		// The lists are kept and no layout runs.
		for(int i=0; i<groups.length; i++){
			groups[i].clear();
		}
	}
	//------------------------------------------------------------------------------------------
	// set method
	public void setAt(int pos, RemoconButton obj){
		// The ranges [pre, cursor) of different rows do not overlap, so at most one slot is
		// replaced; an out-of-range position changes nothing.
		int cursor = 0;
		int pre = 0;
		for(int i=0; i<groups.length; i++){
			cursor += groups[i].size();
			if(pre <= pos && pos < cursor){
				groups[i].set(pos-pre, obj);
			}
			pre = cursor;
		}
		layout();
	}
	//------------------------------------------------------------------------------------------
	// scale 비율로 y, height 복원
	public void applyScale(){
		// Divides y and height by scale, the inverse of scaling them down. At scale 0.8, y 80
		// becomes 100. The result is truncated to a short, and non-fixed layouts are left
		// unchanged.
		if (layoutMode == (byte)0x10){
			for(int i=0; i<groups.length; i++){
				if(groups[i].size() > 0 && groups[i].size() < 5){
					for(int j=0; (j<groups[i].size() && j < IROW_MAX); j++){
						RemoconButton ob = (RemoconButton)groups[i].get(j);
						
						if(0<this.scale && this.scale<=1 ){
							ob.y = (short) (ob.y/scale);
							ob.height = (short) (ob.height/scale);
						}
					}
					groups[i].size();
				}
			}
			return;
		}
		
	}
	//------------------------------------------------------------------------------------------
	// bitmap 잘라서 추가
	public void applyImages(byte[] img){
		// Decodes the image once, then crops each button's rectangle (using its inner height) to
		// PNG bytes. If the decode returns null, nothing changes.
		Bitmap bitmap = AppUtil.decodeBitmap(img);
		if(bitmap != null){
			for(int i=0; i<groups.length; i++){
				if(groups[i].size() > 0){
					for(int j=0; j<groups[i].size() && j < IROW_MAX;j++){
						RemoconButton ob = (RemoconButton)groups[i].get(j);
						byte[] sb = null;
						try {
							sb = AppUtil.cropBitmapToPng(bitmap
									, ob.getX(), ob.getY(), ob.getWidth(), ob.getInnerHeight());
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when the crop threw, so that button's data is set to null.
						ob.setData(sb);
					}
					groups[i].size();
				}
			}
		}
	}
	//------------------------------------------------------------------------------------------
	// int set
	public void setColor(int value){
		this.color = value;
	}
	//------------------------------------------------------------------------------------------
	// add or insert methods
	public void putPadded(int value, int position, RemoconButton rButton){
		// Pads the row with blank buttons until slot position exists, then replaces it. With size
		// 1 and position 3, diff is 2, three blanks are added, and slot 3 is set. ITEM_MAX is not
		// checked here.
		int diff = position-groups[value].size();
		if(groups[value].size() <= position){
			for(int i=0; i<diff+1; i++){
				groups[value].add(new RemoconButton());
			}
		}
		if(position < groups[value].size()){
			groups[value].set(position, rButton);
		}	
		layout();
	}
	//------------------------------------------------------------------------------------------
	public void setName(String str){
		this.name = str;
	}
	//------------------------------------------------------------------------------------------
	// 바이너리 읽기
	public void readFrom(ArrayByte file){	
		// Field order: layout byte, manufacturer, category, model, memo (38 characters), four
		// shorts, name, color and scale. Only memo has NUL characters turned into spaces and is
		// trimmed.
		layoutMode = file.readByte();
		this.manufacturer = file.readString(this.stringLength);
		this.category = file.readString(this.stringLength);
		this.model = file.readString(this.stringLength);
		memo = file.readString(this.stringLength -2);
		memo = memo.replace('\0', ' ');
		memo = memo.trim();
		
		this.deviceType = file.readShort();
		this.extraOne = file.readShort();
		this.extraTwo = file.readShort();
		this.extraThree = file.readShort();
		this.name = file.readString(this.stringLength);
		color = file.readInt();
		int tempScale = file.readInt();
        scale = 0.8;
        // tempScale 7 gives 0.7; 1, 11 or 0 leave the 0.8 default.
        if(tempScale >= 2 && tempScale <= 10){
        	scale = 0.1*tempScale;
        }
		// Start of the fixed header block, used to jump past it once the signals are read.
		int curIdx = file.position();
		
		// For device types 2 and 3 the block is parsed into fields, and rawData is not filled in
		// this branch.
		if (this.deviceType == DEVICE_ZIPPER || this.deviceType ==  DEVICE_HR) {
			layoutMode = 0x10;
			this.extraInt = file.readInt();
			extraShort = file.readShort();
			flagA = file.readByte();
			flagB = file.readByte();
			flagC = file.readByte();
			flagD = file.readByte();
			flagE = file.readByte();
			stat1 = file.readShort();
			stat2 = file.readShort();
			stat3 = file.readShort();
			stat4 = file.readShort();
			stat5 = file.readShort();
			stat6 = file.readShort();
			stat7 = file.readShort();
			extraCount = file.readInt();
			this.signalCountA = file.readByte();
			if(this.signalCountA > 0){
				signalsA = new SignalData[this.signalCountA];
				for(int i=0; i<this.signalCountA; i++){
					this.signalsA[i] = new SignalData();
					byte temp = file.readByte();
					byte tSize = 0;
					// Bit count rounded up to bytes: 13 gives 2 and 16 gives 2. A count of 0 or
					// less reads no data and leaves that SignalData without set().
					if(temp%8 > 0){
						tSize = (byte)((temp/8) + 1);
					}else{
						tSize = (byte)(temp/8);
					}
					if(tSize>0){
						byte[] data = new byte[tSize];
						file.read(data);
						signalsA[i].set(temp, data);
					}
				}
			}else{
				signalsA = null;
			}
			this.signalCountB = file.readByte();
			if(this.signalCountB > 0){
				signalsB = new SignalData[this.signalCountB];
				for(int i=0; i<this.signalCountB; i++){
					this.signalsB[i] = new SignalData();
					byte temp = file.readByte();
					byte tSize = 0;
					if(temp%8 > 0){
						tSize = (byte)((temp/8) + 1);
					}else{
						tSize = (byte)(temp/8);
					}
					if(tSize>0){
						byte[] data = new byte[tSize];
						file.read(data);
						signalsB[i].set(temp, data);
					}
				}
			}else{
				signalsB = null;
			}
			// Jumps to the end of the block however many bytes the signals took, matching the
			// padding writeTo adds.
			file.setPosition(curIdx+rawData.length);
		}else{
			file.read(rawData);
		}
		
		// A length that is not positive, or longer than the bytes left, is recorded as 0 and its
		// bytes are not skipped.
		imageLength = file.readInt();
		try{
			if(imageLength > 0 && imageLength <= remaining(file)){
				imageData = new byte[imageLength];
				file.read(imageData);
			}else{
				imageLength = 0;
			}
			thumbLength = file.readInt();
				if(thumbLength > 0 && thumbLength <= remaining(file)){	
					thumbData = new byte[thumbLength];
					file.read(thumbData);
				}else{
					thumbLength = 0;
				}
		}catch(Exception e){
			e.printStackTrace();
		}
		//-------------------------------------
		file.readByte();// 버튼수 (사용 안함)
		// The row count is capped at the array length. Rows at or past the count keep the lists
		// they already had.
		int groupCount = Math.min(file.readByte(), groups.length);
		for(int i=0; i<groupCount; i++){
			groups[i] = new ArrayList();
		}
		
		if (this.deviceType == DEVICE_ZIPPER) {
			
			imageMap =new HashMap();
			valueMap =new HashMap();
			for(int i=0; i<groupCount; i++){
				int stripCount = file.readByte();
				for (int k = 0; k < stripCount; k++) {
					RemoconButton obj = new RemoconButton();
					obj.readFrom(file);
					// Rows 28 and 29, the two that the counting and layout helpers leave out, get
					// their buttons marked reserved.
					if(i >= 28){
						obj.reserved = 1;
					}
					groups[i].add(obj);
					if(null != obj.getExtra().sendCode && null != obj.getExtra().sendCode.buttons && obj.getExtra().sendCode.buttons.length > 0
							){
						int flag = (obj.flags & 0xff);
						imageMap.put(flag, obj.getExtra().sendCode.buttons);
						if(obj.getExtra().sendCode.flags > 0){
							valueMap.put(flag, 0);
						}
					}
				}
			}

			// Key 9 is always set to flagA. Keys 12, 20, 14 and 13 get flagB, flagE, flagD and
			// flagC only if some button already registered them.
			valueMap.containsKey(9);
			valueMap.put(9, (int)flagA);
			if(valueMap.containsKey(12)){
				valueMap.put(12, (int)flagB);
			}
			if(valueMap.containsKey(20)){
				valueMap.put(20, (int)flagE);
			}
			if(valueMap.containsKey(14)){
				valueMap.put(14, (int)flagD);
			}
			if(!valueMap.containsKey(13)){
				return;
			}
			valueMap.put(13, (int)flagC);
			
		}else if(deviceType == DEVICE_HR){
			
			imageMap =new HashMap();
			valueMap =new HashMap();
			for(int i=0; i<groupCount; i++){
				int stripCount = file.readByte();
				for (int k = 0; k < stripCount; k++) {
					RemoconButton obj = new RemoconButton();
					obj.readFrom(file);
					if(i >= 28){
						obj.reserved = 1;
					}
					groups[i].add(obj);
					if(null != obj.getExtra().sendCode && 
							null != obj.getExtra().sendCode.buttons && obj.getExtra().sendCode.buttons.length > 0){
						int flag = (obj.flags & 0xff);
						imageMap.put(flag, obj.getExtra().sendCode.buttons);
						if(obj.getExtra().sendCode.flags > 0){
							valueMap.put(flag, 0);
						}
					}
				}
			}
			// For type 3 the three keys are written whether or not a button registered them.
			valueMap.put(29, (int)flagA);
			valueMap.put(22, (int)flagB);
			valueMap.put(26, (int)flagC);
			
		}else {
			// No maps are built here, so imageMap and valueMap keep whatever they held before.
			for(int i=0; i<groupCount; i++){
				int stripCount = file.readByte();
				for (int k = 0; k < stripCount; k++){
					RemoconButton obj = new RemoconButton();
					obj.readFrom(file);
					if(i >= 28){
						obj.reserved = 1;
					}
					groups[i].add(obj);
				}
			}
		}
	}
	
	private static int remaining(ArrayByte file){
		// Bytes left between the current position and the end of the backing array.
		return file.getData().length - file.position();
	}
	
	public void rescale(double scale){
		// Every size is recomputed from its default, so repeated calls do not compound. For
		// example, 0.5 gives itemWidth 36 and topMargin 42. No layout runs.
		rowSpacing =  (int)(RemoconButton.percentMax*scale);
		itemWidth = (int)(72*scale);
		itemOffset = (int)(24*scale);
		columnSpacing = (int)(80*scale);
		labelOffset = (int)(140*scale);
		topMargin = (int)(DEFAULT_Y*scale);
	}
	//------------------------------------------------------------------------------------------
	// 문자열 배열로 설정
	public void setFromStrings(String[] str){
		// Fields are assigned in order. A short array or a number that will not parse stops at
		// that field, keeping earlier assignments and the old values of the rest.
		try{
			name = str[0];
			manufacturer = str[1];
			category = str[2];
			model = str[3];
			memo = str[4];
			extraOne = Short.parseShort(str[5]);
			
			extraTwo = Short.parseShort(str[6]);
			extraThree = Short.parseShort(str[7]);
		}catch(Throwable e){
		}
	}
	//------------------------------------------------------------------------------------------
	// 선택 초기화 
	public void clearSelections(){
		// Clears the dirty mark on every button's extra data in all rows.
		for(int i = 0; i < groups.length; i++){
			for(int j=0; j<groups[i].size(); j++){
				RemoconButton rb = (RemoconButton)groups[i].get(j);
				if(rb.getExtra() != null){
					rb.getExtra().dirty = false;
				}
			}
		}	
	}
	//------------------------------------------------------------------------------------------
	// 바이너리 쓰기
	public void writeTo(ArrayByte file){
		// Must write fields in the order readFrom reads them.
		file.writeByte(layoutMode);
		file.write(manufacturer.toCharArray(), 0, stringLength);
		file.write(category.toCharArray(), 0, stringLength);
		file.write(model.toCharArray(), 0, stringLength);
		file.write(memo.toCharArray(), 0, stringLength-2);

		file.writeShort(this.deviceType);
		file.writeShort(this.extraOne);
		file.writeShort(this.extraTwo);
		file.writeShort(this.extraThree);
		file.write(name.toCharArray(), 0, stringLength);
		file.writeInt(color);
		// Stored as whole tenths truncated, so 0.7 goes back as 7.
		file.writeInt((int)(this.scale*10));
		int curPosition = 0;
		
		if (this.deviceType == DEVICE_ZIPPER || this.deviceType ==  DEVICE_HR) {
			file.writeInt(extraInt);
			file.writeShort(extraShort);
			file.writeByte(flagA);
			file.writeByte(flagB);
			file.writeByte(flagC);
			file.writeByte(flagD);
			file.writeByte(flagE);
			file.writeShort(stat1);
			file.writeShort(stat2);
			file.writeShort(stat3);
			file.writeShort(stat4);
			file.writeShort(stat5);
			file.writeShort(stat6);
			file.writeShort(stat7);
			file.writeInt(extraCount);
			file.writeByte(this.signalCountA);
			// 30 bytes have been written in the block so far: int 4, short 2, five flag bytes,
			// seven shorts (14), int 4 and the signal count byte 1.
			curPosition = 30;
			for(int i=0; i<this.signalCountA; i++){
				byte temp = signalsA[i].code;
				file.writeByte(temp);
				curPosition++;
				int bSize = temp%8;
				byte tSize = (byte) (temp/8);
				if(bSize >  0){
					tSize = (byte)(tSize+1);
				}
				file.write(signalsA[i].data, 0, tSize);
				curPosition += tSize;
			}	
			file.writeByte(this.signalCountB);
			curPosition++;
			for(int i=0; i<this.signalCountB; i++){
				byte temp = signalsB[i].code;
				file.writeByte(temp);
				curPosition++;
				int bSize = temp%8;
				byte tSize = (byte) (temp/8);
				if(bSize >  0){
					tSize = (byte)(tSize+1);
				}
				file.write(signalsB[i].data, 0, tSize);
				curPosition += tSize;
			}	
			// Pads the block to rawData.length, so readFrom's jump of 92 bytes lands on the image
			// length.
			file.write(rawData, 0,	rawData.length - curPosition);
		}else{
			file.write(this.rawData);
		}
		
		if(imageData!=null){
			int size = imageData.length;
			file.writeInt(size);
			file.write(imageData);
		}else{
			file.writeInt(0);
		}
		if(thumbData!=null){
			int size = thumbData.length;
			file.writeInt(size);
			file.write(thumbData);
		}else{
			file.writeInt(0);
		}
		// The button count and row count are single bytes; readFrom reads and ignores the first
		// and caps the second at the array length.
		file.writeByte( totalCount() ); // 버튼수
		file.writeByte( groups.length ); // 탭수
		for(int i=0; i<groups.length; i++){
			file.writeByte(groups[i].size());
			for(int j=0; j<groups[i].size(); j++){
				((RemoconButton)groups[i].get(j)).writeTo(file);
			}
		}
	}
	//------------------------------------------------------------------------------------------
	// 좌표 위치에 버튼 삽입
	public boolean insertByPosition(int ax,int ay, RemoconButton obj){
		// The row comes from y as in hasRoom. The insert slot is the first button whose scaled
		// midpoint is right of ax, or the end of the row. With midpoints 100 and 200, ax=150
		// inserts at slot 1. A row with four buttons returns false.
		int rowY = (ay - AppUtil.scaleY(topMargin))/AppUtil.scaleY(rowSpacing);
		if(groups[rowY].size() < IROW_MAX ){
			int pos = groups[rowY].size();
			for(int i=0; i<groups[rowY].size(); i++){
				RemoconButton node = (RemoconButton)groups[rowY].get(i);
				if(ax < AppUtil.scaleX(node.x+node.width/2)){
					pos = i;
					break;
				}
			}
			int spacing = RemoconButton.percentMax;
			groups[rowY].size();
			groups[rowY].add(pos, obj);
			layout();
			return true;
		}
		return false;
	}

	
	//------------------------------------------------------------------------------------------
	// 두 버튼 교환
	public boolean swap(int position1, int position2){
		// Each setAt call already runs layout(), so the layout is redone three times; the result
		// is always true.
		RemoconButton piece = getAt(position1);
		this.setAt(position1, getAt(position2));
		this.setAt(position2, piece);
		layout();
		return true;
	}
	
	//------------------------------------------------------------------------------------------
	// 전체 순번으로 버튼 얻기
	public RemoconButton getAt(int position){
		// Returns null when position is negative or at least the total button count.
		int cursor = 0;
		int pre = 0;
		for(int i=0; i<groups.length; i++){
			cursor += groups[i].size();
			if(pre <= position && position < cursor){
				return (RemoconButton)groups[i].get(position-pre);
			}
			pre = cursor;
		}	
		return null;
	}
	//------------------------------------------------------------------------------------------
	// 좌표의 행 인덱스
	public int rowAt(int ax, int ay){
		// Only ay is used.
		int rowY = (ay - AppUtil.scaleY(topMargin))/AppUtil.scaleY(rowSpacing);
		return rowY;
	}
	//------------------------------------------------------------------------------------------
	public int computeOffset(){
		
		// The result is taken from the current remote held by MyRemocon, while rowSpacing,
		// columnSpacing and labelOffset come from this object. Fixed mode returns the scaled
		// lowest button bottom, or -1 when it is 0. Otherwise, without a thumbnail it is
		// (nextGroupIndex+2)*rowSpacing+80+140 at default sizes, and with a thumbnail
		// nextGroupIndex*rowSpacing+80.
		if(MyRemocon.getCurrentRemocon() == null){
			return -1;
		}else{
			if (MyRemocon.getCurrentRemocon().layoutMode == (byte)0x10){
					int y = MyRemocon.getCurrentRemocon().maxBottom();
					if(y>0){
						return AppUtil.scaleY(y);
					}
					return -1;
			}
			if(MyRemocon.getCurrentRemocon().thumbData == null){
				return AppUtil.scaleY((MyRemocon.getCurrentRemocon().nextGroupIndex()+2)*rowSpacing + (this.columnSpacing + this.labelOffset));
			}
			return AppUtil.scaleY(MyRemocon.getCurrentRemocon().nextGroupIndex()*(this.rowSpacing) + this.columnSpacing);
		}
	}
	
	public int maxBottom(){
		int max = 0;
		// Checks only the first button of each of the first 28 rows; 0 when they are all empty.
		for(int i=groups.length-3; i>=0; i--){
			if(groups[i].size() > 0 ){
				RemoconButton obj = (RemoconButton)groups[i].get(0);
				int temp = obj.y+obj.height;
				if(temp > max){
					max = temp;
				}
			}
		}
		return max;
	}
	
	//------------------------------------------------------------------------------------------
	public int totalCount(){
		int ztc = 0;
		for(int i=0; i<groups.length; i++){
			if(groups[i] != null)
				ztc += groups[i].size();
		}
		return ztc;
	}
	//------------------------------------------------------------------------------------------
	public RemoconButton findByCode(int code){
		// Matches the low byte of flags, so a code outside 0 to 255 never matches; returns the
		// first hit in flat order, or null.
		RemoconButton obj = null;
		for(int i=0; i<groups.length; i++){
			for(int j=0; j<groups[i].size(); j++){
				if((((RemoconButton)groups[i].get(j)).flags&0xff) == code){
					return ((RemoconButton)groups[i].get(j));
				}
			}
		}
		
		return obj;
	}
	//------------------------------------------------------------------------------------------
	public int getColor(){
		return color;
	}
	//------------------------------------------------------------------------------------------
	public int groupSize( int value){
		return groups[value].size();
	}
	//------------------------------------------------------------------------------------------
	public RemoconButton getOrCreate(int value, int position){
		// Pads the row like putPadded but returns the slot instead of replacing it, and runs no
		// layout.
		int diff = position - groups[value].size();
		if(groups[value].size() <= position){
			for(int i=0; i<diff+1; i++){
				groups[value].add(new RemoconButton());
			}
		}
		return (RemoconButton) groups[value].get(position);
	}
	//------------------------------------------------------------------------------------------
	public int indexOf(RemoconButton obj){
		// Uses equals and returns the flat position, cursor plus the slot, or -1.
		int cursor = 0;
		for(int i=0; i<groups.length; i++){
			for(int j=0; j<groups[i].size(); j++){
				if(((RemoconButton)groups[i].get(j)).equals(obj)){
					return j + cursor;
				}
			}
			cursor += groups[i].size();
		}
		return -1;
	}
	//------------------------------------------------------------------------------------------
	public int lastGroupIndex(){
		// Same result, 0, for an empty layout and for one that uses only row 0.
		if(groups != null){
			for(int i=groups.length-3; i>=0; i--){
				if(groups[i].size() > 0 ){
					return i;
				}
			}
		}	
		return 0;
	}
	//------------------------------------------------------------------------------------------
	public int nextGroupIndex(){
		// One past the last non-empty row among the first 28. Rows 0 to 2 in use give 3; an empty
		// layout gives 0.
		int i=groups.length-3;
		while(true){
			if(i<0){
				i = 0;
				break;
			}
			if(groups[i].size() > 0){
				break;
			}
			i--;
		}
		return i+1;
	}
	//------------------------------------------------------------------------------------------
	// 버튼을 추가할 그룹 인덱스, 자리가 없으면 -1
	public int addGroupIndex(){
		// Starts from the last used row (or row 0) and moves one row down if that row is full. If
		// the last used row is 27 and full, the next index would be 28, so -1 is returned.
		int where = groups.length-3;
		while(true){
			if(where<0){
				where = 0;
				break;
			}
			if(groups[where].size() > 0){
				break;
			}
			where--;
		}
		
		if(groups[where].size() >= ITEM_MAX){
			where++;
		}
		
		return (where >= groups.length-2) ? -1 : where;
	}
	//------------------------------------------------------------------------------------------
	public String cleanName(){
		// Replaces NUL, newline, carriage return and tab with spaces, trims, and stores the result
		// back into name; null becomes "".
		if(this.name != null && this.name.length() > 0){
			this.name = this.name.replaceAll("\0", " ");
			this.name = this.name.replaceAll("\n", " ");
			this.name = this.name.replaceAll("\r", " ");
			this.name = this.name.replaceAll("\t", " ");
			this.name = this.name.trim();
		}else{
			this.name = "";
		}
		return this.name;
	}
	//------------------------------------------------------------------------------------------
	public RemoteCommand findConfig(int value){
		RemoconButton obj =  findByCode(value);
		return obj != null ? obj.getExtra() : null;
	}
	//------------------------------------------------------------------------------------------
	public int groupOf(int position){
		// Same cumulative walk as getAt, returning the row instead of the button, or -1.
		int cursor = 0;
		int pre = 0;
		for(int i=0; i<groups.length; i++){
			cursor += groups[i].size();
			if(pre <= position && position < cursor){
				return i;
			}
			pre = cursor;
		}	
		
		return -1;
	}	
	//------------------------------------------------------------------------------------------
	public ArrayList getGroup(int value){
		// Returns the live list, so changes to it change this layout directly.
		if(value < groups.length){
			return groups[value];
		}
		return null;
	}
	//------------------------------------------------------------------------------------------
	// 포인터 대입 되는 좌표
	public Point pointAt(int ax, int ay){
		// y is the row from the touch and x the insert slot before the first button centred right
		// of ax. An empty row gives slot 0, and a row with four or more buttons gives (-1,-1).
		Point offset = new Point();
		int rowY = (ay - AppUtil.scaleY(topMargin))/AppUtil.scaleY(rowSpacing);
		offset.y = rowY;
		if(groups[offset.y].size() == 0){
			offset.x = 0;
		}else if(groups[offset.y].size() < IROW_MAX ){
			offset.x = groups[offset.y].size();
			for(int i=0; i<groups[offset.y].size() ; i++){
				RemoconButton node = (RemoconButton)groups[offset.y].get(i);
				if( AppUtil.scaleX(node.centerX()) > ax ){
					offset.x = i;
					break;
				}
			}
		}else{
			offset.x = -1;
			offset.y = -1;
		}
		return offset;
	}
	//------------------------------------------------------------------------------------------
	// 빈 버튼 자리의 좌표
	public Point pointForEmpty(int ax,int ay){
		Point offset = new Point();
		int rowY = (ay - AppUtil.scaleY(topMargin))/AppUtil.scaleY(rowSpacing);
		offset.y = rowY;
		// Full rows are accepted here. When no button centre is right of ax, the slot defaults to
		// 3.
		if(groups[offset.y].size() <= IROW_MAX ){
			offset.x = IROW_MAX-1;
			for(int i=0; i<groups[offset.y].size(); i++){
				RemoconButton node = (RemoconButton)groups[offset.y].get(i);
				if( AppUtil.scaleX(node.centerX()) > ax ){
					offset.x = i;
					break;
				}
			}
		}else{
			offset.x = -1;
			offset.y = -1;
		}
		return offset;
	}
	/**
	 * Counts all 30 rows, including the two countItems leaves out.
	 */
	public int countEntries(){
		int count = 0;
		for(int i=0; i<groups.length; i++){
			count += groups[i].size();
		}
		return count;
	}
	/**
	 * The buffer is sized by byteSize() before writeTo fills it, so both must count the same
	 * fields.
	 */
	public byte[] toBytes(){
		int wsize = byteSize();
		ArrayByte file = new ArrayByte(wsize);
		writeTo(file);
		return file.getData();
	}
	public int byteSize(){
		// 311 = 1 + 40 + 40 + 40 + 38 + 8 + 40 + 4 + 4 + 92 + 4, the header fields in writeTo
		// order counted one byte per text character, then the image length.
		int size = 311;//헤더 + 이미지 길이 필드
		if(imageData!=null){
			size = 311 + imageData.length;
		}
		size += 4;//썸네일 길이 필드
		if(thumbData!=null){
			size += thumbData.length;
		}
		
		size++;//버튼수
		size++;//groups.length
		for(int i=0; i<groups.length; i++){
			// One count byte per row plus each button's getSize(), matching writeTo's loop.
			size++;//ArrayList.size()
			for(int j=0; j<groups[i].size(); j++){
				size += ((RemoconButton)groups[i].get(j)).getSize();
			}
		}
		return size;
	}
}
