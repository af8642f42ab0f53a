/*
 * Runs a pairs-matching game on one view whose state lives in static fields. startNewGame takes a
 * layout from Levels, deals shuffled picture pairs into field through makeField and sizes the grid
 * with initEnv. In GS_SELECT, tryTouchItem takes two picks and moves to GS_SHOWSELECTED. In that
 * state the next drawGame calls showSelected to load both pictures. In GS_CHECKSELECTED, a press
 * runs fixSelected to remove a match and test for a win. Bitmaps load once onSizeChanged gives a
 * size, and onPause and onResume save and restore the level.
 */
package memoria.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

public class MemoView extends View
{
	static MemoAd parent;
	static final int nBmp = 5;
	static final int BMP_BG = 0;
	static final int BMP_BUTTON1 = 1;
	static final int BMP_BUTTON2 = 2;	
	static final int BMP_MORE = 3;
	static final int BMP_CANVAS = 4;	
	
	/**
	 * Count of distinct pictures. Card values run 0..39 and a card's picture is value/2, so values
	 * 2g and 2g+1 form a pair.
	 */
	final static int nGirlsMax = 20; 
	final static int MODE_GAME = 0;
	final static int MODE_WIN = 1;
	
	final static int GS_SELECT = 0;
	final static int GS_SHOWSELECTED = 1;
	final static int GS_CHECKSELECTED = 2;
	
	/**
	 * Unscaled cell edge in pixels. Cells shrink to fieldSize = memoSize*fieldK but never grow
	 * past it.
	 */
	static float memoSize = 300; 
	/**
	 * Starts below 10, the height that loadBmp, loadCurBG and drawGame treat as no measured size
	 * yet.
	 */
	static int scrHeight = 1;
	static int scrWidth = 1;
	final static int nBG = Levels.lev.length;
	/**
	 * Level index, 0-based. The starting -1 makes the first startNewGame increment it to 0.
	 */
	static int curLevel = -1;
	static Bitmap bmp[] = new Bitmap[nBmp];
	
	static int mode = MODE_GAME;
	static int gamestate = GS_SELECT;
	static boolean bmpLoaded = false;

	public static Paint bmpPaint = new Paint();
	public static Paint paintGray = new Paint();
	public static Paint paintEmpty = new Paint();
	public static Paint paintFog = new Paint();	
	
	static int row = 0;
	static int col = 0;
	
	/**
	 * Row and column of the first and second picked cells, where -1 means none.
	 */
	static int selRow1 = -1;
	static int selCol1 = -1;
	
	static int selRow2 = -1;
	static int selCol2 = -1;
	
	static int sel = 0;
	
	/**
	 * Pictures under the two picks. Equal values mean a matched pair.
	 */
	static int selPic1 = -1;
	static int selPic2 = -1;
	
	/**
	 * One card value per cell in row-major order, or -1 for a layout hole or a removed pair.
	 */
	static int[] field = new int[100];
	static int[] fieldIni = new int[100];
	
	static int fieldSize = 300;
	static int fieldX = 0;
	static int fieldY = 0;
	static float fieldK = 1;
	
	static int showX = 0;
	static int showY = 0;
	static float showK = 0;
	static Bitmap selBmp1 = null;
	static Bitmap selBmp2 = null;
	
	static Matrix matrix = new Matrix();
	
	//constructor
	public MemoView(Context context, MemoAd par) 
	{
		super(context);
		bmpLoaded = false;
		parent = par;
		bmpPaint.setFilterBitmap(true);
		paintGray.setARGB(150, 100, 100, 100);
		paintEmpty.setARGB(0, 0, 0, 0);
        // CLEAR turns pixels transparent, so fixSelected can erase matched cells from the card
        // canvas.
        paintEmpty.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		paintFog.setARGB(150, 255, 255, 255);		
		mode = MODE_GAME;
	}
	@Override
	public void onDraw(Canvas canv) 
	{
		super.onDraw(canv);
		if(bmpLoaded)
		{
			canv.drawBitmap(bmp[BMP_BG],0,0,null);
			switch(mode)
			{
			case MODE_GAME:
				drawGame(canv);
				break;
			case MODE_WIN:
				drawWin(canv);
				break;
			}
		}
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		scrHeight = h;
		scrWidth = w;
		initEnv();
		// The card canvas was drawn at the old cell size. drawGame rebuilds it at the new one.
		if(bmp[BMP_CANVAS] != null)
		{
			bmp[BMP_CANVAS].recycle();
			bmp[BMP_CANVAS] = null;
		}
		loadBmp();
	}
	void loadBmp()
	{
		// Skipped until onSizeChanged supplies a real size. A failed asset read leaves that slot
		// and any later slots unchanged.
		if(scrHeight >= 10)
		{
			AssetManager am = parent.getAssets();
			try 
			{
				InputStream in = am.open("button1.png");
				bmp[BMP_BUTTON1] = BitmapFactory.decodeStream(in);
				in.close();
				in = am.open("button2.png");
				bmp[BMP_BUTTON2] = BitmapFactory.decodeStream(in);
				in.close();
				in = am.open("more.png");
				bmp[BMP_MORE] = BitmapFactory.decodeStream(in);
				in.close();
			} 
			catch (IOException e) {}
			loadCurBG();
			bmpLoaded = true;
		}
	}
	
