/*
 * Static helpers for an Android app: reading and checking text from input fields, encoding strings
 * and bytes as hex, converting and validating 18-character identity numbers, input filters,
 * toasts, status-bar tinting, and building request Params or JSON strings. Identity validation
 * runs from isValidate18Idcard through isDigital, converCharToInt, getPowerSum over the power
 * weights and getCheckCodeBySum. The status-bar path adds a tagged fake view to the decor view and
 * shifts the content down, using the two tag fields to avoid repeating that work. Request builders
 * read the static ProcessValues fields at call time, so those must be filled first. Logging goes
 * through logStr, gated by islog.
 */
package com.velratix.toolss;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendavan.MyApp;
import com.velratix.tools.Params;
import com.ralvitra.liveness.sample.R;
import com.ralvitra.liveness.sample.process.ProcessValues;
import com.xc.autolayout.utils.ScreenUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 工具类
 *
 */
public class Utilss {
	/**
	 * The one toast shared by both showToast overloads and showToastWithCon; showToast overwrites
	 * it, while showToastWithCon reuses whatever is stored here, with the context it was created
	 * with.
	 */
	static Toast toast;
	// 日志开关
	public static boolean islog = true;

	// 判断et输入是否不为空
	public static boolean etFormat(EditText editText) {
		// True only when the trimmed text has at least one character, so whitespace-only input
		// counts as empty.
		return !(editText.getText().toString().trim().equals("") || editText
				.getText().toString().trim() == null);
	}

	// 判断et输入是否不为空
	public static boolean tvFormat(TextView textView) {
		return !(textView.getText().toString().trim().equals("") || textView
				.getText().toString().trim() == null);
	}

