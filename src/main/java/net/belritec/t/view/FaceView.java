/*
 * Shows a grid of face images and, when one is tapped, hands that image's drawable resource id and
 * its text label to a caller-supplied FaceAdapter callback. Three static tables are filled once by
 * the static initializer and shared by every instance: the display order of the drawable ids, an
 * id-to-label map and a label-to-id map. initViews inflates the face_main layout into this view,
 * binds the grid to a GridViewAdapter over the display list, and registers this view as the grid's
 * click listener. onItemClick turns a grid position into a drawable id and then into a label
 * before calling the callback. Taps are ignored until setFaceAdapter has supplied a non-null
 * callback.
 */
package net.belritec.t.view;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.belritec.t.R;

/**
 * Acts as its own item-click listener: initViews registers this instance on the inflated grid, so
 * every tap arrives at onItemClick below.
 */
public class FaceView extends LinearLayout implements AdapterView.OnItemClickListener {
	/**
	 * Grid order of the faces. Index i of this list is grid position i, because GridViewAdapter
	 * wraps this same list and onItemClick indexes it by the tapped position. It is static, so
	 * every FaceView shares it, and the adapter holds a reference to it rather than its own list.
	 */
	private static final ArrayList<Integer> faceDisplayList = new ArrayList<Integer>();

	/**
	 * Drawable id to label. A LinkedHashMap keeps insertion order, so iterating it follows the
	 * same order as faceDisplayList. onItemClick reads the label from here. A face that is in the
	 * display list but missing here would reach doAction with a null label.
	 */
	public static final LinkedHashMap<Integer, String> facesKeySrc = new LinkedHashMap<Integer, String>();

	/**
	 * Label to drawable id, the reverse of facesKeySrc. The declared type is HashMap, but the
	 * instance is a LinkedHashMap, so iteration still follows insertion order. For example,
	 * facesKeyString.get("OK") returns R.drawable.ok. If a label were put twice, the later put
	 * would replace the earlier id.
	 */
	public static final HashMap<String, Integer> facesKeyString = new LinkedHashMap<String, Integer>();
	
