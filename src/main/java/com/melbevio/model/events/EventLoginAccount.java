package com.melbevio.model.events;

import com.melbevio.vo.IMUser;

/**
 * The IM account handed out by getUserAccount.
 */
public class EventLoginAccount {
    /**
     * Subscribers receive the account only through this field.
     */
    public IMUser userInfo;
}
