package com.ralrero.pricticeteach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrero.pricticeteach.db.DBOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
	private static final String[] TYPES = { "1b619435-a3d7-c3ac-106e-cfff26c43d7c", "f0e086ae-6738-0f5f-ddd1-7ff873f5634a",
			"ccd61b72-b71f-2064-82cf-7445f71eaf07", "331afef0-c56b-b359-8840-b1d826f836fa", "a3563333-b28e-613d-ad3f-05c82c0ac085" };
	private static final int[] COLUMNS = { 31, 19, 17, 15, 28 };

	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static String[] query(DBOperation dbo, int type, String form) {
		switch (type) {
		case 0: return dbo.queryForm1("T1", form);
		case 1: return dbo.queryForm2("T1", form);
		case 2: return dbo.queryForm3("T1", form);
		case 3: return dbo.queryForm4("T1", form);
		default: return dbo.queryForm5("T1", form);
		}
	}

	private static boolean update(DBOperation dbo, int type, String[] row) {
		switch (type) {
		case 0: return dbo.updateForm1(row);
		case 1: return dbo.updateForm2(row);
		case 2: return dbo.updateForm3(row);
		case 3: return dbo.updateForm4(row);
		default: return dbo.updateForm5(row);
		}
	}

	@Test
	public void formsAreMadeOnceAndKeepTheirValues() {
		DBOperation dbo = ApplicationPT.dbo;
		List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
		for (int i = 0; i < TYPES.length; i++) {
			forms.add(map("FormId", "F" + i, "FormType", TYPES[i], "CompanyName", "实习学校", "AcceptPart", "教务处"));
		}
		assertTrue(dbo.refreshFormCounts(forms, "T1"));
		assertTrue(dbo.refreshFormCounts(forms, "T1"));
		assertEquals(5, dbo.getFormCounts("T1").size());
		for (int i = 0; i < TYPES.length; i++) {
			String[] row = query(dbo, i, "F" + i);
			assertEquals(COLUMNS[i], row.length);
			assertArrayEquals(new String[] { "F" + i, "T1", "", "实习学校", "教务处", null }, java.util.Arrays.copyOf(row, 6));
			row[COLUMNS[i] - 1] = "第" + i + "张表的最后一行";
			assertTrue(update(dbo, i, row));
			assertArrayEquals(row, query(dbo, i, "F" + i));
		}
		assertNull(dbo.queryForm1("T1", "F1"));

		assertFalse(dbo.isComplete("T1", "F0"));
		dbo.updateCompleteness("T1", "F0", "100");
		assertTrue(dbo.isComplete("T1", "F0"));
		assertFalse(dbo.isALLTimeRight("T1", "F0", "20261215101010"));
		dbo.updateLastModifyTime("T1", "F0", "20261215101010");
		assertEquals("20261215101010", dbo.getLastModifyTime("T1", "F0"));
		assertTrue(dbo.isALLTimeRight("T1", "F0", dbo.getLastModifyTime("T1", "F0")));
		assertFalse(dbo.isALLTimeRight("T1", "F0", ""));

		dbo.endFormByTrainingID("T1", "F1");
		assertEquals("1", formFlag(dbo, "F1"));
		assertEquals("0", formFlag(dbo, "F2"));
		dbo.endAllFormByTrainingID("T1");
		for (int i = 0; i < TYPES.length; i++) {
			assertEquals("1", formFlag(dbo, "F" + i));
		}
	}

	private static String formFlag(DBOperation dbo, String form) {
		for (Map<String, String> row : dbo.getFormCounts("T1")) {
			if (form.equals(row.get("train_mission_id"))) {
				return row.get("isEnd");
			}
		}
		return null;
	}

	@Test
	public void trainingPlansAreReplacedPerUser() {
		DBOperation dbo = ApplicationPT.dbo;
		List<Map<String, String>> plans = new ArrayList<Map<String, String>>();
		plans.add(map("TrainingId", "P1", "TrainingName", "教育实习", "TrainingContent", "听课", "TrainingCourseName", "数学", "TrainingImageUrl", "a.png"));
		dbo.refreshTainingCounts(plans, "u1");
		dbo.refreshTainingCounts(plans, "u2");
		plans.set(0, map("TrainingId", "P2", "TrainingName", "见习"));
		assertTrue(dbo.refreshTainingCounts(plans, "u1"));
		assertEquals(1, dbo.getTainingCounts("u1").size());
		assertEquals("P2", dbo.getTainingCounts("u1").get(0).get("training_id"));
		assertEquals("教育实习", dbo.getTainingCounts("u2").get(0).get("training_name"));
		assertEquals("a.png", dbo.getTainingCounts("u2").get(0).get("course_url"));
	}
}
