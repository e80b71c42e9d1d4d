/*
 * Rebuilds TxtMsg objects from a Parcel for the TxtMsg.CREATOR field, reading fields in the same
 * order that writeToParcel wrote them.
 */
package com.qz.liang.toumaps.entity.im.msg;

import android.os.Parcel;
import android.os.Parcelable;

class TxtMsgCreator implements Parcelable.Creator<TxtMsg>{

	public TxtMsg readMsg(Parcel p){
		TxtMsg msg = new TxtMsg();
		msg.setMsgId(p.readInt());
		msg.setTargetType(p.readInt());
		msg.setRecvType(p.readInt());
		// Overwrites the type 1 set by the TxtMsg constructor with the parceled value.
		msg.setMsgType(p.readInt());
		msg.setExtra(p.readString());
		msg.setSendFrom(p.readInt());
		msg.setRecvId(p.readInt());
		msg.setSenderAvatar(p.readString());
		msg.setSenderName(p.readString());
		msg.setTimestamp(p.readLong());
		msg.setContent(p.readString());
		return msg;
	}
	
	public TxtMsg[] newMsgArray(int size){
		return new TxtMsg[size];
	}
	

	@Override
	public TxtMsg createFromParcel(Parcel source) {
		return readMsg(source);
	}

	@Override
	public TxtMsg[] newArray(int size) {
		return newMsgArray(size);
	}
	
}
