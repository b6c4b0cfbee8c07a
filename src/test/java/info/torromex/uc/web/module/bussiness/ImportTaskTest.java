/*
 * Runs a user batch import end to end through the web layer. It downloads the import template,
 * fills three rows, uploads the workbook, and polls the result list until a new entry appears. It
 * then checks the counts, the stored users and the per-row outcome column of the result workbook.
 * The import finishes after the upload request returns, so the result list is captured before the
 * upload and compared by id afterwards. The id it finds is kept in a field so the after-test
 * cleanup can delete that result along with the two imported users.
 */
package info.torromex.uc.web.module.bussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import info.torromex.uc.WebTestBase;
import info.torromex.uc.base.entity.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 用户批量导入：模板 → /user/import/do → 队列执行 ImportTask → 导入结果和结果文件
 */
public class ImportTaskTest extends WebTestBase {

	/**
	 * Stays null until polling finds the new result, and cleanup deletes a result only when one
	 * was found.
	 */
	private String resultId;

	@After
	public void cleanUp() throws Exception {
		// JUnit runs this after each test, even when an assertion failed, so both imported user
		// names are removed either way.
		deleteUsers(Arrays.asList("imp1" + tag, "imp2" + tag));
		if (resultId != null) {
			mvc.perform(post("/user/import/deleteResult").session(adminSession()).param("id", resultId));
		}
	}

	/**
	 * Writes the values into cells 0 to n-1 of a new row at the given index. The test fills from
	 * row 1, which leaves row 0 of the template as it came.
	 */
	private static void fill(Sheet sheet, int rowIndex, String... values) {
		Row row = sheet.createRow(rowIndex);
		for (int i = 0; i < values.length; i++) {
			row.createCell(i).setCellValue(values[i]);
		}
	}

	@Test
	public void twoGoodRowsAreAddedAndATakenUserNameIsRefused() throws Exception {
		MockHttpSession session = adminSession();
		byte[] template = mvc.perform(get("/user/downloadUserTemplate").session(session)).andReturn().getResponse()
				.getContentAsByteArray();
		XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(template));
		Sheet sheet = workbook.getSheetAt(0);
		// Rows 1 and 2 are valid. Row 3 repeats the user name from row 1, so the expected totals
		// are 2 successes and 1 failure.
		fill(sheet, 1, "imp1" + tag, "pw1", "导入一", "139" + tag, "", "", "", "学生", "男", "在校");
		fill(sheet, 2, "imp2" + tag, "pw2", "导入二", "", "imp2" + tag + "@t.example", "", "", "教师", "女", "在职");
		fill(sheet, 3, "imp1" + tag, "pw3", "重名", "", "", "", "", "学生", "", "");
		ByteArrayOutputStream upload = new ByteArrayOutputStream();
		workbook.write(upload);
		workbook.close();

		// This is the result list before the upload. A result whose id does not appear in this
		// text is the one this import created, and if several new ones appear the last one wins.
		String before = mvc.perform(post("/user/import/result").session(session)).andReturn().getResponse()
				.getContentAsString();
		mvc.perform(multipart("/user/import/do").file(new MockMultipartFile("importFile", "users.xlsx",
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", upload.toByteArray()))
				.session(session)).andExpect(content().string("{\"result\":true}"));

		JSONObject result = null;
		// Polls up to 100 times with 200 ms between tries, so it waits at most about 20 seconds
		// for the queued import to save its result.
		for (int i = 0; i < 100 && result == null; i++) {
			Thread.sleep(200);
			JSONArray results = JSONArray.fromObject(mvc.perform(post("/user/import/result").session(session))
					.andReturn().getResponse().getContentAsString());
			for (int j = 0; j < results.size(); j++) {
				if (!before.contains(results.getJSONObject(j).getString("importResultUuid"))) {
					result = results.getJSONObject(j);
				}
			}
		}
		assertNotNull("导入结果未保存", result);
		resultId = result.getString("importResultUuid");
		assertEquals("admin", result.getString("adminName"));
		assertEquals(2, result.getInt("successCount"));
		assertEquals(1, result.getInt("failCount"));

		// The test expects the 学生 type text to be stored as user type 3, and the password not to
		// be stored exactly as it was given.
		User added = userService.findUserByUserNameAndSchoolCode("imp1" + tag, SCHOOL);
		assertEquals("139" + tag, added.getPhone());
		assertEquals(Integer.valueOf(3), added.getUserType());
		assertNotEquals("pw1", added.getPassword());
		assertNotNull(userService.findUserByUserNameAndSchoolCode("imp2" + tag, SCHOOL));

		byte[] resultFile = mvc.perform(get("/user/downloadImportResult/" + resultId).session(session)).andReturn()
				.getResponse().getContentAsByteArray();
		XSSFWorkbook resultBook = new XSSFWorkbook(new ByteArrayInputStream(resultFile));
		Sheet resultSheet = resultBook.getSheetAt(0);
		// Each data row gets its outcome in column 10, the first column after the ten filled ones
		// (0 to 9), at the same row index as in the upload.
		assertEquals("成功", resultSheet.getRow(1).getCell(10).getStringCellValue());
		assertEquals("成功", resultSheet.getRow(2).getCell(10).getStringCellValue());
		assertEquals("用户名已存在", resultSheet.getRow(3).getCell(10).getStringCellValue());
		resultBook.close();
		// 读不了的文件不入队
		mvc.perform(multipart("/user/import/do").file(new MockMultipartFile("importFile", "users.xls",
				"application/vnd.ms-excel", "a,b".getBytes())).session(session))
				.andExpect(content().string("{\"result\":false, \"msg\":\"导入文件读取失败\"}"));
	}
}
