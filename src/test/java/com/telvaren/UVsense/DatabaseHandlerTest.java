/*
 * Runs DatabaseHandler against a Robolectric SQLite database and checks the results of its add,
 * list, read, update and delete calls, and that it closes every cursor it opens. The @Before hook
 * installs a cursor factory that records each cursor the handler's queries create. The @After hook
 * fails the test if any of those cursors is still open. One test follows entries added with
 * addDATA through to deletion; the other covers entries added with addDATA1.
 */
package com.telvaren.UVsense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
	private final List<Cursor> cursors = new ArrayList<Cursor>();

	@Before
	public void recordCursors() {
		db.setOpenParams(new SQLiteDatabase.OpenParams.Builder()
				.setCursorFactory((database, driver, table, query) -> {
					Cursor cursor = new SQLiteCursor(driver, table, query);
					cursors.add(cursor);
					return cursor;
				}).build());
	}

	@After
	public void everyCursorIsClosed() {
		for (Cursor cursor : cursors)
			assertTrue(cursor.isClosed());
	}

	@Test
	public void gesturesAreAddedListedReadUpdatedAndDeleted() {
		// The flag is static and outlives a test, so each test sets it itself rather than relying
		// on run order.
		DatabaseHandler.constructorSetsGesture = true;
		db.addDATA(new Data("UP DOWN"));
		db.addDATA(new Data("LEFT RIGHT"));
		assertEquals(Arrays.asList("UP DOWN", "LEFT RIGHT"), db.getAllDATA());
		assertEquals("LEFT RIGHT", db.getDATA(2).getName());
		assertEquals("UP DOWN", db.getDATA_p2(1).getName());

		// updateDATA returns the number of rows changed: 1 for existing id 2, 0 for absent id 9.
		assertEquals(1, db.updateDATA(new Data(2, "CIRCLE", "gesture")));
		assertEquals(0, db.updateDATA(new Data(9, "SQUARE", "gesture")));
		assertEquals("gesture", db.getDATA(2).getGesture());
		assertEquals(Arrays.asList("UP DOWN", "CIRCLE"), db.getAllDATA());

		db.deleteDATA(db.getDATA(1));
		assertEquals(Arrays.asList("CIRCLE"), db.getAllDATA());
		assertEquals(1, db.getGesturesCount());
		// Reading a deleted id must throw; returning from the catch passes the test, and falling
		// through fails it.
		try {
			db.getDATA(1);
		} catch (RuntimeException noSuchRow) {
			return;
		}
		throw new AssertionError("no row has id 1");
	}

	@Test
	public void controlEntriesAreAddedListedAndRead() {
		DatabaseHandler.constructorSetsGesture = true;
		db.addDATA1(new Data("LIGHT ON"));
		db.addDATA1(new Data("LIGHT OFF"));
		assertEquals(Arrays.asList("LIGHT ON", "LIGHT OFF"), db.getAllDATA1());
		assertEquals("LIGHT OFF", db.getDATA_p3(2).getName());
		// Entries added with addDATA1 are not counted by getGesturesCount.
		assertEquals(0, db.getGesturesCount());
	}
}
