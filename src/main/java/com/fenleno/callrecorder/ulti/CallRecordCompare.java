/*
 * Comparator for sorting CallRecord lists, largest start time first.
 */
package com.fenleno.callrecorder.ulti;

import com.fenleno.callrecorder.model.CallRecord;

import java.util.Comparator;

/**
 * Orders records newest start time first.
 */
public class CallRecordCompare implements Comparator<CallRecord> {
    @Override
    public int compare(CallRecord lhs, CallRecord rhs) {
        // Passing rhs before lhs gives descending order, and Long.compare avoids the overflow that
        // subtraction could cause.
        return Long.compare(rhs.getStartTime(), lhs.getStartTime());
    }
}