	// 获取获取文件字节码数组
	public static byte[] ByteArrayFormFile(String path) {
		InputStream in = null;
		// Stays null when the file cannot be opened, and null is then what the method returns, so
		// callers must check for it.
		byte[] buffer = null;
		try {
			in = new FileInputStream(path);
			// The array is sized by available() and filled by a single read call; the result is
			// whatever that call placed into an array of that size.
			buffer = new byte[in.available()];
			in.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer;
	}

	/**
	 * 打印日志
	 *
	 * @param log
	 */
	public static void logStr(String log) {
		// Every log write in this class passes through this switch; when islog is false nothing is
		// written.
		if (islog) {
			Log.e("PeopleCheck", log);
		}
	}

	public static void logStrLong(String txt) {
		if (islog) {
			// 切断看分段输出
			if (txt.length() >= 4000) {
				// Each log call is limited to 4000 characters, so a 9000-character text goes out
				// as three entries: 0–4000, 4000–8000 and 8000–9000.
				for (int i = 0; i < txt.length(); i += 4000) {

					Log.e("PeopleCheck", txt.substring(i, Math.min(i + 4000, txt.length())));
				}
			} else {
				Log.e("PeopleCheck", txt + "");
			}

		}
	}

	// 获取http返回的数据
	public static String getHttpReturnData(InputStream is) {
		// Reads with the platform default charset and appends "\n" after every line, the last
		// included, so "a\nb" comes back as "a\nb\n"; an exception ends the loop and returns what
		// was read so far.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		StringBuffer buffer = new StringBuffer("");
		String line = "";
		try {
			while ((line = in.readLine()) != null) {
				buffer.append(line + "\n");
			}
			in.close();
		} catch (Exception e) {

		}
		return buffer.toString();
	}

	// 校验String值是否为空
	public static boolean checkStringValue(String value) {
		// null, "" and whitespace-only text all give false.
		if (value != null && !value.trim().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Inverse sense: false when the trimmed length equals length exactly, true for any shorter or
	 * longer value.
	 */
	public static boolean checkLengthForET(EditText value, int length) {
		if (value.getText().toString().trim().length() == length) {
			return false;
		}
		return true;
	}

	public static int getEtLength(EditText value) {
		return value.getText().toString().trim().length();
	}

	public static String string2Unicode(String string) {
		StringBuffer unicode = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			// 取出每一个字符
			char c = string.charAt(i);
			// 转换为unicode
			unicode.append("\\u" + Integer.toHexString(c));
		}
		return unicode.toString();
	}

	/**
	 * Encodes the first len bytes as two uppercase hex digits each with no separator; len must not
	 * exceed bytes.length. Example: {0x0A, -1} with len 2 gives "0AFF".
	 */
	public static String toHexStringNoSpace(byte[] bytes, int len) {
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < len; n++) {
			sb.append(toHexStringNoSpace(bytes[n]));
		}
		return sb.toString().toUpperCase();
	}

	static String toHexStringNoSpace(byte value) {
		char[] buffer = new char[2];
		// The mask after the shift cuts off sign extension, so a negative byte such as -1 (0xFF)
		// still yields 'f' here and 'f' below.
		buffer[0] = Character.forDigit((value >> 4) & 0x0F, 16);
		buffer[1] = Character.forDigit(value & 0x0F, 16);
		return new String(buffer);
	}

	private static String toHexStringWithSpace(byte value) {
		char[] buffer = new char[2];
		buffer[0] = Character.forDigit((value >> 4) & 0x0F, 16);
		buffer[1] = Character.forDigit(value & 0x0F, 16);
		return new String(buffer) + " ";
	}

	/**
	 * Only bits 0–7 of the char are encoded, so 'A' (0x0041) gives "41 ".
	 */
	private static String toHexStringWithSpace(char value) {
		char[] buffer = new char[2];
		buffer[0] = Character.forDigit((value >> 4) & 0x0F, 16);
		buffer[1] = Character.forDigit(value & 0x0F, 16);
		return new String(buffer) + " ";
	}

	/**
	 * Concatenates unpadded hex codes with no separator, so "AB" gives "4142".
	 */
	public static String stringToHexString(String str) {
		String hex = "";
		for (int i = 0; i < str.length(); i++) {
			int ch = str.charAt(i);
			String s = Integer.toHexString(ch);
			hex += s;
		}
		return hex;

	}

	public static String unicodeForPeopleCheck(String text) {
		// null is treated as empty and gives "".
		if (text == null)
			text = "";
		StringBuffer hex = new StringBuffer(1000);
		hex.setLength(0);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String lowByte = Integer.toHexString(c & 0xFF);
			if (lowByte.length() == 1) {
				hex.append("0");
			}
			hex.append(lowByte);
			// The shift by 8 takes the high byte of the char. The low byte is written first, so
			// the output is little-endian per char: 'A' (0x0041) becomes "4100".
			String highByte = Integer.toHexString(c >>> 8);
			if (highByte.length() == 1) {
				hex.append("0");
			}
			hex.append(highByte);
		}
		return new String(hex).toUpperCase();
	}

