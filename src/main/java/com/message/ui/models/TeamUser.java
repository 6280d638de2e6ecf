/*
 * Holds one team member's profile as a row of the TeamUser table and as a JSON object, with each
 * stored field carrying a JSON key equal to its column name. The local _id key is excluded from
 * JSON in both directions. The two public constants name the 0 and 1 values of an attention
 * setting.
 */
package com.message.ui.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "TeamUser")
public class TeamUser implements Serializable {
    public static final int Attention_Not = 0;//没添加关注(是否添加关注 0=否)
    public static final int Attention_Yes = 1;//添加关注(是否添加关注 1=添加)
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after compatible changes
     * to the class, instead of letting the runtime derive a new value from the class shape.
     */
    private static final long serialVersionUID = 354317225897659988L;

    @JSONField(name = "_id", serialize = false, deserialize = false)
    @Column(column = "_id")
    @Id
    protected long _id;


    /**
     * ownerid is kept as a String here, so it is stored and exchanged as text rather than as a
     * number.
     */
    @JSONField(name = "ownerid")
    @Column(column = "ownerid")
    private String ownerid;

    /**
     * The JSON key and the column are both the literal brith. Changing the annotation values
     * changes which key and column are used, while renaming the field alone does not.
     */
    @JSONField(name = "brith")
    @Column(column = "brith")
    private String brith;//出生日期

    @JSONField(name = "name")
    @Column(column = "name")
    private String name;

    @JSONField(name = "icon")
    @Column(column = "icon")
    private String icon;


    @JSONField(name = "sex")
    @Column(column = "sex")
    private int sex;     //0=男 1=女

    @JSONField(name = "verattensum")
    @Column(column = "verattensum")
    private int verattensum;//相互人数

    @JSONField(name = "sheflagatten")
    @Column(column = "sheflagatten")
    private int sheflagatten;

    @JSONField(name = "flagatten")
    @Column(column = "flagatten")
    private int flagatten;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }

    public String getBrith() {
        return brith;
    }

    public void setBrith(String brith) {
        this.brith = brith;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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



	public int getVerattensum() {
		return verattensum;
	}

	public void setVerattensum(int verattensum) {
		this.verattensum = verattensum;
	}

	public int getSheflagatten() {
		return sheflagatten;
	}

	public void setSheflagatten(int sheflagatten) {
		this.sheflagatten = sheflagatten;
	}

	public int getFlagatten() {
		return flagatten;
	}

	public void setFlagatten(int flagatten) {
		this.flagatten = flagatten;
	}
}
