/*
 * Fetches server messages and turns each into a MailItem with a fixed system title, the message
 * text and date, and a greeting built from the player's name. Conversion and delivery run inside
 * Gdx.app.postRunnable, so the callback executes on the render thread. A failed fetch delivers
 * nothing.
 */
package com.rennovel.ddtr.game.data;

import com.badlogic.gdx.Gdx;
import com.rennovel.httpconnect.Request;

import java.util.ArrayList;
import java.util.Date;

public class MailBoxHelper {

	private MailBoxHelperCallback mailBoxHelperCallback;

	public static class MailItem {
		public String title;
		public String meta;
		public String content;
		public Date time;
		/**
		 * Never set when building items, so every fetched mail starts as false.
		 */
		public boolean read;
	}

	public static interface MailBoxHelperCallback {
		public void receive(ArrayList<MailItem> mails);
	}

	public MailBoxHelper setCallback(MailBoxHelperCallback callback) {
		this.mailBoxHelperCallback = callback;
		return this;
	}

	public void fetch() {
		Request.getInstance().getMessage(new Request.GetMessageCallback() {
			@Override
			public void success(final ArrayList<Request.MessageInfo> messages) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						ArrayList<MailItem> mails = new ArrayList<MailItem>();
						for (Request.MessageInfo info : messages) {
							MailItem item = new MailItem();
							item.title = "Hệ thống";
							item.content = info.content;
							item.meta = "Chúc mừng bạn " + UserInfo.getInstance().getName() + " đã nhận được phần quà...";
							item.time = info.date;

							mails.add(item);
						}

						mailBoxHelperCallback.receive(mails);
					}
				});
			}

			@Override
			public void fail() {
			}
		});
	}


}
