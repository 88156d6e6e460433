package com.melbevio.chat;

/**
 * @Description: 视频聊天
 *
 */
public class VideoChatActivity {

}
