package com.draratra.shundai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draratra.shundai.Idle;
import com.draratra.stubs.BackendStub;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpQuestTest {
	BackendStub backend;

	/** Keeps the status and body of the answer. */
	static class Answer extends TextHttpResponseHandler {
		int status;
		String body;

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			status = statusCode;
			body = responseString;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			status = statusCode;
			body = responseString;
		}
	}

	@Before
	public void startBackend() throws Exception {
		backend = new BackendStub();
		backend.addOrder(1, "川菜馆", "解放碑", "观音桥", "2026-12-12 10:00:00", "小心轻放", "8");
		backend.addUser("7", "张师傅", "", "男", "30", "13800000000", "江北线");
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	@Test
	public void doGetFetchesTheSharedUrl() throws Exception {
		HttpQuest.url = backend.url("index.php/bsmoble/user/index/?id=7&token=" + BackendStub.token(7));
		final Answer user = new Answer();
		HttpQuest.doGet(user);
		Idle.until(() -> user.body != null);
		assertEquals(200, user.status);
		assertTrue(user.body, user.body.contains("张师傅"));

		HttpQuest.url = backend.url("index.php/bsmoble/order/index/");
		final Answer orders = new Answer();
		HttpQuest.doGet(new RequestParams("id", "7", "token", BackendStub.token(7)), orders);
		Idle.until(() -> orders.body != null);
		assertEquals(200, orders.status);
		assertTrue(orders.body, orders.body.contains("川菜馆"));
	}
}
