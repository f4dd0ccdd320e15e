/*
 * Robolectric tests of the tour photo grid, opened from personal info, in which adding, deleting
 * and the limit of eight photos are checked through the grid's adapter count. The grid holds the
 * seed's three photos plus a trailing add cell. Tapping the last cell opens the photo dialog that
 * PersonalInfoTest.takePhoto answers. The right button switches the grid to delete mode, and a
 * second screen opened before any change shows how a stale view handles a refused upload.
 */
package com.privodex.daoyou.info;

import static com.privodex.daoyou.info.PersonalInfoTest.isColor;
import static com.privodex.daoyou.info.PersonalInfoTest.pixel;
import static com.privodex.daoyou.info.PersonalInfoTest.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.privodex.daoyou.AppTest;
import com.privodex.daoyou.R;
import com.privodex.daoyou.activity.PersonalInfoActivity;
import com.privodex.daoyou.vHello.info.TourPhotosActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the guide's tour photos, opened from personal info. */
public class TourPhotosTest extends AppTest {

	@Test
	public void tourPhotosListAddAndDelete() throws Exception {
		login();
		PersonalInfoActivity info = launch(PersonalInfoActivity.class);
		info.findViewById(R.id.layout_photo).performClick();
		TourPhotosActivity photos = open(nextStarted());
		GridView grid = photos.findViewById(R.id.gridView);
		add(photos, 0, Color.RED);
		// Five cells: the three seed photos, the new one, and the add cell.
		waitFor(() -> count(photos) == 5);
		// New photos come after the existing ones, so the red one is cell 3.
		waitFor(() -> isColor(pixel(cell(grid, 3).findViewById(R.id.iv_photo)), Color.RED));

		photos.btnRight.performClick();
		waitFor(() -> cell(grid, 0).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		// The add cell, now cell 4, gets no delete icon in delete mode.
		assertEquals(View.GONE, cell(grid, 4).findViewById(R.id.iv_delete).getVisibility());
		cell(grid, 0).findViewById(R.id.iv_delete).performClick();
		waitFor(() -> count(photos) == 4);

		GridView grid2 = open(new Intent(info, TourPhotosActivity.class)).findViewById(R.id.gridView);
		// With the first seed photo deleted, the red photo moves up from cell 3 to cell 2 in a
		// freshly opened grid.
		waitFor(() -> isColor(pixel(cell(grid2, 2).findViewById(R.id.iv_photo)), Color.RED));
	}

	@Test
	public void addsUpToEightThenRefuses() throws Exception {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourPhotosActivity.class);
		TourPhotosActivity photos = open(intent);
		// stale opens now, with four cells, and is left alone while photos fills up.
		TourPhotosActivity stale = open(intent);
		// Item 1 (album) with colour 0 cancels, so the count stays at 4.
		add(photos, 1, 0);
		settle();
		assertEquals(4, count(photos));
		// Adds four photos with distinct blues, from n = 4 to 7. cells is a fresh final copy for
		// the lambda, so for n = 4 it waits for 5 cells.
		for (int n = 4; n < 8; n++) {
			add(photos, 1, Color.rgb(0, 30 * n, 200));
			int cells = n + 1;
			waitFor(() -> count(photos) == cells);
		}
		// The eighth photo. Afterwards the grid still has 8 cells, and cell 7 shows a delete icon,
		// so the add cell is gone once there are eight photos.
		add(photos, 1, Color.BLUE);
		photos.btnRight.performClick();
		GridView grid = photos.findViewById(R.id.gridView);
		waitFor(() -> cell(grid, 7).findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE);
		assertEquals(8, count(photos));

		// stale still shows its add cell, so it can try a ninth photo. The refusal must come back
		// as a toast.
		add(stale, 0, Color.RED);
		waitFor(() -> "最多上传8张照片".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		// After the refusal the loading indicator must be hidden, and the stale grid must be
		// unchanged.
		assertFalse(stale.isShowLoading());
		assertEquals(4, count(stale));
	}

	/** Starts the screen and waits for the seed's three photos and the add cell. */
	private static TourPhotosActivity open(Intent intent) {
		TourPhotosActivity photos = launch(TourPhotosActivity.class, intent);
		waitFor(() -> count(photos) == 4);
		return photos;
	}

	private static int count(TourPhotosActivity photos) {
		GridView grid = photos.findViewById(R.id.gridView);
		// Before the first load the grid has no adapter, which counts as 0 cells.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	/** Taps the last cell (the add cell) and answers with a picture (colour 0 cancels). */
	private static void add(TourPhotosActivity photos, int item, int color) throws Exception {
		GridView grid = photos.findViewById(R.id.gridView);
		// The add cell is always the last, at count - 1.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(cell(grid, last), last, 0);
		takePhoto(photos, item, color);
	}

	private static View cell(GridView grid, int position) {
		// Visible children are indexed from the first visible position. A cell that is not laid
		// out is built from the adapter instead, and that view is fresh and not attached to the
		// grid.
		View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
		return child != null ? child : grid.getAdapter().getView(position, null, grid);
	}
}
