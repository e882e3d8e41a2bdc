/*
 * Before each test a login for owner oneacct is saved, and account wx01 is written as the chosen
 * account under the WEIXIN preference. Tests open the hub or one of its entries and read lists
 * through their adapters rather than the screen. They read chart data from private fields by
 * reflection and check the stub server's request log through lastParam. rows() and pieLegend()
 * wait for data before reading, so they also serve as the wait for a screen to load. Tests that
 * change stub data do so before opening the screen, because the screen loads what it shows at that
 * point.
 */
package com.qualarel.activity.statis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualarel.AppTestCase;
import com.qualarel.activity.R;
import com.qualarel.activity.statis.funstype.BehaviorStatisActivity;
import com.qualarel.activity.statis.funstype.ChannelStatisActivity;
import com.qualarel.activity.statis.funstype.CityStatisActivity;
import com.qualarel.activity.statis.funstype.GenderStatisActivity;
import com.qualarel.entity.Tuwen;
import com.qualarel.stub.StubData;
import com.qualarel.stub.StubServer;
import com.qualarel.view.chart.TitleValueColorEntity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The statistics hub with its follower summary and entries, and the screens it opens: photo-text, gender, city,
 * channel and interaction behaviour. Account wx01 has 13 followers now: 3 came and 1 left today.
 */
public class StatisActivityTest extends AppTestCase {
	/**
	 * Set by openHub and read by open and the tests; it always holds the last hub launched.
	 */
	private StatisActivity hub;

	@Before
	public void ownerWithOneAccount() {
		saveOwner("oneacct", "pass1234", "0");
		useAccount("wx01");
	}

	private static void useAccount(String token) {
		JsonObject account = StubData.first(StubServer.data().accounts, "token", token);
		// An account the stub server does not know, such as wx99, is stored as its token alone; a
		// known one is stored with the listed fields copied from the stub data.
		context().getSharedPreferences("WEIXIN", Context.MODE_PRIVATE).edit().putString("WEIXIN", account == null
				? "{\"token\":\"" + token + "\"}"
				: StubData.pick(account, "wxname", "token", "headerpic", "createtime", "companyName", "weixinMarking")
						.toString()).commit();
	}

	private StatisActivity openHub() {
		return hub = launch(new Intent(context(), StatisActivity.class));
	}

	/** The screen that the hub's entry opens, started as the hub starts it. */
	private <T extends Activity> T open(int entry) {
		openHub().findViewById(entry).performClick();
		return launch(nextStarted(hub));
	}

	private static String text(Activity in, int id) {
		return text(in.getWindow().getDecorView(), id);
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The rows of a list as the adapter builds them, headers and footers left out. */
	private static List<View> rows(ListView list, int count) {
		// Header and footer rows are part of the adapter's count; for the photo-text list, which
		// has one of each, 10 rows means an adapter count of 12.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
		assertEquals(count, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Positions are shifted past the headers, and a null convertView makes the adapter
			// build a fresh view for every row.
			rows.add(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
		}
		return rows;
	}

	/** Each row as "name number arrow", the arrow "up", "down" or "-" when hidden. */
	private static List<String> trendRows(ListView list, int count, int nameId) {
		List<String> out = new ArrayList<>();
		for (View row : rows(list, count)) {
			ImageView trend = row.findViewById(R.id.trend_img);
			// Robolectric's drawable shadow records the resource a drawable was made from; with no
			// drawable the id is 0, which is reported as none.
			int res = trend.getDrawable() == null ? 0 : shadowOf(trend.getDrawable()).getCreatedFromResId();
			// Visibility is checked first, so a hidden arrow shows as - whatever drawable it still
			// holds.
			out.add(text(row, nameId) + " " + text(row, R.id.funs_num) + " " + (trend.getVisibility() != View.VISIBLE ? "-"
					: res == R.drawable.trend_icon_up ? "up" : res == R.drawable.trend_icon_down ? "down" : "none"));
		}
		return out;
	}

	/** The legend of the pie chart drawn in the container. */
	private static List<String> pieLegend(ViewGroup container) {
		List<String> out = new ArrayList<>();
		waitFor(() -> container.getChildCount() > 0);
		// The first child of the container is the drawn chart; its private data list holds each
		// slice, and each slice's title is the legend text.
		List<TitleValueColorEntity> data = ReflectionHelpers.getField(container.getChildAt(0), "data");
		data.forEach(e -> out.add(e.getTitle()));
		return out;
	}

	private static void pullDown(ListView list) {
		// All events carry the same time t; the finger goes down at y 100, moves through 150, 250,
		// 350 and 450, and lifts at 450, a 350-pixel drag downward.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int y = 150; y <= 450; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 450, 0));
	}

	/**
	 * The parent of the footer content is the clickable footer, whose click asks for the next
	 * page; idling the main looper for the given seconds runs any delayed work the load schedules.
	 */
	private static void pullUp(ListView list, int waitSeconds) {
		((View) list.findViewById(R.id.xlistview_footer_content).getParent()).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(waitSeconds));
	}

	private static String lastParam(String path, String key) {
		// The log is copied so that removeIf leaves the server's own list untouched; with no
		// request to that path, get(-1) throws.
		List<StubServer.Request> asked = new ArrayList<>(StubServer.requests());
		asked.removeIf(r -> !r.path().equals(path));
		return asked.get(asked.size() - 1).params().get(key);
	}

	@Test
	public void hubShowsTodaysFollowersAndOpensEachStatistic() {
		openHub();
		// The summary arrives after launch, so the test waits for the total of 13 before reading
		// the 3 new and 1 lost.
		waitFor(() -> text(hub, R.id.all_funs_num).equals("13"));
		assertEquals("13", text(hub, R.id.all_funs_num));
		assertEquals("3", text(hub, R.id.new_funs_num));
		assertEquals("1", text(hub, R.id.cancel_funs_num));
		assertEquals("wx01", lastParam("/Api/Users/getFollowerMes", "token"));
		int[] entries = { R.id.photo_txt_statis_button, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4 };
		Class<?>[] screens = { TuwenActivity.class, GenderStatisActivity.class, CityStatisActivity.class,
				ChannelStatisActivity.class, BehaviorStatisActivity.class };
		for (int i = 0; i < entries.length; i++) {
			hub.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(hub).getComponent().getClassName());
		}
	}

