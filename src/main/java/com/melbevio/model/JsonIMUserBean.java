/*
 * Gson target for the account reply: status code, message and one IMUser.
 */
package com.melbevio.model;

import com.melbevio.vo.IMUser;

/**
 * 返回值Model
 */
class JsonIMUserBean {
    public int code;
    public String message;
    public IMUser data;
}