	static {
		faceDisplayList.add(R.drawable.weixiao);
		faceDisplayList.add(R.drawable.pizui);
		faceDisplayList.add(R.drawable.se);
		faceDisplayList.add(R.drawable.fadai);
		faceDisplayList.add(R.drawable.deyi);
		faceDisplayList.add(R.drawable.liulei);
		faceDisplayList.add(R.drawable.haixiu);
		faceDisplayList.add(R.drawable.bizui);
		faceDisplayList.add(R.drawable.shuijiao);
		faceDisplayList.add(R.drawable.daku);
		faceDisplayList.add(R.drawable.gangga);
		faceDisplayList.add(R.drawable.fanu);
		faceDisplayList.add(R.drawable.tiaopi);
		faceDisplayList.add(R.drawable.ciya);
		faceDisplayList.add(R.drawable.jingya);
		faceDisplayList.add(R.drawable.nanguo);
		faceDisplayList.add(R.drawable.ku);
		faceDisplayList.add(R.drawable.lenghan);
		faceDisplayList.add(R.drawable.zhuakuang);
		faceDisplayList.add(R.drawable.tu);
		faceDisplayList.add(R.drawable.touxiao);
		faceDisplayList.add(R.drawable.keai);
		faceDisplayList.add(R.drawable.baiyan);
		faceDisplayList.add(R.drawable.aoman);
		faceDisplayList.add(R.drawable.er);
		faceDisplayList.add(R.drawable.kun);
		faceDisplayList.add(R.drawable.jingkong);
		faceDisplayList.add(R.drawable.liuhan);
		faceDisplayList.add(R.drawable.haha);
		faceDisplayList.add(R.drawable.dabing);
		faceDisplayList.add(R.drawable.fendou);
		faceDisplayList.add(R.drawable.ma);
		faceDisplayList.add(R.drawable.wen);
		faceDisplayList.add(R.drawable.xu);
		faceDisplayList.add(R.drawable.yun);
		faceDisplayList.add(R.drawable.zhemo);
		faceDisplayList.add(R.drawable.shuai);
		faceDisplayList.add(R.drawable.kulou);
		faceDisplayList.add(R.drawable.da);
		faceDisplayList.add(R.drawable.zaijian);
		faceDisplayList.add(R.drawable.cahan);
		faceDisplayList.add(R.drawable.wabi);
		faceDisplayList.add(R.drawable.guzhang);
		faceDisplayList.add(R.drawable.qioudale);
		faceDisplayList.add(R.drawable.huaixiao);
		faceDisplayList.add(R.drawable.zuohengheng);
		faceDisplayList.add(R.drawable.youhengheng);
		faceDisplayList.add(R.drawable.haqian);
		faceDisplayList.add(R.drawable.bishi);
		faceDisplayList.add(R.drawable.weiqu);
		faceDisplayList.add(R.drawable.kuaikule);
		faceDisplayList.add(R.drawable.yinxian);
		faceDisplayList.add(R.drawable.qinqin);
		faceDisplayList.add(R.drawable.xia);
		faceDisplayList.add(R.drawable.kelian);
		faceDisplayList.add(R.drawable.caidao);
		faceDisplayList.add(R.drawable.xigua);
		faceDisplayList.add(R.drawable.pijiu);
		faceDisplayList.add(R.drawable.lanqiu);
		faceDisplayList.add(R.drawable.pingpang);
		faceDisplayList.add(R.drawable.kafei);
		faceDisplayList.add(R.drawable.fan);
		faceDisplayList.add(R.drawable.zhutou);
		faceDisplayList.add(R.drawable.hua);
		faceDisplayList.add(R.drawable.diaoxie);
		faceDisplayList.add(R.drawable.kiss);
		faceDisplayList.add(R.drawable.love);
		faceDisplayList.add(R.drawable.xinsui);
		faceDisplayList.add(R.drawable.dangao);
		faceDisplayList.add(R.drawable.shandian);
		faceDisplayList.add(R.drawable.zhadan);
		faceDisplayList.add(R.drawable.dao);
		faceDisplayList.add(R.drawable.zuqiu);
		faceDisplayList.add(R.drawable.chong);
		faceDisplayList.add(R.drawable.dabian);
		faceDisplayList.add(R.drawable.yueliang);
		faceDisplayList.add(R.drawable.taiyang);
		faceDisplayList.add(R.drawable.liwu);
		faceDisplayList.add(R.drawable.yongbao);
		faceDisplayList.add(R.drawable.qiang);
		faceDisplayList.add(R.drawable.ruo);
		faceDisplayList.add(R.drawable.woshou);
		faceDisplayList.add(R.drawable.shengli);
		faceDisplayList.add(R.drawable.peifu);
		faceDisplayList.add(R.drawable.gouyin);
		faceDisplayList.add(R.drawable.quantou);
		faceDisplayList.add(R.drawable.chajin);
		faceDisplayList.add(R.drawable.geili);
		faceDisplayList.add(R.drawable.no);
		faceDisplayList.add(R.drawable.ok);
		faceDisplayList.add(R.drawable.cheer);
		faceDisplayList.add(R.drawable.feiwen);
		faceDisplayList.add(R.drawable.tiao);
		faceDisplayList.add(R.drawable.fadou);
		faceDisplayList.add(R.drawable.dajiao);
		faceDisplayList.add(R.drawable.zhuanquan);
		faceDisplayList.add(R.drawable.ketou);
		faceDisplayList.add(R.drawable.huitou);
		faceDisplayList.add(R.drawable.tiaosheng);
		faceDisplayList.add(R.drawable.huishou);
		faceDisplayList.add(R.drawable.jidong);
		faceDisplayList.add(R.drawable.tiaowu);
		faceDisplayList.add(R.drawable.xianwen);
		faceDisplayList.add(R.drawable.zuotaiji);
		faceDisplayList.add(R.drawable.youtaiji);
		
		// Each put pairs one drawable id from the list above with its label. To add a face, add it
		// in all three blocks. Without an entry here, a tap on that face passes a null label.
		facesKeySrc.put(R.drawable.weixiao, "微笑"); /* 1 */
		facesKeySrc.put(R.drawable.pizui, "撇嘴"); /* 2 */
		facesKeySrc.put(R.drawable.se, "色"); /* 3 */
		facesKeySrc.put(R.drawable.fadai, "发呆"); /* 4 */
		facesKeySrc.put(R.drawable.deyi, "得意"); /* 5 */
		facesKeySrc.put(R.drawable.liulei, "流泪"); /* 6 */
		facesKeySrc.put(R.drawable.haixiu, "害羞"); /* 7 */
		facesKeySrc.put(R.drawable.bizui, "闭嘴"); /* 8 */
		facesKeySrc.put(R.drawable.shuijiao, "睡"); /* 9 */
		facesKeySrc.put(R.drawable.daku, "大哭"); /* 10 */
		facesKeySrc.put(R.drawable.gangga, "尴尬"); /* 11 */
		facesKeySrc.put(R.drawable.fanu, "发怒"); /* 12 */
		facesKeySrc.put(R.drawable.tiaopi, "调皮"); /* 13 */
		facesKeySrc.put(R.drawable.ciya, "呲牙"); /* 14 */
		facesKeySrc.put(R.drawable.jingya, "惊讶"); /* 15 */
		facesKeySrc.put(R.drawable.nanguo, "难过"); /* 16 */
		facesKeySrc.put(R.drawable.ku, "酷"); /* 17 */
		facesKeySrc.put(R.drawable.lenghan, "冷汗"); /* 18 */
		facesKeySrc.put(R.drawable.zhuakuang, "抓狂"); /* 19 */
		facesKeySrc.put(R.drawable.tu, "吐"); /* 20 */
		facesKeySrc.put(R.drawable.touxiao, "偷笑"); /* 21 */
		facesKeySrc.put(R.drawable.keai, "可爱"); /* 22 */
		facesKeySrc.put(R.drawable.baiyan, "白眼"); /* 23 */
		facesKeySrc.put(R.drawable.aoman, "傲慢"); /* 24 */
		facesKeySrc.put(R.drawable.er, "饥饿"); /* 25 */
		facesKeySrc.put(R.drawable.kun, "困"); /* 26 */
		facesKeySrc.put(R.drawable.jingkong, "惊恐"); /* 27 */
		facesKeySrc.put(R.drawable.liuhan, "流汗"); /* 28 */
		facesKeySrc.put(R.drawable.haha, "憨笑"); /* 29 */
		facesKeySrc.put(R.drawable.dabing, "大兵"); /* 30 */
		facesKeySrc.put(R.drawable.fendou, "奋斗"); /* 31 */
		facesKeySrc.put(R.drawable.ma, "咒骂"); /* 32 */
		facesKeySrc.put(R.drawable.wen, "疑问"); /* 33 */
		facesKeySrc.put(R.drawable.xu, "嘘"); /* 34 */
		facesKeySrc.put(R.drawable.yun, "晕"); /* 35 */
		facesKeySrc.put(R.drawable.zhemo, "折磨"); /* 36 */
		facesKeySrc.put(R.drawable.shuai, "衰"); /* 37 */
		facesKeySrc.put(R.drawable.kulou, "骷髅"); /* 38 */
		facesKeySrc.put(R.drawable.da, "敲打"); /* 39 */
		facesKeySrc.put(R.drawable.zaijian, "再见"); /* 40 */
		facesKeySrc.put(R.drawable.cahan, "擦汗"); /* 41 */
		facesKeySrc.put(R.drawable.wabi, "抠鼻"); /* 42 */
		facesKeySrc.put(R.drawable.guzhang, "鼓掌"); /* 43 */
		facesKeySrc.put(R.drawable.qioudale, "糗大了"); /* 44 */
		facesKeySrc.put(R.drawable.huaixiao, "坏笑"); /* 45 */
		facesKeySrc.put(R.drawable.zuohengheng, "左哼哼"); /* 46 */
		facesKeySrc.put(R.drawable.youhengheng, "右哼哼"); /* 47 */
		facesKeySrc.put(R.drawable.haqian, "哈欠"); /* 48 */
		facesKeySrc.put(R.drawable.bishi, "鄙视"); /* 49 */
		facesKeySrc.put(R.drawable.weiqu, "委屈"); /* 50 */
		facesKeySrc.put(R.drawable.kuaikule, "快哭了"); /* 51 */
		facesKeySrc.put(R.drawable.yinxian, "阴险"); /* 52 */
		facesKeySrc.put(R.drawable.qinqin, "亲亲"); /* 53 */
		facesKeySrc.put(R.drawable.xia, "吓"); /* 54 */
		facesKeySrc.put(R.drawable.kelian, "可怜"); /* 55 */
		facesKeySrc.put(R.drawable.caidao, "菜刀"); /* 56 */
		facesKeySrc.put(R.drawable.xigua, "西瓜"); /* 57 */
		facesKeySrc.put(R.drawable.pijiu, "啤酒"); /* 58 */
		facesKeySrc.put(R.drawable.lanqiu, "篮球"); /* 59 */
		facesKeySrc.put(R.drawable.pingpang, "乒乓"); /* 60 */
		facesKeySrc.put(R.drawable.kafei, "咖啡"); /* 61 */
		facesKeySrc.put(R.drawable.fan, "饭"); /* 62 */
		facesKeySrc.put(R.drawable.zhutou, "猪头"); /* 63 */
		facesKeySrc.put(R.drawable.hua, "玫瑰"); /* 64 */
		facesKeySrc.put(R.drawable.diaoxie, "凋谢"); /* 65 */
		facesKeySrc.put(R.drawable.kiss, "示爱"); /* 66 */
		facesKeySrc.put(R.drawable.love, "爱心"); /* 67 */
		facesKeySrc.put(R.drawable.xinsui, "心碎"); /* 68 */
		facesKeySrc.put(R.drawable.dangao, "蛋糕"); /* 69 */
		facesKeySrc.put(R.drawable.shandian, "闪电"); /* 70 */
		facesKeySrc.put(R.drawable.zhadan, "炸弹"); /* 71 */
		facesKeySrc.put(R.drawable.dao, "刀"); /* 72 */
		facesKeySrc.put(R.drawable.zuqiu, "足球"); /* 73 */
		facesKeySrc.put(R.drawable.chong, "瓢虫"); /* 74 */
		facesKeySrc.put(R.drawable.dabian, "便便"); /* 75 */
		facesKeySrc.put(R.drawable.yueliang, "月亮"); /* 76 */
		facesKeySrc.put(R.drawable.taiyang, "太阳"); /* 77 */
		facesKeySrc.put(R.drawable.liwu, "礼物"); /* 78 */
		facesKeySrc.put(R.drawable.yongbao, "拥抱"); /* 79 */
		facesKeySrc.put(R.drawable.qiang, "强"); /* 80 */
		facesKeySrc.put(R.drawable.ruo, "弱"); /* 81 */
		facesKeySrc.put(R.drawable.woshou, "握手"); /* 82 */
		facesKeySrc.put(R.drawable.shengli, "胜利"); /* 83 */
		facesKeySrc.put(R.drawable.peifu, "抱拳"); /* 84 */
		facesKeySrc.put(R.drawable.gouyin, "勾引"); /* 85 */
		facesKeySrc.put(R.drawable.quantou, "拳头"); /* 86 */
		facesKeySrc.put(R.drawable.chajin, "差劲"); /* 87 */
		facesKeySrc.put(R.drawable.geili, "给力"); /* 88 */
		facesKeySrc.put(R.drawable.no, "NO"); /* 89 */
		facesKeySrc.put(R.drawable.ok, "OK"); /* 90 */
		facesKeySrc.put(R.drawable.cheer, "干杯"); /* 91 */
		facesKeySrc.put(R.drawable.feiwen, "飞吻"); /* 92 */
		facesKeySrc.put(R.drawable.tiao, "跳跳"); /* 93 */
		facesKeySrc.put(R.drawable.fadou, "发抖"); /* 94 */
		facesKeySrc.put(R.drawable.dajiao, "怄火"); /* 95 */
		facesKeySrc.put(R.drawable.zhuanquan, "转圈"); /* 96 */
		facesKeySrc.put(R.drawable.ketou, "磕头"); /* 97 */
		facesKeySrc.put(R.drawable.huitou, "回头"); /* 98 */
		facesKeySrc.put(R.drawable.tiaosheng, "跳绳"); /* 99 */
		facesKeySrc.put(R.drawable.huishou, "挥手"); /* 100 */
		facesKeySrc.put(R.drawable.jidong, "激动"); /* 101 */
		facesKeySrc.put(R.drawable.tiaowu, "街舞"); /* 102 */
		facesKeySrc.put(R.drawable.xianwen, "献吻"); /* 103 */
		facesKeySrc.put(R.drawable.zuotaiji, "左太极"); /* 104 */
		facesKeySrc.put(R.drawable.youtaiji, "右太极"); /* 105 */
		
		// Reverse pairs, kept in step by hand with the facesKeySrc block. A label spelled
		// differently here than there breaks the round trip from label to id and back.
		facesKeyString.put("微笑", R.drawable.weixiao); /* 1 */
		facesKeyString.put("撇嘴",  R.drawable.pizui); /* 2 */
		facesKeyString.put("色",  R.drawable.se); /* 3 */
		facesKeyString.put("发呆",  R.drawable.fadai); /* 4 */
		facesKeyString.put("得意",  R.drawable.deyi); /* 5 */
		facesKeyString.put("流泪", R.drawable.liulei); /* 6 */
		facesKeyString.put("害羞",  R.drawable.haixiu); /* 7 */
		facesKeyString.put("闭嘴", R.drawable.bizui); /* 8 */
		facesKeyString.put("睡",  R.drawable.shuijiao); /* 9 */
		facesKeyString.put("大哭",  R.drawable.daku); /* 10 */
		facesKeyString.put("尴尬", R.drawable.gangga); /* 11 */
		facesKeyString.put("发怒",  R.drawable.fanu); /* 12 */
		facesKeyString.put("调皮",  R.drawable.tiaopi); /* 13 */
		facesKeyString.put("呲牙",  R.drawable.ciya); /* 14 */
		facesKeyString.put("惊讶", R.drawable.jingya); /* 15 */
		facesKeyString.put("难过",  R.drawable.nanguo); /* 16 */
		facesKeyString.put("酷",  R.drawable.ku); /* 17 */
		facesKeyString.put("冷汗",  R.drawable.lenghan); /* 18 */
		facesKeyString.put("抓狂", R.drawable.zhuakuang); /* 19 */
		facesKeyString.put("吐",  R.drawable.tu); /* 20 */
		facesKeyString.put("偷笑",  R.drawable.touxiao); /* 21 */
		facesKeyString.put("可爱",  R.drawable.keai); /* 22 */
		facesKeyString.put("白眼", R.drawable.baiyan); /* 23 */
		facesKeyString.put("傲慢",  R.drawable.aoman); /* 24 */
		facesKeyString.put("饥饿", R.drawable.er); /* 25 */
		facesKeyString.put("困",  R.drawable.kun); /* 26 */
		facesKeyString.put("惊恐",  R.drawable.jingkong); /* 27 */
		facesKeyString.put("流汗",  R.drawable.liuhan); /* 28 */
		facesKeyString.put("憨笑",  R.drawable.haha); /* 29 */
		facesKeyString.put("大兵",  R.drawable.dabing); /* 30 */
		facesKeyString.put("奋斗", R.drawable.fendou); /* 31 */
		facesKeyString.put("咒骂", R.drawable.ma); /* 32 */
		facesKeyString.put("疑问",  R.drawable.wen); /* 33 */
		facesKeyString.put("嘘",  R.drawable.xu); /* 34 */
		facesKeyString.put("晕",  R.drawable.yun); /* 35 */
		facesKeyString.put("折磨", R.drawable.zhemo); /* 36 */
		facesKeyString.put("衰",  R.drawable.shuai); /* 37 */
		facesKeyString.put("骷髅",  R.drawable.kulou); /* 38 */
		facesKeyString.put("敲打",  R.drawable.da); /* 39 */
		facesKeyString.put("再见", R.drawable.zaijian); /* 40 */
		facesKeyString.put("擦汗",  R.drawable.cahan); /* 41 */
		facesKeyString.put("抠鼻", R.drawable.wabi); /* 42 */
		facesKeyString.put("鼓掌",  R.drawable.guzhang); /* 43 */
		facesKeyString.put("糗大了", R.drawable.qioudale); /* 44 */
		facesKeyString.put("坏笑",  R.drawable.huaixiao); /* 45 */
		facesKeyString.put("左哼哼",  R.drawable.zuohengheng); /* 46 */
		facesKeyString.put("右哼哼",  R.drawable.youhengheng); /* 47 */
		facesKeyString.put("哈欠", R.drawable.haqian); /* 48 */
		facesKeyString.put("鄙视",  R.drawable.bishi); /* 49 */
		facesKeyString.put("委屈",  R.drawable.weiqu); /* 50 */
		facesKeyString.put("快哭了",  R.drawable.kuaikule); /* 51 */
		facesKeyString.put("阴险", R.drawable.yinxian); /* 52 */
		facesKeyString.put("亲亲",  R.drawable.qinqin); /* 53 */
		facesKeyString.put("吓",  R.drawable.xia); /* 54 */
		facesKeyString.put("可怜",  R.drawable.kelian); /* 55 */
		facesKeyString.put("菜刀", R.drawable.caidao); /* 56 */
		facesKeyString.put("西瓜",  R.drawable.xigua); /* 57 */
		facesKeyString.put("啤酒",  R.drawable.pijiu); /* 58 */
		facesKeyString.put("篮球",  R.drawable.lanqiu); /* 59 */
		facesKeyString.put("乒乓",  R.drawable.pingpang); /* 60 */
		facesKeyString.put("咖啡",  R.drawable.kafei); /* 61 */
		facesKeyString.put("饭",  R.drawable.fan); /* 62 */
		facesKeyString.put("猪头", R.drawable.zhutou); /* 63 */
		facesKeyString.put("玫瑰",  R.drawable.hua); /* 64 */
		facesKeyString.put("凋谢",  R.drawable.diaoxie); /* 65 */
		facesKeyString.put("示爱",  R.drawable.kiss); /* 66 */
		facesKeyString.put("爱心", R.drawable.love); /* 67 */
		facesKeyString.put("心碎",  R.drawable.xinsui); /* 68 */
		facesKeyString.put("蛋糕",  R.drawable.dangao); /* 69 */
		facesKeyString.put("闪电", R.drawable.shandian); /* 70 */
		facesKeyString.put("炸弹",  R.drawable.zhadan); /* 71 */
		facesKeyString.put("刀",  R.drawable.dao); /* 72 */
		facesKeyString.put("足球",  R.drawable.zuqiu); /* 73 */
		facesKeyString.put("瓢虫",  R.drawable.chong); /* 74 */
		facesKeyString.put("便便", R.drawable.dabian); /* 75 */
		facesKeyString.put("月亮",  R.drawable.yueliang); /* 76 */
		facesKeyString.put("太阳",  R.drawable.taiyang); /* 77 */
		facesKeyString.put("礼物", R.drawable.liwu); /* 78 */
		facesKeyString.put("拥抱",  R.drawable.yongbao); /* 79 */
		facesKeyString.put("强",  R.drawable.qiang); /* 80 */
		facesKeyString.put("弱",  R.drawable.ruo); /* 81 */
		facesKeyString.put("握手",  R.drawable.woshou); /* 82 */
		facesKeyString.put("胜利", R.drawable.shengli); /* 83 */
		facesKeyString.put("抱拳", R.drawable.peifu); /* 84 */
		facesKeyString.put("勾引",  R.drawable.gouyin); /* 85 */
		facesKeyString.put("拳头", R.drawable.quantou); /* 86 */
		facesKeyString.put("差劲",  R.drawable.chajin); /* 87 */
		facesKeyString.put("给力", R.drawable.geili); /* 88 */
		facesKeyString.put("NO", R.drawable.no); /* 89 */
		facesKeyString.put("OK",  R.drawable.ok); /* 90 */
		facesKeyString.put("干杯", R.drawable.cheer); /* 91 */
		facesKeyString.put("飞吻", R.drawable.feiwen); /* 92 */
		facesKeyString.put("跳跳",  R.drawable.tiao); /* 93 */
		facesKeyString.put("发抖", R.drawable.fadou); /* 94 */
		facesKeyString.put("怄火", R.drawable.dajiao); /* 95 */
		facesKeyString.put("转圈", R.drawable.zhuanquan); /* 96 */
		facesKeyString.put("磕头",  R.drawable.ketou); /* 97 */
		facesKeyString.put("回头",  R.drawable.huitou); /* 98 */
		facesKeyString.put("跳绳", R.drawable.tiaosheng); /* 99 */
		facesKeyString.put("挥手",  R.drawable.huishou); /* 100 */
		facesKeyString.put("激动", R.drawable.jidong); /* 101 */
		facesKeyString.put("街舞",  R.drawable.tiaowu); /* 102 */
		facesKeyString.put("献吻",  R.drawable.xianwen); /* 103 */
		facesKeyString.put("左太极", R.drawable.zuotaiji); /* 104 */
		facesKeyString.put("右太极", R.drawable.youtaiji); /* 105 */

	}
	/**
	 * Stays null until setFaceAdapter is called. onItemClick checks it before each use. It is not
	 * touched by reBuildViews, so a callback survives a rebuild.
	 */
	private FaceAdapter m_faceAdapter;
	/**
	 * Reassigned on every initViews call, so after reBuildViews it refers to the newly inflated
	 * grid.
	 */
	private GridView m_GridView;
	
