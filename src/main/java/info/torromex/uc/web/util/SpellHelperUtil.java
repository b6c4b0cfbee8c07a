/*
 * Builds a romanised form of a name by looking up pinyin4j readings character by character, using
 * one fixed output format.
 */
package info.torromex.uc.web.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class SpellHelperUtil {

	/**
	 * 姓名的全拼：小写、不带声调、ü写作v，多音字取第一个读音，非汉字原样保留。如 "张三" -> "zhangsan"
	 */
	public static String getEname(String name) {
		if (name == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyins = null;
			try {
				// toHanyuPinyinStringArray returns null for characters that have no reading, such
				// as letters and digits, and the else branch then copies those characters
				// unchanged.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// 上面的格式组合是合法的，不会发生
			}
			if (pinyins != null && pinyins.length > 0) {
				// Readings are joined with no separator, so 李A1 gives liA1, since letters and
				// digits keep their original case.
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