	void loadCurBG()
	{
		if(scrHeight >= 10)
		{
			AssetManager am = parent.getAssets();
			try 
			{
				// curLevel can still be -1 here, or a stale saved level that onResume read back.
				// Clamping keeps the file name within bg1..bg9, as startNewGame's wrap does.
				if(curLevel <0 || curLevel >= nBG)
					curLevel = 0;
				if(bmp[BMP_BG] != null)
					bmp[BMP_BG].recycle();
				InputStream in = am.open("bg/bg"+(curLevel+1)+".jpg");
				bmp[BMP_BG] = loadBG(
						BitmapFactory.decodeStream(in)
					,scrWidth,scrHeight);
				in.close();
			} 
			catch (IOException e) {}
		}
	}
	
	// renders the face-down cards of the current field into one bitmap
	void loadCanvas()
	{
		// One bitmap holds the whole grid. For example, 2 columns by 3 rows at fieldSize 240 gives
		// 480x720.
		bmp[BMP_CANVAS] = Bitmap.createBitmap(
				  fieldSize*col
				, fieldSize*row
				,  Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp[BMP_CANVAS]);
		
		// Scales the button image from memoSize to the cell, so fieldSize 240 gives 0.8. Cells
		// holding -1 are skipped and stay transparent.
		float k = fieldSize/memoSize;
		
		for(int i = 0; i < row; i++)
			for(int j = 0; j < col; j++)
			{
				int n = col*i+j;
				if(field[n] == -1)
					continue;
				
				matrix.reset();
				matrix.postScale(k, k);
				matrix.postTranslate(fieldSize*j,fieldSize*i);
				
				canvas.drawBitmap(bmp[BMP_BUTTON1],matrix,null);
			}
		
	}
	
