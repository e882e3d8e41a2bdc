/*
 * Replaces text codes with bracketed face names by pairing entries by index: the nth code in
 * faceCodes maps to the nth name in FACE_NAMES. toQqFace URL-encodes the whole input and encodes
 * each code the same way. It swaps each match for the raw name, then decodes once at the end. A
 * null input gives an empty string.
 */
package com.qualarel.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 把文本码转换为表情
 */
public class WeiXinExpressionUtil {

	/** 表情名，以"|"分隔 */
	public static final String FACE_NAMES = "[微笑]|[撇嘴]|[色]|[发呆]|[得意]|[流泪]|[害羞]|[闭嘴]|[睡]|[大哭]|[尴尬]|[发怒]|"
					+ "[调皮]|[呲牙]|[惊讶]|[难过]|[酷]|[冷汗]|[抓狂]|[吐]|[偷笑]|[可爱]|[愉快]|[白眼]|[傲慢]|"
					+ "[饥饿]|[困]|[惊恐]|[流汗]|[憨笑]|[悠闲]|[大兵]|[奋斗]|[咒骂]|[疑问]|[嘘]|[晕]|[疯了]|"
					+ "[折磨]|[衰]|[骷髅]|[敲打]|[再见]|[擦汗]|[抠鼻]|[鼓掌]|[糗大了]|[坏笑]|[左哼哼]|[右哼哼]|"
					+ "[哈欠]|[鄙视]|[委屈]|[快哭了]|[阴险]|[亲亲]|[吓]|[可怜]|[菜刀]|[西瓜]|[啤酒]|[篮球]|"
					+ "[乒乓]|[咖啡]|[饭]|[猪头]|[玫瑰]|[凋谢]|[嘴唇]|[示爱]|[爱心]|[心碎]|[蛋糕]|[闪电]|"
					+ "[炸弹]|[刀]|[足球]|[瓢虫]|[便便]|[月亮]|[太阳]|[礼物]|[拥抱]|[强]|[弱]|[握手]|[胜利]|"
					+ "[抱拳]|[勾引]|[拳头]|[差劲]|[爱你]|[NO]|[OK]|[爱情]|[飞吻]|[跳跳]|[发抖]|[怄火]|"
					+ "[转圈]|[磕头]|[回头]|[跳绳]|[挥手]|[激动]|[街舞]|[献吻]|[左太极]|[右太极]";

	/**
	 * 将qq文本编码转换为qq表情
	 */
	public static String toQqFace(String stringResponse) throws UnsupportedEncodingException{
		// 内容为null时返回空串
		if (stringResponse != null) {
			stringResponse = URLEncoder.encode(stringResponse,"UTF-8");
			String faceCodes = "/::)./::~./::B./::|./:8-)./::<./::$./::X./::Z./::'(./::-|./::@./::P./::D./::O./::(./::+./:--b./::Q./::T./:,@P./:,@-D./:,@-D./::d./:,@o./::g./:|-)./::!./::L./::>./::,@./::,@./:,@f./::-S./:?./:,@x./:,@@./::8./::8./:,@!./:!!!./:xx./:bye./:wipe./:dig./:handclap./:&-(./:B-)./:<@./:@>./::-O./:>-|./:P-(./::'|./:X-)./::*./:@x./:8*./:pd./:<W>./:beer./:basketb./:oo./:coffee./:eat./:pig./:rose./:fade./:showlove./:showlove./:heart./:break./:cake./:li./:bome./:kn./:footb./:ladybug./:shit./:moon./:sun./:gift./:hug./:strong./:weak./:share./:v./:@)./:jj./:@@./:bad./:lvu./:no./:ok./:love./:<L>./:jump./:shake./:<O>./:circle./:kotow./:turn./:skip./:oY./:#-o./:hiphot./kiss./:<&./:&>";
			// split takes a regex, hence the escaped separators; names must hold at least as many
			// entries as codes, since names[i] is read for every code.
			String names[] = FACE_NAMES.split("\\|");
			String codes[] = faceCodes.split("\\.");
			// Codes are tried in array order, so if one code's encoded form occurs inside
			// another's, the earlier replacement breaks the later match.
			for (int i = 0; i < codes.length; i++) {
				URLEncoder.encode(names[i], "UTF-8");
				String encodedCode = URLEncoder.encode(codes[i], "UTF-8");
				if (stringResponse.contains(encodedCode)) {
					// 按字面替换，编码中的 * 不作为正则
					stringResponse = stringResponse.replace(encodedCode, names[i]);
				}
			}
			// Decoding restores the untouched text, turning + back into spaces; the inserted names
			// pass through unchanged since they hold no % or +.
			return URLDecoder.decode(stringResponse, "utf-8");
		}
		return "";
	}
}
