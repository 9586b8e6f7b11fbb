/*
 * An emoji picker panel: it shows a fixed grid of face images and reports the tapped face to a
 * caller-supplied callback. Three static tables are filled once when the class loads, and every
 * instance shares them: an ordered list of drawable ids, a map from id to text key, and a map from
 * text key back to id. The constructors call initViews, which inflates the layout and binds a
 * GridViewAdapter over the ordered list. On a tap, onItemClick turns the grid position into a
 * drawable id and then into a text key, and passes both to the FaceAdapter. Taps are ignored until
 * setFaceAdapter has supplied a non-null callback.
 */
package com.melrotix.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrotix.home.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A LinearLayout that holds the face grid and acts as the grid's click listener, so tap handling
 * and the callback reference stay in one object.
 */
public class FaceView extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * Kept from the constructor and passed to the grid adapter, which uses it to create each
	 * cell's ImageView.
	 */
	private Context m_Context;
	/**
	 * Looked up again on every initViews call, because reBuildViews throws away the old inflated
	 * children.
	 */
	private GridView m_GridView;
	/**
	 * Receives taps. It stays null until setFaceAdapter is called, and while it is null
	 * onItemClick does nothing.
	 */
	private FaceAdapter m_faceAdapter;

	/**
	 * 用來顯示表情的ArrayList，
	 */
	private static final ArrayList<Integer> faceDisplayList = new ArrayList<Integer>();
	/**
	 * 表情資源id與文字key的對應
	 */
	public static final LinkedHashMap<Integer, String> facesKeySrc = new LinkedHashMap<Integer, String>();
	/**
	 * 文字key與表情資源id的對應
	 */
	public static final HashMap<String, Integer> facesKeyString = new LinkedHashMap<String, Integer>();

	static {// 初始化
		// 表情選擇器中依序顯示的表情
		faceDisplayList.add(R.drawable.weixiao);// 微笑
		// Order of these add calls is the grid's cell order, and onItemClick reads the list back
		// by the same index. This entry is index 1, after the one above at index 0. Inserting or
		// moving a line shifts every later cell. The list ends with 105 entries, which is the
		// count the grid shows.
		faceDisplayList.add(R.drawable.pizui);// 撇嘴
		faceDisplayList.add(R.drawable.se);// 色
		faceDisplayList.add(R.drawable.fadai);// 发呆
		faceDisplayList.add(R.drawable.deyi);// 得意
		faceDisplayList.add(R.drawable.liulei);// 流泪
		faceDisplayList.add(R.drawable.haixiu);// 害羞
		faceDisplayList.add(R.drawable.bizui);// 闭嘴
		faceDisplayList.add(R.drawable.shuijiao);// 睡
		faceDisplayList.add(R.drawable.daku);// 大哭
		faceDisplayList.add(R.drawable.gangga);// 尴尬
		faceDisplayList.add(R.drawable.fanu);// 发怒
		faceDisplayList.add(R.drawable.tiaopi);// 调皮
		faceDisplayList.add(R.drawable.ciya);// 呲牙
		faceDisplayList.add(R.drawable.jingya);// 惊讶
		faceDisplayList.add(R.drawable.nanguo);// 难过
		faceDisplayList.add(R.drawable.ku);// 酷
		faceDisplayList.add(R.drawable.lenghan);// 冷汗
		faceDisplayList.add(R.drawable.zhuakuang);// 抓狂
		faceDisplayList.add(R.drawable.tu);// 吐
		faceDisplayList.add(R.drawable.touxiao);// 偷笑
		faceDisplayList.add(R.drawable.keai);// 可爱
		faceDisplayList.add(R.drawable.baiyan);// 白眼
		faceDisplayList.add(R.drawable.aoman);// 傲慢
		faceDisplayList.add(R.drawable.er);// 饥饿
		faceDisplayList.add(R.drawable.kun);// 困
		faceDisplayList.add(R.drawable.jingkong);// 惊恐
		faceDisplayList.add(R.drawable.liuhan);// 流汗
		faceDisplayList.add(R.drawable.haha);// 憨笑
		faceDisplayList.add(R.drawable.dabing);// 大兵
		faceDisplayList.add(R.drawable.fendou);// 奋斗
		faceDisplayList.add(R.drawable.ma);// 咒骂
		faceDisplayList.add(R.drawable.wen);// 疑问
		faceDisplayList.add(R.drawable.xu);// 嘘
		faceDisplayList.add(R.drawable.yun);// 晕
		faceDisplayList.add(R.drawable.zhemo);// 折磨
		faceDisplayList.add(R.drawable.shuai);// 衰
		faceDisplayList.add(R.drawable.kulou);// 骷髅
		faceDisplayList.add(R.drawable.da);// 敲打
		faceDisplayList.add(R.drawable.zaijian);// 再见
		faceDisplayList.add(R.drawable.cahan);// 擦汗
		faceDisplayList.add(R.drawable.wabi);// 抠鼻
		faceDisplayList.add(R.drawable.guzhang);// 鼓掌
		faceDisplayList.add(R.drawable.qioudale);// 糗大了
		faceDisplayList.add(R.drawable.huaixiao);// 坏笑
		faceDisplayList.add(R.drawable.zuohengheng);// 左哼哼
		faceDisplayList.add(R.drawable.youhengheng);// 右哼哼
		faceDisplayList.add(R.drawable.haqian);// 哈欠
		faceDisplayList.add(R.drawable.bishi);// 鄙视
		faceDisplayList.add(R.drawable.weiqu);// 委屈
		faceDisplayList.add(R.drawable.kuaikule);// 快哭了
		faceDisplayList.add(R.drawable.yinxian);// 阴险
		faceDisplayList.add(R.drawable.qinqin);// 亲亲
		faceDisplayList.add(R.drawable.xia);// 吓
		faceDisplayList.add(R.drawable.kelian);// 可怜
		faceDisplayList.add(R.drawable.caidao);// 菜刀
		faceDisplayList.add(R.drawable.xigua);// 西瓜
		faceDisplayList.add(R.drawable.pijiu);// 啤酒
		faceDisplayList.add(R.drawable.lanqiu);// 篮球
		faceDisplayList.add(R.drawable.pingpang);// 乒乓
		faceDisplayList.add(R.drawable.kafei);// 咖啡
		faceDisplayList.add(R.drawable.fan);// 饭
		faceDisplayList.add(R.drawable.zhutou);// 猪头
		faceDisplayList.add(R.drawable.hua);// 玫瑰
		faceDisplayList.add(R.drawable.diaoxie);// 凋谢
		faceDisplayList.add(R.drawable.kiss);// 示爱
		faceDisplayList.add(R.drawable.love);// 爱心
		faceDisplayList.add(R.drawable.xinsui);// 心碎
		faceDisplayList.add(R.drawable.dangao);// 蛋糕
		faceDisplayList.add(R.drawable.shandian);// 闪电
		faceDisplayList.add(R.drawable.zhadan);// 炸弹
		faceDisplayList.add(R.drawable.dao);// 刀
		faceDisplayList.add(R.drawable.zuqiu);// 足球
		faceDisplayList.add(R.drawable.chong);// 瓢虫
		faceDisplayList.add(R.drawable.dabian);// 便便
		faceDisplayList.add(R.drawable.yueliang);// 月亮
		faceDisplayList.add(R.drawable.taiyang);// 太阳
		faceDisplayList.add(R.drawable.liwu);// 礼物
		faceDisplayList.add(R.drawable.yongbao);// 拥抱
		faceDisplayList.add(R.drawable.qiang);// 强
		faceDisplayList.add(R.drawable.ruo);// 弱
		faceDisplayList.add(R.drawable.woshou);// 握手
		faceDisplayList.add(R.drawable.shengli);// 胜利
		faceDisplayList.add(R.drawable.peifu);// 抱拳
		faceDisplayList.add(R.drawable.gouyin);// 勾引
		faceDisplayList.add(R.drawable.quantou);// 拳头
		faceDisplayList.add(R.drawable.chajin);// 差劲
		faceDisplayList.add(R.drawable.geili);// 给力
		faceDisplayList.add(R.drawable.no);// NO
		faceDisplayList.add(R.drawable.ok);// OK
		faceDisplayList.add(R.drawable.cheer);// 干杯
		faceDisplayList.add(R.drawable.feiwen);// 飞吻
		faceDisplayList.add(R.drawable.tiao);// 跳跳
		faceDisplayList.add(R.drawable.fadou);// 发抖
		faceDisplayList.add(R.drawable.dajiao);// 怄火
		faceDisplayList.add(R.drawable.zhuanquan);// 转圈
		faceDisplayList.add(R.drawable.ketou);// 磕头
		faceDisplayList.add(R.drawable.huitou);// 回头
		faceDisplayList.add(R.drawable.tiaosheng);// 跳绳
		faceDisplayList.add(R.drawable.huishou);// 挥手
		faceDisplayList.add(R.drawable.jidong);// 激动
		faceDisplayList.add(R.drawable.tiaowu);// 街舞
		faceDisplayList.add(R.drawable.xianwen);// 献吻
		faceDisplayList.add(R.drawable.zuotaiji);// 左太极
		// Any id added to this list also needs a facesKeySrc entry below; without one, a tap on it
		// passes a null key to the callback.
		faceDisplayList.add(R.drawable.youtaiji);// 右太极

		// 表情資源id對應到文字key
		facesKeySrc.put(R.drawable.weixiao, "微笑");// 微笑
		// Keys here are drawable ids, so a second put for the same id would replace the earlier
		// text. Being a LinkedHashMap, it iterates in the same order as the display list. Each
		// text must match its facesKeyString entry exactly so that id to key to id round-trips.
		facesKeySrc.put(R.drawable.pizui, "撇嘴");// 撇嘴
		facesKeySrc.put(R.drawable.se, "色");// 色
		facesKeySrc.put(R.drawable.fadai, "发呆");// 发呆
		facesKeySrc.put(R.drawable.deyi, "得意");// 得意
		facesKeySrc.put(R.drawable.liulei, "流泪");// 流泪
		facesKeySrc.put(R.drawable.haixiu, "害羞");// 害羞
		facesKeySrc.put(R.drawable.bizui, "闭嘴");// 闭嘴
		facesKeySrc.put(R.drawable.shuijiao, "睡");// 睡
		facesKeySrc.put(R.drawable.daku, "大哭");// 大哭
		facesKeySrc.put(R.drawable.gangga, "尴尬");// 尴尬
		facesKeySrc.put(R.drawable.fanu, "发怒");// 发怒
		facesKeySrc.put(R.drawable.tiaopi, "调皮");// 调皮
		facesKeySrc.put(R.drawable.ciya, "呲牙");// 呲牙
		facesKeySrc.put(R.drawable.jingya, "惊讶");// 惊讶
		facesKeySrc.put(R.drawable.nanguo, "难过");// 难过
		facesKeySrc.put(R.drawable.ku, "酷");// 酷
		facesKeySrc.put(R.drawable.lenghan, "冷汗");// 冷汗
		facesKeySrc.put(R.drawable.zhuakuang, "抓狂");// 抓狂
		facesKeySrc.put(R.drawable.tu, "吐");// 吐
		facesKeySrc.put(R.drawable.touxiao, "偷笑");// 偷笑
		facesKeySrc.put(R.drawable.keai, "可爱");// 可爱
		facesKeySrc.put(R.drawable.baiyan, "白眼");// 白眼
		facesKeySrc.put(R.drawable.aoman, "傲慢");// 傲慢
		facesKeySrc.put(R.drawable.er, "饥饿");// 饥饿
		facesKeySrc.put(R.drawable.kun, "困");// 困
		facesKeySrc.put(R.drawable.jingkong, "惊恐");// 惊恐
		facesKeySrc.put(R.drawable.liuhan, "流汗");// 流汗
		facesKeySrc.put(R.drawable.haha, "憨笑");// 憨笑
		facesKeySrc.put(R.drawable.dabing, "大兵");// 大兵
		facesKeySrc.put(R.drawable.fendou, "奋斗");// 奋斗
		facesKeySrc.put(R.drawable.ma, "咒骂");// 咒骂
		facesKeySrc.put(R.drawable.wen, "疑问");// 疑问
		facesKeySrc.put(R.drawable.xu, "嘘");// 嘘
		facesKeySrc.put(R.drawable.yun, "晕");// 晕
		facesKeySrc.put(R.drawable.zhemo, "折磨");// 折磨
		facesKeySrc.put(R.drawable.shuai, "衰");// 衰
		facesKeySrc.put(R.drawable.kulou, "骷髅");// 骷髅
		facesKeySrc.put(R.drawable.da, "敲打");// 敲打
		facesKeySrc.put(R.drawable.zaijian, "再见");// 再见
		facesKeySrc.put(R.drawable.cahan, "擦汗");// 擦汗
		facesKeySrc.put(R.drawable.wabi, "抠鼻");// 抠鼻
		facesKeySrc.put(R.drawable.guzhang, "鼓掌");// 鼓掌
		facesKeySrc.put(R.drawable.qioudale, "糗大了");// 糗大了
		facesKeySrc.put(R.drawable.huaixiao, "坏笑");// 坏笑
		facesKeySrc.put(R.drawable.zuohengheng, "左哼哼");// 左哼哼
		facesKeySrc.put(R.drawable.youhengheng, "右哼哼");// 右哼哼
		facesKeySrc.put(R.drawable.haqian, "哈欠");// 哈欠
		facesKeySrc.put(R.drawable.bishi, "鄙视");// 鄙视
		facesKeySrc.put(R.drawable.weiqu, "委屈");// 委屈
		facesKeySrc.put(R.drawable.kuaikule, "快哭了");// 快哭了
		facesKeySrc.put(R.drawable.yinxian, "阴险");// 阴险
		facesKeySrc.put(R.drawable.qinqin, "亲亲");// 亲亲
		facesKeySrc.put(R.drawable.xia, "吓");// 吓
		facesKeySrc.put(R.drawable.kelian, "可怜");// 可怜
		facesKeySrc.put(R.drawable.caidao, "菜刀");// 菜刀
		facesKeySrc.put(R.drawable.xigua, "西瓜");// 西瓜
		facesKeySrc.put(R.drawable.pijiu, "啤酒");// 啤酒
		facesKeySrc.put(R.drawable.lanqiu, "篮球");// 篮球
		facesKeySrc.put(R.drawable.pingpang, "乒乓");// 乒乓
		facesKeySrc.put(R.drawable.kafei, "咖啡");// 咖啡
		facesKeySrc.put(R.drawable.fan, "饭");// 饭
		facesKeySrc.put(R.drawable.zhutou, "猪头");// 猪头
		facesKeySrc.put(R.drawable.hua, "玫瑰");// 玫瑰
		facesKeySrc.put(R.drawable.diaoxie, "凋谢");// 凋谢
		facesKeySrc.put(R.drawable.kiss, "示爱");// 示爱
		facesKeySrc.put(R.drawable.love, "爱心");// 爱心
		facesKeySrc.put(R.drawable.xinsui, "心碎");// 心碎
		facesKeySrc.put(R.drawable.dangao, "蛋糕");// 蛋糕
		facesKeySrc.put(R.drawable.shandian, "闪电");// 闪电
		facesKeySrc.put(R.drawable.zhadan, "炸弹");// 炸弹
		facesKeySrc.put(R.drawable.dao, "刀");// 刀
		facesKeySrc.put(R.drawable.zuqiu, "足球");// 足球
		facesKeySrc.put(R.drawable.chong, "瓢虫");// 瓢虫
		facesKeySrc.put(R.drawable.dabian, "便便");// 便便
		facesKeySrc.put(R.drawable.yueliang, "月亮");// 月亮
		facesKeySrc.put(R.drawable.taiyang, "太阳");// 太阳
		facesKeySrc.put(R.drawable.liwu, "礼物");// 礼物
		facesKeySrc.put(R.drawable.yongbao, "拥抱");// 拥抱
		facesKeySrc.put(R.drawable.qiang, "强");// 强
		facesKeySrc.put(R.drawable.ruo, "弱");// 弱
		facesKeySrc.put(R.drawable.woshou, "握手");// 握手
		facesKeySrc.put(R.drawable.shengli, "胜利");// 胜利
		facesKeySrc.put(R.drawable.peifu, "抱拳");// 抱拳
		facesKeySrc.put(R.drawable.gouyin, "勾引");// 勾引
		facesKeySrc.put(R.drawable.quantou, "拳头");// 拳头
		facesKeySrc.put(R.drawable.chajin, "差劲");// 差劲
		facesKeySrc.put(R.drawable.geili, "给力");// 给力
		facesKeySrc.put(R.drawable.no, "NO");// NO
		facesKeySrc.put(R.drawable.ok, "OK");// OK
		facesKeySrc.put(R.drawable.cheer, "干杯");// 干杯
		facesKeySrc.put(R.drawable.feiwen, "飞吻");// 飞吻
		facesKeySrc.put(R.drawable.tiao, "跳跳");// 跳跳
		facesKeySrc.put(R.drawable.fadou, "发抖");// 发抖
		facesKeySrc.put(R.drawable.dajiao, "怄火");// 怄火
		facesKeySrc.put(R.drawable.zhuanquan, "转圈");// 转圈
		facesKeySrc.put(R.drawable.ketou, "磕头");// 磕头
		facesKeySrc.put(R.drawable.huitou, "回头");// 回头
		facesKeySrc.put(R.drawable.tiaosheng, "跳绳");// 跳绳
		facesKeySrc.put(R.drawable.huishou, "挥手");// 挥手
		facesKeySrc.put(R.drawable.jidong, "激动");// 激动
		facesKeySrc.put(R.drawable.tiaowu, "街舞");// 街舞
		facesKeySrc.put(R.drawable.xianwen, "献吻");// 献吻
		facesKeySrc.put(R.drawable.zuotaiji, "左太极");// 左太极
		facesKeySrc.put(R.drawable.youtaiji, "右太极");// 右太极
		
		// 文字key對應到表情資源id
		facesKeyString.put("微笑", R.drawable.weixiao);// 微笑
		// Reverse lookup from text key to drawable id, for turning stored text back into an image.
		// The keys must be unique strings: a repeated key keeps only the last id put. The declared
		// type is HashMap, but the instance is a LinkedHashMap, so iteration follows insertion
		// order.
		facesKeyString.put("撇嘴", R.drawable.pizui);// 撇嘴
		facesKeyString.put("色", R.drawable.se);// 色
		facesKeyString.put("发呆", R.drawable.fadai);// 发呆
		facesKeyString.put("得意", R.drawable.deyi);// 得意
		facesKeyString.put("流泪", R.drawable.liulei);// 流泪
		facesKeyString.put("害羞", R.drawable.haixiu);// 害羞
		facesKeyString.put("闭嘴", R.drawable.bizui);// 闭嘴
		facesKeyString.put("睡", R.drawable.shuijiao);// 睡
		facesKeyString.put("大哭", R.drawable.daku);// 大哭
		facesKeyString.put("尴尬", R.drawable.gangga);// 尴尬
		facesKeyString.put("发怒", R.drawable.fanu);// 发怒
		facesKeyString.put("调皮", R.drawable.tiaopi);// 调皮
		facesKeyString.put("呲牙", R.drawable.ciya);// 呲牙
		facesKeyString.put("惊讶", R.drawable.jingya);// 惊讶
		facesKeyString.put("难过", R.drawable.nanguo);// 难过
		facesKeyString.put("酷", R.drawable.ku);// 酷
		facesKeyString.put("冷汗", R.drawable.lenghan);// 冷汗
		facesKeyString.put("抓狂", R.drawable.zhuakuang);// 抓狂
		facesKeyString.put("吐", R.drawable.tu);// 吐
		facesKeyString.put("偷笑", R.drawable.touxiao);// 偷笑
		facesKeyString.put("可爱", R.drawable.keai);// 可爱
		facesKeyString.put("白眼", R.drawable.baiyan);// 白眼
		facesKeyString.put("傲慢", R.drawable.aoman);// 傲慢
		facesKeyString.put("饥饿", R.drawable.er);// 饥饿
		facesKeyString.put("困", R.drawable.kun);// 困
		facesKeyString.put("惊恐", R.drawable.jingkong);// 惊恐
		facesKeyString.put("流汗", R.drawable.liuhan);// 流汗
		facesKeyString.put("憨笑", R.drawable.haha);// 憨笑
		facesKeyString.put("大兵", R.drawable.dabing);// 大兵
		facesKeyString.put("奋斗", R.drawable.fendou);// 奋斗
		facesKeyString.put("咒骂", R.drawable.ma);// 咒骂
		facesKeyString.put("疑问", R.drawable.wen);// 疑问
		facesKeyString.put("嘘", R.drawable.xu);// 嘘
		facesKeyString.put("晕", R.drawable.yun);// 晕
		facesKeyString.put("折磨", R.drawable.zhemo);// 折磨
		facesKeyString.put("衰", R.drawable.shuai);// 衰
		facesKeyString.put("骷髅", R.drawable.kulou);// 骷髅
		facesKeyString.put("敲打", R.drawable.da);// 敲打
		facesKeyString.put("再见", R.drawable.zaijian);// 再见
		facesKeyString.put("擦汗", R.drawable.cahan);// 擦汗
		facesKeyString.put("抠鼻", R.drawable.wabi);// 抠鼻
		facesKeyString.put("鼓掌", R.drawable.guzhang);// 鼓掌
		facesKeyString.put("糗大了", R.drawable.qioudale);// 糗大了
		facesKeyString.put("坏笑", R.drawable.huaixiao);// 坏笑
		facesKeyString.put("左哼哼", R.drawable.zuohengheng);// 左哼哼
		facesKeyString.put("右哼哼", R.drawable.youhengheng);// 右哼哼
		facesKeyString.put("哈欠", R.drawable.haqian);// 哈欠
		facesKeyString.put("鄙视", R.drawable.bishi);// 鄙视
		facesKeyString.put("委屈", R.drawable.weiqu);// 委屈
		facesKeyString.put("快哭了", R.drawable.kuaikule);// 快哭了
		facesKeyString.put("阴险", R.drawable.yinxian);// 阴险
		facesKeyString.put("亲亲", R.drawable.qinqin);// 亲亲
		facesKeyString.put("吓", R.drawable.xia);// 吓
		facesKeyString.put("可怜", R.drawable.kelian);// 可怜
		facesKeyString.put("菜刀", R.drawable.caidao);// 菜刀
		facesKeyString.put("西瓜", R.drawable.xigua);// 西瓜
		facesKeyString.put("啤酒", R.drawable.pijiu);// 啤酒
		facesKeyString.put("篮球", R.drawable.lanqiu);// 篮球
		facesKeyString.put("乒乓", R.drawable.pingpang);// 乒乓
		facesKeyString.put("咖啡", R.drawable.kafei);// 咖啡
		facesKeyString.put("饭", R.drawable.fan);// 饭
		facesKeyString.put("猪头", R.drawable.zhutou);// 猪头
		facesKeyString.put("玫瑰", R.drawable.hua);// 玫瑰
		facesKeyString.put("凋谢", R.drawable.diaoxie);// 凋谢
		facesKeyString.put("示爱", R.drawable.kiss);// 示爱
		facesKeyString.put("爱心", R.drawable.love);// 爱心
		facesKeyString.put("心碎", R.drawable.xinsui);// 心碎
		facesKeyString.put("蛋糕", R.drawable.dangao);// 蛋糕
		facesKeyString.put("闪电", R.drawable.shandian);// 闪电
		facesKeyString.put("炸弹", R.drawable.zhadan);// 炸弹
		facesKeyString.put("刀", R.drawable.dao);// 刀
		facesKeyString.put("足球", R.drawable.zuqiu);// 足球
		facesKeyString.put("瓢虫", R.drawable.chong);// 瓢虫
		facesKeyString.put("便便", R.drawable.dabian);// 便便
		facesKeyString.put("月亮", R.drawable.yueliang);// 月亮
		facesKeyString.put("太阳", R.drawable.taiyang);// 太阳
		facesKeyString.put("礼物", R.drawable.liwu);// 礼物
		facesKeyString.put("拥抱", R.drawable.yongbao);// 拥抱
		facesKeyString.put("强", R.drawable.qiang);// 强
		facesKeyString.put("弱", R.drawable.ruo);// 弱
		facesKeyString.put("握手", R.drawable.woshou);// 握手
		facesKeyString.put("胜利", R.drawable.shengli);// 胜利
		facesKeyString.put("抱拳", R.drawable.peifu);// 抱拳
		facesKeyString.put("勾引", R.drawable.gouyin);// 勾引
		facesKeyString.put("拳头", R.drawable.quantou);// 拳头
		facesKeyString.put("差劲", R.drawable.chajin);// 差劲
		facesKeyString.put("给力", R.drawable.geili);// 给力
		facesKeyString.put("NO", R.drawable.no);// NO
		facesKeyString.put("OK", R.drawable.ok);// OK
		facesKeyString.put("干杯", R.drawable.cheer);// 干杯
		facesKeyString.put("飞吻", R.drawable.feiwen);// 飞吻
		facesKeyString.put("跳跳", R.drawable.tiao);// 跳跳
		facesKeyString.put("发抖", R.drawable.fadou);// 发抖
		facesKeyString.put("怄火", R.drawable.dajiao);// 怄火
		facesKeyString.put("转圈", R.drawable.zhuanquan);// 转圈
		facesKeyString.put("磕头", R.drawable.ketou);// 磕头
		facesKeyString.put("回头", R.drawable.huitou);// 回头
		facesKeyString.put("跳绳", R.drawable.tiaosheng);// 跳绳
		facesKeyString.put("挥手", R.drawable.huishou);// 挥手
		facesKeyString.put("激动", R.drawable.jidong);// 激动
		facesKeyString.put("街舞", R.drawable.tiaowu);// 街舞
		facesKeyString.put("献吻", R.drawable.xianwen);// 献吻
		facesKeyString.put("左太极", R.drawable.zuotaiji);// 左太极
		facesKeyString.put("右太极", R.drawable.youtaiji);// 右太极
	}

	/**
	 * Constructor for creating the view in code. It stores the context first, because initViews
	 * hands m_Context to the adapter.
	 */
	public FaceView(Context context) {
		super(context);
		m_Context = context;
		initViews();
	}

	/**
	 * Constructor used when the view is inflated from XML. It does the same setup as the code-only
	 * constructor.
	 */
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		initViews();
	}

	/**
	 * Inflates face_main with this view as the parent, so its contents become children of
	 * FaceView. The layout must contain a view with id gridView; otherwise findViewById returns
	 * null and setAdapter throws a NullPointerException.
	 */
	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.face_main, this);
		m_GridView = (GridView)findViewById(R.id.gridView);
	    // A new adapter is made on each call, but it holds a reference to the shared static list
	    // rather than a copy, so all instances show the same faces in the same order.
	    GridViewAdapter adapter = new GridViewAdapter(m_Context, faceDisplayList);
	    m_GridView.setAdapter(adapter);
	    // Taps go to this object's onItemClick, which applies the null-callback check before doing
	    // anything.
	    m_GridView.setOnItemClickListener(this);
	}
	
	/**
	 * Returns null until setFaceAdapter has been called.
	 */
	public FaceAdapter getFaceAdapter(){
		return m_faceAdapter;
	}

	/**
	 * A non-static inner class, so getView can call the enclosing FaceView's getResources() to
	 * read the padding dimension.
	 */
	class GridViewAdapter extends BaseAdapter{
		Context ct;
		List<Integer> list;
		
		public GridViewAdapter(Context context, ArrayList<Integer> list){
			this.ct = context;
			this.list = list;
		}
		
		/**
		 * With the static block as shown, this is 105, one grid cell per face.
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns a boxed Integer drawable id, which getView unboxes by casting.
		 */
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * The position doubles as the row id. onItemClick receives it as id but reads the position
		 * argument instead.
		 */
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Recycles convertView when the grid offers one. Background and padding are set only on a
		 * freshly made view, because a recycled view already carries them. The image is set on
		 * every call because a recycled cell may still show a different face.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// Logs on every bind, so scrolling a full grid logs once per visible cell each time
			// cells are rebound.
			Log.v("FaceView", "ResId:" + position);
			int resId = (Integer)getItem(position);
			ImageView view;
			
			if(null == convertView) {
			  view = new ImageView(ct);
			  view.setBackgroundResource(R.drawable.bg_face);
			  // The dimension is converted to whole pixels for the current density. The same value
			  // pads the top and the bottom, and the left and right padding is zero.
			  int height = getResources().getDimensionPixelSize(R.dimen.face_item_view_height);
			  view.setPadding(0, height, 0, height);
			} else {
			  // The cast holds because every cell this adapter hands out is an ImageView created
			  // in the branch above.
			  view = (ImageView)convertView;
			}
			
			view.setImageResource(resId);
			return(view);
		}
	}

	/**
	 * Position indexes the same static list the adapter displays, so cell n maps to
	 * faceDisplayList entry n. For example, tapping cell 0 yields R.drawable.weixiao and the key
	 * "微笑", which are passed to doAction. With no callback set, the tap has no effect.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(null != m_faceAdapter) {
			// Unboxes the Integer at that index into the drawable id.
			int resId = (int)faceDisplayList.get(position).intValue();
			// 表情對應的文字key
			String imgId = FaceView.facesKeySrc.get(resId);
			m_faceAdapter.doAction(resId, imgId);
		}		
	}
	
	/**
	 * Rebuilds the panel from scratch: it drops the inflated children, inflates them again with a
	 * new grid and adapter, then asks for a new layout pass and a redraw. m_faceAdapter is not
	 * touched, so the registered callback survives the rebuild.
	 */
	public void reBuildViews(){
		removeAllViews();
		initViews();
		// Needed because the child hierarchy was replaced and its size must be measured again.
		requestLayout();
		invalidate();
	}

	/**
	 * Replaces any earlier callback. Passing null turns tap reporting off, because onItemClick
	 * checks for null.
	 */
	public void setFaceAdapter(FaceAdapter adapter){
		m_faceAdapter = adapter;
	}

	/**
	 * Callback for a chosen face. resId is the drawable id, and imgId is that face's text key from
	 * facesKeySrc, which can be turned back into the id through facesKeyString.
	 */
	public interface FaceAdapter {
		public void doAction(int resId, String imgId);
	}
}