	void initEnv()
	{
		if(col == 0 || row == 0)
			return;
		float kx = scrWidth*0.95f/(col*memoSize);
		float ky = scrHeight*0.9f/(row*memoSize);
		// On a 1280x800 screen with 2x3 cells, kx is 2.03 and ky is 0.8, so fieldK is 0.8 and
		// fieldSize is 240. fieldX becomes 400, and fieldY is 40 before the floor below raises it
		// to 80.
		fieldK = kx < ky ? kx : ky;
		
		if(fieldK > 1)
			fieldK = 1;
		
		fieldSize = (int)(memoSize*fieldK);
		
		fieldX = (scrWidth-fieldSize*col)/2;
		fieldY = (scrHeight-fieldSize*row)/2;
		
		// Keeps the top tenth, where MemoAd places the banner, clear of the grid, even if the grid
		// then reaches the bottom edge.
		if(fieldY < scrHeight*0.1f)
			fieldY = (int)(scrHeight*0.1f);
		
		float shkx = scrWidth*0.95f/500;
		float shky = scrHeight*0.95f/600;
		
		showK = shkx < shky ? shkx : shky;
		
		if(showK > 1)
			showK = 1;
		
		showX = (int)((scrWidth/2-250*showK)/2);
		showY = (int)((scrHeight-showK*600)/2);
		
	}
	void startNewGame()
	{
		// After the last level, dialog 0 takes over and no state changes here.
		if(curLevel == nBG-1)
		{
			parent.showDialog(0);
		}
		else
		{
		mode = MODE_GAME;
		gamestate = GS_SELECT;
		curLevel++;
		
		// Wraps any out-of-range index, such as a stale saved value, back to level 1.
		if(curLevel >= nBG || curLevel <0)
			curLevel = 0;
		
		Toast.makeText(parent, "Level "+(curLevel+1), Toast.LENGTH_LONG).show();
		row = Levels.lev[curLevel][1];
		col = Levels.lev[curLevel][0];
		// This must run after row and col are set. It returns early while either is 0.
		initEnv();
		makeField();
		
		selCol1 = -1;
		selRow1 = -1;
		selCol2 = -1;
		selRow2 = -1;
		
		sel = 0;
	
		loadCurBG();
		// Dropping the old canvas makes drawGame rebuild it for the new layout and cell size.
		if(bmp[BMP_CANVAS] != null)
		{
			bmp[BMP_CANVAS].recycle();
			bmp[BMP_CANVAS] = null;
		}
		invalidate();
		}
	}
	/**
	 * Scales the source to cover the whole DX by DY area, centred and cropped. For example,
	 * 1000x1000 onto 480x800 takes the larger k of 0.8, giving 800x800 shifted 160 pixels left.
	 * The source is recycled, so callers must not use it afterwards.
	 */
	public static Bitmap	loadBG(Bitmap loadbmp, int DX, int DY)
	{
		if(DX ==0)
			DX = 1;
		if(DY ==0)
			DY = 1;
		
		Bitmap bmp = Bitmap.createBitmap(DX, DY,  Bitmap.Config.RGB_565);
	    Canvas canvas = new Canvas(bmp);
	
        int bgw = loadbmp.getWidth();
        int bgh = loadbmp.getHeight();
        
        float k1 = (float)DX/bgw;
        float k2 = (float)DY/bgh;
        float k = k1;
        if(k2 > k1)
        	k = k2;
        matrix.reset();
        matrix.postScale(k, k);
        matrix.postTranslate((DX-bgw*k)/2, (DY-bgh*k)/2);
	
        canvas.drawBitmap(loadbmp, matrix, bmpPaint);
        loadbmp.recycle();
		return bmp;
	}

	int rnd(int n)
	{
		int r = (int)Math.round(Math.random()*1000);
		return r%n;
	}
	
	void makeField()
	{
		// Marks pictures already dealt. needgirls must not exceed nGirlsMax, or the redraw loop
		// never finds a free picture.
		boolean used[] = new boolean[nGirlsMax];
		for(int i = 0; i < nGirlsMax;i++)
			used[i] = false;
		
		int fieldInitSize = Levels.lev[curLevel][2];
		int needgirls = fieldInitSize/2;
		int girl = 0;
		
		for(int g = 0; g < needgirls; g++)
		{
			girl = rnd(nGirlsMax);
			while(used[girl])
				girl = rnd(nGirlsMax);
			
			used[girl] = true;
			fieldIni[g*2] =  2*girl;
			fieldIni[g*2+1] =  2*girl+1;
		}
		
		int n1 = 0;
		int n2 = 0;
		for(int k = 0; k < 100; k++)
		{
			n1 = rnd(fieldInitSize);
			n2 = rnd(fieldInitSize);
			int tmp = fieldIni[n1];
			fieldIni[n1] = fieldIni[n2];
			fieldIni[n2] = tmp;
		}
		int count = 0;
		int nf = row*col;
		// Flagged cells take the next card in shuffled order, and holes get -1. In level 2, cell 4
		// is the hole.
		for(int i = 0; i < nf;i++)
			if(Levels.lev[curLevel][3+i] == 1)
			{
				field[i] = fieldIni[count];
				count++;
			}
			else
				field[i] = -1;
	}
	
