/*
 * Holds one ad response as a flat set of public fields that other code reads and writes directly,
 * with no accessors or validation. A fresh instance has res at -1, the literal defaults shown on
 * fields such as starnum, stardes and isbox, and isblur, isAutoPlay and isjump switched on until
 * overwritten. Every list and the pt map are created empty at construction, so readers can iterate
 * them without null checks. clone gives a field-by-field copy, and toString renders most fields
 * for logging.
 */
package com.altavel.adsdk.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementing Cloneable lets clone call Object.clone. Serializable lets an instance go through
 * Java serialization, which also needs every object stored in its lists, such as the WordsEntity
 * items in words, to be serializable.
 */
public class AdEntity implements Cloneable, Serializable {


    /**
     * -1 未获取到 0 获取到广告 正整数 错误码
     */
    public int res = -1;

    /**
     * 错误信息
     */
    public String msg;

    public int adt;

    /**
     * 大图广告
     */
    public String img;

    /**
     * 小图广告
     */
    public String img2;

    /**
     * 小图广告
     */
    public String img3;

    /**
     * 标题
     */
    public String title;

    /**
     * 描述
     */
    public String desc;

    /**
     * 文字信息
     */
    public String txt;

    /**
     * 动作
     */
    public int act;

    /**
     * 广告连接
     */
    public String lpg;

    /**
     * 广告宽
     */
    public int adw;

    /**
     * 广告高
     */
    public int adh;

    /**
     * 广告图标url
     */
    public String logo;

    public String icon;

    /**
     * 点击上报
     */
    public ArrayList<String> click = new ArrayList<>();

    /**
     * 展示上报
     */
    public ArrayList<String> imp = new ArrayList<>();

    public String html;

    /**
     * 落地页图片
     */
    public String lpic;


    /**
     * 视频广告地址
     */
    public String vurl;

    /**
     * 落地页地址
     */
    public String lurl;

    /**
     * 上报信息
     */
    public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();

    /**
     * 播放时长
     */
    public int duation;

    /**
     * 保持时长
     */
    public int keep;

    public String vhtml;

    /**
     * lpgclick and lpgclose start as empty lists, like the other report lists, so URLs can be
     * added without a null check.
     */
    public ArrayList<String> lpgclick = new ArrayList<>();

    public ArrayList<String> lpgclose = new ArrayList<>();


    /**
     * 视频广告上报
     */
    public ArrayList<String> vs = new ArrayList<>();
    /**
     * vs, vc, vi and fvt each start empty, and only fvt is printed by toString.
     */
    public ArrayList<String> vc = new ArrayList<>();
    public ArrayList<String> vi = new ArrayList<>();
    public ArrayList<String> fvt = new ArrayList<>();

    public int st;

    /**
     * 包名
     */
    public String pkg;

    /**
     * 下载上报链接
     */
    public ArrayList<String> downsucc = new ArrayList<>();

    /**
     * 激活上报
     */
    public ArrayList<String> installsucc = new ArrayList<>();

    public ArrayList<String> kt = new ArrayList<>();

    /**
     * 激活上报
     */
    public ArrayList<String> appactive = new ArrayList<>();

    /**
     * 静默，空时为忽略.1：静默 2：非静默（需要下载确认）
     */
    public int sin;

    /**
     * 二次校验
     */
    public String md5;

    /**
     * 1替换imei上报,0不替换字段
     */
    public int rpt;

    /**
     * 禁止下载的渠道名,为空时为忽略,json格式数组。含义：如果本次广告有该字段，将不能下载此条广告
     */
    public ArrayList<String> cname = new ArrayList<>();

    public String iaction;

    public int gotomi;

    /**
     * 应用名称
     */
    public String appname;

    /**
     * APP图标
     */
    public String appicon;

    /**
     * 图片可触摸
     */
    public int istouch;

    /**
     * 是否隐藏logo,1显示，2隐藏
     */
    public int hidelogo;

    public String dplink;

    public String adlogo;

    public int clktype;

    public boolean isplaygame;


    /**
     * 禁止渠道名 为空，不禁止
     */
    public String denypkg;

    /**
     * 指定渠道名,当手机有此包名时候，不下载，直接调起打开
     */
    public String havepkg;

    /**
     * 点击位置
     */
    public Long position;

    /**
     * 当前广告的播放时长
     */
    public long nowduation;

    /**
     * 点击上报链接
     */
    public ArrayList<String> ruleurl = new ArrayList<>();

    /**
     * 广告类型
     */
    public String ad_type;

    public boolean ishn;

    /**
     * Apart from isAutoPlay and isjump, this is the only boolean here that defaults to true.
     */
    public boolean isblur = true;

    /**
     * 关键词
     */
    public ArrayList<WordsEntity> words = new ArrayList<>();

    /**
     * 1静音。0非静音
     */
    public int ismute;

    public int issuona;

    /**
     * 是否有点击按钮
     */
    public int isbtn;

    /**
     * 点击按钮Id
     */
    public int btnid;

    /**
     * logo -id
     */
    public int logoid;

