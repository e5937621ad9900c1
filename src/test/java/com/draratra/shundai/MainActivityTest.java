package com.draratra.shundai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.biaoshi.R;
import com.draratra.stubs.BackendStub;

import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String HEAD = "http://www.delivery.example/uploads/7.png";
	BackendStub backend;

	/** The app's launcher icon as PNG bytes, served as the driver's avatar. */
	static byte[] png() throws Exception {
		return RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_launcher).readAllBytes();
	}

	/** A backend stand-in that knows driver 7 and serves the avatar that his head names. */
	static BackendStub driverBackend() throws Exception {
		BackendStub backend = new BackendStub();
		backend.addUser("7", "张师傅", HEAD, "男", "30", "13800000000", "江北线");
		backend.addFile("/uploads/7.png", png());
		return backend;
	}

	@Before
	public void startBackend() throws Exception {
		backend = driverBackend();
		backend.addOrder(1, "川菜馆", "解放碑", "观音桥", "2026-12-12 10:00:00", "小心轻放", "8");
		backend.addOrder(2, "面馆", "南坪", "杨家坪", "2026-12-12 10:30:00", "尽快", "5");
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Starts MainActivity as the launcher does, for a driver, and returns its controller. */
	static ActivityController<MainActivity> start(String driverId) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).putExtra("nowID", driverId);
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	public static MainActivity launch(String driverId) {
		return start(driverId).get();
	}

	/** The order list, once it shows the stand-in's two orders. */
	static ListView orders(MainActivity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.content_show);
		Idle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		return list;
	}

	static TextView field(ListView list, int position, int id) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void startListsOrdersAndShowsDriver() throws Exception {
		MainActivity activity = launch("7");
		final ListView list = orders(activity);
		assertEquals("川菜馆", field(list, 0, R.id.store).getText().toString());
		assertEquals("8", field(list, 0, R.id.shangjin_Num).getText().toString());
		assertEquals("解放碑", field(list, 0, R.id.cong_place).getText().toString());
		assertEquals("观音桥", field(list, 0, R.id.dao_place).getText().toString());
		assertEquals("小心轻放", field(list, 0, R.id.shaojuhua_content).getText().toString());
		assertEquals("2026-12-12 10:30:00", field(list, 1, R.id.quhuo_time).getText().toString());

		final TextView name = (TextView) activity.findViewById(R.id.userName);
		final ImageView head = (ImageView) activity.findViewById(R.id.item_header_head);
		Idle.until(() -> head.getDrawable() != null);
		assertEquals("张师傅", name.getText().toString());
		assertEquals(48, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void driverWithoutNameShowsPlaceholder() throws Exception {
		backend.addUser("8", "", "", "", "", "", "");
		final TextView name = (TextView) launch("8").findViewById(R.id.userName);
		Idle.until(() -> name.getText().length() > 0);
		assertEquals("没有添加姓名", name.getText().toString());

		// the backend's reply for a driver it doesn't know has no data: the name stays empty
		MainActivity unknown = launch("9");
		orders(unknown);
		Idle.settle();
		assertEquals("", ((TextView) unknown.findViewById(R.id.userName)).getText().toString());
	}

	static long loops() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof MainActivity.MyThread).count();
	}

	@Test
	public void newOrdersAreAppendedOnce() throws Exception {
		ActivityController<MainActivity> controller = start("7");
		final ListView list = orders(controller.get());
		backend.addOrder(3, "粥铺", "沙坪坝", "大学城", "2026-12-12 11:00:00", "", "6");
		// both orders' times ask again, and both answers hold the new order
		Idle.until(() -> list.getAdapter().getCount() == 3);
		Idle.settle();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("粥铺", field(list, 2, R.id.store).getText().toString());

		// the loop ends with its screen
		final long running = loops();
		controller.destroy();
		Idle.until(() -> loops() == running - 1);
	}

	@Test
	public void refreshClearsAndLoadsAgain() throws Exception {
		MainActivity activity = launch("7");
		final ListView list = orders(activity);
		backend.addOrder(3, "粥铺", "沙坪坝", "大学城", "2026-12-12 09:00:00", "", "6");
		activity.findViewById(R.id.refreshIcon).performClick();
		Idle.until(() -> list.getAdapter().getCount() == 3);
		assertEquals("粥铺", field(list, 2, R.id.store).getText().toString());
	}

	/** Clicks a row's jiebiao button and waits for the backend's answer. */
	static void grab(ListView list, int position) throws Exception {
		final int toasts = ShadowToast.shownToastCount();
		list.getAdapter().getView(position, null, list).findViewById(R.id.jiebiao).performClick();
		Idle.until(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void grabOpensTheOrderOrDropsATakenOne() throws Exception {
		MainActivity activity = launch("7");
		final ListView list = orders(activity);

		grab(list, 0);
		assertEquals("抢单成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("7", backend.takenBy(1));
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DingDanDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("ddID", 0));
		assertEquals(BackendStub.token(1), detail.getStringExtra("mytoken"));

		// another driver takes order 2 first
		new URL("http://www.orders.example/index.php/bsmoble/order/jiebiao?id=2&driverid=9").openStream().close();
		grab(list, 1);
		assertEquals("订单已被抢!", ShadowToast.getTextOfLatestToast());
		assertEquals("9", backend.takenBy(2));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("川菜馆", field(list, 0, R.id.store).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void followLoadsTheOrderPageAndGoesBack() throws Exception {
		MainActivity activity = launch("7");
		final ListView list = orders(activity);
		grab(list, 1);
		DingDanDetail detail = Robolectric.buildActivity(DingDanDetail.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewGroup group = (ViewGroup) detail.findViewById(R.id.viewGroupDetail);
		WebView page = (WebView) group.getChildAt(group.getChildCount() - 1);
		assertEquals("http://www.delivery.example/index.php/biaoshi/order/follow?id=2&token=" + BackendStub.token(2),
				shadowOf(page).getLastLoadedUrl());

		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// the MainActivity below, which holds the driver's id, not a new one without it
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		assertTrue(detail.isFinishing());

		DingDanDetail again = Robolectric.buildActivity(DingDanDetail.class, new Intent()).setup().get();
		again.findViewById(R.id.dingdan_back).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void drawerOpensEachUserCenterPage() throws Exception {
		MainActivity activity = launch("7");
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_dl);
		activity.findViewById(R.id.title_more).performClick();
		// the frames that draw the drawer's slide
		for (int i = 0; i < 50 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

		int[] entries = { R.id.left_dingdan, R.id.left_qianbao, R.id.left_youqing, R.id.left_yaoqingma, R.id.left_xiaoxi };
		String[] pages = { "Biaoshi/order/orderlist", "Biaoshi/user/take", "Biaoshi/enjoy/index", "Biaoshi/enjoy/code",
				"Biaoshi/notice/index" };
		String[] titles = { "订单中心", "账户余额", "邀请好友", "填写邀请码", "消息中心" };
		Idle.until(() -> activity.token != null);
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			PersonCenter center = Robolectric.buildActivity(PersonCenter.class,
					shadowOf(activity).getNextStartedActivity()).setup().get();
			assertEquals(titles[i], ((TextView) center.findViewById(R.id.person_context)).getText().toString());
			assertEquals("http://www.delivery.example/index.php/" + pages[i] + "?id=7&token=" + BackendStub.token(7),
					shadowOf((WebView) center.findViewById(R.id.show_content)).getLastLoadedUrl());
			center.findViewById(R.id.back).performClick();
			assertTrue(center.isFinishing());
		}
	}
}