	void drawGame(Canvas canv)
	{
		if(row == 0 || col ==0 || scrHeight < 10)
			return;
		
		if(bmp[BMP_CANVAS] == null)
			loadCanvas();
		

		canv.drawRect(0.0f, 0.0f, scrWidth, scrHeight, paintFog); 
		canv.drawBitmap(bmp[BMP_CANVAS], fieldX, fieldY,null);
		
		if(selRow1 != -1 && selCol1 != -1)
		{
			matrix.reset();
			matrix.postScale(fieldK,fieldK);
			
		matrix.postTranslate(
				 fieldX+fieldSize*(selCol1)
				,fieldY+fieldSize*(selRow1));
		
		 canv.drawBitmap(bmp[BMP_BUTTON2],matrix,
				null);
		}
		
		if(selRow2 != -1 && selCol2 != -1)
		{
			matrix.reset();
			matrix.postScale(fieldK,fieldK);
			
			matrix.postTranslate(
					 fieldX+fieldSize*(selCol2)
					,fieldY+fieldSize*(selRow2));
			
			 canv.drawBitmap(bmp[BMP_BUTTON2],matrix,
					null);
		}
		
		// showSelected loads both pictures and switches to GS_CHECKSELECTED, so the loading runs
		// during the first draw after a second pick.
		if(gamestate == GS_SHOWSELECTED)
		{
			showSelected();
		}
		else
		if(gamestate == GS_CHECKSELECTED)
		{
			matrix.reset();
			
			// Pictures are inset by 1/30 of a cell at the top and left and scaled by 14/15 of
			// fieldK. With fieldSize 240, the inset is about 8 pixels.
			matrix.postScale(fieldK*0.93333f, fieldK*0.93333f);
			
			matrix.postTranslate(
					 fieldX+fieldSize*(selCol1)+fieldSize*(0.03333333f)
					,fieldY+fieldSize*(selRow1)+fieldSize*(0.03333333f));
			
			 canv.drawBitmap(selBmp1,matrix,
					bmpPaint);
			
			matrix.reset();
			
			matrix.postScale(fieldK*0.93333f, fieldK*0.93333f);
			
			matrix.postTranslate(
					 fieldX+fieldSize*(selCol2)+fieldSize*(0.03333333f)
					,fieldY+fieldSize*(selRow2)+fieldSize*(0.03333333f));
			
			 canv.drawBitmap(selBmp2,matrix,
					bmpPaint);
			 		
			// For a match, the screen is dimmed and the picture is shown at native size, centred
			// on a button image enlarged by 1.07.
			if(selPic1 == selPic2)
			{
				canv.drawRect(0.0f, 0.0f, scrWidth, scrHeight, paintGray);
				
				matrix.reset();
				matrix.postScale(1.07f, 1.07f);
				matrix.postTranslate(
						 (scrWidth-memoSize*1.07f)/2
						,(scrHeight-memoSize*1.07f)/2);
				 canv.drawBitmap(bmp[BMP_BUTTON2]
						,matrix,
						 null);
				 
				matrix.reset();
				
				matrix.postTranslate(
						 (scrWidth-selBmp1.getWidth())/2
						,(scrHeight-selBmp1.getHeight())/2);
				
				 canv.drawBitmap(selBmp1,matrix,
						null);
			}
			
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean res = false;
		// Only presses count. Presses during GS_SHOWSELECTED are consumed but do nothing.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			float x = event.getX();
			float y = event.getY();
			
			if(mode == MODE_GAME)
			{
				if(gamestate == GS_SELECT)
					tryTouchItem(x,y);
				else if(gamestate == GS_CHECKSELECTED)
					fixSelected();
				
				res = true;
			}
			else if(mode == MODE_WIN)
			{
				tryTouchWin(x,y);
				res = true;
			}
		}
		return res;
	}
	void tryTouchItem(float x,float y)
	{
		// The range check runs on the fraction before truncation, so a tap just outside the grid,
		// e.g. at -0.5, isn't rounded into cell 0.
		float cf = (x-fieldX)/fieldSize;
		if(cf < 0 || cf >= col) return;
		float rf = (y-fieldY)/fieldSize;
		if(rf < 0 || rf >= row) return;
		
		int c = (int)cf;
		int r = (int)rf;
		
		int n = col*r+c;
		
		if(field[n]==-1) return;
		
		if(sel == 0)
		{
			selCol1 = c;
			selRow1 = r;
			sel = 1;
		}
		else if(sel == 1)
			
			if(selCol1 == c && selRow1 == r)
			{
				selCol1 = -1;
				selRow1 = -1;
				sel = 0;
			}
			else 
			{
				selCol2 = c;
				selRow2 = r;
				sel = 2;
				gamestate = GS_SHOWSELECTED;
			}
		
		invalidate();
	}
	
	void showSelected()
	{
		int n1 = selRow1*col+selCol1;
		int n2 = selRow2*col+selCol2;
		
		int p1 = field[n1];
		int p2 = field[n2];
		
		// Card value /2 gives the picture, and picture p loads pics/(p+1).jpg. For example, card 7
		// → picture 3 → pics/4.jpg.
		int pic1 = p1/2;
		int pic2 = p2/2;
	
		selPic1 = pic1;
		selPic2 = pic2;
				
		AssetManager am = parent.getAssets();
		try 
		{
		
			InputStream in = am.open("pics/"+(pic1+1)+".jpg");
			selBmp1 = BitmapFactory.decodeStream(in);
			in.close();
			in = am.open("pics/"+(pic2+1)+".jpg");
			selBmp2 = BitmapFactory.decodeStream(in);
			in.close();
		} 
		catch (IOException e) 
		{
			gamestate = GS_SELECT;	
			return;
		}

		gamestate = GS_CHECKSELECTED;	
		invalidate();
	}
	
