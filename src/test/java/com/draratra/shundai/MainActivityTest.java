package com.draratra.shundai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draratra.biaoshi.R;
import com.draratra.stubs.BackendStub;

import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	static final String HEAD = "http://www.delivery.example/uploads/7.png";
	BackendStub backend;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendStub();
		backend.addOrder(1, "川菜馆", "解放碑", "观音桥", "2026-12-12 10:00:00", "小心轻放", "8");
		backend.addOrder(2, "面馆", "南坪", "杨家坪", "2026-12-12 10:30:00", "尽快", "5");
		backend.addUser("7", "张师傅", HEAD, "男", "30", "13800000000", "江北线");
		InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_launcher);
		backend.addFile("/uploads/7.png", png.readAllBytes());
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Starts MainActivity as the launcher does, for a driver. */
	static MainActivity launch(String driverId) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.draratra.biaoshi", MainActivity.class.getName()).putExtra("nowID", driverId);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static TextView field(ListView list, int position, int id) {
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void startListsOrdersAndShowsDriver() throws Exception {
		MainActivity activity = launch("7");
		final ListView list = (ListView) activity.findViewById(R.id.content_show);
		Idle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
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
	}
}
