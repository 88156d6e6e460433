/*
 * Gson target for the presence reply: status code, message and staff list.
 */
package com.melbevio.model;

import com.melbevio.vo.CSStaff;

import java.util.List;

/**
 * 返回值Model
 */
class JsonCSStaffBean {
    public int code;
    public String message;
    public List<CSStaff> data;
}
