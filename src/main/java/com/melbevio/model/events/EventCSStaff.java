package com.melbevio.model.events;

import com.melbevio.vo.CSStaff;

import java.util.List;

/**
 * The staff list with presence, from getIMPresence.
 */
public class EventCSStaff {
    public List<CSStaff> csStaffs;
}
