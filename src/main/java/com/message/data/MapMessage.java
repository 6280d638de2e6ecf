/*
 * Reads the coordinate from the body with fastjson. A parse error is printed, and like a null
 * result it is replaced by a fresh LocationCoordinate2D, so coordinate is set after construction.
 */
package com.message.data;

import cn.joysim.kmsg.service.KMessage;

import com.alibaba.fastjson.JSON;
import com.message.util.tools.LocationCoordinate2D;

/**
 * The body of a location message is {"latitude":..,"longitude":..}; another body gives 0, 0.
 */
public class MapMessage extends BaseMessage {

	public LocationCoordinate2D coordinate;

	MapMessage(KMessage kMessage, boolean bSendOut, int status) {
		super(kMessage, bSendOut, status);
		try {
			coordinate = JSON.parseObject(kMessage.getMsgBody(), LocationCoordinate2D.class);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (coordinate == null) {
			coordinate = new LocationCoordinate2D();
		}
	}
}