	/**
	 * Passed to each GridViewAdapter, which creates its ImageViews with it.
	 */
	private Context m_Context;

	/*************************************************************************************************
	 * 构造函数
	 *************************************************************************************************/

	public FaceView(Context context) {
		// The superclass constructor must run first. m_Context is then set before initViews
		// because initViews hands it to the new adapter.
		super(context);
		m_Context = context;
		initViews();
	}

	/**
	 * The constructor used when the view is declared in a layout XML; attrs go to LinearLayout
	 * unchanged. It uses the same set-then-initialise order as the one-argument constructor.
	 */
	public FaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 加载界面XMl
		LayoutInflater.from(getContext()).inflate(R.layout.face_main, this);
		// 初始化 GridView
		m_GridView = (GridView) findViewById(R.id.gridView);
		// A new adapter is built on each initViews call, but it always wraps the shared static
		// faceDisplayList, so grid positions always match the list indices that onItemClick uses.
		GridViewAdapter adapter = new GridViewAdapter(m_Context,
				faceDisplayList);
		// Once the adapter is attached, the grid asks it for getCount cells, which is 105 here.
		m_GridView.setAdapter(adapter);
		// 初始化 ItemListener
		m_GridView.setOnItemClickListener(this);

	}

	/*************************************************************************************************
	 * get, set 函数
	 *************************************************************************************************/

	public FaceAdapter getFaceAdapter() {
		// May return null if no callback has been set yet.
		return m_faceAdapter;
	}

	/**
	 * Resolves a tap in two lookups: position to drawable id through faceDisplayList, then id to
	 * label through facesKeySrc. For example, tapping the first cell gives position 0, then
	 * R.drawable.weixiao, then the label "微笑", then doAction(R.drawable.weixiao, "微笑"). The id
	 * argument is not used; it equals position anyway, as getItemId returns the position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Without a callback the tap does nothing; no lookup is done.
		if (m_faceAdapter != null) {
			// Position stays within the list's bounds because the adapter reports the list's size
			// as its count.
			int resId = faceDisplayList.get(position);
			// Returns null when the id has no label entry; that null is passed on to doAction as
			// is.
			String argValue = facesKeySrc.get(resId);
			m_faceAdapter.doAction(resId, argValue);
		}
	}

	/**
	 * 重新初始化
	 */
	public void reBuildViews() {
		// Removes the old children first because initViews inflates face_main with this view as
		// the root, which adds to the existing children. Without this step a second grid would be
		// added, and findViewById could return the old one.
		this.removeAllViews();
		this.initViews();
		// Asks for a new measure and layout pass and a redraw so the freshly inflated children
		// appear. The callback field is left as is, so taps keep working after a rebuild.
		this.requestLayout();
		this.invalidate();
	}

	/**
	 * Replaces any earlier callback and takes effect on the next tap. It can be called before or
	 * after reBuildViews. Passing null turns tap handling off.
	 */
	public void setFaceAdapter(FaceAdapter m_faceAdapter) {
		this.m_faceAdapter = m_faceAdapter;
	}

	/*************************************************************************************************
	 * 内部类:GridViewAdapter
	 *************************************************************************************************/

	class GridViewAdapter extends BaseAdapter {
		/**
		 * The context used to construct new ImageViews.
		 */
		Context ct;
		/**
		 * The same list object as faceDisplayList, not a copy, so count, item and click lookups
		 * all agree.
		 */
		List<Integer> list;

		public GridViewAdapter(Context context, ArrayList<Integer> list) {
			this.ct = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// Grid cell count, 105 with the current table.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed drawable id; getView unboxes it.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position; onItemClick works from position, not from this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Logs the cell position, not the resource id, at verbose level each time a cell is
			// bound.
			Log.v("FaceView", "ResId:" + position);
			// Unboxes the Integer from getItem into the drawable id shown in this cell.
			int iResId = (Integer) getItem(position);
			ImageView iv;
			// Background and padding are set only when a new ImageView is made. A recycled
			// convertView already carries them, so only its image needs replacing.
			if (convertView == null) {
				iv = new ImageView(ct);
				iv.setBackgroundResource(R.drawable.bg_face);
				// Uses face_item_view_height as both top and bottom padding, with zero on the left
				// and right. getResources resolves to the enclosing FaceView because
				// GridViewAdapter is a non-static inner class.
				iv.setPadding(
						0,
						getResources().getDimensionPixelSize(
								R.dimen.face_item_view_height), 0,
						getResources().getDimensionPixelSize(
								R.dimen.face_item_view_height));
			} else
				iv = (ImageView) convertView;
			// Set on every bind, including for recycled views, so a reused cell never keeps the
			// face of the position it showed before.
			iv.setImageResource(iResId);
			return iv;
		}
	}

	/*************************************************************************************************
	 * interface
	 *************************************************************************************************/
	public interface FaceAdapter {
		/**
		 * Called on a tap with the tapped face's drawable id and its label from facesKeySrc; the
		 * label is null if that id has no entry.
		 */
		public void doAction(int resId, String value);
	}

}
