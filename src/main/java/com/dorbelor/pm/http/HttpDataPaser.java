/*
 * Turns org.json replies from the volunteer server into model objects. It writes the relevant part
 * back to text and binds it with fastjson. List replies go through parseList, which picks one
 * array by key. Single-object replies bind either a nested object or the whole reply.
 */
package com.dorbelor.pm.http;

import com.alibaba.fastjson.JSON;
import com.dorbelor.pm.http.reqbean.RqRegistVtinfo;
import com.dorbelor.pm.http.reqbean.RqShoplistInfo;
import com.dorbelor.pm.model.PearlTypeInfo;
import com.dorbelor.pm.model.ShopInfo;
import com.dorbelor.pm.model.SupplyDemandInfo;
import com.dorbelor.pm.model.VlounteerTeam;
import com.dorbelor.pm.model.VolunteerInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the volunteer server's replies. Every reply is {"result":{"status":1,"msg":""},...} with
 * the payload beside "result":
 * - paserPearTypeList (funid 23): {"result":{..},"types":[{"id":1,"name":".."}]}
 * - paserVolunteerInfo (funid 28): {"result":{..},"volunteerinfo":{"uid":"..","vnum":"..",
 *   "vname":"..","idnum":"..","sex":1,"birth":"..","edu":"..","email":"..","address":"..",
 *   "telephone":"..","workname":"..","urgent_contact":"..","urgent_contact_phone":"..",
 *   "servicetype":"..","service":"..","sk":1,"pic":"..","orgname":"..","vstars":3,"shours":12}}
 * - paserVlounteerTeamList (funid 19): {"result":{..},"organizes":[{"orgid":1,"orgname":"A-B-C"}]}
 * - paserRegistVtinfo (funid 102): {"result":{..},"vstatus":1,"uid":"..","uname":"..","vname":"..",
 *   "pic":"..","mobile":"..","jf":0,"idnum":"..","dynamic":0,...} (the fields of RqRegistVtinfo)
 * - paserInformationList (funid 33): {"result":{..},"infos":[{"title":"..","simpledetail":"..",
 *   "detail":"..","resource_type":"..","service_area":"..","validity_date":"..","address":"..",
 *   "contact":"..","contact_phone":"..","pair_status":0}]}
 * - paserNearShopList (funid 22): {"result":{..},"dealers":[{"name":"..","details":"..",
 *   "sellinginfo":"..","pic":".."}]}
 * - paserShopListInfo (funids 21 and 43): {"result":{..},"pageid":1,"pages":3,"dealers":[..]}
 * A missing list reads as an empty one.
 */
public class HttpDataPaser {

	public static ArrayList<PearlTypeInfo> paserPearTypeList(JSONObject json) {
		return parseList(json, "types", PearlTypeInfo.class);
	}

	public static VolunteerInfo paserVolunteerInfo(JSONObject json) {
		JSONObject info = json.optJSONObject("volunteerinfo");
		// A reply without volunteerinfo gives a fresh VolunteerInfo, whose string fields start as
		// empty strings, instead of null.
		return info == null ? new VolunteerInfo() : JSON.parseObject(info.toString(), VolunteerInfo.class);
	}

	public static ArrayList<VlounteerTeam> paserVlounteerTeamList(JSONObject json) {
		return parseList(json, "organizes", VlounteerTeam.class);
	}

	public static RqRegistVtinfo paserRegistVtinfo(JSONObject json) {
		// The whole reply is bound because RqRegistVtinfo's fields sit at the top level, beside
		// result.
		return JSON.parseObject(json.toString(), RqRegistVtinfo.class);
	}

	public static ArrayList<SupplyDemandInfo> paserInformationList(JSONObject json) {
		return parseList(json, "infos", SupplyDemandInfo.class);
	}

	public static ArrayList<ShopInfo> paserNearShopList(JSONObject json) {
		return parseList(json, "dealers", ShopInfo.class);
	}

	public static RqShoplistInfo paserShopListInfo(JSONObject json) {
		// Binds pageid, pages and dealers from the top level. A missing pageid or pages reads as
		// 0, and missing dealers reads as null, which ShopListActivity checks.
		return JSON.parseObject(json.toString(), RqShoplistInfo.class);
	}

	private static <T> ArrayList<T> parseList(JSONObject json, String key, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		// optJSONArray gives null both when the key is missing and when its value is not an array,
		// so either case yields an empty list instead of an exception.
		JSONArray array = json.optJSONArray(key);
		if (array != null) {
			// Writing the array back to text lets fastjson bind it. Example:
			// "types":[{"id":1,"name":"x"}] gives one PearlTypeInfo with id 1 and name x.
			list.addAll(JSON.parseArray(array.toString(), clazz));
		}
		return list;
	}
}
