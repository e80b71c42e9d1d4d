package com.qz.liang.toumaps.entity.im.msg;

import android.os.Parcel;
import android.os.Parcelable;

class TxtMsgCreator implements Parcelable.Creator<TxtMsg>{

	public TxtMsg readMsg(Parcel p){
		TxtMsg msg = new TxtMsg();
		msg.setMsgType(p.readInt());
		msg.setSenderId(p.readInt());
		msg.setReceiverId(p.readInt());
		msg.setState(p.readInt());
		msg.setExtra(p.readString());
		msg.setFlag(p.readInt());
		msg.setLevel(p.readInt());
		msg.setSessionId(p.readString());
		msg.setGroupName(p.readString());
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
