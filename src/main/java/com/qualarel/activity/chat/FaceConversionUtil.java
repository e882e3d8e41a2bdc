/*
 * Replaces bracketed face names in chat text with image spans. A static block pairs the first
 * FACES.length names of WeiXinExpressionUtil.FACE_NAMES with drawables by position and stores them
 * in FACE_MAP. getExpressionString then scans the text with FACE_PATTERN and counts its length the
 * way a message is counted. It sets an ImageSpan for each known name that lies within the limit.
 */
package com.qualarel.activity.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.qualarel.activity.R;
import com.qualarel.utils.WeiXinExpressionUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文本中的表情名（如 [微笑]）转换为表情图片
 *
 * The names are the first 104 that WeiXinExpressionUtil.toQqFace writes, in its order: the i-th
 * is shown with R.drawable.emoji_i. Its last five names ([激动] [街舞] [献吻] [左太极] [右太极])
 * have no picture and stay text, as does any other bracketed text.
 */
public class FaceConversionUtil {

	/**
	 * Position matters here: entry i must be the picture for name i in FACE_NAMES. Adding or
	 * reordering drawables means changing both lists together.
	 */
	private static final int[] FACES = {
			R.drawable.emoji_0, R.drawable.emoji_1, R.drawable.emoji_2, R.drawable.emoji_3, R.drawable.emoji_4,
			R.drawable.emoji_5, R.drawable.emoji_6, R.drawable.emoji_7, R.drawable.emoji_8, R.drawable.emoji_9,
			R.drawable.emoji_10, R.drawable.emoji_11, R.drawable.emoji_12, R.drawable.emoji_13, R.drawable.emoji_14,
			R.drawable.emoji_15, R.drawable.emoji_16, R.drawable.emoji_17, R.drawable.emoji_18, R.drawable.emoji_19,
			R.drawable.emoji_20, R.drawable.emoji_21, R.drawable.emoji_22, R.drawable.emoji_23, R.drawable.emoji_24,
			R.drawable.emoji_25, R.drawable.emoji_26, R.drawable.emoji_27, R.drawable.emoji_28, R.drawable.emoji_29,
			R.drawable.emoji_30, R.drawable.emoji_31, R.drawable.emoji_32, R.drawable.emoji_33, R.drawable.emoji_34,
			R.drawable.emoji_35, R.drawable.emoji_36, R.drawable.emoji_37, R.drawable.emoji_38, R.drawable.emoji_39,
			R.drawable.emoji_40, R.drawable.emoji_41, R.drawable.emoji_42, R.drawable.emoji_43, R.drawable.emoji_44,
			R.drawable.emoji_45, R.drawable.emoji_46, R.drawable.emoji_47, R.drawable.emoji_48, R.drawable.emoji_49,
			R.drawable.emoji_50, R.drawable.emoji_51, R.drawable.emoji_52, R.drawable.emoji_53, R.drawable.emoji_54,
			R.drawable.emoji_55, R.drawable.emoji_56, R.drawable.emoji_57, R.drawable.emoji_58, R.drawable.emoji_59,
			R.drawable.emoji_60, R.drawable.emoji_61, R.drawable.emoji_62, R.drawable.emoji_63, R.drawable.emoji_64,
			R.drawable.emoji_65, R.drawable.emoji_66, R.drawable.emoji_67, R.drawable.emoji_68, R.drawable.emoji_69,
			R.drawable.emoji_70, R.drawable.emoji_71, R.drawable.emoji_72, R.drawable.emoji_73, R.drawable.emoji_74,
			R.drawable.emoji_75, R.drawable.emoji_76, R.drawable.emoji_77, R.drawable.emoji_78, R.drawable.emoji_79,
			R.drawable.emoji_80, R.drawable.emoji_81, R.drawable.emoji_82, R.drawable.emoji_83, R.drawable.emoji_84,
			R.drawable.emoji_85, R.drawable.emoji_86, R.drawable.emoji_87, R.drawable.emoji_88, R.drawable.emoji_89,
			R.drawable.emoji_90, R.drawable.emoji_91, R.drawable.emoji_92, R.drawable.emoji_93, R.drawable.emoji_94,
			R.drawable.emoji_95, R.drawable.emoji_96, R.drawable.emoji_97, R.drawable.emoji_98, R.drawable.emoji_99,
			R.drawable.emoji_100, R.drawable.emoji_101, R.drawable.emoji_102, R.drawable.emoji_103 };
	/** 一个表情名：方括号内不含方括号的文字 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
	/**
	 * Filled once when the class loads and only read afterwards. It maps an exact bracketed name,
	 * brackets included, to its drawable id.
	 */
	private static final Map<String, Integer> FACE_MAP = new HashMap<String, Integer>();

	static {
		// FACE_NAMES is split on the bar character. It must yield at least FACES.length names, or
		// the loop below throws while the class is loading.
		String[] names = WeiXinExpressionUtil.FACE_NAMES.split("\\|");
		for (int i = 0; i < FACES.length; i++) {
			FACE_MAP.put(names[i], FACES[i]);
		}
	}

	public FaceConversionUtil(Context context) {
	}

	/**
	 * 把 str 中的表情名换成表情图片，文字不变。
	 *
	 * maxLength bounds the length that is converted, counted as ChatActivity counts a message
	 * (each bracketed name is one character): a name starting after the first maxLength
	 * characters stays text. For example with maxLength 3, "ab[微笑][微笑]" shows one picture.
	 */
	public SpannableString getExpressionString(Context context, String str, int maxLength) {
		SpannableString spannableString = new SpannableString(str);
		// Matches never nest or overlap, because a name cannot contain a bracket. So text such as
		// "[[微笑]" matches only the inner name.
		Matcher matcher = FACE_PATTERN.matcher(str);
		// 已计入的长度，表情名计为一个字
		int length = 0;
		int end = 0;
		while (matcher.find()) {
			// Adds the plain characters between the previous match and this one, plus one for this
			// name. For "ab[微笑]" the first match starts at 2, so length becomes 2 - 0 + 1 = 3.
			length += matcher.start() - end + 1;
			end = matcher.end();
			// Checked after adding, so a name that would be character maxLength + 1 stays text.
			// Scanning stops there, so no later name is converted either.
			if (length > maxLength) {
				break;
			}
			// Bracketed text with no matching picture is still counted as one character, but it is
			// left as text.
			Integer face = FACE_MAP.get(matcher.group());
			if (face != null) {
				spannableString.setSpan(new ImageSpan(context, face), matcher.start(),
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannableString;
	}
}
