/*
 * Serializable message pairing an integer code with an untyped payload; the code tells
 * MultiMsgHandler what to build or how to cast the payload.
 */
package com.bravevo.txtfl.multiplayer;

import java.io.Serializable;

public class MultiMsg implements Serializable {
	private static final long serialVersionUID = 7956596385942136718L;
	private int msgCode;
	private Object msg;
	
	public MultiMsg() {
		msgCode = -1;
		msg = null;
	}
	
	public MultiMsg(int code, Object msg) {
		this.msgCode = code;
		this.msg = msg;
	}
	
	public int getMsgCode() {
		return msgCode;
	}
	
	public Object getMsg() {
		return msg;
	}
}
