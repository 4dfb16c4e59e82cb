/*
 * Plain holder for one graph point: date, today flag, call count, timestamp.
 */
package com.belvilio.callrec;

import java.sql.Date;

public class SummarizedCallGraphData {
    Date date;
    boolean isToday = false;
    int callNum;

    long timestamp;

}
