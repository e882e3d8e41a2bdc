/*
 * Drives the business-card screens through Robolectric: the card list (ChatNameCardActivity), the
 * add/edit form (ChatAddNameCardActivity) and the long-press dialog (ChatCardEditDialog). Each
 * step is checked against rows read back through CustomerCardDao. Each step launches whatever
 * intent the click before it started, using nextStarted and launch, so a click that starts nothing
 * breaks the chain. The list's controller is paused and resumed to bring the list back to the
 * front, which is where the test expects it to show the database's current cards. Form validation
 * and deleting an unknown id are covered on their own.
 */
package com.qualarel.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.db.CustomerCardDao;
import com.qualarel.entity.ChatNameCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The agent's business cards, kept in the local database. */
public class ChatNameCardTest extends AppTestCase {

	/**
	 * Reads the cards fresh from the database on every call, so assertions see what the screens
	 * persisted rather than any list held in memory.
	 */
	private static List<ChatNameCard> stored() {
		return new CustomerCardDao(context()).getNameCard();
	}

	/** Fills the card form (name, tel, QQ, e-mail, company) and taps save. */
	static void save(Activity form, String... values) {
		// The order of these ids fixes the order of the values varargs; fewer than five values
		// throws ArrayIndexOutOfBoundsException inside the loop.
		int[] ids = {R.id.et_username, R.id.et_tel, R.id.et_QQ, R.id.et_email, R.id.et_company};
		for (int i = 0; i < ids.length; i++) {
			((TextView) form.findViewById(ids[i])).setText(values[i]);
		}
		form.findViewById(R.id.tv_save).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Long-presses the first card (row 1, under the list's header) and opens the dialog it starts. */
	private static ChatCardEditDialog pressFirstCard(ChatNameCardActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// Position 1 rather than 0 because position 0 is the list's header; the view and id are
		// passed as null and 0, so the listener has to work from the position alone.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		// The long-press is expected to have started the dialog as an activity, which is launched
		// here from the recorded intent.
		return launch(nextStarted(list));
	}

	/** The card list comes back to the front. */
	private static View back(ActivityController<ChatNameCardActivity> c) {
		// Pause then resume runs the list's resume path, as coming back from the form or dialog
		// would.
		c.pause().resume();
		return c.get().getWindow().getDecorView();
	}

	@Test
	public void addEditAndDeleteACard() {
		ActivityController<ChatNameCardActivity> c = Robolectric
				.buildActivity(ChatNameCardActivity.class, new Intent(context(), ChatNameCardActivity.class)).setup();
		ChatNameCardActivity list = c.get();
		assertEquals("我的名片", text(list.getWindow().getDecorView(), R.id.tv_title_bar));
		// With no card stored, the list is hidden and the add button shown; after the first save
		// these two swap.
		assertEquals(View.GONE, list.findViewById(R.id.listview).getVisibility());
		list.findViewById(R.id.ll_iv_add).performClick();
		Activity form = launch(nextStarted(list));
		save(form, "李明", "13800000001", "123456", "li.ming-01@qualarel-mail.com", "夸拉科技");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// A successful save finishes the form.
		assertTrue(form.isFinishing());
		assertEquals(1, stored().size());

		ListView lv = (ListView) back(c).findViewById(R.id.listview);
		assertEquals(View.VISIBLE, lv.getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.ll_iv_add).getVisibility());
		// Row 1 again, because row 0 is the header.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("李明", text(row, R.id.tv_name));
		assertEquals("li.ming-01@qualarel-mail.com", text(row, R.id.tv_email_number));

		ChatCardEditDialog dialog = pressFirstCard(list);
		dialog.findViewById(R.id.rl_add).performClick();
		// The dialog's add entry starts the form without an update extra, which keeps it in add
		// mode; only the edit entry is followed further.
		assertNull(nextStarted(dialog).getStringExtra("update"));
		dialog.findViewById(R.id.rl_edit).performClick();
		form = launch(nextStarted(dialog));
		// In edit mode the form opens prefilled from the stored card.
		assertEquals("夸拉科技", text(form.getWindow().getDecorView(), R.id.et_company));
		save(form, "李明", "13900000002", "123456", "li_ming+tea@qualarel-mail.com", "夸拉科技");
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		// The edit changes the existing record instead of adding one: the count stays at one and
		// index 0 carries the new phone number.
		assertEquals("13900000002", stored().get(0).getCardTel());
		back(c);
		row = lv.getAdapter().getView(1, null, lv);
		assertEquals("13900000002", text(row, R.id.tv_tel_number));

		dialog = pressFirstCard(list);
		dialog.findViewById(R.id.rl_delete).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
		assertEquals(0, stored().size());
		back(c);
		// Deleting the only card returns the list to its empty state.
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_iv_add).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void theFormNeedsAllFiveFieldsAndAValidEmail() {
		// Opened directly with no extras, so the form is in add mode.
		Activity form = launch(new Intent(context(), ChatAddNameCardActivity.class));
		// One empty field (the QQ one here) is enough for the all-fields-required toast.
		save(form, "李明", "13800000001", "", "li@mail.com", "夸拉科技");
		assertEquals("所有项必填", ShadowToast.getTextOfLatestToast());
		// An address with no suffix after the domain, such as li@mail, is rejected.
		save(form, "李明", "13800000001", "123456", "li@mail", "夸拉科技");
		assertEquals("邮箱不合法", ShadowToast.getTextOfLatestToast());
		// Neither rejection finishes the form or writes a row.
		assertFalse(form.isFinishing());
		assertEquals(0, stored().size());
	}

	@Test
	public void deletingACardThatIsGoneFails() {
		// No card has been saved in this test, so id 99 matches nothing.
		Activity dialog = launch(new Intent(context(), ChatCardEditDialog.class).putExtra("id", "99"));
		dialog.findViewById(R.id.rl_delete).performClick();
		assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
		// A failed delete leaves the dialog open.
		assertFalse(dialog.isFinishing());
	}
}