	@Test
	public void hubWithAnUnknownAccountSaysServerError() {
		// wx99 has no record on the stub server, so the summary request fails and the total stays
		// --.
		useAccount("wx99");
		openHub();
		waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("服务器异常", ShadowToast.getTextOfLatestToast());
		assertEquals("--", text(hub, R.id.all_funs_num));
	}

	@Test
	public void photoTextStatisticsShowEachArticlesDailyReads() {
		TuwenActivity screen = open(R.id.photo_txt_statis_button);
		ListView list = screen.findViewById(R.id.tuwen_list);
		View row = null;
		List<View> rows = rows(list, 10);
		for (int i = 0; i < rows.size(); i++) {
			// getItem is offset by one for the list's header; the article is found by its title,
			// not by its position.
			if (((Tuwen) list.getAdapter().getItem(i + 1)).getTitle().equals("龙井的三种冲泡方法")) {
				row = rows.get(i);
			}
		}
		assertEquals("14 58 5", text(row, R.id.send_num) + " " + text(row, R.id.read_num) + " " + text(row, R.id.forward_num));
		View line = row.findViewById(R.id.tuwen_line_view);
		// sent yesterday: its first two days have reads, the five still to come are blank
		assertEquals(Arrays.asList(46, 12), ReflectionHelpers.getField(line, "dataList"));
		assertEquals(Arrays.asList(StubData.day(1, "MM-dd"), StubData.day(0, "MM-dd"), "", "", "", "", ""),
				ReflectionHelpers.getField(line, "bottomTextList"));
	}

	@Test
	public void photoTextPagingStopsAtTheLastPageAndRefreshStartsOver() {
		TuwenActivity screen = open(R.id.photo_txt_statis_button);
		ListView list = screen.findViewById(R.id.tuwen_list);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		rows(list, 10);
		assertEquals(View.VISIBLE, footer.getVisibility());
		pullUp(list, 2);
		// Page 2 is the last one, so the footer hides once it has loaded.
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals("2", lastParam("/Api/Users/getImgTextMes", "current_page"));
		// The adapter count minus one header and one footer is now above 10.
		assertTrue(list.getAdapter().getCount() - 2 > 10);
		pullUp(list, 2);
		// A second pull-up at the last page sends no request: there are still only the two page
		// loads.
		assertEquals(2, StubServer.requests().stream().filter(r -> r.path().equals("/Api/Users/getImgTextMes")).count());

		// Pulling down reloads from page 1, back to 10 rows with the footer shown again.
		pullDown(list);
		rows(list, 10);
		assertEquals("1", lastParam("/Api/Users/getImgTextMes", "current_page"));
		assertEquals(View.VISIBLE, footer.getVisibility());
	}

	@Test
	public void genderStatisticsCountAndChartTheFollowers() {
		GenderStatisActivity screen = open(R.id.btn1);
		waitFor(() -> text(screen, R.id.others_num).length() > 0);
		// 4 male, 7 female and 2 unknown make up the 13 followers.
		assertEquals("4 7 2", text(screen, R.id.boys_num) + " " + text(screen, R.id.girls_num) + " "
				+ text(screen, R.id.others_num));
		// The pie gets the same three counts as float values, in male, female, unknown order.
		List<TitleValueColorEntity> pie = ReflectionHelpers.getField(screen.findViewById(R.id.piechart), "data");
		assertEquals("男性 4.0 女性 7.0 未知 2.0", pie.get(0).getTitle() + " " + pie.get(0).getValue() + " "
				+ pie.get(1).getTitle() + " " + pie.get(1).getValue() + " " + pie.get(2).getTitle() + " " + pie.get(2).getValue());
	}