	void fixSelected()
	{
		// A match clears both cells in field and erases their squares on the card canvas, so the
		// canvas needn't be rebuilt. The canvas coordinates leave out fieldX and fieldY.
		if(selPic1 == selPic2)
		{
			int n1 = selRow1*col+selCol1;
			int n2 = selRow2*col+selCol2;
			
			field[n1] = -1;
			field[n2] = -1;
			
			if(bmp[BMP_CANVAS] != null)
			{
				Canvas canvas = new Canvas(bmp[BMP_CANVAS]);
				
				int y = fieldSize*(selRow1);
				int x = fieldSize*(selCol1);
				canvas.drawRect(x,y,x+fieldSize,y+fieldSize, paintEmpty); 

				y = fieldSize*(selRow2);
				x = fieldSize*(selCol2);
				canvas.drawRect(x,y,x+fieldSize,y+fieldSize, paintEmpty); 
			}
		}
		selCol1 = -1;
		selRow1 = -1;
		selCol2 = -1;
		selRow2 = -1;
		sel = 0;
		gamestate = GS_SELECT;
		
		if(selBmp1 != null)
		{
			selBmp1.recycle();
			selBmp1 = null;
		}
		if(selBmp2 != null)
		{
			selBmp2.recycle();
			selBmp2 = null;
		}
		
		// The game is won once no cell holds a card value, since holes and removed pairs are all
		// -1.
		boolean win = true;
		int nf = row*col;
		for(int i = 0;i < nf;i++)
			if(field[i] >= 0)
			{
				win = false;
				break;
			}
		if(win)
		{
			mode = MODE_WIN;
		}
		
		invalidate();
	}
	
	void drawWin(Canvas canv)
	{
		// The button is 200 pixels wide scaled to the screen, half as tall, and centred 5 pixels
		// above the bottom. A width of 480 gives bK 0.96 and a 192x96 button at x 144.
		float bK = (float)scrWidth/500;
		if(bK > 1)
			bK = 1;
		
		int bdx = (int)(200*bK);
		int bdy = bdx/2;
		int bx = (scrWidth-bdx)/2;
		int by = scrHeight-bdy-5;
		
		matrix.reset();
		matrix.postScale(bK, bK);
		matrix.postTranslate(bx,by);
		canv.drawBitmap(bmp[BMP_MORE],matrix, bmpPaint);

	}
	void tryTouchWin(float x,float y)
	{
		
		// Must compute the same rectangle as drawWin, so the hit area matches the drawn button.
		float bK = (float)scrWidth/500;
		if(bK > 1)
			bK = 1;
		
		int bdx = (int)(200*bK);
		int bdy = bdx/2;
		int bx = (scrWidth-bdx)/2;
		int by = scrHeight-bdy-5;
		
		if(x >= bx && x <= bx+bdx)
			if(y >= by && y <= by+bdy)
			{
				startNewGame();
			}
	}
	
	void onResume()
	{
		// With nothing saved, this gives -1, which loadCurBG clamps to 0.
		curLevel = parent.getSharedPreferences("MemoGirls",Context.MODE_PRIVATE).getInt("CurLevel",-1);
		
		loadCurBG();
	}
	void onPause()
	{
        SharedPreferences pref = parent.getSharedPreferences("MemoGirls",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("CurLevel", curLevel);
        editor.commit();
	}
	
	boolean generateMenu(Menu menu)
	{
		menu.clear();
		return false;
	}
	void moreGames()
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
        // The view's context comes from getBaseContext rather than the activity, so the new
        // activity needs a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri u = Uri.parse("market://search?q=pub:\"Example Studio\"");
        i.setData(u);
        try
        {
            getContext().startActivity(i);
            // The game closes only after the market opens. Without a handler, it shows a toast and
            // stays.
            parent.finish();
        }
        catch(ActivityNotFoundException e)
        {
        	Toast.makeText(getContext(), "No market", Toast.LENGTH_SHORT).show();
        }
	}
}
