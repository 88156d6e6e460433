/*
 * Groups the chat feature's callback interfaces under one outer interface that declares no
 * methods. Each nested interface extends it, so any of them can be stored or passed as a
 * ChlSimpleListener. They cover the send and input area, the expression and common-phrase menu,
 * taps on audio, image and video messages, the media picker, recording state and completion, and
 * per-message send and receive status. None of them holds state.
 */
package com.melbevio.listener;

import android.widget.ImageView;
import android.widget.ToggleButton;

import com.chinahotline.bean.ChatInfo;
import com.melbevio.widget.AudioImageView;

/**
 * 通用接口
 */
public interface ChlSimpleListener {

    /**
     * 聊天界面发送和输入界面视图监听
     */
    public interface OnSendMsgViewListener extends ChlSimpleListener {

        /** view.getId()==mode 正常模式下的文字按钮，语音按钮 **/
        void onModeButtonClick(int mode);

        /** view.getId()==index 发送文字 **/
        void onSendTextMessage(String text);

        /** view.getId()==index 语音录制按钮长按 **/
        void onAudioRecordButtonLongClick(int index, String recordButtonText);

        /** view.getId()==editTextId 输入区域EditText的焦点改变 **/
        void onEditTextFocusChange();

        /** 打开表情和常用语菜单 **/
        void onMoreButtonClick();

    }


    /**
     * 聊天界面更多按钮监听
     */
    public interface OnChatMoreItemClickListener extends ChlSimpleListener {

        /**
         * 表情和常用语中，查看大图和下载按钮被点击时回调
         *
         * @param position 初始化参数的item数组的下标
         */
        void onItemClick(int position);
    }


    /**
     * 聊天界面语音、图片点击监听
     */
    public interface OnChatInfoClickListener extends ChlSimpleListener {

        /**
         * 点击语音播放
         *
         * @param url
         */
        void onClickAudio(AudioImageView imageView, String url, String type);

        /**
         * 点击图片
         *
         * @param chatInfo 图片信息，具体使用见chatInfo
         */
        void onClickImage(ChatInfo chatInfo);

        /**
         * 点击视频
         * @param videoPath
         */
        void onClickVideo(String videoPath);

    }

    /**
     * 多媒体选择界面
     */
    public interface OnMediaItemClickListener extends ChlSimpleListener {

        /**
         * 点击多媒体要打开的界面
         * @param position
         */
        void onMediaItemClick(int position);

        /**
         * 点击拍照界面
         */
        void onCameraClick();

        /**
         * 多媒体item被选中或取消选中的回调
         * @param holder
         * @param v
         * @param position
         * @param isChecked
         */
        void onToggleClick(ImageView holder, ToggleButton v, int position, boolean isChecked);
    }

    /**
     * 录音回调
     */
    public interface AudioStateListener extends ChlSimpleListener {

        /**
         * Takes no arguments, so an implementer that needs the recorder or a file path must keep
         * them itself.
         */
        void wellPrepared();
    }

    /**
     * 录音完成回调
     */
    public interface AudioRecordFinishListener extends ChlSimpleListener {

        /**
         * 录音完成
         * @param mTime
         * @param filePath
         */
        void onFinish(int mTime, String filePath);
    }

    /**
     * 发送方的消息监听器
     */
    public interface OnMsgSendListener extends ChlSimpleListener {

        /**
         * The send status is keyed by the sender-side clientId, while the receive listener below
         * is keyed by msgId. Both pass the status as a plain int code.
         */
        void onMsgSendStatus(String clientId,int msgStatus);
    }

    /**
     * 接收方的消息监听器
     */
    public interface OnMsgReceiveListener extends ChlSimpleListener {

        /**
         * Keyed by msgId, not by the clientId that OnMsgSendListener uses.
         */
        void onMsgReceiveStatus(String msgId, int msgStatus);
    }

}