	@Test
	public void cityStatisticsShowTrendArrowsAndShares() {
		CityStatisActivity screen = open(R.id.btn2);
		// this week against last week: 杭州 +4/+2, 上海 +2/0, 宁波 -1/+1, 北京 0/0
		assertEquals(Arrays.asList("杭州 8 up", "上海 3 up", "宁波 1 down", "北京 1 -"),
				trendRows(screen.findViewById(R.id.citys_list), 4, R.id.city_name));
		// Each share is the city's count over all 13 followers: 8/13 = 61.54%, 3/13 = 23.08%, 1/13
		// = 7.69%.
		assertEquals(Arrays.asList("杭州  61.54%", "上海  23.08%", "宁波  7.69%", "北京  7.69%"),
				pieLegend(screen.findViewById(R.id.city_pie_lay)));
		ListView list = screen.findViewById(R.id.citys_list);
		// Row 3 has its arrow hidden; passing its view back as convertView for row 0 checks that a
		// recycled row shows its arrow again.
		View hidden = list.getAdapter().getView(3, null, list);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, hidden, list).findViewById(R.id.trend_img).getVisibility());
	}

	@Test
	public void channelStatisticsShowTrendArrowsAndShares() {
		ChannelStatisActivity screen = open(R.id.btn3);
		assertEquals(Arrays.asList("扫码关注 7 up", "图文消息 3 up", "名片分享 2 up", "搜索公众号 1 down"),
				trendRows(screen.findViewById(R.id.chhannl_list), 4, R.id.channle_name));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.channl_title_lay).getVisibility());
		// Shares over 13 followers: 7/13 = 53.85%, 3/13 = 23.08%, 2/13 = 15.38%, 1/13 = 7.69%.
		assertEquals(Arrays.asList("扫码关注  53.85%", "图文消息  23.08%", "名片分享  15.38%", "搜索公众号  7.69%"),
				pieLegend(screen.findViewById(R.id.configLayout)));
	}

	@Test
	public void flatChannelInARecycledRowShowsNoArrow() {
		// The test relies on moving this follower's follow date 20 days back to leave row 2 with
		// no trend; the change must come before the screen loads.
		StubData.first(StubServer.data().followers, "followerId", "o_wx01_05").addProperty("followDaysAgo", 20);
		ChannelStatisActivity screen = open(R.id.btn3);
		ListView list = screen.findViewById(R.id.chhannl_list);
		View up = rows(list, 4).get(0);
		// Row 0's view, which carries an up arrow, is reused for row 2, and its drawable must be
		// cleared rather than kept.
		assertNull(((ImageView) list.getAdapter().getView(2, up, list).findViewById(R.id.trend_img)).getDrawable());
	}

	@Test
	public void channelSharesFollowTheDeviceLocale() {
		Locale before = Locale.getDefault();
		// The German locale writes decimals with a comma, so 7/13 shows as 53,85%; the finally
		// block restores the locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			ChannelStatisActivity screen = open(R.id.btn3);
			assertEquals("扫码关注  53,85%", pieLegend(screen.findViewById(R.id.configLayout)).get(0));
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void behaviourStatisticsShowShareAndDailyCounts() {
		BehaviorStatisActivity screen = open(R.id.btn4);
		List<View> rows = rows(screen.findViewById(R.id.behavor_list), 3);
		List<String> shown = new ArrayList<>();
		rows.forEach(r -> shown.add(text(r, R.id.behavior_title) + " " + text(r, R.id.join_num) + " " + text(r, R.id.join_du)));
		// Each share is the count over 13 followers, so 8/13 = 61.54% and 6/13 = 46.15%; the
		// shares need not add up to 100%.
		assertEquals(Arrays.asList("消息 8 61.54%", "菜单 6 46.15%", "图文 6 46.15%"), shown);
		View line = rows.get(0).findViewById(R.id.behavior_line_view);
		// Seven daily counts, oldest first, so the first label is the day six days ago.
		assertEquals(Arrays.asList(1, 1, 1, 0, 2, 1, 2), ReflectionHelpers.getField(line, "dataList"));
		assertEquals(StubData.day(6, "MM-dd"), ((List<?>) ReflectionHelpers.getField(line, "bottomTextList")).get(0));
	}

	@Test
	public void behaviourSharesBelowOnePercentAndNoneKeepTheirLeadingZero() {
		JsonArray followers = StubServer.data().followers;
		// 1000 copies of one follower make 1013 followers, pushing every share under 1%.
		for (int i = 0; i < 1000; i++) {
			followers.add(StubData.first(followers, "followerId", "o_wx01_01").deepCopy());
		}
		// Gson's asList is a live view, so removeIf deletes these interactions from the stub data
		// itself.
		StubServer.data().interactions.asList().removeIf(e -> e.getAsJsonObject().get("name").getAsString().equals("图文"));
		List<String> shares = new ArrayList<>();
		rows(open(R.id.btn4).findViewById(R.id.behavor_list), 3).forEach(r -> shares.add(text(r, R.id.join_du)));
		// 8/1013 gives 0.79% and 6/1013 gives 0.59%, both with their leading 0, and the type with
		// no interactions left shows 0.00%.
		assertEquals(Arrays.asList("0.79%", "0.59%", "0.00%"), shares);
	}
}
