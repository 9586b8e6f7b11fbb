/*
 * Turns raw post text into styled, clickable text and picks image URLs out of parsed post data.
 * highlightContent rewrites [b], [color=…] and newline markup into HTML, parses it with
 * Html.fromHtml, then scans the result for emoticon codes, @names, #topics# and web addresses and
 * lays image or click spans over them. The spans need the Context held by the instance that
 * getInstance shares. The two static getters map a size constant to a key and read that key from
 * each image map.
 */
package net.belritec.t.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import net.belritec.t.view.FaceView;
import net.belritec.t.view.NoLineClickSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MBlogHelper {
    /**
     * Created by the first getInstance call; later calls return it unchanged and ignore their
     * context argument.
     */
    private static MBlogHelper mblogHelper = null;
    /**
     * Needed to build the ImageSpan and NoLineClickSpan objects in highlightContent.
     */
    private Context context = null;


    /**
     * The four size codes are turned into the tag keys below by the two URL getters; code 103 is
     * not among them and is passed only for links.
     */
    public final static int MBLOG_IMAGE_SMALL = 101;// 原图的小图
    public final static int MBLOG_IMAGE_MIDDLE = 102;// 原图的中图
    public final static int MBLOG_IMAGE_BIG = 104;// 原图的大图
    public final static int MBLOG_IMAGE_ORIGINAL = 105;// 原图

    public final static String TAG_MBLOG_IMAGE_SMALL = "image_small";// 原图的小图
    public final static String TAG_MBLOG_IMAGE_MIDDLE = "image_middle";// 原图的中图
    public final static String TAG_MBLOG_IMAGE_BIG = "image_big";// 原图的大图

    public MBlogHelper(Context context) {
        this.context = context;
    }

    public static MBlogHelper getInstance(Context context) {
        if (mblogHelper == null) {
            mblogHelper = new MBlogHelper(context);
        }
        return mblogHelper;
    }

    /**
     * 过滤换行符 \r \n \r\n
     *
     * @param str
     * @return
     */
    public static String romoveNewLine(String str) {
        // Removes every CR and LF rather than swapping them for a space, so "a\r\nb" becomes "ab".
        return str.replace("\r\n", "").replace("\n", "").replace("\r", "");
    }

    /**
     * 高亮显示微博内容
     *
     * @param str
     * @return
     */

    public Spannable highlightContent(String str) {
        //提取并设置粗体
        Pattern bold = Pattern.compile("\\[b\\](.+?)\\[\\/b\\]");
        Matcher matcher = bold.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps any $ or \ inside the bold text literal instead of reading it
            // as a group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("<b>" + matcher.group(1) + "</b>"));
        }
        matcher.appendTail(sb);
        str = sb.toString();
        //转换换行符
        Pattern newline = Pattern.compile("(\\n)");
        matcher = newline.matcher(str);
        sb = new StringBuffer();
        while (matcher.find()) {
            // The newline is kept and <br> is added after it, because HTML parsing treats a bare
            // newline as plain whitespace.
            matcher.appendReplacement(sb, matcher.group(1) + "<br>");
        }
        matcher.appendTail(sb);
        str = sb.toString();

        //提取并设置颜色
        Pattern color = Pattern.compile("\\[color\\=(.+?)\\](.+?)\\[\\/color\\]");
        Matcher matcher_color = color.matcher(str);
        StringBuffer sb_color = new StringBuffer();
        while (matcher_color.find()) {
            matcher_color.appendReplacement(sb_color,
                    Matcher.quoteReplacement("<font color=" + matcher_color.group(1) + ">" + matcher_color.group(2) + "</font>"));
        }
        matcher_color.appendTail(sb_color);
        str = sb_color.toString();

        SpannableStringBuilder spanstr = new SpannableStringBuilder();
        // All later patterns run on this parsed text, so their match offsets are positions in the
        // visible text, not in the markup.
        spanstr.append(Html.fromHtml(str));

        // 转换表情
        Pattern emp = Pattern.compile("\\[(\\S+?)\\]");
        // setSpan does not change the text, so offsets from this matcher stay valid while spans
        // are added to the same builder.
        Matcher localMatcher = emp.matcher(spanstr);
        while (localMatcher.find()) {
            int k = localMatcher.start();
            int m = localMatcher.end();
            String tempText = localMatcher.group(1);
            Integer resId = 0;
            // A bracketed code like [abc] gets an image only if abc is a key of the face map and
            // its resource id is positive; otherwise it stays as plain text.
            if (FaceView.facesKeyString.containsKey(tempText)) {
                resId = FaceView.facesKeyString.get(tempText);
                if (resId > 0 && resId != null) {
                    spanstr.setSpan(new ImageSpan(context, resId), k, m,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // 转换@
        Pattern ate = Pattern.compile("@([\\w\\d_\\-\\x7f-\\xff\\u4e00-\\u9fa5]{1,30})");
        localMatcher = ate.matcher(spanstr);
        while (localMatcher.find()) {
            int k = localMatcher.start();
            int m = localMatcher.end();
            String tempText = localMatcher.group(1);
            NoLineClickSpan span = new NoLineClickSpan(context, tempText,
                    MBLOG_IMAGE_SMALL);
            spanstr.setSpan(span, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 转换话题
        Pattern topic = Pattern.compile("#([^#\\-\\$\\{\\}\\(\\:\\;\\<\\>\\/]+?)#");
        localMatcher = topic.matcher(spanstr);
        while (localMatcher.find()) {
            int k = localMatcher.start();
            int m = localMatcher.end();
            String id = localMatcher.group(1);
            NoLineClickSpan span = new NoLineClickSpan(context, id, MBLOG_IMAGE_MIDDLE);
            spanstr.setSpan(span, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 转换超链接
        // 网址正则表达式
        String regex = "(?:https?\\:\\/\\/|www\\.)(?:[A-Za-z0-9\\_\\-]+\\.)+[A-Za-z0-9]{1,4}(?:\\:\\d{1,6})?(?:\\/[\\w\\d\\/=\\?%\\-\\&_\\~\\`\\:\\+\\#\\.]*(^[\\;\\@\\[\\]\\<\\>'\"\n\r\t\\s\\x7f-\\xff])*)?";
        Pattern link = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        localMatcher = link.matcher(spanstr);
        while (localMatcher.find()) {
            int k = localMatcher.start();
            int m = localMatcher.end();
            // The whole match, scheme included, is handed to the span as its target.
            String url = localMatcher.group(0);
            NoLineClickSpan span = new NoLineClickSpan(context, url, 103);
            spanstr.setSpan(span, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanstr;
    }

    /**
     * 根据图片类型获取博内容的第一张图片地址
     *
     * @param aryMBlogImages
     * @param imageType
     * @return
     */
    public static String getFirstMBlogImageUrl(
            ArrayList<HashMap<String, String>> aryMBlogImages, int imageType) {
        String imageUrl = null;
        if (aryMBlogImages != null && aryMBlogImages.size() > 0) {
            HashMap<String, String> firstImage = aryMBlogImages.get(0);
            // Any code other than the four cases keeps this default, so 103 reads "image_small".
            String type = "image_small";
            switch (imageType) {
                case MBLOG_IMAGE_SMALL:
                    type = TAG_MBLOG_IMAGE_SMALL;
                    break;
                case MBLOG_IMAGE_MIDDLE:
                    type = TAG_MBLOG_IMAGE_MIDDLE;
                    break;
                case MBLOG_IMAGE_BIG:
                    type = TAG_MBLOG_IMAGE_BIG;
                    break;
                case MBLOG_IMAGE_ORIGINAL:
                    type = "image_original";
                    break;
            }
            // Returns null when the first map has no entry for the chosen key; only the first
            // element is read.
            imageUrl = firstImage.get(type);
        }
        return imageUrl;
    }

    /**
     * 根据图片类型获取博内容的图片地址
     *
     * @param aryMBlogImages
     * @param imageType
     * @return 图片地址列表
     */
    public static ArrayList<String> getMBlogImageUrlList(
            ArrayList<HashMap<String, String>> aryMBlogImages, int imageType) {
        // Null or empty input yields this empty list, not null.
        ArrayList<String> aryImages = new ArrayList<String>();
        if (aryMBlogImages != null && aryMBlogImages.size() > 0) {
            for (int i = 0, size = aryMBlogImages.size(); i < size; i++) {
                HashMap<String, String> firstImage = aryMBlogImages.get(i);
                String type = "image_small";
                switch (imageType) {
                    case MBLOG_IMAGE_SMALL:
                        type = TAG_MBLOG_IMAGE_SMALL;
                        break;
                    case MBLOG_IMAGE_MIDDLE:
                        type = TAG_MBLOG_IMAGE_MIDDLE;
                        break;
                    case MBLOG_IMAGE_BIG:
                        type = TAG_MBLOG_IMAGE_BIG;
                        break;
                    case MBLOG_IMAGE_ORIGINAL:
                        type = "image_original";
                        break;
                }
                // A map lacking the key adds a null, so the result always has one entry per input
                // map, in order.
                String imageUrl = firstImage.get(type);
                aryImages.add(imageUrl);
            }
        }
        return aryImages;
    }
}
