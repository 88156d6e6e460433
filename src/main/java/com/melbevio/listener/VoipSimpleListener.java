/*
 * Marker type for VoIP listeners; VoipManager passes registration states only to those that
 * implement the nested interface.
 */
package com.melbevio.listener;

import com.chinahotline.core.ChinahotlineCore;

/**
 * VoIP engine listeners, added through VoipManager.addListener.
 */
public interface VoipSimpleListener {

    /**
     * 注册状态改变监听
     */
    public interface VoipOnRegistrationStateChangedListener extends VoipSimpleListener {

        void onRegistrationStateChanged(ChinahotlineCore.RegistrationState state);
    }
}
