/*
 * Holds a call timestamp as text alongside a SQL date.
 */
package com.belvilio.callrec;

import java.sql.Date;

public class CallGraphData {
    String timestamp;
    Date date;
}
