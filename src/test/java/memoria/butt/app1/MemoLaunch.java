package memoria.butt.app1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the device's part: launches Memo as Android would, prints the toast it shows and writes
 * what its window shows to target/screen.png. Run with mvn -B test -Dtest=MemoLaunch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemoLaunch
{
	@Test
	public void launch() throws Exception
	{
		Memo memo = Robolectric.buildActivity(Memo.class).setup().get();
		System.out.println(ShadowToast.getTextOfLatestToast());
		View decor = memo.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png"))
		{
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
