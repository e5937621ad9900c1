package com.draratra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.View.MeasureSpec;

import com.draratra.biaoshi.R;
import com.draratra.shundai.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	@Test
	public void clickedCardComesToTheTop() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final CardSwapView cards = new CardSwapView(activity);
		final View one = new CardViewTwo(activity).getView();
		final View two = new CardViewTwo(activity).getView();
		cards.addCardView(one);
		cards.addCardView(two);
		cards.show();
		activity.setContentView(cards);
		View bottom = cards.getChildAt(0);
		assertNull(bottom.getTag());
		assertSame(two, cards.getChildAt(2));

		one.performClick();
		Idle.until(() -> cards.getChildAt(2) == one);
		two.performClick();
		Idle.until(() -> cards.getChildAt(2) == two);
		assertSame(bottom, cards.getChildAt(0));
		assertEquals(3, cards.getChildCount());
	}

	/** Lays out and draws the view at 100x100, and returns the pixels it drew. */
	static Bitmap draw(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		view.layout(0, 0, 100, 100);
		Bitmap pixels = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(pixels));
		return pixels;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roundHeaderDrawsItsImageAsACircle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap launcher = draw(new RoundHeaderView(activity, Robolectric.buildAttributeSet().build()));
		assertEquals(Color.rgb(0xF5, 0x7C, 0x00), launcher.getPixel(50, 50));
		assertEquals(Color.TRANSPARENT, launcher.getPixel(2, 2));
		// made in code, with no attributes
		assertEquals(Color.rgb(0xF5, 0x7C, 0x00), draw(new RoundHeaderView(activity)).getPixel(50, 50));

		Bitmap avatar = draw(new RoundHeaderView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.img, "@drawable/person_default").build()));
		assertEquals(Color.rgb(0x9E, 0x9E, 0x9E), avatar.getPixel(50, 50));
		assertEquals(Color.TRANSPARENT, avatar.getPixel(97, 97));
	}
}
