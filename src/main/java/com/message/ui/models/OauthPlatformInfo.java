/*
 * Holds one login identity from the local app or an external sign-in platform, stored in the local
 * OauthPlatformInfo table. The full constructor keeps the empty-string defaults for any blank text
 * argument and copies sex, from and client as given. The static getSex turns whatever sex value a
 * platform returns, text or number, into the int codes stored here.
 */
package com.message.ui.models;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "OauthPlatformInfo")
public class OauthPlatformInfo implements Serializable {
    private static final long serialVersionUID = -4269835643267286434L;

    /**
     * Local row key. It is excluded from JSON in both directions, so payloads never set it.
     */
    @Id
    @Column(column = "_id")
    @JSONField(name = "_id", serialize = false, deserialize = false)
    protected long _id;
    @Column(column = "uid")
    private String uid = "";
    @Column(column = "username")
    private String username = "";
    @Column(column = "token")
    private String token = "";
    @Column(column = "icon")
    private String icon = "";

    /**
     * 1:男 0:女
     */
    @Column(column = "sex")
    private int sex;
    /**
     * 0:本地APP 1:QQ 2:微信 3:新浪
     */
    @Column(column = "_from")
    private int from;

    /**
     * Defaults to 2 only when the no-argument constructor is used; the full constructor overwrites
     * it with its client argument.
     */
    @Column(column = "client")
    private int client = 2;

    /**
     * Codes for the from field, matching the Chinese comment above it: 0 local app, 1 QQ, 2
     * WeChat, 3 Sina.
     */
    public static final int APP = 0;
    public static final int QQ = 1;
    public static final int WEIXIN = 2;
    public static final int SINA = 3;

    public OauthPlatformInfo() {
        super();
    }

    /**
     * For each of uid, username, token and icon, a null or empty argument leaves the "" default in
     * place, so this constructor never stores null in those fields. For example, passing token
     * null keeps token "". sex, from and client are stored without checks.
     */
    public OauthPlatformInfo(String uid, String username, String token,
                             String icon, int sex, int from, int client) {
        if (!TextUtils.isEmpty(uid)) {
            this.uid = uid;
        }
        if (!TextUtils.isEmpty(username)) {
            this.username = username;
        }
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
        }
        if (!TextUtils.isEmpty(icon)) {
            this.icon = icon;
        }
        this.sex = sex;
        this.from = from;
        this.client = client;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    /**
     * Normalises a platform's sex value to 1, 0 or 3. "男" gives 1, "女" gives 0, and any other
     * string gives 3. Integer 1 gives 1, Integer 0 or 2 gives 0, and other integers give 3. Any
     * other type, including null (instanceof is false), gives 0. So getSex(2) returns 0 and
     * getSex("x") returns 3.
     */
    public static int getSex(Object sex) {
        if (sex instanceof String) {
            if (((String) sex).equalsIgnoreCase("男")) {
                return 1;
            } else if (((String) sex).equalsIgnoreCase("女")) {
                return 0;
            } else {
                return 3;
            }
        } else if (sex instanceof Integer) {
            if (((Integer) sex) == 1) {
                return 1;
            } else if (((Integer) sex) == 0 || ((Integer) sex) == 2) {
                return 0;
            } else {
                return 3;
            }
        }
        return 0;
    }
}
