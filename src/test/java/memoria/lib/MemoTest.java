/*
 * Robolectric tests that drive the Memo activity the way a user would, reading and sometimes
 * setting the static fields of MemoView and MemoAd to check its state. Each test starts through
 * launch, which can seed the saved level and builds the activity through setup. That sets
 * MemoAd.view, which the drawing and tapping helpers use. Taps are single ACTION_DOWN events at
 * cell centres worked out from MemoView's field geometry. Static state carries over between
 * launches, so each test reads the fields only after its own launch.
 */
package memoria.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import memoria.butt.app1.Memo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoTest
{
	/** Launches Memo as Android would, after saving level index saved (or none when negative). */
	static ActivityController<Memo> launch(int saved)
	{
		// commit rather than apply writes synchronously, so the value is stored before setup runs.
		if(saved >= 0)
			RuntimeEnvironment.getApplication().getSharedPreferences("MemoGirls", Context.MODE_PRIVATE)
				.edit().putInt("CurLevel", saved).commit();
		return Robolectric.buildActivity(Memo.class).setup();
	}

	static Bitmap draw()
	{
		// The bitmap takes MemoView's screen size rather than the view's own size.
		Bitmap screen = Bitmap.createBitmap(MemoView.scrWidth, MemoView.scrHeight, Bitmap.Config.ARGB_8888);
		MemoAd.view.draw(new Canvas(screen));
		return screen;
	}

	static Bitmap tap(float x, float y)
	{
		// Only a DOWN event is sent, with zero down time, event time and meta state; the view must
		// act on DOWN for a tap to count.
		MemoAd.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		return draw();
	}

	/**
	 * The centre of cell n, in row-major order: with col = 2, cell 3 is column 3%2 = 1 and row 3/2
	 * = 1, so its centre is fieldX + 1.5*fieldSize.
	 */
	static float cellX(int n) { return MemoView.fieldX + MemoView.fieldSize*(n%MemoView.col + 0.5f); }
	static float cellY(int n) { return MemoView.fieldY + MemoView.fieldSize*(n/MemoView.col + 0.5f); }

	static Bitmap tapCell(int n)
	{
		return tap(cellX(n), cellY(n));
	}

	/** The first cell holding a card whose picture is (same) or is not that of cell n. */
	static int find(int n, boolean same)
	{
		// Card ids 2p and 2p+1 share picture p, so ids 4 and 5 match because 4/2 = 5/2 = 2. A
		// negative value marks an empty cell, and -1 is returned when no cell qualifies.
		for(int m = 0; m < MemoView.row*MemoView.col; m++)
			if(m != n && MemoView.field[m] >= 0 && (MemoView.field[m]/2 == MemoView.field[n]/2) == same)
				return m;
		return -1;
	}

	/**
	 * Each card's partner is tapped next, and the tap at (0, 0) settles the shown pair. A partner
	 * cleared earlier in the loop reads as empty and is skipped, so each pair is handled once.
	 */
	static void clearLevel()
	{
		for(int n = 0; n < MemoView.row*MemoView.col; n++)
			if(MemoView.field[n] >= 0)
			{
				tapCell(n);
				tapCell(find(n, true));
				tap(0, 0);
			}
	}

	static void tapMore()
	{
		// A tap 10 pixels above the bottom edge at mid-width, which the tests use after a win to
		// move on.
		tap(MemoView.scrWidth/2f, MemoView.scrHeight - 10);
	}

	static int cards()
	{
		int cards = 0;
		for(int n = 0; n < MemoView.row*MemoView.col; n++)
			if(MemoView.field[n] >= 0)
				cards++;
		return cards;
	}

	@Test
	public void startShowsLevelOneUnderTheBanner()
	{
		Memo memo = launch(-1).get();
		assertEquals("Level 1", ShadowToast.getTextOfLatestToast());
		// Level 1 is 2 by 3 with all six cells filled, and each card has a partner.
		assertEquals("YOUR_ADMOB_PUBLISHER_ID", MemoAd.adid);
		assertTrue((memo.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(2, MemoView.col);
		assertEquals(3, MemoView.row);
		assertEquals(6, cards());
		for(int n = 0; n < 6; n++)
			assertTrue(find(n, true) >= 0);
		// The board frame holds the game view and then the banner; as the later child, the banner
		// is drawn on top.
		FrameLayout board = (FrameLayout)MemoAd.view.getParent();
		assertEquals(2, board.getChildCount());
		assertTrue(board.getChildAt(1) instanceof AdView);
		// The banner sits at the top and takes under a quarter of the view's height.
		assertTrue(MemoAd.ad.getTop() == 0 && MemoAd.ad.getHeight() < MemoAd.view.getHeight()/4);
		Bitmap screen = draw();
		// A face-down card shows the BUTTON1 picture, compared at its pixel (150, 150).
		assertEquals(MemoView.bmp[MemoView.BMP_BUTTON1].getPixel(150, 150), screen.getPixel((int)cellX(5), (int)cellY(5)));
	}

	@Test
	public void tapSelectsAndUnselectsACard()
	{
		launch(-1);
		// At col = 2, cell 3 is column 1, row 1, which is what the selection fields must read.
		Bitmap screen = tapCell(3);
		assertEquals(1, MemoView.selCol1);
		assertEquals(1, MemoView.selRow1);
		assertEquals(MemoView.bmp[MemoView.BMP_BUTTON2].getPixel(150, 150), screen.getPixel((int)cellX(3), (int)cellY(3)));
		// A second tap on the selected card undoes the selection instead of pairing it with
		// itself.
		tapCell(3);
		assertEquals(0, MemoView.sel);
		assertEquals(-1, MemoView.selCol1);
		assertEquals(MemoView.GS_SELECT, MemoView.gamestate);

		// a resize rebuilds the face-down cards at the new cell size, where taps land
		MemoAd.view.layout(0, 0, MemoView.scrWidth/2, MemoView.scrHeight/2);
		draw();
		assertEquals(MemoView.col*MemoView.fieldSize, MemoView.bmp[MemoView.BMP_CANVAS].getWidth());
	}

	@Test
	public void twoCardsAreShownThenClearedOrTurnedBack()
	{
		launch(-1);
		// A non-matching pair is turned back by the settling tap, so all six cards remain.
		int other = find(0, false);
		tapCell(0);
		tapCell(other);
		assertEquals(MemoView.GS_CHECKSELECTED, MemoView.gamestate);
		tap(0, 0);
		assertEquals(MemoView.GS_SELECT, MemoView.gamestate);
		assertEquals(6, cards());

		int pair = find(0, true);
		tapCell(0);
		tapCell(pair);
		int pic = MemoView.field[0]/2;
		assertEquals(pic, MemoView.selPic1);
		assertEquals(pic, MemoView.selPic2);
		Bitmap screen = draw();
		// A matched pair shows its picture at the screen centre.
		assertEquals(MemoView.selBmp1.getPixel(150, 150), screen.getPixel(MemoView.scrWidth/2, MemoView.scrHeight/2));
		tap(0, 0);
		assertEquals(-1, MemoView.field[0]);
		assertEquals(-1, MemoView.field[pair]);
		assertEquals(4, cards());
		int half = MemoView.fieldSize/2;
		// The cleared cell is transparent on the cards canvas, checked at cell 0's centre in
		// canvas coordinates.
		assertEquals(0, Color.alpha(MemoView.bmp[MemoView.BMP_CANVAS].getPixel(half, half)));
	}

	@Test
	public void winningGoesOnThroughTheNineLevels()
	{
		launch(-1);
		// Each row of Levels.lev gives columns, rows and card count, and clearing a level then
		// tapping more must load the next row.
		for(int level = 0; level < Levels.lev.length; level++)
		{
			assertEquals("Level "+(level+1), ShadowToast.getTextOfLatestToast());
			assertEquals(Levels.lev[level][0], MemoView.col);
			assertEquals(Levels.lev[level][1], MemoView.row);
			assertEquals(Levels.lev[level][2], cards());
			clearLevel();
			assertEquals(MemoView.MODE_WIN, MemoView.mode);
			tapMore();
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	static AlertDialog reachDialog()
	{
		// Saved index 8 is taken to be the last level, so a single clear reaches the dialog that
		// follows it.
		launch(8);
		clearLevel();
		tapMore();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// The click's work, such as a toast or starting an activity, only takes effect once the
		// main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void afterTheLastLevelTheDialogOffersMoreGames()
	{
		AlertDialog dialog = reachDialog();
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Level 1", ShadowToast.getTextOfLatestToast());
		assertEquals(3, MemoView.row);

		dialog = reachDialog();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market", store.getData().getScheme());
		assertTrue(MemoView.parent.isFinishing());

		// With activity checking on, Robolectric throws when no activity resolves the market
		// intent, so Memo must show a toast and stay open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dialog = reachDialog();
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals("No market", ShadowToast.getTextOfLatestToast());
		assertFalse(MemoView.parent.isFinishing());
	}

	@Test
	public void levelReachedIsKeptForTheNextLaunch()
	{
		ActivityController<Memo> first = launch(-1);
		clearLevel();
		tapMore();
		// The reached level is stored by the time the activity is destroyed, as index 1 after
		// clearing level 1.
		first.pause().stop().destroy();
		assertEquals(1, first.get().getSharedPreferences("MemoGirls", Context.MODE_PRIVATE).getInt("CurLevel", -1));
		// Passing -1 leaves the stored value, so the launch resumes at level 2, which has eight
		// cards.
		launch(-1);
		assertEquals("Level 2", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MemoView.curLevel);
		assertEquals(8, cards());
	}

	@Test
	public void bannerReloadsEvery40sWhileInFront()
	{
		ActivityController<Memo> memo = launch(-1);
		assertEquals(new HashSet<String>(Arrays.asList("memory", "logic", "game", "cinema", "music")),
				MemoAd.req.getKeywords());
		final int[] loads = {0};
		// Idling 40 s first lets the first reload pass before the counting listener replaces any
		// other, so the next load falls exactly 40 s later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		MemoAd.ad.setAdListener(new AdListener()
		{
			public void onReceiveAd(Ad ad) {}
			// The AdView shown reports a failure on every loadAd, so counting failures counts
			// loads.
			public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) { loads[0]++; }
			public void onPresentScreen(Ad ad) {}
			public void onDismissScreen(Ad ad) {}
			public void onLeaveApplication(Ad ad) {}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
		assertEquals(0, loads[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, loads[0]);
		// Pause, resume and pause again must leave no reload scheduled, so 80 s bring no further
		// loads.
		memo.pause().resume().pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
		assertEquals(1, loads[0]);
	}

	@Test
	public void menuKeyShowsNoMenu()
	{
		Memo memo = launch(-1).get();
		Menu menu = new RoboMenu(memo);
		menu.add("item");
		// Returning false with the menu emptied means the menu key shows nothing.
		assertFalse(memo.onPrepareOptionsMenu(menu));
		assertEquals(0, menu.size());
	}

	@Test
	public void levelsAreConsistent()
	{
		for(int[] level : Levels.lev)
		{
			int ones = 0;
			// A level row is columns, rows and card count, then one flag per cell in row-major
			// order.
			assertEquals(3 + level[0]*level[1], level.length);
			for(int i = 3; i < level.length; i++)
				ones += level[i];
			assertEquals(level[2], ones);
			// The count must be even so cards pair up, and no more than two per picture.
			assertTrue(level[2] % 2 == 0 && level[2] <= 2*MemoView.nGirlsMax);
		}
	}

	@Test
	public void makeFieldPutsEachPictureTwiceAndLeavesGapsEmpty()
	{
		launch(-1);
		for(int level = 0; level < Levels.lev.length; level++)
		{
			// The level fields are set directly so makeField runs for each level without playing
			// through them.
			MemoView.curLevel = level;
			MemoView.col = Levels.lev[level][0];
			MemoView.row = Levels.lev[level][1];
			MemoAd.view.makeField();
			int[] seen = new int[2*MemoView.nGirlsMax];
			for(int n = 0; n < MemoView.col*MemoView.row; n++)
				if(Levels.lev[level][3+n] == 0)
					assertEquals(-1, MemoView.field[n]);
				else
					seen[MemoView.field[n]]++;
			for(int pic = 0; pic < MemoView.nGirlsMax; pic++)
			{
				// Both ids of a picture occur together or not at all, each at most once, so no
				// picture repeats.
				assertEquals(seen[2*pic], seen[2*pic+1]);
				assertTrue(seen[2*pic] <= 1);
			}
		}
	}

	@Test
	public void tapsOffTheCardsSelectNothing()
	{
		launch(1);
		float right = MemoView.fieldX + MemoView.col*MemoView.fieldSize;
		float bottom = MemoView.fieldY + MemoView.row*MemoView.fieldSize;
		// The first tap lands on cell 4, which the test expects to hold no card at level index 1.
		// The others fall half a pixel outside the left and top edges, or exactly on the right and
		// bottom bounds, all of which must count as outside.
		float[][] taps = {{cellX(4), cellY(4)}, {MemoView.fieldX - 0.5f, cellY(3)},
				{cellX(1), MemoView.fieldY - 0.5f}, {right, cellY(5)}, {cellX(7), bottom}};
		for(float[] xy : taps)
		{
			tap(xy[0], xy[1]);
			assertEquals(-1, MemoView.selCol1);
		}
		int pair = find(0, true);
		tapCell(0);
		tapCell(pair);
		tap(0, 0);
		// Tapping the cleared cell of a settled pair must select nothing.
		tapCell(pair);
		assertEquals(0, MemoView.sel);
		assertEquals(-1, MemoView.selCol1);
	}

	@Test
	public void initEnvKeepsTheFieldOnScreenBelowTheBanner()
	{
		int[][] screens = {{480, 800}, {800, 300}, {2000, 2000}};
		for(int[] screen : screens)
			for(int[] level : Levels.lev)
			{
				MemoView.scrWidth = screen[0];
				MemoView.scrHeight = screen[1];
				MemoView.col = level[0];
				MemoView.row = level[1];
				// initEnv runs without a launch on a freshly built view, covering portrait, wide
				// and large screens for every level.
				new MemoView(RuntimeEnvironment.getApplication(), null).initEnv();
				assertTrue(MemoView.fieldSize <= MemoView.memoSize);
				assertTrue(MemoView.fieldX >= 0 && MemoView.fieldX + MemoView.col*MemoView.fieldSize <= screen[0]);
				// The field has to start below the top tenth of the screen, where the banner is.
				assertTrue(MemoView.fieldY >= screen[1]/10 && MemoView.fieldY + MemoView.row*MemoView.fieldSize <= screen[1]);
			}
	}

	@Test
	public void loadBGCoversTheScreenKeepingTheAspect()
	{
		Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.BLUE);
		Canvas left = new Canvas(source);
		left.clipRect(0, 0, 300, 600);
		left.drawColor(Color.RED);
		// Covering 480x800 scales by max(480/800, 800/600) = 4/3 to 1067x800 and crops about 293
		// pixels from each side. So x = 100 is red and x = 115 is blue.
		Bitmap bg = MemoView.loadBG(source, 480, 800);
		assertEquals(480, bg.getWidth());
		assertEquals(800, bg.getHeight());
		// 800x600 scaled by 4/3 and centred puts the source's x = 300 at 107
		assertEquals(Color.RED, bg.getPixel(100, 400));
		assertEquals(Color.RED, bg.getPixel(0, 0));
		assertEquals(Color.RED, bg.getPixel(0, 799));
		assertEquals(Color.BLUE, bg.getPixel(115, 400));
		assertEquals(Color.BLUE, bg.getPixel(479, 799));
	}

	@Test
	public void staleSavedLevelWrapsToLevelOne()
	{
		// An index past the last level falls back to level 1, and play then goes on to level 2 as
		// normal.
		launch(20);
		assertEquals("Level 1", ShadowToast.getTextOfLatestToast());
		draw();
		clearLevel();
		tapMore();
		assertEquals("Level 2", ShadowToast.getTextOfLatestToast());
	}
}
