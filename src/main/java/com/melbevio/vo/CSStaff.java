/*
 * Holds one customer-service contact keyed by IM number, with status, unread count and chat type.
 * Two static maps, shared by every instance, turn that number into a display name and a VOIP name.
 */
package com.melbevio.vo;

import java.io.Serializable;
import java.util.HashMap;

public class CSStaff implements Serializable{
	public static final int CHAT_NORMAL=0;//普通聊天
	public static final int CHAT_ZB=1;//指报聊天
	
	public String im_number;
	public int status=0;
	public int unread=0;
	public int chatType=CHAT_NORMAL;
	public static String csStaffs=null;
	public static HashMap<String,String> accountToName=null;
	public static HashMap<String,String> accountToVoip=null;
	/**
	 * The first instance built creates the shared maps and later ones reuse them, so an entry
	 * added once is seen by every instance.
	 */
	public CSStaff(){
		if(accountToName==null) { 
			accountToName=new HashMap<String,String>();
		}
		if(accountToVoip==null) {
			accountToVoip=new HashMap<String,String>();
		}
	}
	/**
	 * Returns null when the map has no entry for im_number; the raw number comes back only while
	 * the map is null.
	 */
	public String getAccountName(){
		if(accountToName!=null)
			return accountToName.get(im_number);
		else 
			return im_number;
	}
	public String getVOIPName(){
		if(accountToVoip!=null)
			return accountToVoip.get(im_number);
		else 
			return im_number;
	}
}