    /**
     * 按钮尺寸
     * 1:大
     * 0;小
     */
    public int btnsz;

    /**
     * 代表可以点击的次数 0代表任意次数
     */
    public int dtimes;

    /**
     * 等待的时间值
     */
    public int waitsec;
    /**
     * 1隐藏
     * 0 显示（默认）
     */
    public int hidedtip;

    /**
     * 1不显示
     * 0 显示（默认）
     */
    public int noxy=0;

    /**
     * 1跳转
     * 0 不跳转（默认）
     */
    public int isfxy=0;
    /**
     * 1截屏
     */
    public int autoscreen=0;

    /**
     * 星星数量
     */
    public int starnum=5;


    /**
     * 虚拟评分
     */
    public String stardes="83万人评分";

    /**
     * 1显示盒子
     * 0不显示盒子
     */
    public int isbox=1;
    /**
     * The defaults 0, 5 and 1 for vcclick, noadnum and noadwait stay in place unless code assigns
     * these fields.
     */
    public int vcclick=0;
    public int noadnum=5;
    public int noadwait=1;
    /**
     * 视频md5
     */
    public String vmd5;
    /**
     * 60*60 evaluates to the int 3600 and widens to long.
     */
    public long vdeltm=60*60;


    public int flnum;

    /**
     * 广告拖拽按钮，默认关闭
     */
    public boolean isdrop;

    /**
     * 自动播放视频
     */
    public boolean isAutoPlay=true;

    /**
     * 点击跳转
     */
    public boolean isjump=true;



    /**
     * Builds the string by concatenation and leaves out click, imp, html, lpic, vhtml, lpgclick,
     * lpgclose, vs, vc and vi. Lists and the pt map print through their own toString, and an unset
     * position prints as null.
     */
    @Override
    public String toString() {
        return "AdEntity{" +
                "res=" + res +
                ", msg='" + msg + '\'' +
                ", adt=" + adt +
                ", img='" + img + '\'' +
                ", img2='" + img2 + '\'' +
                ", img3='" + img3 + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", txt='" + txt + '\'' +
                ", act=" + act +
                ", lpg='" + lpg + '\'' +
                ", adw=" + adw +
                ", adh=" + adh +
                ", logo='" + logo + '\'' +
                ", icon='" + icon + '\'' +
                ", vurl='" + vurl + '\'' +
                ", lurl='" + lurl + '\'' +
                ", pt=" + pt +
                ", duation=" + duation +
                ", keep=" + keep +
                ", fvt=" + fvt +
                ", st=" + st +
                ", pkg='" + pkg + '\'' +
                ", downsucc=" + downsucc +
                ", installsucc=" + installsucc +
                ", kt=" + kt +
                ", appactive=" + appactive +
                ", sin=" + sin +
                ", md5='" + md5 + '\'' +
                ", rpt=" + rpt +
                ", cname=" + cname +
                ", iaction='" + iaction + '\'' +
                ", gotomi=" + gotomi +
                ", appname='" + appname + '\'' +
                ", appicon='" + appicon + '\'' +
                ", istouch=" + istouch +
                ", hidelogo=" + hidelogo +
                ", dplink='" + dplink + '\'' +
                ", adlogo='" + adlogo + '\'' +
                ", clktype=" + clktype +
                ", isplaygame=" + isplaygame +
                ", denypkg='" + denypkg + '\'' +
                ", havepkg='" + havepkg + '\'' +
                ", position=" + position +
                ", nowduation=" + nowduation +
                ", ruleurl=" + ruleurl +
                ", ad_type='" + ad_type + '\'' +
                ", ishn=" + ishn +
                ", isblur=" + isblur +
                ", words=" + words +
                ", ismute=" + ismute +
                ", issuona=" + issuona +
                ", isbtn=" + isbtn +
                ", btnid=" + btnid +
                ", logoid=" + logoid +
                ", btnsz=" + btnsz +
                ", dtimes=" + dtimes +
                ", waitsec=" + waitsec +
                ", hidedtip=" + hidedtip +
                ", noxy=" + noxy +
                ", isfxy=" + isfxy +
                ", autoscreen=" + autoscreen +
                ", starnum=" + starnum +
                ", stardes='" + stardes + '\'' +
                ", isbox=" + isbox +
                ", vcclick=" + vcclick +
                ", noadnum=" + noadnum +
                ", noadwait=" + noadwait +
                ", vmd5='" + vmd5 + '\'' +
                ", vdeltm=" + vdeltm +
                ", flnum=" + flnum +
                ", isdrop=" + isdrop +
                ", isAutoPlay=" + isAutoPlay +
                ", isjump=" + isjump +
                '}';
    }

    /**
     * Returns a shallow copy. Primitives and references are copied, but each list, the pt map and
     * position are shared with the original, so adding a URL to the copy's click list also changes
     * the original's. The Object result must be cast to AdEntity.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, Object.clone does not throw here; if it did,
            // the trace is printed and null is returned.
            e.printStackTrace();
        }
        return o;
    }
}