	public String convertNormal(String text) {
		if (text == null)
			text = "";
		StringBuffer hex = new StringBuffer(1000);
		hex.setLength(0);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			hex.append("\\u");
			String highByte = Integer.toHexString(c >>> 8);
			if (highByte.length() == 1)
				hex.append("0");
			hex.append(highByte);
			String lowByte = Integer.toHexString(c & 0xFF);
			if (lowByte.length() == 1) {
				hex.append("0");
			}
			hex.append(lowByte);
		}
		return new String(hex);
	}

	public static String getEtValue(EditText et) {
		return et.getText().toString().trim();
	}

	public static String getTvValue(TextView tv) {
		return tv.getText().toString().trim();
	}

	/**
	 * Keeps leading and trailing whitespace, unlike getEtValue.
	 */
	public static String getEtValueWithSpace(EditText et) {
		String value = et.getText().toString();
		if (value.equals("") || value == null) {
			return "";
		} else {
			return value;
		}
	}

	/**
	 * A null des throws NullPointerException; a null sor only gives false.
	 */
	public static boolean comStr(String des, String sor) {
		if (des.equals(sor)) {
			return true;
		}
		return false;
	}

	// 15位身份证号码转18位，出错时返回已转换的部分
	public static String idcard15to18(String idcard15) {
		String idcard17;
		try {
			// Inserts "19" after the six-character prefix, so the body grows to 17 characters;
			// input shorter than 15 characters fails here and is returned unchanged.
			idcard17 = idcard15.trim().substring(0, 6) + "19"
					+ idcard15.trim().substring(6, 15);
		} catch (Exception e) {
			System.out.println(e);
			return idcard15;
		}
		try {
			// Weighted sum of the 17 digits mod 11, with the same weights as power; positions i
			// and i+10 share a weight, which is why they are added in pairs.
			int sum = ((Integer.parseInt(idcard17.substring(0, 1)) + Integer.parseInt(idcard17.substring(10, 11))) * 7
					+ (Integer.parseInt(idcard17.substring(1, 2)) + Integer.parseInt(idcard17.substring(11, 12))) * 9
					+ (Integer.parseInt(idcard17.substring(2, 3)) + Integer.parseInt(idcard17.substring(12, 13))) * 10
					+ (Integer.parseInt(idcard17.substring(3, 4)) + Integer.parseInt(idcard17.substring(13, 14))) * 5
					+ (Integer.parseInt(idcard17.substring(4, 5)) + Integer.parseInt(idcard17.substring(14, 15))) * 8
					+ (Integer.parseInt(idcard17.substring(5, 6)) + Integer.parseInt(idcard17.substring(15, 16))) * 4
					+ (Integer.parseInt(idcard17.substring(6, 7)) + Integer.parseInt(idcard17.substring(16, 17))) * 2
					+ Integer.parseInt(idcard17.substring(7, 8)) * 1
					+ Integer.parseInt(idcard17.substring(8, 9)) * 6
					+ Integer.parseInt(idcard17.substring(9, 10)) * 3) % 11;
			// The remainder indexes "10X98765432": 0 gives '1', 1 gives '0', 2 gives 'X', 10 gives
			// '2', the same table as getCheckCodeBySum.
			return idcard17.substring(0, 17) + "10X98765432".substring(sum, sum + 1);
		} catch (Exception e) {
			System.out.println(e);
		}
		// A non-digit in the body ends up here, returning the 17-character body with no check
		// character.
		return idcard17;
	}

	/*
	 * 功能：身份证的有效验证
	 * 
	 * @param idNum 身份证号
	 * 
	 * @return 有效：返回true 无效：返回false
	 * 
	 */
	public static boolean isValidate18Idcard(String idNum) {
		// Only 18 characters pass; 15-character numbers must go through idcard15to18 first.
		if (idNum.length() != 18) {
			return  false;
		}

		String verify = idNum.substring(0, 17);
		String verifyNum = idNum.substring(17, 18);

		// The first 17 characters must all be digits; the last one is checked only by the
		// comparison below, so it may be a digit or X.
		if (isDigital(verify)) {
			char[] verifyArray = verify.toCharArray();
			if (verifyArray != null) {

				int[] verifyIntArray = new int[verify.length()];

				verifyIntArray = converCharToInt(verifyArray);

				int sum = getPowerSum(verifyIntArray);

				// For a non-negative sum the result is never null, since every remainder 0–10 has
				// a case.
				if (getCheckCodeBySum(sum) == null) {

					return  false;
				} else {

					// equalsIgnoreCase lets a lowercase 'x' match "X".
					if (!verifyNum.equalsIgnoreCase(getCheckCodeBySum(sum))) {

						return false;
					}

				}
			}

		} else {
			return false;
		}
		return  true;
	}

	public static boolean isDigital(String str) {
		// null and "" give false; otherwise every character must be 0–9.
		return str == null || "".equals(str) ? false : str.matches("^[0-9]*$");
	}

	// 将每位加权因子存在数组里
	public static int power[] = { 0x07, 0x09, 0x0A, 0x05, 0x08, 0x04, 0x02,
			0x01, 0x06, 0x03, 0x07, 0x09, 0x0A, 0x05, 0x08, 0x04, 0x02, };

	// 将字符数组逐位转换为int数组
	public static int[] converCharToInt(char[] chars) throws NumberFormatException {

		// Each char is parsed alone, so any non-digit throws NumberFormatException;
		// isValidate18Idcard calls isDigital first.
		int[] digits = new int[chars.length];

		int k = 0;

		for (char ch : chars) {
			digits[k++] = Integer.parseInt(String.valueOf(ch));
		}

		return digits;

	}

	// 得到和值
	public static int getPowerSum(int[] iArr) {
		int sum = 0;

		// Any length other than the 17 weights gives 0 rather than a partial sum.
		if (power.length != iArr.length) {
			return sum;
		}

		for (int i = 0; i < iArr.length; i++) {
			// Only i == j adds anything, so the result is the plain dot product of iArr and power.
			for (int j = 0; j < power.length; j++) {
				if (i == j) {
					sum = sum + iArr[i] * power[j];
				}
			}
		}

		return sum;
	}

	// 得到检验码
	public static String getCheckCodeBySum(int sum) {
		String checkCode = null;
		// Maps the remainder to the check character; example: sum 156 gives 156 % 11 = 2, hence
		// "X".
		switch (sum % 11) {
		case 10:
			checkCode = "2";
			break;
		case 9:
			checkCode = "3";
			break;
		case 8:
			checkCode = "4";
			break;
		case 7:
			checkCode = "5";
			break;
		case 6:
			checkCode = "6";
			break;
		case 5:
			checkCode = "7";
			break;
		case 4:
			checkCode = "8";
			break;
		case 3:
			checkCode = "9";
			break;
		case 2:
			checkCode = "X";
			break;
		case 1:
			checkCode = "0";
			break;
		case 0:
			checkCode = "1";
			break;
		}

		return checkCode;
	}

	public static void setEditTextLimitWithLength(EditText editText, int length) {

		// Any inserted text containing one of these characters is dropped; this set includes the
		// hyphen, unlike the address variant.
		String limitStr = "[-～`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\"]";
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Compiled on every edit. Returning null keeps the source and "" drops it; find()
				// scans all inserted text, so pasting "ab#c" drops all four characters, and a lone
				// typed space is dropped while a space inside longer pasted text passes.
				Pattern ps = Pattern.compile(limitStr);
				Matcher matcher = ps.matcher(source.toString());
				if (!matcher.find() && !source.equals(" ")) {
					return null;
				} else {
					return "";
				}

			}

		};

		// setFilters replaces any filters already on the field; the symbol filter runs before the
		// length cap.
		editText.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(length) });

	}

	public static void setEditTextLimitWithAddressLength(EditText editText,
			int length) {

		// Same set without the hyphen, so addresses may contain '-'.
		String limitStr = "[～`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\"]";
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Pattern ps = Pattern.compile(limitStr);
				Matcher matcher = ps.matcher(source.toString());
				if (!matcher.find() && !source.equals(" ")) {
					return null;
				} else {
					return "";
				}

			}

		};

		editText.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(length) });

	}

	public static void setEditTextLimit(EditText editText) {

		String limitStr = "[-～`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？\"]";
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Pattern ps = Pattern.compile(limitStr);
				Matcher matcher = ps.matcher(source.toString());
				if (!matcher.find() && !source.equals(" ")) {
					return null;
				} else {
					return "";
				}

			}

		};

		// Fixed cap of 20 characters, unlike the variants that take a length.
		editText.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(20) });

	}

	/**
	 * Shared filter that drops only a single inserted space; pasted text such as "a b" passes
	 * whole.
	 */
	public static InputFilter filter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			if (source.equals(" ")) {
				return "";
			}
			return null;
		}

	};

	// 显示toast
	public static void showToast(Context c, String msg) {

		// A fresh toast each call with no cancel of the previous one, so rapid calls queue one
		// after another.
		toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	/** A toast on the application's context, for callers with no context at hand. */
	public static void showToast(String msg) {
		showToast(MyApp.getContext(), msg);
	}

	/** The home screen, which logging out closes. */
	public static Activity instance_mainFather;

	/** Not empty and at least minLength characters. */
	public static boolean etFormatWithLength(EditText editText, int minLength) {
		// Length is counted after trimming, so "  ab " with minLength 3 fails.
		return etFormat(editText) && getEtLength(editText) >= minLength;
	}

	/** The time stamp that the CTID requests carry: yyyyMMddHHmmss. */
	public static String getCurrentTime() {
		// Fourteen digits, year first, in the device's default time zone; the fixed locale keeps
		// the digits ASCII.
		return new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.CHINA).format(new java.util.Date());
	}

	/** The picture as JPEG bytes. */
	public static byte[] Bitmap2Bytes(Bitmap bitmap) {
		return Bitmap2Bytes(bitmap, 100);
	}

	public static byte[] Bitmap2Bytes(Bitmap bitmap, int quality) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		// Compressed in memory; JPEG has no alpha channel, so transparency is lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	// 显示toast
	public static void showToastWithCon(Context c, String msg) {
		// Reuses the shared toast, so repeated calls change the text of one toast instead of
		// stacking new ones.
		if (toast == null) {
			toast = Toast.makeText(c, msg, Toast.LENGTH_LONG);
		} else {
			toast.setText(msg);
		}

		toast.show();
	}

	// 名称转类型编号
	public static String returnSafeType(String name) {
		// Three fixed names map to "1" to "3"; any other name gives null, and a null name throws.
		if (name.equals("机关事业单位")) {
			return "1";
		} else if (name.equals("城乡居民")) {
			return "2";
		} else if (name.equals("工伤保险")) {
			return "3";
		}
		return null;
	}

	// 类型编号转名称
	public static String returnSafeValue(String value) {
		// Inverse of returnSafeType; unknown codes give null.
		if (value.equals("1")) {
			return "机关事业单位";
		} else if (value.equals("2")) {
			return "城乡居民";
		} else if (value.equals("3")) {
			return "工伤保险";

		}
		return null;
	}

	public static void addLayoutListener(final View main, final View scroll) {

		// The listener stays registered on the view tree and runs on every global layout pass.
		main.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						Rect rect = new Rect();

						main.getWindowVisibleDisplayFrame(rect);

						// Height of the root view that lies below the visible frame, such as the
						// area a shown soft keyboard covers.
						int mainInvisibleHeight = main.getRootView().getHeight()
								- rect.bottom;

						// More than a quarter of the root height hidden counts as covered;
						// example: root 1920 and rect.bottom 1100 give 820, above 480.
						if (mainInvisibleHeight > main.getRootView()
								.getHeight() / 4) {

							int[] location = new int[2];

							scroll.getLocationInWindow(location);

							// How far the bottom of scroll sits below the visible frame; with
							// scroll at y 900 and height 300 that is 1200 − 1100 = 100, so main
							// scrolls up 100 pixels.
							int scrollHeight = (location[1] + scroll.getHeight())

									- rect.bottom;

							main.scrollTo(0, scrollHeight);

						} else {

							// Nothing significant hidden: return to the unscrolled position.
							main.scrollTo(0, 0);

						}

					}

				});

	}

	// 日期比较
	public static boolean comDate(TextView startDate, TextView endDate) {
		// The fixed open-ended end value passes at once, without parsing the start.
		if ((getTvValue(endDate).equals("长期"))) {
			return true;
		}
		// Text like yyyy.MM.dd becomes the integer yyyyMMdd, so later days compare larger; text
		// that is not all digits after removing dots throws NumberFormatException.
		int start = Integer
				.parseInt(getTvValue(startDate).replace(".", ""));
		int end = Integer
				.parseInt(getTvValue(endDate).replace(".", ""));

		// Strict comparison: equal start and end give false.
		return end - start > 0
				|| endDate.getText().toString().trim().equals("长期");
	}

	/**
	 * Android 4.4 以上，将activity的statusBar颜色置透明 SDK >= 19
	 *
	 * @param activity
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void setBar19(Activity activity) {
		// Below API 19 nothing changes; the navigation bar is made translucent too.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = activity.getWindow();
			// 设置statusBar浸入
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
	}

	/**
	 * Android 5.0 以上，设置activity的statusBar颜色 SDK >= 21
	 *
	 * @param activity
	 * @param colorResId
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setWindowStatusBarColor(Activity activity, int colorResId) {
		// Any exception, such as an unknown color resource, is printed and the window keeps its
		// previous color.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(activity.getResources().getColor(colorResId));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a colored view behind a translucent status bar rather than setting the bar color; the
	 * old fake view is removed before a new one is added, then the content is pushed down by the
	 * bar height.
	 */
	public static void setStatusBarColor(Activity activity, int statusColor) {
		Window window = activity.getWindow();
		// 设置 Flag 标识位
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewGroup contentView = (ViewGroup) window.findViewById(android.R.id.content);
		View childView = contentView.getChildAt(0);
		//获得状态栏高度
		int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
		// Without this removal, each call would stack another fake bar on the decor view.
		removeFakeStatusBarViewIfExist(activity);
		addFakeStatusBarView(activity, statusColor, statusBarHeight);
		// The tag check inside keeps the margin from growing across repeated calls.
		addMarginTopToContentChild(childView, statusBarHeight);
		if (childView != null) {
			//使Root View不铺满全屏
			ViewCompat.setFitsSystemWindows(childView, false);
		}

		// Looks up an id named "action_bar" in the app's package; when such a view exists, the
		// content padding is set to the theme's action bar height so content clears it.
		if (activity.findViewById(activity.getResources().getIdentifier("action_bar", "id", activity.getPackageName())) != null) {
			TypedValue typedValue = new TypedValue();
			if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
				int actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, activity.getResources().getDisplayMetrics());
				//修改ActionBar PaddingTop
				setContentTopPadding(activity, actionBarHeight);
			}
		}
	}

	/**
	 * Tag shared by addFakeStatusBarView and removeFakeStatusBarViewIfExist to find the fake bar
	 * in the decor view.
	 */
	public static Object TAG_FAKE_STATUS_BAR_VIEW;

	/**
	 * 移除假的 StatusBar
	 *
	 * @param activity
	 */
	private static void removeFakeStatusBarViewIfExist(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		View fakeView = decorView.findViewWithTag(TAG_FAKE_STATUS_BAR_VIEW);
		if (fakeView != null) {
			decorView.removeView(fakeView);
		}
	}

	/**
	 * 添加一个假的 StatusBar View
	 *
	 * @param activity
	 * @param statusColor
	 * @param statusBarHeight
	 */
	private static View addFakeStatusBarView(Activity activity, int statusColor, int statusBarHeight) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		View fakeStatusBarView = new View(activity);
		// Full width and status-bar height, with top gravity so the view sits at the top of the
		// decor view.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, statusBarHeight);
		layoutParams.gravity = Gravity.TOP;
		fakeStatusBarView.setLayoutParams(layoutParams);
		fakeStatusBarView.setBackgroundColor(statusColor);
		fakeStatusBarView.setTag(TAG_FAKE_STATUS_BAR_VIEW);
		decorView.addView(fakeStatusBarView);
		return fakeStatusBarView;
	}

	/**
	 * 给content视图设置顶部padding
	 *
	 * @param activity
	 * @param stateHeight
	 */
	static void setContentTopPadding(Activity activity, int stateHeight) {
		ViewGroup rootView = (ViewGroup) activity
				.getWindow().findViewById(android.R.id.content);
		// Replaces all padding, leaving left, right and bottom at 0.
		rootView.setPadding(0, stateHeight, 0, 0);
	}

	/**
	 * Marker put on the content child once its top margin has been raised.
	 */
	public static Object TAG_MARGIN_ADDED;

	private static void addMarginTopToContentChild(View content, int statusBarHeight) {
		if (content == null) {
			return;
		}
		// An already tagged child keeps its margin, so two calls with a 60-pixel bar add 60 once,
		// not 120.
		if (TAG_MARGIN_ADDED.equals(content.getTag())) {
			return;
		}
		// The cast requires the child's layout params to be FrameLayout.LayoutParams.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
		lp.topMargin += statusBarHeight;
		content.setLayoutParams(lp);
		content.setTag(TAG_MARGIN_ADDED);
	}

	/**获取loginName
	 * @param c
	 * @return
	 */
	public static String getLoginName(Context c){
		// Reads "loginName" from the private "UserInfo" preferences; null when never stored.
		SharedPreferences sharedPreferences = c.getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		logStr("获取用户名：" + sharedPreferences.getString("loginName", null));
		return sharedPreferences.getString("loginName", null);
	}

	public static String createProcessString() {
		String processString = "";
		JSONObject rootJs = new JSONObject();
		try {
			// Nests "code" and "message", with "message" holding a "process" string and a "detail"
			// object; a JSON failure leaves the returned string "".
			JSONObject handleObject = new JSONObject();
			JSONObject resultJson = new JSONObject();
			handleObject.put("code", "0");
			JSONObject dataJson = new JSONObject();
			dataJson.put("p1", "f1f2f3s1");
			dataJson.put("p3", "");
			resultJson.put("process", "p1p3");
			resultJson.put("detail", dataJson);
			handleObject.put("message", resultJson);
			processString = handleObject.toString();

			Utilss.logStr("result:" + processString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return processString;
	}

	/**创建双录String
	 * @return
	 */
	public static String createPeopleString() {
		String processString = "";
		JSONObject rootJs = new JSONObject();
		try {
			JSONObject handleObject = new JSONObject();
			JSONObject resultJson = new JSONObject();
			handleObject.put("code", "0");
			JSONObject dataJson = new JSONObject();
			// Same shape as createProcessString, with a different process string and detail
			// entries.
			dataJson.put("p1", "f1f3");
			dataJson.put("p2", "s1");
			dataJson.put("p3", "");
			resultJson.put("process", "p1p2p3");
			resultJson.put("detail", dataJson);
			handleObject.put("message", resultJson);
			processString = handleObject.toString();

			Utilss.logStr("result:" + processString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return processString;
	}


	public static String createNfc() {
		String processString = "";
		JSONObject rootJs = new JSONObject();
		try {
			JSONObject handleObject = new JSONObject();
			JSONObject resultJson = new JSONObject();
			handleObject.put("code", "0");
			JSONObject dataJson = new JSONObject();
			dataJson.put("p4", "");
			dataJson.put("p5", "");
			dataJson.put("p2", "s1f2");
			dataJson.put("p6", "");
			dataJson.put("p1", "f1f3s1");
			// The detail object carries five keys while the process string names only two of them.
			resultJson.put("process", "p4p5");
			resultJson.put("detail", dataJson);
			handleObject.put("message", resultJson);
			processString = handleObject.toString();

			Utilss.logStr("result:" + processString);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return processString;
	}

	public static void myToast(Context c,String msg){
		Toast.makeText(c,msg,Toast.LENGTH_SHORT).show();
	}


	/**
	 * Matches this process's pid against the running processes; "" when none matches.
	 */
	public static String getAppProcessName(Context context) {
		//当前应用pid
		int pid = android.os.Process.myPid();
		//任务管理类
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		//遍历所有应用
		List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : infos) {
			if (info.pid == pid)//得到当前应用
				return info.processName;//返回进程名
		}
		return "";
	}

	/**
	 * Header fields that every request builder starts from, read from ProcessValues at call time.
	 */
	public static Params getParamsHead(Context c){
			Params params = new Params();
			params.setAppid(getAppProcessName(c));
			params.setLoginname(ProcessValues.loginName);//登录名
			params.setApptype(ProcessValues.appType);
			params.setSubtype(ProcessValues.subType);
			return  params;
	}

	/**
	 * 活体检测调用参数
	 *
	 * @param c
	 * @return
	 */
	public static Params getParams(Context c) {

		// Sets the header fields directly rather than through getParamsHead, then adds identity,
		// date, picture and copy fields.
		Params params = new Params();
		// 主体码
		params.setLoginname(ProcessValues.loginName);
		params.setStreamNumber(ProcessValues.streamNumber);
		params.setIdNum(ProcessValues.idNum);
		params.setIdName(ProcessValues.idName);
		params.setAppid(Utilss.getAppProcessName(c));
		params.setApptype(ProcessValues.appType);
		params.setSubtype(ProcessValues.subType);
		params.setIdcheck(ProcessValues.idData);
		params.setVerifycation(ProcessValues.verifycation);

		// 设置图片数据
		params.setPicture(ProcessValues.pic);

		// startDate and endDate must be non-null; dots are stripped so dotted dates become plain
		// digits.
		params.setDateStart(ProcessValues.startDate.replace(".", ""));
		params.setDateEnd(ProcessValues.endDate.replace(".", ""));

		//正反面
		params.setIdCopy(ProcessValues.idCopy);

		// 打印参数
		Utilss.logParams(c);

		return params;
	}

	/**
	 * 支付参数设置
	 *
	 * @param c
	 * @return
	 */
	public static Params createPayParams(Context c) {
		// Starts from the shared header and adds the payment fields.
		Params params = getParamsHead(c);
		//支付方式
		params.setPayType(ProcessValues.payType);
		params.setStreamNumber(ProcessValues.streamNumber);
		//交易金额
		params.setFee(ProcessValues.fee);
		params.setTradeNo(ProcessValues.tradeNoOur);

		return params;

	}

	/**
	 * 查询交易金额
	 *
	 * @return
	 */

	public static Params createFeeParams(Context c) {
		Params params = getParamsHead(c);
		params.setPayType(ProcessValues.fee);
		return params;

	}


	public static Params createReallyPay(Context c) {
		Params params = getParamsHead(c);
		params.setPayType(ProcessValues.payType);
		// Uses tradeNo, whereas createPayParams uses tradeNoOur.
		params.setTradeNo(ProcessValues.tradeNo);

		return params;

	}







	public static Params createProcess(Context c) {
		return getParamsHead(c);

	}

	/**
	 * 打印参数日志
	 *
	 * @param c
	 */
	public static void logParams(Context c) {
		// Logs a subset of what getParams sets, leaving out the picture, name and identity number;
		// the same non-null date rule applies.
		String log = "setStreamNumber:"
				+ ProcessValues.streamNumber
				+ "\n"
				+ "setAppid:"
				+ Utilss.getAppProcessName(c)
				+ "\n"
				+ "setApptype:"
				+ ProcessValues.appType
				+ "\n"
				+ "setSubtype:"
				+ ProcessValues.subType
				+ "\n"
				+ "setVerifycation:"
				+ ProcessValues.verifycation
				+ "\n"
				+ "setDateStart:"
				+ ProcessValues.startDate.replace(".", "")
				+"\n"+ "setDateEnd:" + ProcessValues.endDate.replace(".", "")+"\n"+"setIdcheck:"+ProcessValues.idData
				+"\n";

		Utilss.logStr(log);
	}


	/**
	 * 启动类
	 *
	 * @param context
	 * @param name
	 */
	public static void startProcessActivity(Context context, String name) {
		try {
			Utilss.logStr("activityName:" + name);
			// Loads the class by fully qualified name; an unknown name throws
			// ClassNotFoundException, which is printed, and nothing starts.
			Class activityClass = Class.forName(name);// 取得指定类名
			// 创建Intent对象
			Intent intent = new Intent(context, activityClass);
			// Required when context is not an Activity, such as the application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * String转ByteArray
	 *
	 * @param s
	 * @return
	 */
	public static byte[] hexStringToByteArray(String s) {
		// Expects an even count of hex digits in either case; "0A1f" gives {0x0A, 0x1F}.
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static void showLargeLog(String str, int size) {
		// size must not exceed the string length, since this substring runs before any check.
		// Example: length 2500 with size 1000 logs 1000 characters, recurses on the remaining
		// 1500, logs 1000 more, then the last 500.
		String chunk = str.substring(0, size);
			if(str.length()>size){
				logStr(chunk);
				if (str.length() - size > size) {
					showLargeLog(str.substring(size, str.length()), size);
				} else {
					chunk = str.substring(size, str.length());
					logStr(chunk);
			}
		} else {
			logStr(chunk);
		}
	}

	// 使用bitmap参数进行图片大小字节压缩
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each axis is scaled separately, so 400×300 resized to 200×200 scales by 0.5 and about
		// 0.667 and the aspect ratio changes.
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
	}

	public static void saveBitmap(File f, Bitmap bitmap) {
		// 新建一个可读写的文件对象
		try {
			// Creates or overwrites f at JPEG quality 80; any failure is printed, and the file may
			// be left partly written.
			FileOutputStream fos = new FileOutputStream(f);
			//此处为jpg为后缀也可以保存为png后缀的图片，80为保存图片的质量
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
