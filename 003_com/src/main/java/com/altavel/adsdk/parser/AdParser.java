/*
 * Turns an ad-server response into one AdEntity by parsing the text as JSON and copying values
 * onto the entity. It reads the top-level status fields first, then the nested "ad" object with
 * its display fields, "ctrl" settings, tracking lists, "adext" and "videoext" sections. Most
 * nested sections sit in their own try blocks, so a malformed section only loses its own data.
 * Other errors reach the outer catch, which returns the entity as filled so far. One "ctrl" key is
 * written to a static field on Constants rather than to the entity.
 */
package com.altavel.adsdk.parser;

import com.altavel.adsdk.Constants;
import com.altavel.adsdk.JsonParser;
import com.altavel.adsdk.entity.AdEntity;
import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.utils.SDKLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specializes JsonParser for AdEntity; the override returns Object, so callers receive the
 * AdEntity untyped and must cast it.
 */
public class AdParser extends JsonParser<AdEntity> {
    /**
     * obj.toString() is called before parsing, so a null obj throws NullPointerException out of
     * this method rather than producing an empty entity.
     */
    @Override
    public Object parseInBackground(Object obj) {
        SDKLog.e("AdParser", obj.toString());
        // The entity is created before the try so both return paths hand back the same object; a
        // parse error never yields null, only an entity holding whatever fields were set before
        // the error.
        AdEntity entity = new AdEntity();
        try {
            // Text that is not a JSON object throws JSONException here, and the outer catch
            // returns an entity with every field still at its default.
            JSONObject object = new JSONObject(String.valueOf(obj));
            // res is read first, so it is set even when everything after it fails.
            entity.res = getIntegerValue(object, "res");
            if (entity.res == 4) {
                entity.msg = getStringValue(object, "msg");
            }
            entity.msg = getStringValue(object, "msg");
            if (object.has("gotomi")) {
                // getInt is used directly rather than the helper, so a value that cannot be read
                // as an int throws to the outer catch, and the whole "ad" section is skipped,
                // leaving only res and msg.
                entity.gotomi = object.getInt("gotomi");
            }
            if (object.has("ad")) {
                // If "ad" is not an object, this throws to the outer catch and the entity keeps
                // only res, msg and gotomi.
                JSONObject ad = object.getJSONObject("ad");
                entity.adt = getIntegerValue(ad, "adt");
                entity.img = getStringValue(ad, "img");
                if (ad.has(ParserTags.img2)) {
                    entity.img2 = getStringValue(ad, ParserTags.img2);
                }
                if (ad.has(ParserTags.img3)) {
                    entity.img3 = getStringValue(ad, ParserTags.img3);
                }
                entity.title = getStringValue(ad, "title");
                entity.desc = getStringValue(ad, "desc");
                entity.txt = getStringValue(ad, "txt");
                // The catch-all below this try means any failure inside "ctrl" keeps the fields
                // set so far, skips the remaining ctrl keys and carries on with "click".
                try {
                    if (ad.has("ctrl")) {
                        JSONObject ctrl = ad.getJSONObject("ctrl");
                        if (ctrl.has("isbtn")) {
                            entity.isbtn = getIntegerValue(ctrl, "isbtn");
                        }
                        if (ctrl.has("btnid")) {
                            entity.btnid = getIntegerValue(ctrl, "btnid");
                        }
                        if (ctrl.has("logoid")) {
                            entity.logoid = getIntegerValue(ctrl, "logoid");
                        }
                        if (ctrl.has("btnsz")) {
                            entity.btnsz = getIntegerValue(ctrl, "btnsz");
                        }
                        if (ctrl.has("dtimes")) {
                            entity.dtimes = getIntegerValue(ctrl, "dtimes");
                        }
                        if (ctrl.has("waitsec")) {
                            entity.waitsec = getIntegerValue(ctrl,
                                    "waitsec");
                        }
                        if (ctrl.has("hidedtip")) {
                            entity.hidedtip = getIntegerValue(ctrl,
                                    "hidedtip");
                        }
                        if (ctrl.has("denypkg")) {
                            entity.denypkg = getStringValue(ctrl, "denypkg");
                        }
                        if (ctrl.has("havepkg")) {
                            entity.havepkg = getStringValue(ctrl, "havepkg");
                        }
                        if (ctrl.has("noxy")) {
                            entity.noxy = getIntegerValue(ctrl, "noxy");
                        }
                        if (ctrl.has("autoscreen")) {
                            entity.autoscreen = getIntegerValue(ctrl, "autoscreen");
                        }
                        if (ctrl.has("noadnum")) {
                            entity.noadnum = getIntegerValue(ctrl,
                                    "noadnum", 5);
                        }
                        if (ctrl.has("noadwait")) {
                            entity.noadwait = getIntegerValue(ctrl,
                                    "noadwait", 1);
                        }
                        if(ctrl.has("video_interstitia_full")){
                            // Stored on Constants, not on the entity, so the value is shared
                            // across parses: the last response carrying the key wins, and a
                            // response without it leaves the previous value in place.
                            Constants.video_interstitia_full = getIntegerValue(ctrl,"video_interstitia_full");

                        }
                        if (ctrl.has(ParserTags.ismute)) {
                            entity.ismute = getIntegerValue(ctrl, ParserTags.ismute);
                        }
                        if (ctrl.has(ParserTags.issuona)) {
                            entity.issuona = getIntegerValue(ctrl, ParserTags.issuona);
                        }
                        if (ctrl.has(ParserTags.vdeltm)) {
                            entity.vdeltm = getLongValue(ctrl, ParserTags.vdeltm, 3600L);
                        }
                        // ruleurl has its own catch, so a bad entry keeps the URLs added before
                        // it.
                        try {
                            if (ctrl.has("ruleurl")) {
                                JSONArray ruleurl = ctrl
                                        .getJSONArray("ruleurl");
                                for (int i = 0; i < ruleurl.length(); i++) {
                                    entity.ruleurl.add(ruleurl
                                            .getString(i));
                                }
                            }
                        } catch (JSONException e) {

                        }

                    }
                } catch (Exception e) {
                }
                if (ad.has("click")) {
                    // click and imp have no local catch: a JSONException here reaches the outer
                    // catch, so act, lpg, adext and videoext are never parsed, though the entity
                    // is still returned.
                    JSONArray click = ad.getJSONArray("click");

                    for (int i = 0; i < click.length(); i++) {
                        entity.click.add(click.getString(i));
                    }
                }
                if (ad.has("imp")) {
                    JSONArray imp = ad.getJSONArray("imp");

                    for (int i = 0; i < imp.length(); i++) {
                        entity.imp.add(imp.getString(i));
                    }
                }
                if (ad.has("adlogo")) {
                    entity.adlogo = getStringValue(ad, "adlogo");
                }
                entity.act = getIntegerValue(ad, "act");
                entity.act = getIntegerValue(ad, "act");
                entity.lpg = getStringValue(ad, "lpg");
                if (ad.has(ParserTags.clktype)) {
                    entity.clktype = getIntegerValue(ad, ParserTags.clktype);
                }
                // Logged after the optional read, so when "clktype" is absent the log shows the
                // entity's default.
                SDKLog.e("info","AdParser------clktype:"+entity.clktype);
                entity.adw = getIntegerValue(ad, "adw");
                entity.adh = getIntegerValue(ad, "adh");
                entity.logo = getStringValue(ad, "logo");

                entity.html = getStringValue(ad, "html");
                entity.icon = getStringValue(ad, "icon");
                entity.dplink = getStringValue(ad, "dplink");

                if (ad.has("adext")) {
                    // A non-object "adext" throws to the outer catch, so videoext is never
                    // reached.
                    JSONObject adext = ad.getJSONObject("adext");
                    entity.st = getIntegerValue(adext, "st");
                    entity.pkg = getStringValue(adext, "pkg");


                    // Each adext list is guarded on its own, so a malformed downsucc only
                    // truncates that list, while installsucc, kt, appactive and cname are still
                    // read.
                    try {
                        if (adext.has("downsucc")) {
                            JSONArray downsucc = adext
                                    .getJSONArray("downsucc");
                            for (int i = 0; i < downsucc.length(); i++) {
                                entity.downsucc.add(downsucc
                                        .getString(i));
                            }
                        }

                    } catch (JSONException e) {
                    }
                    if (adext.has("installsucc")) {
                        try {
                            JSONArray installsucc = adext
                                    .getJSONArray("installsucc");
                            for (int i = 0; i < installsucc.length(); i++) {
                                entity.installsucc.add(installsucc
                                        .getString(i));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    if (adext.has("kt")) {
                        try {
                            JSONArray javascript = adext.getJSONArray("kt");
                            for (int i = 0; i < javascript.length(); i++) {
                                entity.kt.add(javascript.getString(i));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    if (adext.has("appactive")) {
                        try {
                            JSONArray appactive = adext
                                    .getJSONArray("appactive");
                            for (int i = 0; i < appactive.length(); i++) {
                                entity.appactive.add(appactive
                                        .getString(i));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // sin, md5 and rpt are read after the lists, so a bad list does not affect
                    // them.
                    entity.sin = getIntegerValue(adext, "sin");

                    entity.md5 = getStringValue(adext, "md5");

                    entity.rpt = getIntegerValue(adext, "rpt");

                    if (adext.has("cname")) {
                        try {
                            JSONArray cname = adext
                                    .getJSONArray("cname");
                            for (int i = 0; i < cname.length(); i++) {
                                entity.cname.add(cname.getString(i));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    entity.iaction = getStringValue(adext, "iaction");
                    entity.appname = getStringValue(adext, "appname");
                    entity.appicon = getStringValue(adext, "appicon");

                }
                if (ad.has("videoext")) {
                    // A non-object "videoext" throws to the outer catch; all earlier fields stay
                    // set.
                    JSONObject videoNode = ad.getJSONObject("videoext");
                    if (videoNode.has("vurl")) {
                        entity.vurl = getStringValue(videoNode, "vurl");
                    }
                    if (videoNode.has("vmd5")) {
                        entity.vmd5 = getStringValue(videoNode, "vmd5");
                    }
                    if (videoNode.has("duation")) {
                        entity.duation = getIntegerValue(videoNode, "duation");
                    }
                    if (videoNode.has("keep")) {
                        entity.keep = getIntegerValue(videoNode, "keep");
                    }
                    entity.lurl = getStringValue(videoNode, "lurl");
                    entity.lpic = getStringValue(videoNode, "lpic");
                    if (videoNode.has("pt")) {

                        try {
                            // keys are progress points, values the tracking urls for them
                            JSONObject pt = videoNode.getJSONObject("pt");
                            // Example: pt {"25":["a","b"],"75":["c"]} yields 25→[a,b] and 75→[c];
                            // keys "5" and "05" both become 5, and the second put replaces the
                            // first.
                            Iterator<?> it = pt.keys();
                            while (it.hasNext()) {
                                String tk = String
                                        .valueOf(it.next());

                                ArrayList<String> arrayList = new ArrayList<String>();
                                // If a key's value is not an array, the key is still mapped, to
                                // the entries collected before the error, or to an empty list if
                                // there were none.
                                try {
                                    JSONArray jsarray = pt.getJSONArray(tk);
                                    for (int i = 0; i < jsarray.length(); i++) {
                                        arrayList.add(jsarray.getString(i));
                                    }
                                } catch (JSONException e) {
                                }
                                // A non-numeric key makes Integer.parseInt throw
                                // NumberFormatException, which the inner JSONException catch does
                                // not handle; the catch around the loop ends it, so keys not yet
                                // visited are dropped and those already put stay.
                                entity.pt.put(Integer.parseInt(tk), arrayList);
                            }

                        } catch (Exception e) {
                        }
                    }
                    if (videoNode.has("vhtml")) {
                        entity.vhtml = getStringValue(videoNode, "vhtml");
                    }
                    if (videoNode.has("hidelogo")) {
                        entity.hidelogo = getIntegerValue(videoNode, "hidelogo");
                    }
                    if (videoNode.has("istouch")) {
                        entity.istouch = getIntegerValue(videoNode, "istouch");
                    }

                    if (videoNode.has("vt")) {
                        // A non-object "vt" throws outside any local catch, so the outer catch
                        // returns early and "words" is never parsed.
                        JSONObject vtNode = videoNode.getJSONObject("vt");
                        // vs, vc, vi, lpgclick and lpgclose each have their own catch, so a
                        // malformed list only cuts that list short.
                        if (vtNode.has("vs")) {
                            try {
                                JSONArray vs = vtNode.getJSONArray("vs");
                                for (int i = 0; i < vs.length(); i++) {
                                    entity.vs.add(vs.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }

                        if (vtNode.has("vc")) {
                            try {
                                JSONArray vc = vtNode.getJSONArray("vc");
                                for (int i = 0; i < vc.length(); i++) {
                                    entity.vc.add(vc.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (vtNode.has("vi")) {
                            try {
                                JSONArray vi = vtNode.getJSONArray("vi");
                                for (int i = 0; i < vi.length(); i++) {
                                    entity.vi.add(vi.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (vtNode.has("lpgclick")) {
                            try {
                                JSONArray lpgclick = vtNode.getJSONArray("lpgclick");
                                for (int i = 0; i < lpgclick.length(); i++) {
                                    entity.lpgclick.add(lpgclick.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (vtNode.has("lpgclose")) {
                            try {
                                JSONArray lpgclose = vtNode.getJSONArray("lpgclose");
                                for (int i = 0; i < lpgclose.length(); i++) {
                                    entity.lpgclose.add(lpgclose.getString(i));
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                    if (videoNode.has(ParserTags.words)) {
                        try {
                            JSONArray jsonArray = videoNode.getJSONArray(ParserTags.words);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is fetched as a string and parsed again as a JSON
                                // object, so an element whose text is not an object throws here.
                                JSONObject js = new JSONObject(jsonArray.getString(i));
                                // Entries missing any of s, w or c are skipped rather than
                                // failing; for [{"s":3,"w":"hi","c":"x"},{"s":4}] only one
                                // WordsEntity is added.
                                if (!js.has("s") || !js.has("w") || !js.has("c")) {
                                    continue;
                                }
                                // A JSONException here or at the parse above ends the loop through
                                // the catch below, keeping earlier words and dropping later ones.
                                entity.words.add(new WordsEntity(js.getInt("s"), js.getString("w"), js.getString("c")));
                            }
                        } catch (JSONException e) {
                        }
                    }

                }
            }
            // Reached only when no exception escaped to the outer catch.
            return entity;
        } catch (JSONException e) {
            // The same partly filled object is returned on error, so callers cannot tell from the
            // return value alone whether parsing finished.
            return entity;
        }

    }
}
