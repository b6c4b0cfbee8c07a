/*
 * Turns a list of objects into an xlsx workbook with Apache POI and streams it to the HTTP
 * response as a download. The columns come from the first element's class and are read by
 * reflection: each non-static, non-synthetic field that is not a Collection or Map, with
 * superclass fields first. Any failure is logged rather than thrown, and the workbook is closed in
 * the finally block.
 */
package info.torromex.uc.web.util;

import info.torromex.uc.base.common.UserCenterLogger;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 导出Excel（xlsx）：第一行是字段名，之后每个对象一行，列为对象类中声明的非静态字段（集合、Map字段不导出）
 */
public class ExcelUtil<T> {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 把列表写成一个xlsx文件，作为附件“title.xlsx”写到响应中；list为空时只有标题的空表
	 *
	 * @param title 工作表名和文件名
	 * @param list 数据
	 * @param response
	 * @param request
	 */
	public void exportExcel(String title, List<T> list, HttpServletResponse response, HttpServletRequest request) {
		XSSFWorkbook workbook = new XSSFWorkbook();
		try {
			XSSFSheet sheet = workbook.createSheet(title);
			if (list != null && !list.isEmpty()) {
				// Columns are taken from the first element only, so every element is expected to
				// share that class.
				List<Field> fields = getExportFields(list.get(0).getClass());
				Row header = sheet.createRow(0);
				for (int i = 0; i < fields.size(); i++) {
					header.createCell(i).setCellValue(fields.get(i).getName());
				}
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
				int rowIndex = 1;
				for (T item : list) {
					Row row = sheet.createRow(rowIndex++);
					for (int i = 0; i < fields.size(); i++) {
						Object value = fields.get(i).get(item);
						Cell cell = row.createCell(i);
						// Number values become numeric cells through doubleValue, so Integer 5 is
						// stored as 5.0, while a Boolean true is written as the text true.
						if (value == null) {
							cell.setCellValue("");
						} else if (value instanceof Date) {
							cell.setCellValue(sdf.format((Date) value));
						} else if (value instanceof Number) {
							cell.setCellValue(((Number) value).doubleValue());
						} else {
							cell.setCellValue(value.toString());
						}
					}
				}
			}

			// URLEncoder turns spaces into +, which browsers keep in file names, so they are
			// rewritten as %20; for example, the title user list gives user%20list.xlsx.
			String fileName = URLEncoder.encode(title + ".xlsx", "UTF-8").replace("+", "%20");
			// reset clears any headers or output buffered earlier, and it throws if the response
			// is already committed; that exception is caught and logged below.
			response.reset();
			response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			response.setHeader("Content-Disposition", "attachment;filename=" + fileName + ";filename*=UTF-8''" + fileName);
			OutputStream out = response.getOutputStream();
			workbook.write(out);
			out.flush();
		} catch (Exception e) {
			UserCenterLogger.error("导出Excel失败", e);
		} finally {
			IOUtil.closeQuietly(workbook);
		}
	}

	/**
	 * 类（含父类）中声明的非静态、非集合字段，父类字段在前
	 */
	private List<Field> getExportFields(Class<?> clazz) {
		List<Class<?>> hierarchy = new ArrayList<Class<?>>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			// Inserting each class at the front puts the topmost superclass first, so for B
			// extends A the order is A, then B.
			hierarchy.add(0, c);
		}
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c : hierarchy) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
						|| Collection.class.isAssignableFrom(field.getType())
						|| Map.class.isAssignableFrom(field.getType())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
