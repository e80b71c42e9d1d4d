/*
 * Plain text chat message that adds a content string to the shared message fields and parcels all
 * of them in writeToParcel.
 */
package com.qz.liang.toumaps.entity.im.msg;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class TxtMsg extends BaseMsg implements Parcelable{

	private String content = null;
	
	public static final Parcelable.Creator<TxtMsg> CREATOR = new TxtMsgCreator();
	
	/**
	 * A new message is typed 1, but a parceled copy takes whatever type was written.
	 */
	public TxtMsg(){ 
		setMsgType(1);
	}
	
	public void setContent(String content){
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getContent(){
		return content;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match TxtMsgCreator.readMsg exactly, because a Parcel is read back by
		// position.
		dest.writeInt(msgId);
		dest.writeInt(targetType);
		dest.writeInt(recvType);
		dest.writeInt(msgType);
		dest.writeString(extra);
		dest.writeInt(sendFrom);
		dest.writeInt(recvId);
		dest.writeString(senderAvatar);
		dest.writeString(senderName);
		dest.writeLong(timestamp);
		dest.writeString(content);
	}
}
