/*
 * Runs the game as a full-screen activity, with a banner ad laid over the top of the game view.
 * onCreate builds the view and the banner, restores the saved level and starts a game. onResume
 * and onPause forward to the view, which reloads or saves the level, and they start or stop the
 * banner refresh that AdTimer and the ad listener keep going. Dialog 0 appears after the last
 * level and leads either to a market search or back to level 1.
 */
package memoria.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MemoAd extends Activity 
{        
	static MemoView view;
	static AdView ad;
	static AdRequest req = new AdRequest();
	public static String adid = "000";

	// reloads the ad banner after a delay given in seconds
	class AdTimer extends Handler
	{
		public void handleMessage(Message msg)
		{
			// Clearing pending messages first keeps at most one reload queued.
			removeMessages(0);
			ad.loadAd(req);
		}	
		public void sleep(long delaySeconds)
		{
		
			// Replacing any queued reload means calls from onResume and from the listener never
			// stack. A delay of 40 becomes 40000 ms.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0),delaySeconds*1000);
		}	
	
		public void stop()
		{
			removeMessages(0);
		}
	
	}
	private AdTimer timer = new AdTimer();
	private boolean resumed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		view = new MemoView(getBaseContext(),this);
		FrameLayout fl = new FrameLayout(getBaseContext());
		fl.addView(view);
		setContentView(fl);
		 // Create the adView
        ad = new AdView(this, AdSize.BANNER, adid);

        FrameLayout.LayoutParams adLP = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        adLP.gravity = Gravity.TOP;
		// The banner is added after the game view, so it draws over it. initEnv keeps the grid out
		// of the top tenth of the screen.
		fl.addView(ad,adLP);
        
        req.addKeyword("memory");
        req.addKeyword("logic");
        req.addKeyword("game");
        req.addKeyword("cinema");
        req.addKeyword("music");
        
		ad.loadAd(req);
        ad.setAdListener(new AdListener()
		{
			public void onDismissScreen(Ad ad) {}
			public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) 
			{
				// While resumed, a reload is scheduled after every load, whether it failed or
				// succeeded, so the banner refreshes every 40 s. A load that ends after onPause
				// schedules none.
				if(resumed)
					timer.sleep(40);
			}
			public void onLeaveApplication(Ad ad) {}
			public void onPresentScreen(Ad ad) {}
			public void onReceiveAd(Ad ad) 
			{
				if(resumed)
					timer.sleep(40);
			}
		});
        // The saved value is the 0-based level last played. One less makes startNewGame's
        // increment land on it, e.g. 3 → 2 → level 4. With nothing saved, -1 wraps to 0, which is
        // level 1.
        MemoView.curLevel = getSharedPreferences("MemoGirls",MODE_PRIVATE).getInt("CurLevel",0)-1;
        
    	view.startNewGame();
        
	}
	@Override
	protected void onStart()	
	{
		super.onStart();
	}
	@Override
	protected void onRestart()	
	{
		super.onRestart();
	}
	@Override
	protected void onStop()	
	{
		super.onStop();
	}

	
	@Override
	  protected void onResume() 
	{
        super.onResume();
        view.onResume();

        resumed = true;
        timer.sleep(40);
        
	}
  
	@Override
	  protected void onPause() 
	{
        super.onPause();
        view.onPause();

        resumed = false;
        // Dropping the queued reload keeps the banner from loading while paused.
        timer.stop();
	}	
	public void onDestroy()
	{
		 ad.destroy();
	     super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu m)
	{
		super.onCreateOptionsMenu(m);
		// generateMenu clears the menu and returns false, so no options menu opens.
		return view.generateMenu(m);
	}
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	if(id == 0)
    	{
        return new AlertDialog.Builder(this)
            .setTitle("More Games?")
            .setMessage("You opened all pics. Want get more?")

            .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
    				view.moreGames();
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Setting nBG makes startNewGame skip the dialog. Its increment then gives
                	// nBG+1, which wraps to 0, so play restarts at level 1.
                	MemoView.curLevel = MemoView.nBG;
                	view.startNewGame();
                }
            })
            .create();
        
    	}
    	else return null;
    }

}
