/*
 * Stacks inflated card views in a FrameLayout and animates them on tap. The constructor adds one
 * bottom-aligned base card. Callers then queue cards with the add methods, which tag them 1, 2, 3
 * in order, and call show. show lays out every queued card in the mode of the last add call and
 * makes this view their click listener. Tapping card 1 or 2 bounces it. After a delay on a worker
 * thread, the handler re-adds the selected card so it draws above its siblings.
 */
package com.draratra.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draratra.biaoshi.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 卡牌交换样式View,可以添加卡牌样式
 * 
 */
public class CardSwapView extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "CardSwapView";
	private LinkedList<View> views;
	private List<View> viewPool;
	/**
	 * Next tag to hand out; starting at 1 gives the first queued card tag 1 and the second tag 2,
	 * the only tags onClick animates.
	 */
	private int count = 1;
	private View selectedView;
	/**
	 * Running top margin shared across show calls; TOP mode adds 130 per card and LAST mode
	 * subtracts 100.
	 */
	private int topLength = 500;

	public CardSwapView(Context context) {
		super(context);
		init();
	}

	public CardSwapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		viewPool = new LinkedList<View>();
		// 卡牌
		View view = new CardViewThr(getContext()).getView();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;

		params.setMargins(30, 0, 30, 10);
		// Added before any queued card, so it sits lowest in drawing order.
		addView(view, params);

	}

	/**
	 * 添加卡牌view
	 * 
	 * @param view
	 */
	public void addCardView(View view) {
		view.setTag(count++);
		viewPool.add(view);
		// Only the last add call's mode counts, since show applies mtype to every pooled card.
		mtype = TYPE.TOP;
	}

	public void addLastCardView(View view) {
		view.setTag(count++);
		viewPool.add(view);
		mtype = TYPE.LAST;
	}

	public void addFixedCardView(View view) {
		view.setTag(count++);
		viewPool.add(view);
		// show has no branch for FIXED, so cards queued this way get the click listener but are
		// not added as children there.
		mtype = TYPE.FIXED;
	}

	private TYPE mtype = TYPE.TOP;

	private enum TYPE {
		TOP, LAST, FIXED;
	}

	/**
	 * A tap on card 2 with nothing selected only records it. After that, a card animates only when
	 * it differs from the selected one, so tapping the selected card again does nothing.
	 */
	@Override
	public void onClick(View v) {
		// 取得视图的tag

		int id = getTag(v);
		// tag为2的卡牌上移回弹,tag为1的卡牌下移回弹,之后被点击的卡牌移到最上层
		if (id == 2 && selectedView == null) {
			selectedView = v;

		} else if (selectedView == null || id != getTag(selectedView)) {
			if (id == 2) {
				selectedView = v;
				runAnim2Up(v);
				// A tag-2 card must contain a card_add view, or the lookup yields null and the
				// next call throws.
				TextView add = (TextView) v.findViewById(R.id.card_add);
				add.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

					}
				});
			} else if (id == 1) {
				selectedView = v;
				runAnim2Dw(v);
			}
		}

	}

	/**
	 * Every clicked view must carry the Integer tag from an add method, or unboxing throws.
	 */
	private int getTag(View v) {
		return (Integer) v.getTag();

	}

	private void runAnim2Up(final View view) {
		// Goes up 200px, then back down; the set's setDuration gives each leg 300ms, so the bounce
		// lasts 600ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "TranslationY", 0, -200);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "TranslationY", -200, 0);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playSequentially(animator, animator2);
		animSet.setDuration(300);
		animSet.start();
		// Posting run starts the 200ms wait, so the card is re-stacked during its first leg.
		handler.post(run);
	}

	/**
	 * Created on the thread that builds the view, so handleMessage runs on that looper. Removing
	 * and re-adding selectedView moves it to the end of the child list, which FrameLayout draws
	 * last, and addView reuses the params it already holds.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			CardSwapView.this.removeView(selectedView);
			addView(selectedView);
		};
	};

	/**
	 * Spawns a worker that sleeps 200ms before signalling, keeping the wait off the UI thread; the
	 * message's what value is not read.
	 */
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			Thread th = new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(200);
						handler.sendEmptyMessage(0x1111);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			th.start();
		}
	};

	private void runAnim2Dw(View view) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "TranslationY", 0, 200);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, "TranslationY", 200, 0);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playSequentially(animator, animator2);
		animSet.setDuration(300);
		handler.post(run);
		animSet.start();
	}

	/**
	 * Call once after adding cards; every call shifts topLength again and re-adds the same views.
	 */
	public void show() {
		// Worked example from topLength 500: TOP gives three cards top margins 630, 760 and 890,
		// each 300px tall; LAST gives 400, 300 and 200.
		for (View view : viewPool) {
			if (mtype == TYPE.TOP) {
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, 300);
				params.setMargins(0, topLength += 130, 0, 0);
				addView(view, params);
			} else if (mtype == TYPE.LAST) {
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(30, topLength -= 100, 30, 170);
				addView(view, params);
			}
			view.setOnClickListener(this);
		}

	}

}
